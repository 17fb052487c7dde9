/*
 * Shows a jump/cancel dialog with the tip text from the "strJumpTips" extra, and turns the user's
 * choice into a permission-restricted broadcast. A click on view id 100 sends the jump-result-ok
 * action plus a statistic. Id 101 sends the cancel action. QbBarController's broadcast handler
 * maps ok to handler message 4, which notifies the web view, and cancel to message 5, which hides
 * its bar. The activity finishes after either broadcast, and also whenever the dialog is
 * dismissed.
 */
package com.tencent.mtt.browser.qbbar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.intl.R;

public class JumpActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String info = intent.getStringExtra("strJumpTips");
        ConfigurableAlertDialog dialog = new ConfigurableAlertDialog(this, null, ResourceUtils.getString(R.string.jump), 1,
                ResourceUtils.getString(R.string.cancel), 3, null, 0,
                ConfigurableAlertDialog.HeaderStyle.WHITE_WITHOUT_HEADER, true, (byte) 101, -1);

        // The text comes from the launching intent. QbBarController builds it from the app label
        // and the link tips.
        dialog.addTextLine(info);
        dialog.setClickListener(this);
        dialog.setOnDismissListener(this);
        dialog.show();
        // A user-behavior statistic is reported each time the dialog is created.
        StatManager2.getInstance().reportUserBehavior("AWND206");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        Intent intent = null;
        // Any other view id builds no intent, so nothing is sent and the activity stays open.
        switch (id) {
            case 100:
                intent = new Intent("com.tencent.mtt.intl.action.jump_result_ok");
                StatManager2.getInstance().reportUserBehavior("AWND207");
                break;
            case 101:
                intent = new Intent("com.tencent.mtt.intl.action.jump_result_cancel");
                break;
            default:
                break;
        }

        if (intent != null) {
            // The permission argument limits delivery to receivers that hold that permission.
            MttApplication.sContext.sendBroadcast(intent, "com.tencent.mtt.intl.broadcast");
            finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The activity has no content of its own, so it closes together with the dialog however
        // the dialog is dismissed.
        finish();
    }
}
