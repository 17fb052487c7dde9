/*
 * Started comes on the caller's thread; then failed or finished, once, from a background task.
 */
package com.tencent.mtt.browser.fastlink.icon;

/**
 * Progress of {@link FastLinkIconLoader#requestIconById}.
 */
public interface IconCallback {
    void onRequestStarted(AppInfo appInfo);

    void onRequestFailed(AppInfo appInfo);

    void onRequestFinished(AppInfo appInfo);
}
