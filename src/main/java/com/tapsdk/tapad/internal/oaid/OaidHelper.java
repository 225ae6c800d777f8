package com.tapsdk.tapad.internal.oaid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tapsdk.tapad.internal.utils.AsyncExecutor;

/**
 * Reads the OAID that the device vendor's ID provider publishes, and keeps it.
 */
public final class OaidHelper {
    private static final OaidHelper INSTANCE = new OaidHelper();
    private static final Uri VENDOR_OAID_URI = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    volatile String oaid;

    private OaidHelper() {
    }

    public static OaidHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The query runs off the calling thread. A device without the provider leaves the OAID unset.
     */
    public void prefetchAllOaids(Context context) {
        final Context appContext = context.getApplicationContext();
        AsyncExecutor.tryExecuteIO(() -> {
            try (Cursor cursor = appContext.getContentResolver().query(VENDOR_OAID_URI, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    oaid = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                }
            } catch (Throwable ignored) {
            }
        });
    }
}
