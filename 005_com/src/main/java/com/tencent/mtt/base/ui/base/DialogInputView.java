package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.widget.EditText;

/**
 * The one-line text field of a dialog (e.g. a script's prompt).
 */
public class DialogInputView extends EditText {

    public DialogInputView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public String getInputText() {
        return getText() == null ? "" : getText().toString();
    }
}
