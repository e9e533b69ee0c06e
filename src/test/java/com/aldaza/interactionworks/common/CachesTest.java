/*
 * Checks which cache keys are written through to the shared preferences file and which stay in
 * memory only, and that Caches falls back to that file for keys this process has not set.
 * settings() reads the file directly, so the assertions see what is persisted, separate from what
 * Caches returns.
 */
package com.aldaza.interactionworks.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldaza.interactionworks.EasyShowApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {

    /**
     * This is the file and mode the assertions treat as Caches' store; reading it bypasses the
     * in-memory side of Caches.
     */
    private static SharedPreferences settings() {
        return EasyShowApp.getApp().getSharedPreferences(Preference.PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    @Test
    public void loginKeysAreStoredAndEditingKeysAreNot() {
        Caches.put(CacheKey.OID, "u1");
        Caches.put(CacheKey.SHOW_GUIDE, false);
        Caches.put(CacheKey.EDITING_PROJECT_ID, "p1");

        assertEquals("u1", settings().getString("OID", null));
        assertFalse(settings().getBoolean("SHOW_GUIDE", true));
        // The editing key never reaches the file, yet Caches still returns its value from memory.
        assertFalse(settings().contains("EDITING_PROJECT_ID"));
        assertEquals("p1", Caches.getString(CacheKey.EDITING_PROJECT_ID));
    }

    @Test
    public void aNewProcessReadsTheStoredLogin() {
        // what an earlier process left in the settings file, not yet in this one's memory
        settings().edit().putString("ACCESS_TOKEN", "t9").putBoolean("SHOW_GUIDE", false).commit();

        assertEquals("t9", Caches.getString(CacheKey.ACCESS_TOKEN));
        assertFalse(Caches.getBoolean(CacheKey.SHOW_GUIDE, true));
        // A key that was never written returns the default passed in.
        assertTrue(Caches.getBoolean(CacheKey.SHOW_EDIT_PAGE_WIZARD, true));
    }
}
