package com.tencent.mtt.video.browser.export.player.ui;

import android.os.Bundle;

/**
 * Talks to the content provider (cp) of a video: its clarities and its actions. The params
 * carry "cp_info".
 */
public interface IVideoCpInfoController
{
    /** How many HD clarities the provider offers. */
    int getClarity(Bundle params);

    void reqCpAction(Bundle params);
}
