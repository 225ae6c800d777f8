/*
 * Checks `AndroidEnvironmentHost`, which gathers installed packages and a location into JSON
 * snapshots chosen by flag params. `prefetch` starts the collection, the package list arrives
 * asynchronously, `snapshot` reads what is cached, and `release` empties it. A statically bound
 * ADN controller switches the host into a mode where that controller decides what may be shared.
 * Each test unbinds it first.
 */
package com.tapsdk.tapad.internal.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdLocation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidEnvironmentHostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidEnvironmentHost host = new AndroidEnvironmentHost(app);
    /**
     * Reused by the package tests so that prefetch and snapshot ask with the same flags.
     */
    private final JSONObject packages = params("installed_packages");

    /**
     * The controller binding is static and outlives a single test. A controller left bound would
     * change which facts the host gives out.
     */
    @Before
    public void noController() {
        AndroidEnvironmentHost.bindAdnController(null);
    }

    /**
     * Sets each named flag to true. The checked `JSONException` from `put` is rethrown as an
     * `AssertionError` so callers need no `throws`.
     */
    private static JSONObject params(String... flags) {
        JSONObject params = new JSONObject();
        try {
            for (String flag : flags) {
                params.put(flag, true);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return params;
    }

    /**
     * Registers a package with the given application flags through Robolectric's package manager
     * shadow, so system and user apps can be told apart.
     */
    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Packages are gathered in the background, so this polls at most 500 times with 10 ms sleeps
     * (about 5 s) until the list is non-empty. A run where nothing ever arrives returns the empty
     * list.
     */
    private JSONArray prefetchedPackages() throws Exception {
        assertTrue(host.prefetch(packages));
        for (int i = 0; i < 500 && host.snapshot(packages).getJSONArray("installed_packages").length() == 0; i++) {
            Thread.sleep(10);
        }
        return host.snapshot(packages).getJSONArray("installed_packages");
    }

    @Test
    public void prefetchAndSnapshotGiveUserPackagesAndTheDeviceFix() throws Exception {
        install("com.example.game", 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        // A GPS fix needs the fine location permission and an enabled provider, or the host would
        // get no last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        assertTrue(host.prefetch(params("location")));
        // Runs the work that `prefetch` posted to the main looper before the snapshot reads the
        // cached fix.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject snapshot = host.snapshot(params("location"));
        assertEquals(114.3, snapshot.getJSONObject("geo").getDouble("lng"), 0);
        assertTrue(prefetchedPackages().toString().contains("com.example.game"));

        // Both caches are emptied by `release`: the package list comes back empty and the geo
        // object is gone.
        host.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, host.snapshot(packages).getJSONArray("installed_packages").length());
        assertFalse(host.snapshot(params("location")).has("geo"));
    }

    @Test
    public void systemPackagesLeftOutNamesSortedAndCapped() throws Exception {
        // One system app and 600 user apps are added in descending order. The result must leave
        // out the system app, sort by name and keep only the first 512, from a.user000 to
        // a.user511, dropping a.user512 to a.user599.
        install("a.system", ApplicationInfo.FLAG_SYSTEM);
        for (int i = 599; i >= 0; i--) {
            install(String.format("a.user%03d", i), 0);
        }
        JSONArray names = prefetchedPackages();
        assertEquals(512, names.length());
        assertEquals("a.user000", names.getString(0));
        assertEquals("a.user511", names.getString(511));
    }

    @Test
    public void customLocationNeedsBothCoordinates() throws Exception {
        // With only a latitude there is no geo. Once the longitude is added, geo uses the pair and
        // reports an accuracy of 0.
        JSONObject params = params("location").put("can_use_location", false).put("custom_location_lat", 31.2);
        assertFalse(host.snapshot(params).has("geo"));
        JSONObject geo = host.snapshot(params.put("custom_location_lng", 121.5)).getJSONObject("geo");
        assertEquals(121.5, geo.getDouble("lng"), 0);
        assertEquals(0, geo.getDouble("accuracy"), 0);
    }

    @Test
    public void adnModeClearsPackagesWhenTheControllerRefusesThem() throws Exception {
        // Fills the package cache in normal mode first, so the later check shows that ADN mode
        // emptied it.
        assertTrue(prefetchedPackages().length() > 0);

        // The controller overrides only the location. Every other answer is the class default, and
        // the assertions show those defaults refuse the install list and location use.
        AndroidEnvironmentHost.bindAdnController(new TapAdCustomController() {
            @Override
            public TapAdLocation getTapAdLocation() {
                return new TapAdLocation(31.2, 121.5, 5);
            }
        });
        JSONObject adn = params("adn_request_facts", "installed_packages", "location");
        assertTrue(host.prefetch(adn));
        JSONObject snapshot = host.snapshot(adn);
        // In ADN mode the refused package list is left out of the snapshot and the shared cache is
        // cleared. A plain package snapshot afterwards is empty too.
        assertFalse(snapshot.has("installed_packages"));
        assertFalse(snapshot.getJSONObject("adn_request_facts").getBoolean("can_use_location"));
        // The geo comes from the controller's location even though `can_use_location` is reported
        // as false.
        assertEquals(31.2, snapshot.getJSONObject("geo").getDouble("lat"), 0);
        assertEquals(0, host.snapshot(packages).getJSONArray("installed_packages").length());
    }
}
