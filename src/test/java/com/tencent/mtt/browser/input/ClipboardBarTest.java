/*
 * Checks that picking a row in the keyboard bar's clipboard popup writes that text into the
 * focused edit box. The test copies a text into the memory cache, attaches and focuses a box,
 * shows the popup, clicks the first listed row, and compares the box's text.
 */
package com.tencent.mtt.browser.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The keyboard bar's clipboard list puts a copied text into the focused edit box. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ClipboardBarTest {

    @Test
    public void pickedClipboardTextGoesIntoTheFocusedBox() throws Exception {
        Activity main = new AppStarter().start(null, null);
        BrowserEngineManager.getInstance().getMemoryCache().copyText("hello world");

        // The box is added to the decor view so it is attached to the window and can take focus.
        MttEditTextViewNew box = new MttEditTextViewNew(main);
        ((ViewGroup) main.getWindow().getDecorView()).addView(box);
        // Focus goes to the inner input view, which is the one the popup writes into.
        box.getInputView().requestFocus();
        BrowserEngineManager.getInstance().getDecorHelper().getInputExtBar().showPopup(false, true);
        // 500 ms of main-looper time lets the popup show and fill its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The popup is taken to be the latest dialog, so no other dialog may open in between.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> rows = AppStarter.findByClass(root, ClipboardWindow.ClipboardItemView.class.getName());
        assertFalse("the copied text is listed", rows.isEmpty());
        rows.get(0).performClick();
        // Idling runs any work the click posted before the box is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello world", box.getInputText());
    }
}
