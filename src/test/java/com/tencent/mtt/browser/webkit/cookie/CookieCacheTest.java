/*
 * Sets cookies on a CookieCache for one host, saves it, loads them into a fresh instance, then
 * clears and loads again. The test checks per-host merging, case-insensitive host matching, the
 * return value of setCookie for a change and for no change, and that clear also empties what a
 * later load reads.
 */
package com.tencent.mtt.browser.webkit.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The app's own cookies: merged per host, saved and read back, cleared with their file. */
@RunWith(StartRunner.class)
public class CookieCacheTest {
    @Test
    public void cookiesMergePerHostAndPersist() {
        CookieCache cache = new CookieCache();
        // One header sets two pairs; true reports that the stored cookies changed.
        assertTrue(cache.setCookie("http://a.example.com/page", "sid=1; lang=en"));
        // Same host with a different path, and sid already equals 1, so nothing changes and
        // setCookie returns false.
        assertFalse("the same values change nothing", cache.setCookie("http://a.example.com/", "sid=1"));
        assertTrue(cache.setCookie("http://a.example.com/", "sid=2"));
        // The upper-case host and the other path still match a.example.com: sid keeps its first
        // position with its new value, and lang stays.
        assertEquals("sid=2; lang=en", cache.getCookie("http://A.example.com/other"));
        assertNull(cache.getCookie("http://b.example.com/"));
        cache.save();

        // A new instance starts empty, so only load can give it the saved cookies.
        CookieCache again = new CookieCache();
        again.load();
        assertEquals("sid=2; lang=en", again.getCookie("http://a.example.com/"));
        // clear must also remove the saved copy, or the next instance's load would read sid=2
        // back.
        again.clear();
        CookieCache empty = new CookieCache();
        empty.load();
        assertNull(empty.getCookie("http://a.example.com/"));
    }
}
