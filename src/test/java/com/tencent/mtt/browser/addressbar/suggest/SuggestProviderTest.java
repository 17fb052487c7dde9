/*
 * Unit-tests the suggestion list built for text typed in the address input, under Robolectric
 * without starting the app. The first test checks that an empty query gives null, that a scheme
 * prefix is completed, that a partial domain completes to a full one, and that a full address
 * appears once in a list of at most ten rows. The second test puts a server word straight into the
 * provider's private words provider through reflection, then checks that the word comes back as a
 * row title.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import MTT.AssociationalWordInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address input's suggestions for typed text (no history yet). */
@RunWith(RobolectricTestRunner.class)
public class SuggestProviderTest {

    /**
     * Flattens the rows to their url fields in list order, so the assertions can use contains and
     * indexOf on plain strings.
     */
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
        // The first and last index agree only when the entry appears no more than once, so a
        // duplicated completion fails here.
        assertEquals(com.toString(), com.indexOf("abc.com"), com.lastIndexOf("abc.com"));
        assertTrue(com.size() <= 10);
    }

    /** Words the suggestion server sends for the typed text join the list. */
    @Test
    public void associationWordsJoinTheList() throws Exception {
        SuggestProvider p = new SuggestProvider(true);
        // The field is private, so reflection reaches it; the test breaks if the field is renamed
        // or stops holding a SmartBoxWordManager.
        Field f = SuggestProvider.class.getDeclaredField("wordsProvider");
        f.setAccessible(true);
        AssociationalWordInfo word = new AssociationalWordInfo();
        word.text = "ocean tides today";
        ((SmartBoxWordManager) f.get(p)).onWordsReceived("ocean", new ArrayList<AssociationalWordInfo>(List.of(word)));

        ArrayList<String> titles = new ArrayList<String>();
        for (SearchItem i : p.search("ocean", false)) {
            titles.add(i.title);
        }
        assertTrue(titles.toString(), titles.contains("ocean tides today"));
    }
}
