package com.tencent.mtt.browser.menu;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;

/**
 * The day/night switch sheet: it shows which mode a tap switches to; a tap confirms through the
 * callback, which switches the skin and dismisses the sheet.
 */
public class NightModeMenu extends Dialog {
    public interface Callback {
        void onConfirm(NightModeMenu menu);
    }

    private final Callback callback;
    private final TextView label;

    public NightModeMenu(Activity activity, boolean nightMode, Callback callback, int style) {
        super(activity, style);
        this.callback = callback;
        label = new TextView(activity);
        int pad = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.control_scrollbar_width) * 6;
        label.setPadding(pad, pad, pad, pad);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NightModeMenu.this.callback != null) {
                    NightModeMenu.this.callback.onConfirm(NightModeMenu.this);
                }
            }
        });
        setContentView(label);
    }

    /** Shows the sheet; nightMode is the mode now (the tap leaves it). */
    public void show(boolean nightMode) {
        label.setText(SkinUtils.getString2(nightMode ? R.string.night_mode_off_toast : R.string.night_mode_on_toast));
        show();
    }

    /** Closes the sheet; with animate the window's exit animation plays. */
    public void dismiss(boolean animate) {
        if (!animate && getWindow() != null) {
            getWindow().setWindowAnimations(0);
        }
        dismiss();
    }
}
