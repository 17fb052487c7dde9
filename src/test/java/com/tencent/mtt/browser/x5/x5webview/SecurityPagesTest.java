/*
 * Covers two flows in one test. A certificate error reported to the web view client must show an
 * alert whose positive button calls proceed on the handler. A file passed to the security
 * manager's check must then open through the securityfile: scheme as a page filled from an asset
 * template. The second flow base64-decodes the data last loaded into the same web view, then
 * checks the filled fields and that no ${ placeholder is left.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A certificate error asks the user (OK proceeds); a checked download's warning page opens from the
 * asset with the file's fields filled in.
 */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SecurityPagesTest {
    /**
     * Static and filled by the anonymous handler below; the expected "[proceed]" relies on it
     * starting empty.
     */
    static final List<String> answers = new ArrayList<>();

    @Test
    public void sslDialogAndWarningPage() throws Exception {
        WebView web = PageKit.open("https://example.com/shop");
        // Only proceed is overridden. The error is SSL_UNTRUSTED with a self-named certificate
        // valid from epoch 0 to 1 ms.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("self", "self", new Date(0), new Date(1)),
                "https://example.com/shop"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The click is followed by an idle so an answer posted to the main thread lands before the
        // list is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[proceed]", answers.toString());

        String apk = "http://example.com/files/tool.apk";
        BrowserEngineManager.getInstance().getSecurityManager().loadFromDb(); // (a startup preload step)
        // The page checked later must show the file name and url passed here.
        BrowserEngineManager.getInstance().getSecurityManager().check(apk, "tool.apk", 1, null, false);
        BrowserEngineManager.getInstance().openUrlSimple("securityfile://" + apk, (byte) 8, 33, false);
        shadowOf(Looper.getMainLooper()).idle();
        // getLastLoadData holds the most recent loadData call; flag 0 is Base64.DEFAULT, and the
        // bytes are read as UTF-8.
        String page = new String(Base64.decode(shadowOf(web).getLastLoadData().data, 0), "utf-8");
        // The expected check date is formatted yyyy-MM-dd from the clock at assertion time.
        assertTrue(page, page.contains("File: tool.apk") && page.contains(apk) && !page.contains("${")
                && page.contains("Checked: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()))); // no analysis: left out
    }
}
