package com.tapsdk.tapad;

import android.content.Context;

/**
 * The ad loader of one context. It holds the context until it is disposed.
 */
public class TapAdNative {
    volatile Context context;

    TapAdNative(Context context) {
        this.context = context;
    }

    public void dispose() {
        context = null;
    }
}
