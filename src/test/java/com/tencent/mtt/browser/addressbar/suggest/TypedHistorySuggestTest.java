package com.tencent.mtt.browser.addressbar.suggest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** Addresses (with their pages' titles) and search words typed before come back as suggestions while typing. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class TypedHistorySuggestTest {

    View root;

    static void idle() throws InterruptedException {
        Thread.sleep(200); // the history is written on a thread of its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Taps the address, types text; go presses the keyboard's Go key. */
    SearchInputView type(String text, boolean go) throws Exception {
        AppStarter.findByClass(root, AddressBarContainer.class.getName()).get(0).findViewById(201).performClick();
        idle();
        SearchInputView input = (SearchInputView) AppStarter.findByClass(root, SearchInputView.class.getName()).get(0);
        EditText field = (EditText) AppStarter.findByClass(input, EditText.class.getName()).get(0);
        field.setText(text);
        idle();
        if (go) {
            input.addressBar.getEditText().onImeAction(2);
            idle();
        }
        return input;
    }

    boolean suggests(SearchInputView input, String url, String title) {
        for (View v : AppStarter.findByClass(input, SuggestItemView.class.getName())) {
            SearchItem item = ((SuggestItemView) v).item;
            if (v.isShown() && item != null && (url == null || url.equals(item.url)) && (title == null || title.equals(item.title))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void typedAddressAndWordsAreSuggested() throws Exception {
        Activity main = new AppStarter().start(null, null);
        root = main.getWindow().getDecorView();
        Thread.sleep(3500); // the start's background thread, which records the visits, rests 3 s after the engine core
        idle();
        String url = "http://example.org/page";
        type(url, true);
        WebView web = (WebView) AppStarter.findByClass(root, WebView.class.getName()).get(0);
        ShadowWebView sw = shadowOf(web);
        sw.getWebViewClient().onPageStarted(web, url, null);
        sw.getWebChromeClient().onReceivedTitle(web, "All About Whales");
        sw.getWebChromeClient().onProgressChanged(web, 100);
        sw.getWebViewClient().onPageFinished(web, url);
        idle();
        type("blue whale size", true);
        // the visited row (the page's title and address) takes the place of the typed row
        assertTrue("typed address suggested with its title", suggests(type("exam", false), url, "All About Whales"));
        main.onBackPressed();
        idle();
        assertTrue("searched words suggested", suggests(type("blue wh", false), null, "blue whale size"));
    }
}
