package com.amap.sctx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's preferences: each call names the preferences file and the key.
 */
public final class ConfigStore {

    private ConfigStore() {
    }

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored text, or null if none is stored
     */
    public static String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, null);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply() writes to disk later, but reads in this process see the new value at once.
        prefs(context, file).edit().putString(key, value).apply();
    }

    /**
     * Stores a time (or other long) under the key.
     */
    public static void put(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    /**
     * Reads the value stored under the key, of the type of the default (Long, Integer, Boolean,
     * Float or String); the default when nothing is stored.
     */
    public static Object get(Context context, String file, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context, file);
        // Checked first so that a missing key returns the default object itself, even when it is
        // null or of a type not listed.
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        // The default's type picks the getter. If the stored value has another type,
        // SharedPreferences throws ClassCastException.
        if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        }
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        }
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // Any other default, and null, reads as a string; a non-string default is turned into text
        // first.
        return prefs.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void remove(Context context, String file, String key) {
        prefs(context, file).edit().remove(key).apply();
    }
}
