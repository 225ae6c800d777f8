/*
 * Initializes TapAdSdk from AdapterInitConfig and keeps one TapAdNative per Context in a static
 * WeakHashMap. getOrCreateAdNative is the way in. It registers, once per process, an Application
 * lifecycle callback that disposes an activity's instance when the activity is destroyed. It then
 * sweeps any destroyed activities still in the map and returns the cached instance or a new one.
 * Every map access in this class holds the map's own monitor, and callback registration uses
 * double-checked locking on the class with a volatile flag. initialize builds TapAdConfig with a
 * controller that answers each privacy query from the adapter config, and reports success
 * synchronously.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterInitializer;
import com.tapsdk.tapad.group.adapter.AdapterLocation;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class is mainly to initialize the {@link TapAdSdk} and manage the {@link TapAdNative} instances.
 **/
public class TapTapADNManagerHolder implements AdapterInitializer {
    /**
     * Weak keys let a Context be garbage-collected without an explicit release; WeakHashMap is not
     * thread-safe, which is why the methods here synchronize on it.
     */
    public static WeakHashMap<Context, TapAdNative> tapAdNativeMap = new WeakHashMap<>();
    /**
     * Volatile so that the unlocked fast-path check sees the write made inside the synchronized
     * block.
     */
    private static volatile boolean activityCleanupRegistered = false;

    public static int dirichletAdapterVersionRule() {
        return 1;
    }

    public static int dirichletCapabilityMask() {
        return 63;
    }

    public static int dirichletPartnerVersionRule() {
        return 1;
    }

    public static boolean dirichletPlatformSupported() {
        return true;
    }

    public static String dirichletPinnedPartnerVersion() {
        return "5.2.1.9";
    }

    public static String dirichletActualPartnerVersion() {
        return "5.2.1.9";
    }

    /**
     * Exceptions from dispose are swallowed so that the sweep loop and release can carry on.
     */
    private static void disposeAdNative(TapAdNative tapAdNative) {
        if (tapAdNative == null) {
            return;
        }
        try {
            tapAdNative.dispose();
        } catch (Throwable ignored) {
        }
    }

    /**
     * If the application context is not an Application, nothing is registered and the flag stays
     * false, so a later call tries again.
     */
    private static void ensureActivityCleanupRegistered(Context context) {
        if (activityCleanupRegistered || context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (!(applicationContext instanceof Application)) {
            return;
        }
        // Re-checking inside the lock stops two threads that both passed the fast check from
        // registering the callbacks twice.
        synchronized (TapTapADNManagerHolder.class) {
            if (activityCleanupRegistered) {
                return;
            }
            ((Application) applicationContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    releaseAdNative(activity);
                }
            });
            // Set only after registration has returned, so a throwing registration leaves the flag
            // false.
            activityCleanupRegistered = true;
        }
    }

    /**
     * The caller must hold the tapAdNativeMap monitor. Removal goes through iterator.remove so the
     * map can change during iteration. This catches activities destroyed before the callback was
     * registered.
     */
    private static void releaseDestroyedActivitiesLocked() {
        Iterator<Map.Entry<Context, TapAdNative>> iterator = tapAdNativeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Context, TapAdNative> entry = iterator.next();
            Context mapContext = entry.getKey();
            // Non-Activity keys, such as an Application, are never swept here.
            if (mapContext instanceof Activity && ((Activity) mapContext).isDestroyed()) {
                TapAdNative tapAdNative = entry.getValue();
                iterator.remove();
                disposeAdNative(tapAdNative);
            }
        }
    }

    private static void releaseAdNative(Context context) {
        if (context == null) {
            return;
        }
        TapAdNative tapAdNative;
        synchronized (tapAdNativeMap) {
            // Only the removal holds the lock; dispose runs after the lock is released.
            tapAdNative = tapAdNativeMap.remove(context);
        }
        disposeAdNative(tapAdNative);
    }

    public static TapAdNative getOrCreateAdNative(Context context) {
        if (context == null) {
            return null;
        }
        // Registered before the map is touched, so an activity handed in here is released when it
        // is destroyed.
        ensureActivityCleanupRegistered(context);
        synchronized (tapAdNativeMap) {
            releaseDestroyedActivitiesLocked();
            TapAdNative nativeAd = tapAdNativeMap.get(context);
            // For example, two calls with the same live activity return the same instance; once
            // that activity is destroyed, the next call with any context disposes it and drops it.
            if (nativeAd == null) {
                nativeAd = TapAdManager.get().createAdNative(context);
                tapAdNativeMap.put(context, nativeAd);
            }
            return nativeAd;
        }
    }

    public static void requestPermissionIfNecessary(Context context) {
        TapAdManager.get().requestPermissionIfNecessary(context, true);
    }

    @Override
    public void initialize(Context context, final AdapterInitConfig adapterConfig, AdapterInitCallback callback) {
        // Registration is also attempted at init, so cleanup can be in place before the first ad
        // native is requested.
        ensureActivityCleanupRegistered(context);
        // The media id must parse as a long; otherwise parseLong throws and the callback is never
        // called.
        TapAdSdk.init(context, new TapAdConfig.Builder()
                .withMediaId(Long.parseLong(adapterConfig.getMediaId()))
                .withMediaName(adapterConfig.getMediaName())
                .withMediaKey(adapterConfig.getMediaKey())
                .enableDebug(adapterConfig.isDebug())
                .withMediaVersion("1")
                .withGameChannel("")
                .withTapClientId(adapterConfig.getTapClientId())
                .withCustomController(new TapAdCustomController() {
                    // Each method reads the captured config when it is called, so the SDK sees the
                    // config's current answers rather than a snapshot.
                    @Override
                    public boolean isCanUseLocation() {
                        return adapterConfig.isCanUseLocation();
                    }

                    @Override
                    public TapAdLocation getTapAdLocation() {
                        AdapterLocation location = adapterConfig.getLocation();
                        // A missing adapter location is passed on as a null TapAdLocation.
                        if (location == null)
                            return null;
                        return new TapAdLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return adapterConfig.isCanUsePhoneState();
                    }

                    @Override
                    public String getDevImei() {
                        return adapterConfig.getImei();
                    }

                    @Override
                    public String getDevOaid() {
                        return adapterConfig.getOaid();
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return adapterConfig.isCanUseWifiState();
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return adapterConfig.isCanUseWriteExternal();
                    }

                    @Override
                    public boolean alist() {
                        // alist is answered from the install-list permission flag.
                        return adapterConfig.isCanGetInstallList();
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return adapterConfig.isCanUseAndroidId();
                    }
                })
                .withAggregationChannel("dirichlet")
                .withData(adapterConfig.getData())
                .shakeEnabled(adapterConfig.isEnableShake())
                .build());

        // Success is reported as soon as init returns, with no asynchronous start step.
        callback.onSuccess();
    }

    @Override
    public void updateGlobalSettings(AdapterInitConfig initConfig, String key, String value) {
        // The key and value are forwarded unchanged, and initConfig is not used.
        TapAdSdk.putMediaGlobalSettings(key, value);
    }

}
