/*
 * Wraps one private SharedPreferences file of the current application. The file is chosen by an
 * enum constant.
 */
package unnamed;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file of the running application.
 */
public final class PreferenceStore {

    /**
     * The preferences files: cloud-pushed switches, and the app's own shared settings.
     */
    public enum StoreType {
        /**
         * name() of the constant is used as the file name, so renaming a constant switches to a
         * different, empty file.
         */
        APP_Cloud_Config,
        SharedPreferences
    }

    private final SharedPreferences prefs;

    public PreferenceStore(StoreType type) {
        this.prefs = ActivityThread.currentApplication().getSharedPreferences(type.name(), Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, but a later get on the same preferences
        // already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
