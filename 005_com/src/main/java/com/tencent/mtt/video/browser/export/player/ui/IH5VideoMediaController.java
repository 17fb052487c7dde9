package com.tencent.mtt.video.browser.export.player.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The controls of a playing video (play/pause, seek, clarity, full screen), as the ability
 * controllers see them.
 */
public interface IH5VideoMediaController
{
    Context getActivityContext();

    Context getApplicationContext();

    boolean isFullscreen();

    boolean isLocalVideo();

    int getWidth();

    int getHeight();

    int getCurrentHDClarity();

    int getHDClarityCount();

    void doSwitchHDWithClarity(int clarity);

    /** Enables or disables a button of the control bar. */
    void setControllerBtnStatus(int button, int status);

    /** Shows a view above the video at a level (higher is on top). */
    void showAbsoluteView(View view, FrameLayout.LayoutParams params, int level);

    void dismissAbsoluteView(View view);
}
