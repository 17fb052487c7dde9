package com.tencent.mtt.browser.share;

/**
 * Told the result of each share: 0 done, -1 cancelled, -2 failed; type is the channel or report
 * type.
 */
public interface ShareStateListener {
    void onShareStateChanged(int result, int type);
}
