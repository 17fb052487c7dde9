package com.tencent.mtt.browser.setting.prefs.model;

/** Saved place of the full-screen floating button; -1 in either value means none saved. */
public class FloatingButtonPosition {
    public int x;
    public int y;

    public FloatingButtonPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
