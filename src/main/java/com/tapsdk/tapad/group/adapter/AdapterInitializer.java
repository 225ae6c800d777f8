package com.tapsdk.tapad.group.adapter;

import android.content.Context;

/**
 * Implemented by each partner adapter; the aggregation host calls it to start the partner SDK.
 */
public interface AdapterInitializer {
    void initialize(Context context, AdapterInitConfig initConfig, AdapterInitCallback callback);

    void updateGlobalSettings(AdapterInitConfig initConfig, String key, String value);
}
