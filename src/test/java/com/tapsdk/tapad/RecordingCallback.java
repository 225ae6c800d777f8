/*
 * Records the last init outcome for tests to inspect.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.adapter.AdapterInitCallback;

/**
 * Keeps how an adapter's init ended.
 */
public class RecordingCallback implements AdapterInitCallback {
    /**
     * Null until either callback runs.
     */
    public String result;
    public int code;
    public String message;

    @Override
    public void onSuccess() {
        result = "success";
    }

    @Override
    public void onFailure(int code, String message) {
        result = "failure";
        // onSuccess leaves code and message as they were.
        this.code = code;
        this.message = message;
    }
}
