/*
 * Gathers Android device facts ahead of time so that later synchronous reads can return them from
 * cache. prefetch starts a scan of non-system installed packages on an IO thread and a location
 * request on the main looper, and both store their results in volatile fields. snapshot builds a
 * JSON object from those cached values, and release stops location updates and clears the cache.
 * Privacy gating comes from a facts object collected through the bound controller when the
 * "adn_request_facts" flag is set, and from the params themselves otherwise.
 */
package com.tapsdk.tapad.internal.platform;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.internal.oaid.OaidHelper;
import com.tapsdk.tapad.internal.runtime.AndroidDeviceFacts;
import com.tapsdk.tapad.internal.utils.AsyncExecutor;
import com.tapsdk.tapad.internal.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android platform host for device/environment fact prefetch and snapshots.
 */
public final class AndroidEnvironmentHost {
    private static final int MAX_PACKAGE_NAME_CHARS = 256;
    private static final int MAX_VISIBLE_USER_PACKAGES = 512;
    /**
     * Static, so every instance shares it; it is passed to collectAdnRequestFacts, so it should be
     * bound before prefetch or snapshot run in facts mode.
     */
    private static volatile TapAdCustomController adnController;

    public static void bindAdnController(TapAdCustomController controller) {
        adnController = controller;
    }

    private final Context context;
    /**
     * Location requests and stopLocationUpdates are all posted through this main-looper handler,
     * which is why locationManager and locationRequestRunning are plain fields.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a package scan is queued or running, so that overlapping prefetch calls start
     * only one scan.
     */
    private final AtomicBoolean packageQueryRunning = new AtomicBoolean();
    private volatile List<String> visibleUserPackages = Collections.emptyList();
    private volatile LocationSnapshot latestLocation;
    private volatile JSONObject latestAdnRequestFacts;
    private LocationManager locationManager;
    private boolean locationRequestRunning;
    /**
     * Acts as a one-shot listener: the first fix is cached and the request is removed at once, and
     * a disabled provider also ends the request.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                latestLocation = LocationSnapshot.from(location);
            }
            stopLocationUpdates();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            stopLocationUpdates();
        }
    };

    public AndroidEnvironmentHost(Context context) {
        // Keeps the application context; with a null context, prefetch returns false and the
        // package scan yields an empty list.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * Returns false only for a null context or null params; otherwise it returns true, even if
     * nothing was started, because the work finishes asynchronously.
     */
    public boolean prefetch(JSONObject params) {
        if (context == null || params == null) {
            return false;
        }
        boolean adnBasedPrivacy = params.optBoolean("adn_request_facts", false);
        JSONObject adnFacts = null;
        if (adnBasedPrivacy) {
            // Facts are collected again on each prefetch and cached so that snapshot can reuse
            // them without collecting.
            adnFacts = AndroidDeviceFacts.collectAdnRequestFacts(context, adnController);
            latestAdnRequestFacts = adnFacts;
            try {
                OaidHelper.getInstance().prefetchAllOaids(context);
            } catch (Throwable ignored) {
            }
        }
        // In facts mode the facts decide; otherwise packages are allowed and only the
        // "installed_packages" request flag matters.
        boolean canUseInstalledPackages = !adnBasedPrivacy
                || adnFacts.optBoolean("media_enable_installed_packages", false);
        if (params.optBoolean("installed_packages", false) && canUseInstalledPackages) {
            prefetchPackages();
        } else if (adnBasedPrivacy && !canUseInstalledPackages) {
            // Clears any earlier scan result once the facts deny packages.
            visibleUserPackages = Collections.emptyList();
        }
        // Defaults differ: a missing facts key denies location, while a missing params key allows
        // it.
        boolean canUseLocation = adnBasedPrivacy
                ? adnFacts.optBoolean("can_use_location", false)
                : params.optBoolean("can_use_location", true);
        if (params.optBoolean("location", false) && canUseLocation) {
            mainHandler.post(this::prefetchLocationOnMain);
        } else if (adnBasedPrivacy && !canUseLocation) {
            // A denial drops the cached fix and cancels any pending request on the main thread.
            latestLocation = null;
            mainHandler.post(this::stopLocationUpdates);
        }
        return true;
    }

    /**
     * Reads cached values only, except that it collects facts when none are cached; null params
     * give an empty object. For example, params {location:true, can_use_location:false,
     * custom_location_lat:1.5, custom_location_lng:2.5} give geo {lat:1.5, lng:2.5, accuracy:0}.
     */
    public JSONObject snapshot(JSONObject params) throws JSONException {
        JSONObject snapshot = new JSONObject();
        if (params == null) {
            return snapshot;
        }
        boolean adnBasedPrivacy = params.optBoolean("adn_request_facts", false);
        JSONObject adnFacts = null;
        if (adnBasedPrivacy) {
            adnFacts = latestAdnRequestFacts;
            if (adnFacts == null) {
                adnFacts = AndroidDeviceFacts.collectAdnRequestFacts(context, adnController);
                latestAdnRequestFacts = adnFacts;
            }
            snapshot.put("adn_request_facts", adnFacts);
        }
        boolean canUseInstalledPackages = !adnBasedPrivacy
                || adnFacts.optBoolean("media_enable_installed_packages", false);
        if (params.optBoolean("installed_packages", false) && canUseInstalledPackages) {
            // The list may still be empty if the background scan has not finished.
            snapshot.put("installed_packages", new JSONArray(visibleUserPackages));
        }
        if (params.optBoolean("location", false)) {
            // Read the volatile field once so the null check and use see the same value
            LocationSnapshot location = latestLocation;
            if (adnBasedPrivacy) {
                // In facts mode the custom location is used only when device location is denied;
                // when it is allowed but no fix is cached yet, no geo key is written.
                JSONObject customLocation = adnFacts.optJSONObject("custom_location");
                if (!adnFacts.optBoolean("can_use_location", false) && customLocation != null) {
                    return snapshot.put("geo", customLocation);
                }
                if (adnFacts.optBoolean("can_use_location", false) && location != null) {
                    return snapshot.put("geo", location.toJson());
                }
            } else {
                // customLocation is non-null only when can_use_location is false, so this branch
                // and the device-fix branch below never both apply.
                JSONObject customLocation = customLocation(params);
                if (customLocation != null) {
                    return snapshot.put("geo", customLocation);
                }
                if (params.optBoolean("can_use_location", true) && location != null) {
                    snapshot.put("geo", location.toJson());
                }
            }
        }
        return snapshot;
    }

