/*
 * Helpers for GDT: the app id of an earlier init, and maps of bidding results keyed by the four
 * constants.
 */
package com.tapsdk.tapad.lib_gdtadapter.utils;

import com.qq.e.comm.managers.GDTAdSdk;

import java.util.HashMap;
import java.util.Map;

public final class Utils {
    public static final String KEY_WIN_PRICE = "win_price";
    public static final String KEY_SECOND_PRICE = "second_price";
    public static final String KEY_LOSS_REASON = "loss_reason";
    public static final String KEY_WIN_BIDDER = "win_bidder";

    private Utils() {
    }

    /**
     * The app id GDT already holds from an earlier init in this process, or "" when none.
     */
    public static String getOldAppId() {
        // Null becomes "".
        String appId = GDTAdSdk.getAppId();
        return appId == null ? "" : appId;
    }

    /**
     * Keys do not depend on argument order. getWinMap(80, 100) gives win_price 100 and
     * second_price 80.
     */
    public static Map<String, Object> getWinMap(long secondPrice, long winPrice) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_WIN_PRICE, winPrice);
        map.put(KEY_SECOND_PRICE, secondPrice);
        return map;
    }

    /**
     * Stored as given. A null lossReason or winBidder is kept, since HashMap accepts null values.
     */
    public static Map<String, Object> getLossMap(long winPrice, String lossReason, String winBidder) {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_WIN_PRICE, winPrice);
        map.put(KEY_LOSS_REASON, lossReason);
        map.put(KEY_WIN_BIDDER, winBidder);
        return map;
    }
}
