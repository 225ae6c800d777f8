package com.tapsdk.tapad.group.adapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AdapterAdMetadata {
    private AdapterAdMetadata() {
    }

    /**
     * An unmodifiable copy of the provider's extra info, so later changes by the provider are not
     * seen by the host. Null gives an empty map.
     */
    public static Map<String, Object> fromProvider(Map<String, Object> extraInfo) {
        if (extraInfo == null) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(new HashMap<>(extraInfo));
    }
}
