/*
 * Boots the app and asks the plug-in engine, through its callback interface, for a dialog with a
 * view, a title, a message and "Install" and "Later" labels. It then clicks the text view that
 * reads "Install". The recorded answer must be exactly "ok": the OK listener fired once, and
 * neither the cancel nor the other listener fired.
 */
package com.tencent.mtt.browser.plugin3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.extension.IPluginCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PluginDialogTest {

    /** A plugin's dialog with a view shows its text as text and its OK label on the OK button. */
    @Test
    public void pluginDialogOkButtonAnswersOk() throws Exception {
        Activity front = new AppStarter().start(null, null);
        final StringBuilder answers = new StringBuilder();
        IPluginCallback host = PluginEngine.getInstance();
        host.showDialog(new View(front), "Plugin", "Install the plugin?", "Install", "Later",
                new IPluginCallback.DialogClickListener() {
                    public void onOK() { answers.append("ok"); }
                    public void onCancel() { answers.append("cancel"); }
                    public void onOther() { answers.append("other"); }
                });
        // Idles the main looper so the dialog is shown before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (View v : AppStarter.findByClass(dialog.getWindow().getDecorView(), TextView.class.getName())) {
            // contentEquals compares against whatever CharSequence the view holds, spanned text
            // included.
            if ("Install".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
        assertEquals("ok", answers.toString());
    }
}
