/*
 * Draws the toolbar into a bitmap and reads the pixel at the centre of each child button. It
 * requires five distinct colours, so two buttons drawn in the same tint fail the test.
 */
package com.tencent.mtt.browser.toolbar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The toolbar's buttons can be told apart: each icon shows in its own colour, not one tint. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolbarLookTest {

    @Test
    public void eachButtonHasItsOwnColour() throws Exception {
        Activity main = new AppStarter().start(null, null);
        ViewGroup bar = (ViewGroup) AppStarter.findByClass(main.getWindow().getDecorView(), BrowserToolBar.class.getName()).get(0);
        // The bitmap matches the bar's size, so child coordinates relative to the bar can be used
        // as pixel positions. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bmp = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bmp));
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View b = bar.getChildAt(i);
            // Samples the centre of each child: a child at left 144 with width 72 is read at x =
            // 180.
            colours.add(bmp.getPixel(b.getLeft() + b.getWidth() / 2, b.getTop() + b.getHeight() / 2));
        }
        // The set merges equal colours, so only five different centre colours pass; the message
        // shows the bar's actual child count.
        assertEquals(bar.getChildCount() + " buttons, as many colours", 5, colours.size());
    }
}
