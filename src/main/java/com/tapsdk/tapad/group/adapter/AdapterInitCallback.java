package com.tapsdk.tapad.group.adapter;

/**
 * Handed in by the aggregation host; told once how an adapter's init ended.
 */
public interface AdapterInitCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
