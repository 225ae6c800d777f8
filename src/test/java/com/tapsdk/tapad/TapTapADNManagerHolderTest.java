/*
 * Checks the TapTap ADN adapter holder under Robolectric: how `initialize` turns an
 * `AdapterInitConfig` into `TapAdSdk.config`, how its custom controller answers, how settings and
 * `TapAdNative` instances are handed out, and which permissions it asks for. Each test builds its
 * config from the shared field, calls `init`, and then reads the static SDK state that the holder
 * wrote. The callback records whether initialization reported success, so a test can tell a thrown
 * failure from a reported one.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterLocation;
import com.tapsdk.tapad.internal.platform.AndroidEnvironmentHost;
import com.tapsdk.tapad.lib_tapadadapter.TapTapADNManagerHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TapTapADNManagerHolderTest {
    /**
     * JUnit makes a new test object for each test method, so these fields start fresh each time. A
     * config changed in one test never leaks into the next.
     */
    private final TapTapADNManagerHolder holder = new TapTapADNManagerHolder();
    private final RecordingCallback callback = new RecordingCallback();
    private final AdapterInitConfig config = new AdapterInitConfig().setMediaId("1000").setMediaName("media")
            .setMediaKey("key").setTapClientId("client").setData("[]").setCanGetInstallList(true).setOaid("oaid-1");

    /**
     * Clears the static `TapAdSdk.config` first, so the value returned can only come from this
     * `initialize` call. It also makes the failure test's null check meaningful.
     */
    private TapAdConfig init() {
        TapAdSdk.config = null;
        holder.initialize(RuntimeEnvironment.getApplication(), config, callback);
        return TapAdSdk.config;
    }

    @Test
    public void initBuildsTheConfigWithAControllerAnsweringFromTheHost() {
        TapAdConfig started = init();

        assertEquals("success", callback.result);
        // The media id string "1000" is parsed into the long 1000L.
        assertEquals(1000L, started.mediaId);
        assertEquals("key", started.mediaKey);
        assertEquals("client", started.tapClientId);
        // The aggregation channel is fixed by the holder and is not taken from the config.
        assertEquals("dirichlet", started.aggregationChannel);
        TapAdCustomController controller = started.getCustomController();
        assertTrue(controller.alist());
        assertEquals("oaid-1", controller.getDevOaid());
        // No location has been set yet, so the controller gives null.
        assertNull(controller.getTapAdLocation());

        // The location is set after init and is still seen. The controller reads the config at
        // call time rather than keeping a copy of it.
        config.setLocation(new AdapterLocation(31.2, 121.5, 8));
        assertEquals(31.2, controller.getTapAdLocation().getLatitude(), 0);
    }

    @Test
    public void nonNumericMediaIdThrowsWithoutCallback() {
        // "media-1" cannot be parsed as a number, so `initialize` throws before the callback runs
        // and before any `TapAdSdk.config` is set.
        config.setMediaId("media-1");
        try {
            init();
            fail();
        } catch (NumberFormatException expected) {
            assertNull(callback.result);
            assertNull(TapAdSdk.config);
        }
    }

    @Test
    public void boundControllerReachesTheEnvironmentHost() throws Exception {
        // The location is set before init, and the snapshot comes from a separate host instance.
        // Its geo and install-list facts can only come from the controller that init bound for
        // every host to read.
        config.setLocation(new AdapterLocation(31.2, 121.5, 8));
        init();
        JSONObject params = new JSONObject().put("adn_request_facts", true).put("location", true);
        JSONObject snapshot = new AndroidEnvironmentHost(RuntimeEnvironment.getApplication()).snapshot(params);

        assertEquals(121.5, snapshot.getJSONObject("geo").getDouble("lng"), 0);
        assertTrue(snapshot.getJSONObject("adn_request_facts").getBoolean("media_enable_installed_packages"));
    }

    @Test
    public void settingsUpdateHandsThePairOn() {
        // A null config is accepted here, because only the name/value pair is passed into
        // `TapAdSdk.mediaGlobalSettings`.
        holder.updateGlobalSettings(null, "personalized", "0");
        assertEquals("0", TapAdSdk.mediaGlobalSettings.get("personalized"));
    }

    @Test
    public void oneAdNativePerContextReplacedAfterTheActivityIsDestroyed() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        // Instances are cached per context. The same activity gets the same object back, and the
        // application context gets a different one.
        TapAdNative first = TapTapADNManagerHolder.getOrCreateAdNative(activity);
        assertSame(first, TapTapADNManagerHolder.getOrCreateAdNative(activity));
        assertNotSame(first, TapTapADNManagerHolder.getOrCreateAdNative(RuntimeEnvironment.getApplication()));

        // Once the activity is destroyed, its cached instance is dropped and its context cleared
        // to null. The next call builds a new instance bound to the activity again.
        controller.destroy();
        TapAdNative second = TapTapADNManagerHolder.getOrCreateAdNative(activity);
        assertNotSame(first, second);
        assertNull(first.context);
        assertSame(activity, second.context);
        // A null context gives null instead of a new instance.
        assertNull(TapTapADNManagerHolder.getOrCreateAdNative(null));
    }

    @Test
    public void permissionsAskedFromAnActivityAreOnlyTheMissingOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // `READ_PHONE_STATE` is already granted, so the request holds only the three missing
        // permissions, in this order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TapTapADNManagerHolder.requestPermissionIfNecessary(activity);

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked));
    }

    @Test
    public void factsForTheHost() {
        // 63 has all six low bits set.
        assertEquals(63, TapTapADNManagerHolder.dirichletCapabilityMask());
        assertFalse(TapTapADNManagerHolder.dirichletPinnedPartnerVersion().isEmpty());
        // The pinned partner version must match the version actually present.
        assertEquals(TapTapADNManagerHolder.dirichletPinnedPartnerVersion(), TapTapADNManagerHolder.dirichletActualPartnerVersion());
    }
}
