// Stand-in for the CSJ partner ad SDK's location answer, which no registry serves.
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}
