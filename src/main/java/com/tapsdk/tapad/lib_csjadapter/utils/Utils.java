package com.tapsdk.tapad.lib_csjadapter.utils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public final class Utils {
    private Utils() {
    }

    /**
     * The app id the CSJ SDK already holds from an earlier init in this process, or "" when none.
     */
    public static String getAppId() {
        TTAdConfig config = TTAdSdk.getAdConfig();
        return config == null || config.getAppId() == null ? "" : config.getAppId();
    }
}
