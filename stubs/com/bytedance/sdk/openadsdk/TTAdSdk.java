// Stand-in for the CSJ partner ad SDK's entry point, which no registry serves: it keeps the config
// and starts when it holds an app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public final class TTAdSdk {
    public static final int ERROR_NO_APP_ID = 4000;
    public static volatile TTAdConfig config;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdConfig getAdConfig() {
        return config;
    }

    public static void start(Callback callback) {
        TTAdConfig current = config;
        if (current == null || TextUtils.isEmpty(current.appId)) {
            callback.fail(ERROR_NO_APP_ID, "CSJ start without an app id");
        } else {
            callback.success();
        }
    }

    /**
     * Only the data of the new config is taken over.
     */
    public static void updateAdConfig(TTAdConfig adConfig) {
        TTAdConfig current = config;
        if (current != null) {
            current.data = adConfig.data;
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdManager.INSTANCE;
    }

    public interface Callback {
        void success();

        void fail(int code, String message);
    }
}
