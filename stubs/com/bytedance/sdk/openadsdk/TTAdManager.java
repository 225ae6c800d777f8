// Stand-in for the CSJ partner ad SDK's ad manager, which no registry serves: it reports the
// version the adapter is pinned to.
package com.bytedance.sdk.openadsdk;

public final class TTAdManager {
    static final TTAdManager INSTANCE = new TTAdManager();

    private TTAdManager() {
    }

    public String getSDKVersion() {
        return "7.6.1.2";
    }
}
