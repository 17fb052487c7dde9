package com.tencent.mtt.browser.popup;

import android.content.Context;

/**
 * The popup an edit box shows on a long press; the box fills its items and may set a
 * DialogEventListener to track it.
 */
public class PopupDialog extends PopupMenu {
    public PopupDialog(Context context) {
        super(context, false, true);
    }
}
