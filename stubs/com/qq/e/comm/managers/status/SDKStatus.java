// Stand-in for the GDT partner ad SDK's status, which no registry serves: it reports the version
// the adapter is pinned to.
package com.qq.e.comm.managers.status;

public final class SDKStatus {
    private SDKStatus() {
    }

    public static String getIntegrationSDKVersion() {
        return "4.701.1571";
    }
}
