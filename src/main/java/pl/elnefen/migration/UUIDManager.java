package pl.elnefen.migration;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id sent to the new service: made once, kept in the preferences, the same after.
 */
public class UUIDManager {
    private static final String PREFS = "MIGRATION_UUID_PREFS";
    private static final String UUID_KEY = "UUID";
    private final Context context;

    public UUIDManager(Context context) {
        this.context = context;
    }

    public String generateAndSaveUUID() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(UUID_KEY, null);
        // Only the first call makes an id; apply() writes in the background, but later reads in
        // this process already see the new value.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(UUID_KEY, uuid).apply();
        }
        return uuid;
    }
}
