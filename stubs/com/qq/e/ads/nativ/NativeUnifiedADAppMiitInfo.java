// Stand-in for the GDT partner ad SDK's app compliance facts, which no registry serves.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADAppMiitInfo {
    String getAppName();

    String getAuthorName();

    long getPackageSizeBytes();

    String getPermissionsUrl();

    String getPrivacyAgreement();

    String getVersionName();

    String getDescriptionUrl();
}
