/*
 * Lets the user pick a new name for one file. The folder and current name come from the window's
 * extras, and the name is shown in a single-line field. The done button checks the trimmed name
 * and, if it is accepted, puts it in the host activity's result before closing the window. No file
 * is renamed here; only the name goes back.
 */
package com.tencent.mtt.browser.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.intl.R;

import java.io.File;

/**
 * The rename window (124): edits the name given under "fileName" in the folder
 * "fileParentPath" and returns it as "newFileName" to the page that asked (request code 124).
 */
public class FolderDetailPage implements FunctionPage, View.OnClickListener {
    private final Activity activity;
    private final FunctionWindow2 window;
    private final String parentPath;
    private final String fileName;
    final EditText nameInput;
    final Button doneButton;

    public FolderDetailPage(Activity activity, FunctionWindow2 window) {
        this.activity = activity;
        this.window = window;
        Bundle args = window.getExtras();
        // Without extras there is no folder, so the clash check in onClick is skipped, and the
        // field starts empty.
        parentPath = args == null ? null : args.getString("fileParentPath");
        fileName = args == null ? "" : args.getString("fileName", "");

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(activity);
        nameInput.setSingleLine(true);
        nameInput.setText(fileName);
        content.addView(nameInput);
        doneButton = new Button(activity);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(this);
        content.addView(doneButton);
        window.setContentView(content);
    }

    /**
     * An empty name or one with a path separator is refused; so is the name of another file in
     * the folder. Otherwise the name is returned and the window closes.
     */
    @Override
    public void onClick(View v) {
        // Surrounding spaces are dropped, so " a.txt " is checked and returned as "a.txt".
        String name = nameInput.getText().toString().trim();
        // "." and ".." are refused because they name the folder itself and its parent.
        if (TextUtils.isEmpty(name) || name.contains("/") || name.equals(".") || name.equals("..")) {
            ToastUtils.show(R.string.file_name_invalid, Toast.LENGTH_SHORT);
            return;
        }
        // Keeping the present name passes even though that file exists; a different name passes
        // only if nothing of that name is already in the folder.
        if (!name.equals(fileName) && parentPath != null && new File(parentPath, name).exists()) {
            ToastUtils.show(R.string.file_rename_fail, Toast.LENGTH_SHORT);
            return;
        }
        Intent data = new Intent();
        data.putExtra("newFileName", name);
        // The result is set on the host activity before the window closes.
        activity.setResult(Activity.RESULT_OK, data);
        window.close();
    }

    /**
     * The remaining callbacks are empty: the page holds only its views and the values read from
     * the extras, so there is nothing to update or release.
     */
    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onResultReceived(int requestCode, int errorCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onFocusChanged(boolean bFocused) {
    }

    @Override
    public boolean onBackKey(int context) {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean isTinted() {
        return false;
    }
}
