/*
 * Checks that one settings file is shared both ways between a SwitchingPreferences view and a
 * LocalSharedPreferences view. Both open the file "public_settings". Values written on one side
 * must be read back on the other, covering booleans, ints, strings, longs, contains and removal.
 */
package com.tencent.mtt.browser.setting.multiproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings written from another process go through QBSettingsProvider (the manifest's provider)
 * into the browser's own store, and are read back the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class QBSettingsProviderTest {

    @Test
    public void otherProcessWritesReachTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences remote = new SwitchingPreferences(app, "public_settings", false, 0);
        SharedPreferences local = LocalSharedPreferences.openPreferences(app, "public_settings", 0);

        // This editor is never committed or applied, so the assertions below expect each put to
        // reach the store as soon as it is called.
        remote.edit().putBoolean("key_incongnito", true).putInt("font_size", 2).putString("web_splash", "u");
        assertTrue(local.getBoolean("key_incongnito", false));
        assertEquals(2, local.getInt("font_size", -1));
        assertEquals("u", local.getString("web_splash", null));

        // The local side does call commit, and the remote side must then read the same long back.
        local.edit().putLong("key_default_browser_guide_time", 42L).commit();
        assertEquals(42L, remote.getLong("key_default_browser_guide_time", 0));
        assertTrue(remote.contains("font_size"));

        // After this remove, which also has no commit, both views must report the key as absent.
        remote.edit().remove("font_size");
        assertFalse(local.contains("font_size"));
        assertFalse(remote.contains("font_size"));
    }
}
