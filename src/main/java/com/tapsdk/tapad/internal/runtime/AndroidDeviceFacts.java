/*
 * Turns a media's controller answers into the JSON facts an ADN request may carry. It never reads
 * the device itself.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.internal.platform.AndroidEnvironmentHost;

import org.json.JSONException;
import org.json.JSONObject;

public final class AndroidDeviceFacts {
    private AndroidDeviceFacts() {
    }

    /**
     * The media's answers that decide what an ADN request may carry. Never null: without a
     * controller, location and installed packages are refused.
     */
    public static JSONObject collectAdnRequestFacts(Context context, TapAdCustomController controller) {
        JSONObject facts = new JSONObject();
        try {
            // A null controller gives false for both flags. Otherwise the controller's own answers
            // are used.
            facts.put("can_use_location", controller != null && controller.isCanUseLocation());
            facts.put("media_enable_installed_packages", controller != null && controller.alist());
            // custom_location is added only when a controller returns a location. Without one, the
            // key is absent rather than null.
            TapAdLocation location = controller == null ? null : controller.getTapAdLocation();
            if (location != null) {
                facts.put("custom_location", new AndroidEnvironmentHost.LocationSnapshot(
                        location.getLatitude(), location.getLongitude(), location.getAccuracy()).toJson());
            }
        } catch (JSONException ignored) {
        }
        return facts;
    }
}
