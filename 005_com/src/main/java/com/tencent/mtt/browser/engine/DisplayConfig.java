package com.tencent.mtt.browser.engine;

/** How the home wallpaper is drawn: keepRatio scales it to cover the screen without stretching. */
public class DisplayConfig {
    public boolean keepRatio;

    public DisplayConfig(boolean keepRatio) {
        this.keepRatio = keepRatio;
    }
}
