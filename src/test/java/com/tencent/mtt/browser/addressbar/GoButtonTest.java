/*
 * Opens the address input by clicking the bar's text and appends an address to its field. It
 * checks that the go button's label reads Go, clicks the button, and checks that the current tab's
 * web view last loaded a URL containing the typed text.
 */
package com.tencent.mtt.browser.addressbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.addressbar.suggest.SearchInputView;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The go button follows the typed text ("Go" for an address) and opens it when tapped. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class GoButtonTest {

    /**
     * Runs main-looper tasks due within 800 ms; GoPreconnectTest uses the same wait.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void typedAddressMakesGoAndOpens() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View root = main.getWindow().getDecorView();
        AppStarter.findByClass(root, AddressBarContainer.class.getName()).get(0).findViewById(201).performClick();
        idle();
        View input = AppStarter.findByClass(root, SearchInputView.class.getName()).get(0);
        EditText field = (EditText) AppStarter.findByClass(input, EditText.class.getName()).get(0);
        field.append("example.org");
        // Idle so the label change caused by typing is applied before it is read.
        idle();
        // Id 97 is the go button; its label is the first StateTextView under it.
        View go = input.findViewById(97);
        assertEquals("Go", ((TextView) AppStarter.findByClass(go, "com.tencent.mtt.uifw2.base.ui.widget.StateTextView").get(0)).getText().toString());
        go.performClick();
        idle();
        View tab = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
        WebView web = (WebView) AppStarter.findByClass(tab, WebView.class.getName()).get(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only containment is checked, since the loaded URL may add a scheme or a slash around the
        // typed text.
        assertTrue(url, url != null && url.contains("example.org"));
    }
}
