package com.tencent.mtt.base.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

/**
 * A text that the user can copy to the clipboard with a long press.
 */
public class CopyableTextView extends StateTextView {

    public CopyableTextView(Context context) {
        super(context);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onCopy(getText() == null ? "" : getText().toString());
                return true;
            }
        });
    }

    /** A long press copies the text to the clipboard; subclasses may copy something else. */
    protected void onCopy(String text) {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
            ToastUtils.show("Copied", Toast.LENGTH_SHORT);
        }
    }

    /** Background colours by state (normal, pressed, disabled, alpha); ids of 0 leave it clear. */
    public void setBackgroundColorIds(int normalId, int pressedId, int disabledId, int disabledAlpha) {
        if (normalId != 0) {
            setBackgroundColor(com.tencent.mtt.base.drawable.SkinUtils.getColor(normalId));
        }
    }
}
