/*
 * Starts the app with a view intent for a page, lets the main looper run for one second of looper
 * time, then adds that page as a fast link. It asserts that the add succeeds and that exactly one
 * row, with the URL stored without its scheme, is not marked as a preset.
 */
package com.tencent.mtt.browser.fastlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A page opened from another app (the home page never shown) is added to the home page. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class FastLinkAddTest {

    @Test
    public void pageOpenedFromAnotherAppIsAdded() throws Exception {
        new AppStarter().start(Intent.ACTION_VIEW, "http://example.com/add-me.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The item's URL is given without a scheme, and the row query below matches it in that
        // form.
        assertTrue(FastLinkManager.getInstance().addLink(new FastLinkItem("example.com/add-me.html", null, "Add me", false)));
        // Counts rows in the fast_link table through the helper shared with
        // FastLinkOfflineStartTest.
        assertEquals(1, FastLinkOfflineStartTest.rows("url = 'example.com/add-me.html' and is_default = 0"));
    }
}
