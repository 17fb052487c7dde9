// Stands in for the web engine core's manager of native child views over the page (part of the
// native renderer, which can't be rebuilt): a child view placed by absolute position.
package com.tencent.smtt.webkit;

import android.view.View;
import android.widget.AbsoluteLayout;

public class ViewManager {
    /** One view laid over the page at content coordinates. */
    public static class ChildView {
        private final View mView;
        private boolean mWonderViewFullScreen;

        public ChildView(View view) {
            mView = view;
        }

        public View getView() {
            return mView;
        }

        @SuppressWarnings("deprecation")
        public void setBounds(int x, int y, int width, int height) {
            mView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        }

        public void setVisible(int visibility) {
            mView.setVisibility(visibility);
        }

        public void setIsWonderViewFullScreen(boolean fullScreen) {
            mWonderViewFullScreen = fullScreen;
        }
    }

    /** Puts the child views back in their first state for a new page; none are kept here. */
    public void postResetStateAll() {
    }
}
