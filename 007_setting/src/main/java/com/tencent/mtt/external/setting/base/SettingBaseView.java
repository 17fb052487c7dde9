package com.tencent.mtt.external.setting.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame that a page of the settings window builds its content in.
 */
public class SettingBaseView extends FrameLayout {
    public SettingBaseView(Context context) {
        super(context);
    }
}
