/*
 * Keeps three device identifiers (adnDid, androidId and EID) in volatile memory fields backed by
 * one private SharedPreferences file. Each getter returns the memory field if it is set; otherwise
 * it reads storage under a shared lock and caches the result, and each saver writes storage and
 * then updates the field. The EID is stored as ciphertext under a key built from the package name,
 * with a format tag beside it. Reading it upgrades untagged or plaintext entries, copies a valid
 * value over from an older preferences file and deletes that older file. clearCache resets only
 * the memory fields, so the next get reads storage again.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.tapsdk.tapad.oaid.impl.OAIDCrypto;

import java.io.File;

/**
 * 设备信息本地存储管理类
 * 负责adnDid、eid、androidId的持久化存储
 */
public class AdnDeviceManager {
    private static final String TAG = "AdnDeviceManager";
    /**
     * Set once with double-checked locking; volatile ensures other threads see a fully built
     * instance.
     */
    private static volatile AdnDeviceManager instance;
    /**
     * Written under KEY_EID_FORMAT with every ciphertext; a missing tag reads as 0, which marks
     * untagged data from before tagging.
     */
    static final int EID_FORMAT_V1 = 1;
    public static final String SP_NAME = "dirichlet_device_http_infos_cache";

    // SharedPreferences keys
    public static final String KEY_ADN_DID = "deviceInfo_adn_did";
    public static final String KEY_ANDROID_ID = "deviceInfo_android_id";
    public static final String KEY_EID = "deviceInfo_eid";
    static final String KEY_EID_FORMAT = "deviceInfo_eid_format";
    static final String LEGACY_EID_SP_NAME = "ionia_security";
    static final String LEGACY_EID_KEY = "eid";

    /**
     * Only the context given on the first getInstance call is kept, as its application context;
     * contexts passed on later calls are ignored.
     */
    private final Context appContext;
    // 内存缓存
    private volatile String cachedAdnDid;
    /**
     * Null means storage has not been read yet; an empty string means it was read and held
     * nothing, and that result stays cached until clearCache.
     */
    private volatile String cachedAndroidId;
    private volatile String cachedEid;
    /**
     * Guards loading and writing of all three cached fields, so a load cannot overwrite a save
     * that is running at the same time.
     */
    private final Object lock = new Object();

