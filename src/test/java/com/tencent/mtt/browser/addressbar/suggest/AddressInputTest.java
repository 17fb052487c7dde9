package com.tencent.mtt.browser.addressbar.suggest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.addressbar.AddressBarContainer;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A click on the address opens the input; a picked suggestion fills it; Go opens the address. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AddressInputTest {

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void typedAddressIsCompletedAndOpened() throws Exception {
        Activity main = new AppStarter().start(null, null);
        // On the start page the input opens as the home entry (history matches and words only);
        // the domain completion belongs to the input over a web page.
        BrowserEngineManager.getInstance().openUrlSimple("http://example.com/", (byte) 8, 33, false);
        settle();
        View bar = AppStarter.findByClass(main.getWindow().getDecorView(), AddressBarContainer.class.getName()).get(0);
        View urlText = bar.findViewById(201);
        assertNotNull("address text", urlText);
        urlText.performClick();
        settle();
        assertTrue("input open", BrowserEngineManager.getInstance().getInputHandler().isToolbarShown());

        View root = main.getWindow().getDecorView();
        SearchInputView input = (SearchInputView) AppStarter.findByClass(root, SearchInputView.class.getName()).get(0);
        input.addressBar.getEditText().setInputText("abc.co");
        settle();
        SuggestItemView completion = null;
        for (View v : AppStarter.findByClass(input, SuggestItemView.class.getName())) {
            SuggestItemView row = (SuggestItemView) v;
            if (row.item != null && "abc.com".equals(row.item.url)) {
                completion = row;
            }
        }
        assertNotNull("abc.com offered", completion);
        completion.performClick(); // a completed domain opens at once
        settle();
        assertFalse("input closed", BrowserEngineManager.getInstance().getInputHandler().isToolbarShown());
        // The page state follows the web view's callbacks, which don't come here; the web view's load is the check.
        WebPageContainer page = (WebPageContainer) BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().getContentView();
        String url = shadowOf((WebView) page.getWebView().getView()).getLastLoadedUrl();
        assertTrue(url, url != null && url.contains("abc.com"));

        // Typed text and the IME "go" key open the typed address.
        urlText.performClick();
        settle();
        input = (SearchInputView) AppStarter.findByClass(root, SearchInputView.class.getName()).get(0);
        input.addressBar.getEditText().setInputText("abc.org");
        input.addressBar.getEditText().onImeAction(2);
        settle();
        assertFalse("input closed", BrowserEngineManager.getInstance().getInputHandler().isToolbarShown());
        url = shadowOf((WebView) page.getWebView().getView()).getLastLoadedUrl();
        assertTrue(url, url != null && url.contains("abc.org"));
    }
}
