/*
 * Builds the web-view long-press menu for several hit kinds and reads how many items each gives,
 * including one item fewer when the view type is 2. A second test checks the data-URL decoder on
 * base64, percent-encoded, non-data and malformed input.
 */
package com.tencent.mtt.browser.popup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tencent.mtt.browser.webkit.UrlDataDecoder;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page's long-press menu offers the items of the hit kind. */
@RunWith(RobolectricTestRunner.class)
public class WebViewPopMenuTest {

    /**
     * Builds a fresh menu for one hit, so each count comes from a menu that has seen no other hit.
     */
    private WebViewPopMenu build(int type, String extra, int viewType) {
        WebViewPopMenu menu = new WebViewPopMenu(RuntimeEnvironment.getApplication(), null, viewType, null, true);
        menu.buildMenu(new IX5WebViewBase.HitTestResult(type, extra, null, null, false));
        return menu;
    }

    @Test
    public void linkPhoneAndEmailHitsGetTheirItems() {
        WebViewPopMenu link = build(7, "http://a.example/", 0);
        assertEquals(4, link.getItemCount()); // open back, open new, copy link, select text
        assertTrue(link.findViewById(501).getVisibility() == View.VISIBLE);
        // a window of view type 2 cannot open a new window
        assertEquals(3, build(7, "http://a.example/", 2).getItemCount());

        WebViewPopMenu phone = build(2, "10086", 0);
        assertEquals(4, phone.getItemCount());
        assertEquals(3, build(4, "a@b.example", 0).getItemCount());
    }

    @Test
    public void dataUrlsDecode() {
        // "aGk=" is the base64 of the two bytes of "hi".
        assertArrayEquals("hi".getBytes(), UrlDataDecoder.decode("data:text/plain;base64,aGk="));
        // Without ";base64" the data part is percent-decoded, so %20 becomes the space.
        assertArrayEquals("a b".getBytes(), UrlDataDecoder.decode("data:,a%20b"));
        assertNull(UrlDataDecoder.decode("http://a.example/x.png"));
        // With no comma there is no data part, so the answer is null.
        assertNull(UrlDataDecoder.decode("data:no-comma"));
        // An upper-case scheme and an empty media type are still accepted; four base64 characters
        // with one pad character decode to 3 − 1 = 2 bytes.
        assertFalse(UrlDataDecoder.decode("DATA:;base64,AAE=").length != 2);
    }
}
