package com.tencent.mtt.browser.multiwindow.view;

import android.content.Context;

import com.tencent.mtt.browser.multiwindow.WindowHost;

/**
 * The window switcher for devices without hardware drawing: the same rows, shown and hidden at
 * once instead of fading.
 */
public class SimpleWindowView extends AnimatedWindowView {
    public SimpleWindowView(Context context, WindowHost host) {
        super(context, host);
    }

    @Override
    void animateTo(float alpha, Runnable end) {
        setAlpha(alpha);
        end.run();
    }
}
