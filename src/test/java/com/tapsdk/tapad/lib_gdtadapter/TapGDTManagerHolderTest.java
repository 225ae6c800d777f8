/*
 * Checks how the GDT adapter holder starts `GDTAdSdk`. It copies the `AdapterInitConfig` switches
 * into the static `GlobalSetting` and `MultiProcessFlag` state before starting, and refuses when
 * another app id is already held. A failed start is reported as 9999 and clears the static success
 * flag. Each test resets that static state first.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tapsdk.tapad.RecordingCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TapGDTManagerHolderTest {
    private final TapGDTManagerHolder holder = new TapGDTManagerHolder();
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void freshSdk() {
        // `GDTAdSdk.appId`, the privacy map and the multi-process flag are static, so they are
        // reset here so that one test's start cannot look like a held app id in the next.
        GDTAdSdk.appId = null;
        GlobalSetting.agreeReadPrivacyInfo = null;
        MultiProcessFlag.multiProcess = false;
    }

    /**
     * Turns on most switches but not Android id use. That is why `agreeReadAndroidId` is expected
     * to be false.
     */
    private static AdapterInitConfig config(String mediaId) {
        return new AdapterInitConfig().setMediaId(mediaId).setChannel(7).setSupportMultiProcess(true)
                .setCanUsePhoneState(true).setCanUseLocation(true).setCanGetInstallList(true)
                .setPersonalizedAdEnabled(true).setSoate(true).setEnableShake(true);
    }

    @Test
    public void initAppliesSettingsStartsAndReportsSuccess() {
        holder.initialize(RuntimeEnvironment.getApplication(), config("1000"), callback);

        assertEquals("success", callback.result);
        assertTrue(TapGDTManagerHolder.initSuccess.get());
        assertEquals("1000", GDTAdSdk.appId);
        assertTrue(MultiProcessFlag.multiProcess);
        assertTrue(GlobalSetting.agreeReadDeviceId);
        assertFalse(GlobalSetting.agreeReadAndroidId);
        assertTrue(GlobalSetting.enableCollectAppInstallStatus);
        // The channel 7, the "soate" entry and the "shakable" value of "1" are copied from the
        // config switches.
        assertEquals(7, GlobalSetting.channel);
        assertEquals(Boolean.TRUE, GlobalSetting.convOptimizeInfo.get("soate"));
        assertEquals("1", GlobalSetting.extraUserData.get("shakable"));
    }

    @Test
    public void privacyMapFollowsTheSwitchesAndPersonalizedFlagIsInverted() {
        // With wifi state also allowed, every map entry is true except `android_id`, which follows
        // the unset Android id switch.
        holder.initialize(RuntimeEnvironment.getApplication(), config("1000").setCanUseWifiState(true), callback);
        Map<String, Boolean> expected = new HashMap<>();
        expected.put("cell_id", true);
        expected.put("device_id", true);
        expected.put("android_id", false);
        expected.put("mipaddr", true);
        expected.put("wipaddr", true);
        assertEquals(expected, GlobalSetting.agreeReadPrivacyInfo);
        // The personalized state is inverted: 0 when personalized ads are enabled and 1 when they
        // are disabled.
        assertEquals(0, GlobalSetting.personalizedState);

        AdapterInitConfig changed = config("1000").setPersonalizedAdEnabled(false);
        // The key and value are ignored. The update reapplies the settings from the config passed
        // in.
        holder.updateGlobalSettings(changed, "ignored", "ignored");
        assertEquals(1, GlobalSetting.personalizedState);
    }

    @Test
    public void anotherHeldAppIdFailsBeforeAnySetting() {
        // App id "2000" is already held. Starting with "1000" fails with -1 naming it, before any
        // privacy setting or multi-process flag is applied.
        GDTAdSdk.appId = "2000";
        holder.initialize(RuntimeEnvironment.getApplication(), config("1000"), callback);

        assertEquals(-1, callback.code);
        assertTrue(callback.message.contains("2000"));
        assertNull(GlobalSetting.agreeReadPrivacyInfo);
        assertFalse(MultiProcessFlag.multiProcess);
        assertEquals("2000", GDTAdSdk.appId);
    }

    @Test
    public void failedStartReports9999() {
        // The success flag is preset to true. An empty media id makes the start fail, which is
        // reported as 9999 with a message about the missing app id, and the flag is cleared.
        TapGDTManagerHolder.initSuccess.set(true);
        holder.initialize(RuntimeEnvironment.getApplication(), config(""), callback);

        assertEquals(9999, callback.code);
        assertTrue(callback.message.contains("without an app id"));
        assertFalse(TapGDTManagerHolder.initSuccess.get());
    }

    @Test
    public void factsForTheHost() {
        // The adapter and partner version rules are both 1, and all six capability bits are set.
        assertEquals(1, TapGDTManagerHolder.dirichletAdapterVersionRule());
        assertEquals(1, TapGDTManagerHolder.dirichletPartnerVersionRule());
        assertEquals(63, TapGDTManagerHolder.dirichletCapabilityMask());
        assertTrue(TapGDTManagerHolder.dirichletPlatformSupported());
        assertEquals(TapGDTManagerHolder.dirichletPinnedPartnerVersion(), TapGDTManagerHolder.dirichletActualPartnerVersion());
    }
}
