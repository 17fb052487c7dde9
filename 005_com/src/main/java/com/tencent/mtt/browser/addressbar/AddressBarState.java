package com.tencent.mtt.browser.addressbar;

/**
 * What the address bar shows for one page (PageState.addressBar): the text, the left icon, the
 * action button and the back/forward buttons.
 */
public class AddressBarState {
    /** Action button: 0 hidden, 1 text button, 2/3 icon, 4 icon disabled, 5 typing (cancel/go/search). */
    public byte mode = 0;
    /** Page kind for the extra buttons: -1 none, 1 web page, 4/5 special pages, 6 home. */
    public byte type = -1;
    /** Left icon: 0 search engine icon, 2 loading or page icon, 3 hidden, 4 empty, 5 typing. */
    public byte leftButtonType = 0;
    /** Back and forward buttons: 0 enabled, 1 disabled, 2 the special (exit/home) look. */
    public byte backState = 1;
    public byte forwardState = 1;
    /** 0 shows the text in the input colour (a hint or typed text), else in the URL colour. */
    public byte viewState = 0;
    public String title;
    public String url;
    /** Load progress 0..100, drawn by the bottom bar. */
    public int progress = 0;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    /** The load progress; notify is whether the bars are told at once (they read it when drawn). */
    public void setProgress(int progress, boolean notify) {
        this.progress = progress;
    }
}
