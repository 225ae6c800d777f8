/*
 * Builds one app-download `LocalNativeUnifiedADData` in memory with fixed display, price and
 * compliance values. Tests and the host example can then feed a known ad into a feed session and
 * compare what comes out.
 */
package com.tapsdk.tapad;

import com.qq.e.ads.nativ.LocalNativeUnifiedADData;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;

import java.util.HashMap;

public final class TestAds {
    /**
     * Kept public so callers can compare the package size reported through the compliance info
     * with this value.
     */
    public static final long APK_SIZE = 50_000_000L;

    /**
     * Only static members are used, so no instance is needed.
     */
    private TestAds() {
    }

    /**
     * An app download ad with its compliance facts, as the partner SDK would load it.
     */
    public static LocalNativeUnifiedADData appAd() {
        LocalNativeUnifiedADData ad = new LocalNativeUnifiedADData();
        ad.title = "Star Farm";
        ad.desc = "Grow a farm among the stars";
        ad.iconUrl = "https://cdn.example.com/icon.png";
        ad.imgUrl = "https://cdn.example.com/cover.jpg";
        // Gives a 1280x720 picture, which is landscape.
        ad.pictureWidth = 1280;
        ad.pictureHeight = 720;
        ad.appScore = 4;
        // `ecpm` 1500 is the price that `HostExample` passes again as the second argument of
        // `sendWin`.
        ad.ecpm = 1500;
        ad.appAd = true;
        ad.adPatternType = 2;
        ad.extraInfo = new HashMap<>();
        ad.extraInfo.put("request_id", "r-1");
        // The compliance facts come from an anonymous implementation that returns constants. The
        // package size returns `APK_SIZE` so that both stay in step.
        ad.appMiitInfo = new NativeUnifiedADAppMiitInfo() {
            public String getAppName() {
                return "Star Farm";
            }

            public String getAuthorName() {
                return "Example Studio";
            }

            public long getPackageSizeBytes() {
                return APK_SIZE;
            }

            public String getPermissionsUrl() {
                return "https://example.com/permissions";
            }

            public String getPrivacyAgreement() {
                return "https://example.com/privacy";
            }

            public String getVersionName() {
                return "2.1.0";
            }

            public String getDescriptionUrl() {
                return "https://example.com/features";
            }
        };
        return ad;
    }
}
