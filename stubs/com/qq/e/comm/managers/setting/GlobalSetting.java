// Stand-in for the GDT partner ad SDK's global settings, which no registry serves: it keeps what it
// is handed.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public final class GlobalSetting {
    public static volatile boolean agreeReadDeviceId;
    public static volatile boolean agreeReadAndroidId;
    public static volatile boolean enableCollectAppInstallStatus;
    public static volatile Map<String, Boolean> agreeReadPrivacyInfo;
    public static volatile int personalizedState;
    public static volatile Map<String, Boolean> convOptimizeInfo;
    public static volatile int channel;
    public static volatile Map<String, String> extraUserData;

    private GlobalSetting() {
    }

    public static void setAgreeReadDeviceId(boolean agree) {
        agreeReadDeviceId = agree;
    }

    public static void setAgreeReadAndroidId(boolean agree) {
        agreeReadAndroidId = agree;
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        enableCollectAppInstallStatus = enable;
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
        agreeReadPrivacyInfo = info;
    }

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        convOptimizeInfo = info;
    }

    public static void setChannel(int value) {
        channel = value;
    }

    public static void setExtraUserData(Map<String, String> data) {
        extraUserData = data;
    }
}
