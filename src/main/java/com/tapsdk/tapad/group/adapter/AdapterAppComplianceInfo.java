/*
 * Immutable set of seven strings describing an app behind a download ad: name, version, author,
 * three links and an ICP number. Values are stored as given, with no null or format check.
 */
package com.tapsdk.tapad.group.adapter;

/**
 * The app facts a download ad must show before the download starts.
 */
public class AdapterAppComplianceInfo {
    /**
     * Every field is the empty string, so its getters never return null.
     */
    public static final AdapterAppComplianceInfo EMPTY = new AdapterAppComplianceInfo("", "", "", "", "", "", "");

    private final String appName;
    private final String versionName;
    private final String authorName;
    private final String privacyUrl;
    private final String descriptionUrl;
    private final String permissionsUrl;
    private final String icpNumber;

    /**
     * The argument order matches the field order. The three link arguments come between authorName
     * and icpNumber, and swapping two of them compiles without error.
     */
    public AdapterAppComplianceInfo(String appName, String versionName, String authorName, String privacyUrl,
                                    String descriptionUrl, String permissionsUrl, String icpNumber) {
        this.appName = appName;
        this.versionName = versionName;
        this.authorName = authorName;
        this.privacyUrl = privacyUrl;
        this.descriptionUrl = descriptionUrl;
        this.permissionsUrl = permissionsUrl;
        this.icpNumber = icpNumber;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
    }

    public String getPermissionsUrl() {
        return permissionsUrl;
    }

    public String getIcpNumber() {
        return icpNumber;
    }
}
