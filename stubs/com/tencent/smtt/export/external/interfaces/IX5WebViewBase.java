// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

/** The part of a web view that clients are handed in callbacks. */
public interface IX5WebViewBase {
    View getView();

    String getUrl();

    String getTitle();

    void loadUrl(String url);

    void stopLoading();

    void reload();

    boolean canGoBack();

    boolean canGoForward();

    String[] getHttpAuthUsernamePassword(String host, String realm);

    void setHttpAuthUsernamePassword(String host, String realm, String username, String password);

    /** What lies under a long press: its type (the platform HitTestResult numbers), text and data. */
    class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int ANCHOR_TYPE = 1;
        public static final int PHONE_TYPE = 2;
        public static final int GEO_TYPE = 3;
        public static final int EMAIL_TYPE = 4;
        public static final int IMAGE_TYPE = 5;
        public static final int IMAGE_ANCHOR_TYPE = 6;
        public static final int SRC_ANCHOR_TYPE = 7;
        public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
        public static final int EDIT_TEXT_TYPE = 9;

        /** A link: its text and target. */
        public static class AnchorData {
            public String mAnchorTitle;
            public String mAnchorUrl;
        }

        /** A picture: its address and, when decoded, its pixels. */
        public static class ImageData {
            public String mPicUrl;
            public Bitmap mBmp;
        }

        /** A picture that is also a link. */
        public static class ImageAnchorData {
            public String mAnchorUrl;
            public String mPicUrl;
            public Bitmap mBmp;
        }

        private final int type;
        private final String extra;
        private final Object data;
        private final Point point;
        private final boolean fromSinglePress;

        public HitTestResult(int type, String extra, Object data, Point point, boolean fromSinglePress) {
            this.type = type;
            this.extra = extra;
            this.data = data;
            this.point = point;
            this.fromSinglePress = fromSinglePress;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }

        /** An AnchorData, ImageData or ImageAnchorData, or null. */
        public Object getData() {
            return data;
        }

        /** The point hit, in view coordinates. */
        public Point getHitTestPoint() {
            return point;
        }

        public boolean isFromSinglePress() {
            return fromSinglePress;
        }
    }

    /** Carries the web view that answers a window.open request back to the core. */
    class WebViewTransport {
        private IX5WebViewBase webView;

        public synchronized void setWebView(IX5WebViewBase webView) {
            this.webView = webView;
        }

        public synchronized IX5WebViewBase getWebView() {
            return webView;
        }
    }
}
