package com.tencent.mtt.base.functionwindow;

import android.os.Bundle;
import android.view.View;

/**
 * One page of a WindowController: its content view and its bar information.
 */
public class WindowPage {

    /** Title bar information of a page. */
    public static class WindowInfo {
        public String title = "";
        /** The title bar's buttons react. */
        public boolean enabled = true;
        public Bundle bundle;
    }

    private final View contentView;
    private final WindowInfo info;

    public WindowPage(View contentView, WindowInfo info) {
        this.contentView = contentView;
        this.info = info != null ? info : new WindowInfo();
    }

    public View getContentView() {
        return contentView;
    }

    public WindowInfo getWindowInfo() {
        return info;
    }
}
