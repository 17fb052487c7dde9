/*
 * Loads the security store and runs one download check with no check server to answer it. The
 * callback must receive one result with success false, then the end call. The result is stored per
 * site, so a second file on the same host finds the first file's row. matches compares a URL's
 * site with a stored row.
 */
package com.tencent.mtt.browser.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Download checks answer through the callback and are kept per site in security_cache. */
@RunWith(StartRunner.class)
public class SecurityManagerTest {
    @Test
    public void downloadCheckIsCachedPerSite() {
        SecurityManager manager = BrowserEngineManager.getInstance().getSecurityManager();
        manager.loadFromDb();
        final List<SecurityManager.SecurityCheckInfo> results = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag.
        final boolean[] ended = {false};
        SecurityManager.CheckCallback callback = new SecurityManager.CheckCallback() {
            @Override
            public void onCheckResult(SecurityManager.SecurityCheckInfo info, boolean success) {
                results.add(info);
                assertFalse("no check server: the level stays unknown", success);
            }

            @Override
            public void onCheckEnd() {
                ended[0] = true;
            }
        };
        manager.check("http://Files.Example.com/app.apk", "app.apk", 1, callback, false);
        // Idles the main looper so posted check work runs before the flag and the list are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ended[0]);
        assertEquals(1, results.size());
        assertEquals("http://files.example.com", results.get(0).url);

        // Another file of the same site finds the stored row; a page url matches its site.
        SecurityManager.SecurityCheckInfo stored = manager.getFileInfo("http://files.example.com/other.zip");
        assertNotNull(stored);
        assertEquals("app.apk", stored.fileName);
        assertTrue(SecurityManager.matches("http://files.example.com/x", stored));
        assertFalse(SecurityManager.matches("http://other.example.com/", stored));
    }
}
