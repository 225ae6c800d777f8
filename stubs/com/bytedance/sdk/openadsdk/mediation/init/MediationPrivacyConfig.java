// Stand-in for the CSJ partner ad SDK's mediation privacy base, which no registry serves: the
// defaults give nothing and refuse.
package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.Collections;
import java.util.List;

public class MediationPrivacyConfig implements IMediationPrivacyConfig {
    @Override
    public List<String> getCustomDevImeis() {
        return Collections.emptyList();
    }

    @Override
    public boolean isLimitPersonalAds() {
        return false;
    }

    @Override
    public boolean isProgrammaticRecommend() {
        return false;
    }
}
