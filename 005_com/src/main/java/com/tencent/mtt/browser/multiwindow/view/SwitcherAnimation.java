package com.tencent.mtt.browser.multiwindow.view;

import com.tencent.mtt.browser.multiwindow.RefCountedCallbacks;

/**
 * What a show or hide of the window switcher carries: the callbacks that are retained while the
 * animation runs and released at its end.
 */
public class SwitcherAnimation {
    public static class ShowParams {
        public final RefCountedCallbacks callbacks;

        public ShowParams(RefCountedCallbacks callbacks) {
            this.callbacks = callbacks;
        }
    }

    public static class HideParams {
        public final RefCountedCallbacks callbacks;
        /** Only the current window animates out (the others were closed). */
        public boolean onlyCurrent;
        /** The window the switcher returns to. */
        public int windowId;
        /** That window's page is not shown under the switcher. */
        public boolean windowHidden;

        public HideParams(RefCountedCallbacks callbacks) {
            this.callbacks = callbacks;
        }
    }
}
