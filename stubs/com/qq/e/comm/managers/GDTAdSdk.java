// Stand-in for the GDT partner ad SDK's entry point, which no registry serves: it keeps the app id
// and starts when one was given.
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public final class GDTAdSdk {
    public static volatile String appId;

    private GDTAdSdk() {
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void start(OnStartListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onStartFailed(new IllegalStateException("GDT start without an app id"));
        } else {
            listener.onStartSuccess();
        }
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }
}