    private AdnDeviceManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static AdnDeviceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdnDeviceManager.class) {
                if (instance == null) {
                    instance = new AdnDeviceManager(context);
                }
            }
        }
        return instance;
    }

    // ========== adnDid 相关 ==========

    /**
     * 获取ADN did
     * 优先从内存缓存获取，其次从SharedPreferences获取
     */
    public String getAdnDid() {
        // Lock-free fast path; the check is repeated inside the lock because another thread may
        // have loaded the value in between.
        if (cachedAdnDid != null) {
            return cachedAdnDid;
        }
        synchronized (lock) {
            if (cachedAdnDid != null) {
                return cachedAdnDid;
            }
            // Returns without caching, so a later call tries storage again.
            if (appContext == null) {
                return "";
            }
            try {
                SharedPreferences sharedPreferences = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                String did = sharedPreferences.getString(KEY_ADN_DID, "");
                // An absent key is cached as "" too, so storage is not reread on later calls.
                cachedAdnDid = did;
                return did;
            } catch (Throwable e) {
                return "";
            }
        }
    }

    /**
     * 保存ADN did到SharedPreferences和内存
     *
     * @param adnDid ADN设备ID
     */
    public void saveAdnDid(String adnDid) {
        // Null or empty input is ignored and the previous value stays.
        if (TextUtils.isEmpty(adnDid)) {
            return;
        }
        synchronized (lock) {
            if (appContext == null) {
                return;
            }
            try {
                SharedPreferences sharedPreferences = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                // apply() writes to disk asynchronously; the cache is set right after, so readers
                // in this process see the new id at once. On an exception the cache keeps its old
                // value.
                sharedPreferences.edit().putString(KEY_ADN_DID, adnDid).apply();
                cachedAdnDid = adnDid;
            } catch (Throwable e) {
            }
        }
    }

    // ========== androidId 相关 ==========

    /**
     * 获取androidId
     * 优先从内存缓存获取，其次从SharedPreferences获取
     */
    public String getAndroidId() {
        if (cachedAndroidId != null) {
            return cachedAndroidId;
        }
        synchronized (lock) {
            if (cachedAndroidId != null) {
                return cachedAndroidId;
            }
            String androidId = readString(KEY_ANDROID_ID);
            cachedAndroidId = androidId;
            return androidId;
        }
    }

    /**
     * 保存androidId到SharedPreferences和内存
     */
    public void saveAndroidId(String androidId) {
        if (TextUtils.isEmpty(androidId)) {
            return;
        }
        synchronized (lock) {
            // The cache changes only if the edit was queued; a missing context or an exception
            // leaves it as it was.
            if (writeString(KEY_ANDROID_ID, androidId)) {
                cachedAndroidId = androidId;
            }
        }
    }

    // ========== EID 相关 ==========

    /**
     * 获取EID
     * 优先从内存缓存获取，其次从SharedPreferences获取，最后尝试迁移旧存储
     */
    public String getEid() {
        if (cachedEid != null) {
            return cachedEid;
        }
        synchronized (lock) {
            if (cachedEid != null) {
                return cachedEid;
            }

            // Lookup order: the current store first, then the legacy file, and otherwise an empty
            // result.
            String encrypted = readStoredEid();
            if (!TextUtils.isEmpty(encrypted)) {
                // Once the current store yields a valid EID, the legacy file is no longer needed.
                dropLegacyEidStore();
                cachedEid = encrypted;
                return encrypted;
            }

            String legacyEid = readLegacyEid();
            if (isValidEid(legacyEid)) {
                // If the encrypted write fails, the legacy file is kept so a later cold start can
                // retry the move, but the value is still cached and returned now.
                if (writeEncryptedEid(legacyEid)) {
                    dropLegacyEidStore();
                }
                cachedEid = legacyEid;
                return legacyEid;
            }

            // Neither source is valid, so the legacy file is removed even if it held an invalid
            // string, and "" is cached.
            dropLegacyEidStore();
            cachedEid = "";
            return "";
        }
    }

    /**
     * 保存EID到SharedPreferences和内存
     *
     * @param eid EID
     */
    public void saveEid(String eid) {
        if (!isValidEid(eid)) {
            return;
        }
        synchronized (lock) {
            // The cache and the legacy file change only after commit() reports the ciphertext is
            // on disk.
            if (writeEncryptedEid(eid)) {
                cachedEid = eid;
                dropLegacyEidStore();
            }
        }
    }

    // ========== 工具方法 ==========

    /**
     * 清空内存缓存
     * 注意：不会清除SharedPreferences中的数据
     */
    public void clearCache() {
        synchronized (lock) {
            cachedAdnDid = null;
            cachedAndroidId = null;
            cachedEid = null;
        }
    }

    /**
     * Requires exactly 36 characters: "eid_" followed by 32 lowercase hex digits. Uppercase hex or
     * any other length returns false.
     */
    public static boolean isValidEid(String value) {
        if (value == null || value.length() != 36 || !value.startsWith("eid_")) return false;
        for (int i = 4; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c < '0' || c > '9') && (c < 'a' || c > 'f')) return false;
        }
        return true;
    }

    private String readLegacyEid() {
        if (appContext == null) {
            return "";
        }
        try {
            SharedPreferences prefs = appContext.getSharedPreferences(LEGACY_EID_SP_NAME, Context.MODE_PRIVATE);
            String value = prefs.getString(LEGACY_EID_KEY, "");
            return value != null ? value : "";
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The format tag picks the path: 1 means decrypt and check; any other non-zero value,
     * including -1 from a failed read, clears the entry; 0 means untagged data, which is tried
     * first as ciphertext and then as plaintext.
     */
    private String readStoredEid() {
        String raw = readString(KEY_EID);
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        int format = readEidFormat();
        if (format == EID_FORMAT_V1) {
            String plain = OAIDCrypto.decrypt(raw, eidKey());
            if (isValidEid(plain)) {
                return plain;
            }
            clearStoredEid();
            return "";
        }
        if (format != 0) {
            clearStoredEid();
            return "";
        }
        String decrypted = OAIDCrypto.decrypt(raw, eidKey());
        if (isValidEid(decrypted)) {
            // The untagged text already decrypts under the current key, so the same ciphertext is
            // rewritten with the V1 tag and is not encrypted again.
            writeCiphertextV1(raw);
            return decrypted;
        }
        if (isValidEid(raw)) {
            // A plaintext EID is encrypted and tagged; it is returned even if that write fails.
            writeEncryptedEid(raw);
            return raw;
        }
        clearStoredEid();
        return "";
    }

    /**
     * Returns 0 when the tag is missing, and -1 when there is no context or the read throws.
     */
    private int readEidFormat() {
        if (appContext == null) {
            return -1;
        }
        try {
            return appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(KEY_EID_FORMAT, 0);
        } catch (Throwable e) {
            return -1;
        }
    }

    private boolean writeEncryptedEid(String eid) {
        // A null ciphertext means nothing is written and the caller sees false.
        String encrypted = OAIDCrypto.encrypt(eid, eidKey());
        if (encrypted == null) {
            return false;
        }
        return writeCiphertextV1(encrypted);
    }

    private boolean writeCiphertextV1(String ciphertext) {
        if (appContext == null) {
            return false;
        }
        try {
            // Ciphertext and tag go in one commit, so they are stored together; commit() is
            // synchronous and its result tells callers whether the data reached disk.
            return appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_EID, ciphertext)
                    .putInt(KEY_EID_FORMAT, EID_FORMAT_V1)
                    .commit();
        } catch (Throwable e) {
            return false;
        }
    }

    private void clearStoredEid() {
        if (appContext == null) {
            return;
        }
        try {
            // The key and its tag are removed in one edit, so no tag is left without its
            // ciphertext.
            appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .remove(KEY_EID)
                    .remove(KEY_EID_FORMAT)
                    .commit();
        } catch (Throwable e) {
        }
    }

    private void dropLegacyEidStore() {
        if (appContext == null) {
            return;
        }
        try {
            // On API 24 and later the platform deletes the file. Older versions first clear its
            // contents, then delete the XML file and its .bak copy under dataDir/shared_prefs, so
            // the values are gone even if a file delete fails.
            if (Build.VERSION.SDK_INT >= 24) {
                appContext.deleteSharedPreferences(LEGACY_EID_SP_NAME);
                return;
            }
            appContext.getSharedPreferences(LEGACY_EID_SP_NAME, Context.MODE_PRIVATE).edit().clear().commit();
            File spRoot = new File(appContext.getApplicationInfo().dataDir, "shared_prefs");
            File prefs = new File(spRoot, LEGACY_EID_SP_NAME + ".xml");
            File bak = new File(spRoot, LEGACY_EID_SP_NAME + ".xml.bak");
            if (prefs.exists()) {
                prefs.delete();
            }
            if (bak.exists()) {
                bak.delete();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The key depends only on the package name, so stored ciphertext decrypts only within the same
     * package; with no context the key is null.
     */
    private String eidKey() {
        if (appContext == null) {
            return null;
        }
        return OAIDCrypto.deriveKey(appContext.getPackageName());
    }

    /**
     * Returns "" for a missing key, a stored null, no context or a read error, so callers never
     * get null.
     */
    private String readString(String key) {
        if (appContext == null) {
            return "";
        }
        try {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String value = sharedPreferences.getString(key, "");
            return value != null ? value : "";
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * True means the edit was queued with apply(), not that it has reached disk.
     */
    private boolean writeString(String key, String value) {
        if (appContext == null) {
            return false;
        }
        try {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(key, value).apply();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
