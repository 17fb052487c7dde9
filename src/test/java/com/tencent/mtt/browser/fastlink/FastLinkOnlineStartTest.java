/*
 * With no network set up, the first start must show four fast links, the first titled Google. It
 * also checks that this title's on-screen bounds lie vertically within its cell.
 */
package com.tencent.mtt.browser.fastlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The first start online shows the preset fast links on the home page, titles inside their cells. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class FastLinkOnlineStartTest {

    @Test
    public void onlineStartShowsThePresetsWithTitles() throws Exception {
        EditableRecyclerView rv = FastLinkOfflineStartTest.grid(new AppStarter().start(null, null));
        assertEquals(4, rv.getChildCount());
        View cell = rv.getChildAt(0);
        // The first TextView found in the cell is taken as its title.
        TextView title = (TextView) AppStarter.findByClass(cell, TextView.class.getName()).get(0);
        assertEquals("Google", title.getText().toString());
        int[] c = new int[2], t = new int[2];
        cell.getLocationOnScreen(c);
        title.getLocationOnScreen(t);
        // Vertical only: with a cell at y 200 and 180 tall, the title must start at or below 200
        // and end at or above 380.
        assertTrue("title inside its cell", t[1] >= c[1] && t[1] + title.getHeight() <= c[1] + cell.getHeight());
    }
}
