/*
 * Initializes the CSJ ad SDK (TTAdSdk) for the adapter layer and exposes static version,
 * capability and platform checks. initialize first rejects a stored app id that differs from the
 * configured one. It then turns the download-network bitmask into an int array and builds a
 * TTAdConfig whose custom controller answers the SDK's privacy questions from the same
 * AdapterInitConfig. Finally it starts the SDK and stores the outcome in initSuccess before
 * passing it to the callback. updateGlobalSettings pushes only the config's data string to the
 * running SDK.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.group.adapter.AdapterLocation;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapCSJManagerHolder implements AdapterInitializer {
    /**
     * Static, so it is shared by every instance; the start callback sets it to true on success and
     * back to false on failure.
     */
    static AtomicBoolean initSuccess = new AtomicBoolean(false);

    public static int dirichletAdapterVersionRule() { return 1; }

    public static int dirichletPartnerVersionRule() { return 1; }

    /**
     * Six bits, 0x01 through 0x20, combined: 0x3F, which is 63.
     */
    public static int dirichletCapabilityMask() {
        return 0x01 | 0x02 | 0x04 | 0x08 | 0x10 | 0x20;
    }

    /**
     * A fixed version string; the next method instead asks the loaded SDK for its version at
     * runtime.
     */
    public static String dirichletPinnedPartnerVersion() { return "7.6.1.2"; }

    public static String dirichletActualPartnerVersion() { return TTAdSdk.getAdManager().getSDKVersion(); }

    /**
     * Below API 24 this returns false. On API 24 and later it returns true unless the page size is
     * exactly 16384 bytes, so a 4096-byte page gives true.
     */
    public static boolean dirichletPlatformSupported() {
        if (Build.VERSION.SDK_INT < 24) return false;
        // 16KB 页大小的设备不支持
        return Os.sysconf(OsConstants._SC_PAGE_SIZE) != 16384L;
    }

    @Override
    public void initialize(Context applicationContext, AdapterInitConfig config, AdapterInitCallback callback) {
        // A non-empty stored app id that differs from the media id fails with code -1 and returns
        // before TTAdSdk.init; an empty stored id passes.
        String oldAppId = Utils.getAppId();
        if (!TextUtils.isEmpty(oldAppId) && !config.getMediaId().equals(oldAppId)) {
            Log.e("DirichletAD", "有历史非Dirichlet聚合穿山甲appId，请迁移");
            callback.onFailure(-1, "有历史非Dirichlet聚合穿山甲appId，请迁移, 历史old app_id:" + oldAppId);
            return;
        }
        List<Integer> list = new ArrayList<Integer>();
        // Bits map to values in this order: 0x01→1, 0x02→4, 0x04→2, 0x08→3, 0x10→5, 0x20→6.
        final int download_type = config.getDirectDownloadNetworkType();

        // 将下载网络类型位掩码转换为穿山甲的网络状态值
        if ((download_type & 0x01) != 0) {
            list.add(1);
        }

        if ((download_type & 0x02) != 0) {
            list.add(4);
        }

        if ((download_type & 0x04) != 0) {
            list.add(2);
        }

        if ((download_type & 0x08) != 0) {
            list.add(3);
        }

        if ((download_type & 0x10) != 0) {
            list.add(5);
        }

        if ((download_type & 0x20) != 0) {
            list.add(6);
        }


        // The array length is the list size, or 1 if the list is empty. For example, mask 0x05
        // gives [1, 2].
        int[] arr = new int[list.isEmpty() ? 1 : list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        if (list.isEmpty()) {
            // With no bits set, the array holds the single value 4.
            arr[0] = 4;
        }
        // init must come before start; start's callback is what reports the result.
        TTAdSdk.init(applicationContext, new TTAdConfig.Builder()
                        .appId(config.getMediaId())
                        .appName(config.getMediaName())
                        .titleBarTheme(config.getTheme())
                        .allowShowNotify(config.isAllowShowNotify())
                        .debug(config.isDebug())
                        .data(config.getData())
                        .directDownloadNetworkType(arr)
                        .supportMultiProcess(config.isSupportMultiProcess())
                        .customController(new TTCustomController() {
                            // These methods read config each time the SDK calls them, not once
                            // when the controller is built.
                            public boolean isCanUseLocation() {
                                return config.isCanUseLocation();
                            }

                            // No location in config gives a null provider; otherwise the provider
                            // reads latitude and longitude from the same AdapterLocation on every
                            // call.
                            public LocationProvider getTTLocation() {
                                final AdapterLocation adtLocation = config.getLocation();
                                if (adtLocation == null) {
                                    return null;
                                } else {
                                    return new LocationProvider() {
                                        public double getLatitude() {
                                            return adtLocation.getLatitude();
                                        }

                                        public double getLongitude() {
                                            return adtLocation.getLongitude();
                                        }
                                    };
                                }
                            }

                            public boolean alist() {
                                return config.isCanGetInstallList();
                            }

                            public boolean isCanUsePhoneState() {
                                return config.isCanUsePhoneState();
                            }

                            public String getDevImei() {
                                return config.getImei();
                            }

                            public boolean isCanUseWifiState() {
                                return config.isCanUseWifiState();
                            }

                            public String getMacAddress() {
                                // Falls back to the TTCustomController default and does not use
                                // config.
                                return super.getMacAddress();
                            }

                            public boolean isCanUseWriteExternal() {
                                return config.isCanUseWriteExternal();
                            }

                            public String getDevOaid() {
                                return config.getOaid();
                            }

                            public boolean isCanUseAndroidId() {
                                return config.isCanUseAndroidId();
                            }

                            // A new privacy object is built on each call. isLimitPersonalAds and
                            // isProgrammaticRecommend always return opposite values from one flag.
                            public IMediationPrivacyConfig getMediationPrivacyConfig() {
                                return new MediationPrivacyConfig() {
                                    @Override
                                    public List<String> getCustomDevImeis() {
                                        // Returns an empty list, never null, when config has no
                                        // IMEI.
                                        List<String> imeis = new ArrayList<>();
                                        String imei = config.getImei();
                                        if (!TextUtils.isEmpty(imei)) {
                                            imeis.add(imei);
                                        }
                                        return imeis;
                                    }

                                    @Override
                                    public boolean isLimitPersonalAds() {
                                        return !config.isPersonalizedAdEnabled();
                                    }

                                    @Override
                                    public boolean isProgrammaticRecommend() {
                                        return config.isPersonalizedAdEnabled();
                                    }
                                };
                            }

                            public String getAndroidId() {
                                // Falls back to the TTCustomController default; the
                                // isCanUseAndroidId switch is answered separately above.
                                return super.getAndroidId();
                            }

                            public boolean isCanUsePermissionRecordAudio() {
                                return config.isCanUseRecordAudio();
                            }

                            @Override
                            public Map<String, Object> userPrivacyConfig() {
                                // A new map is built on each call, so a change to the shake switch
                                // is seen the next time the SDK asks.
                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                // mcod 固定传 "0"
                                hashMap.put("mcod", "0");
                                // 摇一摇开关：开启为 "1"，关闭为 "0"
                                hashMap.put("motion_info", config.isEnableShake() ? "1" : "0");
                                return hashMap;
                            }
                        })
                        .build()
        );
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                // The flag is set before the callback runs, so code in the callback sees the
                // updated state.
                initSuccess.set(true);
                callback.onSuccess();
            }

            @Override
            public void fail(int code, String message) {
                initSuccess.set(false);
                callback.onFailure(code, message);
            }
        });
    }

    @Override
    public void updateGlobalSettings(AdapterInitConfig config, String key, String value) {
        // key and value are not read; only config.getData() is sent, in an otherwise empty
        // TTAdConfig.
        TTAdConfig ttAdConfig =
                new TTAdConfig.Builder()
                        .data(config.getData())
                        .build();
        TTAdSdk.updateAdConfig(ttAdConfig);
    }
}
