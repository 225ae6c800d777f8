package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.internal.platform.AndroidEnvironmentHost;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TapAdSdk {
    static volatile TapAdConfig config;
    static final Map<String, String> mediaGlobalSettings = Collections.synchronizedMap(new HashMap<String, String>());

    private TapAdSdk() {
    }

    /**
     * Keeps the config and binds its controller, so the environment facts follow the media's
     * answers from now on.
     */
    public static void init(Context context, TapAdConfig tapAdConfig) {
        config = tapAdConfig;
        AndroidEnvironmentHost.bindAdnController(tapAdConfig.getCustomController());
    }

    public static void putMediaGlobalSettings(String key, String value) {
        mediaGlobalSettings.put(key, value);
    }
}
