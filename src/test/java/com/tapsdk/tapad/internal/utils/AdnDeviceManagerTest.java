/*
 * Checks `AdnDeviceManager`, a process-wide singleton that keeps the ADN device id, Android id and
 * EID in shared preferences behind an in-memory cache. The EID is stored encrypted with a key
 * derived from the package name and tagged with a format version. It also takes over an EID from a
 * legacy store or from an untagged plain value, and wipes one it can no longer decrypt. Each test
 * resets the singleton and reads the preferences file directly to see what was written.
 */
package com.tapsdk.tapad.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapsdk.tapad.oaid.impl.OAIDCrypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdnDeviceManagerTest {
    /**
     * A valid EID as these tests define it: the prefix "eid_" followed by 32 lowercase hex
     * characters.
     */
    private static final String EID = "eid_0123456789abcdef0123456789abcdef";
    private Context context;
    private SharedPreferences prefs;
    private AdnDeviceManager manager;

    @Before
    public void freshManager() throws Exception {
        // Each test has its own application, so the process-wide instance is started again.
        Field instance = AdnDeviceManager.class.getDeclaredField("instance");
        // The private static `instance` field is set to null by reflection, so `getInstance`
        // builds a manager bound to this test's context.
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        // Opens the manager's own preferences file so tests can read or plant raw stored values.
        prefs = context.getSharedPreferences(AdnDeviceManager.SP_NAME, Context.MODE_PRIVATE);
        manager = AdnDeviceManager.getInstance(context);
    }

    private SharedPreferences legacy() {
        return context.getSharedPreferences(AdnDeviceManager.LEGACY_EID_SP_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void idsAreSavedAndReadBackAfterTheCacheIsCleared() {
        manager.saveAdnDid("did-1");
        manager.saveAndroidId("aid-1");
        manager.saveEid(EID);
        // Clearing the cache forces the reads below to come from storage.
        manager.clearCache();

        assertEquals("did-1", manager.getAdnDid());
        assertEquals("aid-1", manager.getAndroidId());
        assertEquals(EID, manager.getEid());
        String stored = prefs.getString(AdnDeviceManager.KEY_EID, "");
        // The stored EID is not the plain value. It decrypts with the key derived from this app's
        // package name and carries the V1 format tag.
        assertNotEquals(EID, stored);
        assertEquals(EID, OAIDCrypto.decrypt(stored, OAIDCrypto.deriveKey(context.getPackageName())));
        assertEquals(AdnDeviceManager.EID_FORMAT_V1, prefs.getInt(AdnDeviceManager.KEY_EID_FORMAT, 0));
    }

    @Test
    public void eidFormatRule() {
        assertTrue(AdnDeviceManager.isValidEid(EID));
        // Uppercase hex, a 37th character, a different prefix and null are all rejected.
        assertFalse(AdnDeviceManager.isValidEid(EID.toUpperCase().replace("EID_", "eid_")));
        assertFalse(AdnDeviceManager.isValidEid(EID + "0"));
        assertFalse(AdnDeviceManager.isValidEid("did_" + EID.substring(4)));
        assertFalse(AdnDeviceManager.isValidEid(null));
        // An invalid EID is not stored, so the getter falls back to the empty string.
        manager.saveEid("eid_1");
        assertEquals("", manager.getEid());
    }

    @Test
    public void legacyEidIsMigratedAndItsStoreDropped() {
        // A plain EID placed only in the legacy store is read on first access, stored again in the
        // tagged encrypted form, and removed from the legacy store.
        legacy().edit().putString(AdnDeviceManager.LEGACY_EID_KEY, EID).commit();

        assertEquals(EID, manager.getEid());
        assertEquals(AdnDeviceManager.EID_FORMAT_V1, prefs.getInt(AdnDeviceManager.KEY_EID_FORMAT, 0));
        assertEquals("", legacy().getString(AdnDeviceManager.LEGACY_EID_KEY, ""));
    }

    @Test
    public void untaggedPlainEidIsStoredAgainEncrypted() {
        // A plain EID with no format tag is still returned, and the first read replaces it with
        // the encrypted, tagged form.
        prefs.edit().putString(AdnDeviceManager.KEY_EID, EID).commit();

        assertEquals(EID, manager.getEid());
        assertNotEquals(EID, prefs.getString(AdnDeviceManager.KEY_EID, ""));
        assertEquals(AdnDeviceManager.EID_FORMAT_V1, prefs.getInt(AdnDeviceManager.KEY_EID_FORMAT, 0));
    }

    @Test
    public void eidThatNoLongerDecryptsIsWiped() {
        // Encrypted with a key derived from another package name, the value fails to decrypt here.
        // Both the value and its format tag are then removed and the getter returns "".
        prefs.edit().putString(AdnDeviceManager.KEY_EID, OAIDCrypto.encrypt(EID, OAIDCrypto.deriveKey("com.other.app")))
                .putInt(AdnDeviceManager.KEY_EID_FORMAT, AdnDeviceManager.EID_FORMAT_V1).commit();

        assertEquals("", manager.getEid());
        assertFalse(prefs.contains(AdnDeviceManager.KEY_EID));
        assertFalse(prefs.contains(AdnDeviceManager.KEY_EID_FORMAT));
    }

    @Test
    public void emptyValuesAreIgnoredAndClearCacheReloads() {
        manager.saveAdnDid("did-1");
        // Empty and null values are ignored, so the earlier "did-1" stays and the Android id stays
        // empty.
        manager.saveAdnDid("");
        manager.saveAndroidId(null);
        assertEquals("did-1", manager.getAdnDid());
        assertEquals("", manager.getAndroidId());

        // A value written behind the manager's back is not seen until `clearCache` makes it reload
        // from storage.
        prefs.edit().putString(AdnDeviceManager.KEY_ANDROID_ID, "aid-2").commit();
        assertEquals("", manager.getAndroidId());
        manager.clearCache();
        assertEquals("aid-2", manager.getAndroidId());
    }
}
