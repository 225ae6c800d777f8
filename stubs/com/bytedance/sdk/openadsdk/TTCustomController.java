// Stand-in for the CSJ partner ad SDK's privacy controller, which no registry serves: every
// default refuses or gives nothing.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

import java.util.Map;

public abstract class TTCustomController {
    /**
     * Each isCanUse check here refuses by default, unlike the CSJ SDK's controller, whose defaults
     * allow use.
     */
    public boolean isCanUseLocation() {
        return false;
    }

    public LocationProvider getTTLocation() {
        return null;
    }

    public boolean alist() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getDevImei() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return false;
    }

    public String getMacAddress() {
        return null;
    }

    public boolean isCanUseWriteExternal() {
        return false;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseAndroidId() {
        return false;
    }

    public IMediationPrivacyConfig getMediationPrivacyConfig() {
        return null;
    }

    public String getAndroidId() {
        return null;
    }

    public boolean isCanUsePermissionRecordAudio() {
        return false;
    }

    public Map<String, Object> userPrivacyConfig() {
        return null;
    }
}
