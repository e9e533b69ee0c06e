/*
 * Routes every read and write through CacheKey.isPersistent, so callers use one API whether a
 * value ends up in Preference or in the static map.
 */
package com.aldaza.interactionworks.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared between screens. Persistent keys live in {@link Preference}, the others in
 * memory only.
 */
public class Caches {
    private static final Map<CacheKey, Object> sValues = new HashMap<>();

    public static synchronized void put(CacheKey key, Object value) {
        if (key.isPersistent()) {
            Preference.put(key, value);
        } else {
            sValues.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(CacheKey key) {
        // Persistent values are read back by the key's name. The cast is unchecked, so a wrong T
        // fails only where the caller assigns the result.
        return (T) (key.isPersistent() ? Preference.getAll().get(key.name()) : sValues.get(key));
    }

    public static boolean getBoolean(CacheKey key, boolean defValue) {
        Object value = get(key);
        // A missing value, or one that is not a Boolean, yields defValue. getInt falls back to 0
        // in the same way.
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public static int getInt(CacheKey key) {
        Object value = get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static String getString(CacheKey key) {
        Object value = get(key);
        // toString lets a stored number read as text, while a missing value stays null.
        return value != null ? value.toString() : null;
    }
}
