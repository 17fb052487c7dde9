// Stands in for the web engine core's browser-only settings (part of the native renderer, which
// can't be rebuilt): the video switches, as plain fields.
package com.tencent.smtt.webkit;

public class WebSettingsExtension {
    /** How a page's video opens when played. */
    public enum DefaultVideoScreenMode {
        VideoScreenModeDefault, VideoScreenModeFullScreen, VideoScreenModeLiteWnd
    }

    private boolean mSupportLiteWnd = true;
    private boolean mStandardFullScreen;
    private DefaultVideoScreenMode mVideoScreenMode = DefaultVideoScreenMode.VideoScreenModeDefault;

    public boolean isSupportLiteWnd() {
        return mSupportLiteWnd;
    }

    public boolean isStandardFullScreen() {
        return mStandardFullScreen;
    }

    public DefaultVideoScreenMode getVideoScreenMode() {
        return mVideoScreenMode;
    }

    public void setVideoScreenMode(DefaultVideoScreenMode mode) {
        mVideoScreenMode = mode;
    }

    /** Asks proxies for the phone version of sites. */
    public boolean isWapSitePreferred() {
        return false;
    }
}
