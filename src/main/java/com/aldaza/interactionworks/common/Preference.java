/*
 * Stores app settings in the private "settings" SharedPreferences file under each CacheKey's
 * name(). init(Context) must run before any other call, since every method reads the static
 * sPreferences.
 */
package com.aldaza.interactionworks.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class Preference {
    public static final String PREFERENCE_FILE = "settings";
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Picks the putter by the value's runtime type; null and values of any other type match no
     * branch and are silently not stored. Each call opens its own editor, and apply() writes
     * asynchronously.
     */
    public static void put(CacheKey key, Object value) {
        if (value instanceof Boolean) {
            sPreferences.edit().putBoolean(key.name(), (boolean) value).apply();
        } else if (value instanceof Integer) {
            sPreferences.edit().putInt(key.name(), (int) value).apply();
        } else if (value instanceof Long) {
            sPreferences.edit().putLong(key.name(), (long) value).apply();
        } else if (value instanceof String) {
            sPreferences.edit().putString(key.name(), (String) value).apply();
        }
    }

    /**
     * The default's type decides which getter runs, so it must match the type that was stored; a
     * null default or an unsupported type returns null.
     */
    public static Object get(CacheKey key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return sPreferences.getBoolean(key.name(), (boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sPreferences.getInt(key.name(), (int) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sPreferences.getLong(key.name(), (long) defaultValue);
        } else if (defaultValue instanceof String) {
            return sPreferences.getString(key.name(), (String) defaultValue);
        }
        return null;
    }

    public static Map<String, ?> getAll() {
        return sPreferences.getAll();
    }

    public static boolean getBoolean(CacheKey key, boolean defValue) {
        return sPreferences.getBoolean(key.name(), defValue);
    }
}
