package com.tencent.mtt.browser.addressbar.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address input's suggestions for typed text (no history yet). */
@RunWith(RobolectricTestRunner.class)
public class SuggestProviderTest {

    private static List<String> urls(List<SearchItem> items) {
        ArrayList<String> out = new ArrayList<String>();
        for (SearchItem i : items) {
            out.add(i.url);
        }
        return out;
    }

    @Test
    public void typedTextGivesCompletionsWithoutDuplicates() {
        SuggestProvider p = new SuggestProvider(false);
        assertNull("nothing typed in the address bar", p.search("", false));

        assertEquals("http://", p.search("http", false).get(0).url);

        List<String> co = urls(p.search("abc.co", false));
        assertTrue(co.toString(), co.contains("abc.com"));

        List<String> com = urls(p.search("abc.com", false));
        assertEquals(com.toString(), com.indexOf("abc.com"), com.lastIndexOf("abc.com"));
        assertTrue(com.size() <= 10);
    }
}
