package com.tencent.mtt.external.pagetoolbox.protecteye;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

/**
 * The eye-protection sheet: a tap switches the warm page tint on or off (kept as the protect-eye
 * colour in the settings, -1 when off). openEyeMode opens it set to switch on.
 */
public class ProtectEyeDialog extends Dialog {
    /** The tint colour used when eye protection is on. */
    static final int EYE_COLOR = 0xffcce8cf;

    public boolean openEyeMode;

    public ProtectEyeDialog(Context context) {
        super(context);
        TextView label = new TextView(context);
        label.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.protect_eye_mode));
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = openEyeMode || BrowserEngineManager.getInstance().getAppConfig().getProtectEyeColor() == -1;
                BrowserEngineManager.getInstance().getAppConfig().setProtectEyeColor(on ? EYE_COLOR : -1);
                dismiss();
            }
        });
        setContentView(label);
    }
}
