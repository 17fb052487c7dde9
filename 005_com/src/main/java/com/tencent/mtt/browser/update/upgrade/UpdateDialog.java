/*
 * Shows an OK/Cancel confirmation dialog through DialogManager, but only while a current activity
 * exists and no dialog from this instance is still showing; hide dismisses the last one created.
 */
package com.tencent.mtt.browser.update.upgrade;

import android.view.View;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.intl.R;

public class UpdateDialog {
	ConfigurableAlertDialog dialog = null;

	public void showConfirm(View.OnClickListener listener, String title, String message) {
		if (FunctionWindowManager.getInstance().getCurrentActivity() != null) {
			if (dialog == null || dialog.isShowing() == false) {
				DialogBuilder builder = new DialogBuilder();
				builder.setMessage(message);
				builder.setTitle(title);
				builder.setPositiveTextRes(R.string.ok);
				builder.setNegativeTextRes(R.string.cancel);
				builder.setOnClickListener(listener);

				dialog = builder.create();
				// The back key cannot dismiss it, so the user has to press one of the two buttons.
				dialog.setCancelable(false);

				DialogManager.getInstance().showDialog(dialog);
			}
		}
	}

	public void hide() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