    public void release() {
        // Removal runs later on the main thread, while the cached fields below are cleared at
        // once.
        mainHandler.post(this::stopLocationUpdates);
        visibleUserPackages = Collections.emptyList();
        latestLocation = null;
        latestAdnRequestFacts = null;
    }

    /**
     * Skips system apps and package names that are blank or longer than 256 characters, removes
     * duplicates, sorts the names alphabetically and keeps the first 512. For example, 600
     * qualifying packages give the 512 that sort first. Any exception yields an empty list.
     */
    private List<String> collectVisibleUserPackages() {
        if (context == null) {
            return Collections.emptyList();
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
            Set<String> names = new LinkedHashSet<>();
            if (packages != null) {
                for (PackageInfo packageInfo : packages) {
                    ApplicationInfo info = packageInfo == null ? null : packageInfo.applicationInfo;
                    if (info == null || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    if (packageInfo.packageName == null || packageInfo.packageName.trim().isEmpty()
                            || packageInfo.packageName.length() > MAX_PACKAGE_NAME_CHARS) {
                        continue;
                    }
                    names.add(packageInfo.packageName);
                }
            }
            List<String> result = new ArrayList<>(names);
            Collections.sort(result);
            if (result.size() > MAX_VISIBLE_USER_PACKAGES) {
                result = new ArrayList<>(result.subList(0, MAX_VISIBLE_USER_PACKAGES));
            }
            return Collections.unmodifiableList(result);
        } catch (Throwable ignored) {
            return Collections.emptyList();
        }
    }

    private void prefetchPackages() {
        // compareAndSet lets only the caller that flips the flag from false to true start a scan;
        // others return at once.
        if (!packageQueryRunning.compareAndSet(false, true)) {
            return;
        }
        try {
            if (!AsyncExecutor.tryExecuteIO(() -> {
                try {
                    visibleUserPackages = collectVisibleUserPackages();
                } finally {
                    // Reset in finally so the flag is cleared however the scan ends.
                    packageQueryRunning.set(false);
                }
            })) {
                // A false return from tryExecuteIO resets the flag here; otherwise it would stay
                // true and block every later scan.
                packageQueryRunning.set(false);
            }
        } catch (Throwable ignored) {
            packageQueryRunning.set(false);
        }
    }

    private void prefetchLocationOnMain() {
        // Runs on the main thread; an active request makes a repeat call return without doing
        // anything.
        if (context == null || locationRequestRunning) {
            return;
        }
        final boolean fineAllowed = PermissionUtil.checkPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        final boolean coarseAllowed = PermissionUtil.checkPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!fineAllowed && !coarseAllowed) {
            return;
        }
        try {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            if (locationManager == null) {
                return;
            }
            String provider = null;
            // GPS is chosen when fine permission is granted and the provider is on; network is the
            // fallback under coarse permission; otherwise no request is made.
            if (fineAllowed && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (coarseAllowed && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider == null) {
                return;
            }
            // Caches the last known fix right away so that snapshot has a value before the first
            // update arrives.
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                latestLocation = LocationSnapshot.from(lastKnown);
            }
            locationRequestRunning = true;
            // Zero minimum time and distance ask for the next fix as soon as possible; the
            // listener removes itself after that fix.
            locationManager.requestLocationUpdates(provider, 0L, 0.0F, locationListener, Looper.getMainLooper());
        } catch (Throwable ignored) {
            // Clears the flag so that a later prefetch can try again after a failed request.
            locationRequestRunning = false;
        }
    }

    private void stopLocationUpdates() {
        // Cleared first so that later requests are allowed even when no manager was ever obtained.
        locationRequestRunning = false;
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Builds a geo object from params only when device location is disallowed and both lat and lng
     * keys are present; a missing accuracy becomes 0.
     */
    private static JSONObject customLocation(JSONObject params) throws JSONException {
        if (!params.optBoolean("can_use_location", true)) {
            if (params.has("custom_location_lat") && params.has("custom_location_lng")) {
                return new JSONObject()
                        .put("lat", params.optDouble("custom_location_lat", 0))
                        .put("lng", params.optDouble("custom_location_lng", 0))
                        .put("accuracy", params.optDouble("custom_location_accuracy", 0));
            }
        }
        return null;
    }

    /**
     * An immutable copy of one fix; the accuracy is Location's float value in meters, widened to
     * double.
     */
    public static final class LocationSnapshot {
        final double latitude;
        final double longitude;
        final double accuracy;

        public LocationSnapshot(double latitude, double longitude, double accuracy) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
        }

        public static LocationSnapshot from(Location location) {
            return new LocationSnapshot(
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getAccuracy());
        }

        /**
         * Uses the same lat, lng and accuracy keys as customLocation, so geo has one shape
         * whatever its source.
         */
        public JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .put("lat", latitude)
                    .put("lng", longitude)
                    .put("accuracy", accuracy);
        }
    }
}
