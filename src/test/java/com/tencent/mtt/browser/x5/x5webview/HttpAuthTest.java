/*
 * Drives the web view client's HTTP auth request and checks that the dialog it shows hands the
 * typed credentials, or a cancel, back to the handler. Handler records each call into the shared
 * static answers list, as "user:password" or "cancel". The single test reads that list at the end,
 * so the order of the two dialog answers is part of the assertion.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.base.ui.base.EditBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The renderer asks the page for credentials: OK proceeds with what was typed, Cancel cancels. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class HttpAuthTest {
    /**
     * Static and never cleared in the shown code, so it collects entries for the whole run; the
     * expected string assumes it starts empty.
     */
    static final List<String> answers = new ArrayList<>();

    static class Handler extends HttpAuthHandler {
        @Override
        public void proceed(String user, String password) {
            answers.add(user + ":" + password);
        }

        @Override
        public void cancel() {
            answers.add("cancel");
        }
    }

    private static Dialog ask(WebView web) {
        // Reset so getLatestDialog can only return the dialog opened by this request, not one left
        // by an earlier ask call.
        ShadowDialog.reset();
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new Handler(), "example.com", "Staff");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the AuthDialog type and isShowing are required, so a dialog that was built but
        // already dismissed fails here.
        assertTrue("the auth dialog shows", dialog instanceof AuthDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void okProceedsCancelCancels() throws Exception {
        WebView web = PageKit.open("http://example.com/private");

        Dialog dialog = ask(web);
        // Boxes come back in the order findByClass walks the tree; index 0 takes the user name and
        // index 1 the password, giving the expected "alice:s3cret".
        List<android.view.View> boxes = AppStarter.findByClass(dialog.getWindow().getDecorView(), EditBox.class.getName());
        ((EditBox) boxes.get(0)).setInputText("alice");
        ((EditBox) boxes.get(1)).setInputText("s3cret");
        dialog.findViewById(100).performClick();

        // A second request opens a fresh dialog; clicking 101 on it must add "cancel" after the
        // proceed entry.
        ask(web).findViewById(101).performClick();
        assertEquals("[alice:s3cret, cancel]", answers.toString());
    }
}
