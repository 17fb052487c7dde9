/*
 * Starts the browser, clicks the address text (view id 201) in the address bar container, and
 * waits 800 ms. It then checks that the first EditText under the search input view is shown.
 */
package com.tencent.mtt.browser.addressbar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.addressbar.suggest.SearchInputView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A tap on the address opens the input with its text field shown, ready for typing. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AddressFieldTest {

    @Test
    public void tapOnAddressShowsTheField() throws Exception {
        Activity main = new AppStarter().start(null, null);
        View root = main.getWindow().getDecorView();
        // Id 201 is the address text inside the bar; clicking it is what opens the input.
        AppStarter.findByClass(root, AddressBarContainer.class.getName()).get(0).findViewById(201).performClick();
        // The 800 ms wait lets the input finish opening before the view tree is searched for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        View input = AppStarter.findByClass(root, SearchInputView.class.getName()).get(0);
        EditText field = (EditText) AppStarter.findByClass(input, EditText.class.getName()).get(0);
        assertTrue("text field shown", field.isShown());
    }
}
