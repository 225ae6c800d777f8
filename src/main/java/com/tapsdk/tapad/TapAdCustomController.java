package com.tapsdk.tapad;

/**
 * The media's answers on what the SDK may read from the device. Each default refuses.
 */
public abstract class TapAdCustomController {
    public boolean isCanUseLocation() {
        return false;
    }

    public TapAdLocation getTapAdLocation() {
        return null;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getDevImei() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return false;
    }

    public boolean isCanUseWriteExternal() {
        return false;
    }

    public boolean alist() {
        return false;
    }

    public boolean isCanUseAndroidId() {
        return false;
    }
}
