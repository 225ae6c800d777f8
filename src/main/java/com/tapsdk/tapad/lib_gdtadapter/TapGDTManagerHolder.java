/*
 * Starts the GDT ad SDK for the adapter. initialize first refuses a media id that differs from a
 * previously stored app id. It then copies the consent and feature flags from AdapterInitConfig
 * into GlobalSetting, and does a two-step init: initWithoutStart, then an asynchronous start whose
 * result reaches both the callback and the static initSuccess flag. updateGlobalSettings
 * re-applies only the personalization state. The static dirichlet methods report fixed rule
 * values, the pinned version constant and the version the SDK reports at runtime.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.SDKStatus;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapGDTManagerHolder implements AdapterInitializer {
    /**
     * Written only by the start listener: true after onStartSuccess, false after onStartFailed,
     * and still false while start is pending.
     */
    static AtomicBoolean initSuccess = new AtomicBoolean(false);

    public static int dirichletAdapterVersionRule() {
        return 1;
    }

    public static int dirichletPartnerVersionRule() {
        return 1;
    }

    public static int dirichletCapabilityMask() {
        return 63;
    }

    public static boolean dirichletPlatformSupported() {
        return true;
    }

    public static String dirichletPinnedPartnerVersion() {
        return SUPPORTED_GDT_VERSION;
    }

    /**
     * Unlike the pinned constant, this reads the integrated SDK at runtime, so a caller can
     * compare the two strings.
     */
    public static String dirichletActualPartnerVersion() {
        return SDKStatus.getIntegrationSDKVersion();
    }

    @Override
    public void initialize(Context context, AdapterInitConfig initConfig, AdapterInitCallback callback) {
        // A null or empty old id passes, and so does one equal to the config media id. For
        // example, old "123" with media id "456" fails with code -1 before any GlobalSetting is
        // touched.
        String oldAppId = Utils.getOldAppId();
        if (!TextUtils.isEmpty(oldAppId) && !initConfig.getMediaId().equals(oldAppId)) {
            Log.e("DirichletAD", "有历史非Dirichlet聚合优量汇appId，请迁移");
            callback.onFailure(-1, "有历史非Dirichlet聚合优量汇appId，请迁移, 历史old app_id:" + oldAppId);
            return;
        }
        // Multi-process mode is only ever switched on here, never back off.
        if (initConfig.isSupportMultiProcess())
            MultiProcessFlag.setMultiProcess(true);
        GlobalSetting.setAgreeReadDeviceId(initConfig.isCanUsePhoneState());
        GlobalSetting.setAgreeReadAndroidId(initConfig.isCanUseAndroidId());
        GlobalSetting.setEnableCollectAppInstallStatus(initConfig.isCanGetInstallList());
        GlobalSetting.setAgreeReadPrivacyInfo(getPrivacyInfo(initConfig));
        // An enabled personalization flag maps to state 0 and a disabled one to 1;
        // updateGlobalSettings uses the same mapping.
        GlobalSetting.setPersonalizedState(initConfig.isPersonalizedAdEnabled() ? 0 : 1);
        Map<String, Boolean> convOptimizeInfo = new HashMap<>();
        convOptimizeInfo.put("soate", initConfig.isSoate());
        convOptimizeInfo.put("hieib", false);
        GlobalSetting.setConvOptimizeInfo(convOptimizeInfo);
        GlobalSetting.setChannel((int) initConfig.getChannel());
        Map<String, String> userData = new HashMap<>();
        userData.put("shakable", initConfig.isEnableShake() ? "1" : "0");
        GlobalSetting.setExtraUserData(userData);
        // Every GlobalSetting call above comes before initWithoutStart, so the SDK is configured
        // before it starts.
        GDTAdSdk.initWithoutStart(context, initConfig.getMediaId());
        // The outcome arrives through this listener, so initialize can return before the callback
        // has been called.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                initSuccess.set(true);
                callback.onSuccess();
            }

            @Override
            public void onStartFailed(Exception e) {
                initSuccess.set(false);
                Log.e("DirichletAD", "GDT SDK start failed", e);
                // Failures use code 9999, with the stack trace as the message, or fixed text when
                // no exception is given.
                callback.onFailure(9999,
                        e == null ? "GDT SDK start failed without exception" : Log.getStackTraceString(e));
            }
        });
    }

    @Override
    public void updateGlobalSettings(AdapterInitConfig initConfig, String key, String value) {
        // The key and value are ignored; only the personalization flag is read again from the
        // config.
        GlobalSetting.setPersonalizedState(initConfig.isPersonalizedAdEnabled() ? 0 : 1);
    }

    private final static String SUPPORTED_GDT_VERSION = "4.701.1571";

    /**
     * Both mipaddr and wipaddr follow the single wifi-state flag, and cell_id follows the location
     * flag.
     */
    private static Map<String, Boolean> getPrivacyInfo(AdapterInitConfig initConfig) {
        Map<String, Boolean> privacyInfo = new HashMap<>();
        privacyInfo.put("cell_id", initConfig.isCanUseLocation());
        privacyInfo.put("device_id", initConfig.isCanUsePhoneState());
        privacyInfo.put("android_id", initConfig.isCanUseAndroidId());
        privacyInfo.put("mipaddr", initConfig.isCanUseWifiState());
        privacyInfo.put("wipaddr", initConfig.isCanUseWifiState());
        return privacyInfo;
    }
}
