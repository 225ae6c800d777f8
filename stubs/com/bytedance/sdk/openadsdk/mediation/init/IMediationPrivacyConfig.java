// Stand-in for the CSJ partner ad SDK's mediation privacy answers, which no registry serves.
package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.List;

public interface IMediationPrivacyConfig {
    List<String> getCustomDevImeis();

    boolean isLimitPersonalAds();

    boolean isProgrammaticRecommend();
}
