/*
 * Checks how the CSJ adapter holder starts `TTAdSdk`. It builds a `TTAdConfig` from an
 * `AdapterInitConfig`, refuses to start when a config with another app id is already held, and
 * passes a failed start on while clearing its static success flag. Its custom controller reads the
 * shared config at call time. Each test clears the static SDK config first, then inspects what
 * `initialize` stored there.
 */
package com.tapsdk.tapad.lib_csjadapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.tapsdk.tapad.RecordingCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TapCSJManagerHolderTest {
    private final TapCSJManagerHolder holder = new TapCSJManagerHolder();
    private final RecordingCallback callback = new RecordingCallback();
    /**
     * 0x3F sets the six low bits of the direct download mask.
     */
    private final AdapterInitConfig config = new AdapterInitConfig().setMediaId("5001").setMediaName("media")
            .setTheme(1).setAllowShowNotify(true).setData("[]").setDirectDownloadNetworkType(0x3F);

    @Before
    public void freshSdk() {
        // The SDK config is static. Clearing it stops one test's start from looking like a held
        // config in the next.
        TTAdSdk.config = null;
    }

    private TTAdConfig init() {
        holder.initialize(RuntimeEnvironment.getApplication(), config, callback);
        return TTAdSdk.config;
    }

    @Test
    public void initBuildsTheConfigAndReportsSuccess() {
        TTAdConfig started = init();

        assertEquals("success", callback.result);
        assertTrue(TapCSJManagerHolder.initSuccess.get());
        assertEquals("5001", started.appId);
        assertEquals("media", started.appName);
        assertEquals(1, started.titleBarTheme);
        assertTrue(started.allowShowNotify);
        // Each of the six mask bits becomes one network type in the array, in the order the
        // adapter emits them.
        assertArrayEquals(new int[]{1, 4, 2, 3, 5, 6}, started.directDownloadNetworkType);
        // With no other setting given, the privacy map holds "0" for the key "mcod".
        assertEquals("0", started.customController.userPrivacyConfig().get("mcod"));
    }

    @Test
    public void emptyMaskGivesTheDefaultNetwork() {
        // A zero mask does not give an empty array. It falls back to the single default value 4.
        config.setDirectDownloadNetworkType(0);
        assertArrayEquals(new int[]{4}, init().directDownloadNetworkType);
    }

    @Test
    public void anotherHeldAppIdFailsBeforeInit() {
        // A config with app id "9" is already held, so starting with "5001" fails with code -1 and
        // a message naming the held id, and the held config is left untouched.
        TTAdConfig held = new TTAdConfig.Builder().appId("9").build();
        TTAdSdk.config = held;
        holder.initialize(RuntimeEnvironment.getApplication(), config, callback);

        assertEquals(-1, callback.code);
        assertTrue(callback.message.contains("9"));
        assertEquals(held, TTAdSdk.config);
    }

    @Test
    public void failedStartIsPassedOn() {
        // The success flag is preset to true. The empty media id makes the SDK fail with
        // `ERROR_NO_APP_ID`, and that code is passed on while the flag goes back to false.
        TapCSJManagerHolder.initSuccess.set(true);
        config.setMediaId("");
        init();

        assertEquals(TTAdSdk.ERROR_NO_APP_ID, callback.code);
        assertFalse(TapCSJManagerHolder.initSuccess.get());
    }

    @Test
    public void controllerAnswersFromTheConfigAtCallTime() {
        // The controller is taken right after init, while location, IMEI and the other switches
        // are still unset.
        TTCustomController controller = init().customController;
        assertFalse(controller.isCanUseLocation());
        assertNull(controller.getTTLocation());
        assertTrue(controller.getMediationPrivacyConfig().getCustomDevImeis().isEmpty());

        // These changes come after init and still show in the same controller, because it reads
        // the config on each call.
        config.setCanUseLocation(true).setLocation(new AdapterLocation(31.2, 121.5, 10)).setImei("860000")
                .setCanUseRecordAudio(true).setEnableShake(true).setCanGetInstallList(true);
        assertTrue(controller.isCanUseLocation());
        assertEquals(121.5, controller.getTTLocation().getLongitude(), 0);
        assertEquals(Collections.singletonList("860000"), controller.getMediationPrivacyConfig().getCustomDevImeis());
        assertTrue(controller.alist());
        assertEquals("1", controller.userPrivacyConfig().get("motion_info"));
    }

    @Test
    public void limitPersonalAndProgrammaticRecommendAreOpposite() {
        // Personalized ads are off by default, so personal ads are limited and programmatic
        // recommendation is off. Turning personalized ads on flips both, and they always stay
        // opposite.
        IMediationPrivacyConfig privacy = init().customController.getMediationPrivacyConfig();
        assertTrue(privacy.isLimitPersonalAds());
        assertFalse(privacy.isProgrammaticRecommend());
        config.setPersonalizedAdEnabled(true);
        assertFalse(privacy.isLimitPersonalAds());
        assertTrue(privacy.isProgrammaticRecommend());
    }

    @Test
    public void settingsUpdatePushesTheData() {
        TTAdConfig started = init();
        config.setData("[{\"name\":\"k\",\"value\":\"v\"}]");
        // The config's current data string is pushed into the running SDK config, which stays the
        // same object with the same app id.
        holder.updateGlobalSettings(config, "k", "v");
        assertEquals("[{\"name\":\"k\",\"value\":\"v\"}]", started.data);
        assertEquals("5001", started.appId);
    }

    @Test
    public void factsForTheHost() {
        // The capability mask 0x3F is the same value as the mask the GDT and ADN tests check,
        // written there as 63.
        assertEquals(0x3F, TapCSJManagerHolder.dirichletCapabilityMask());
        assertEquals(TapCSJManagerHolder.dirichletPinnedPartnerVersion(), TapCSJManagerHolder.dirichletActualPartnerVersion());
        assertTrue(TapCSJManagerHolder.dirichletPlatformSupported());
    }
}
