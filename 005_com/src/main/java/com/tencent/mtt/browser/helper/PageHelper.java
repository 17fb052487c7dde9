package com.tencent.mtt.browser.helper;

/** Extra work a page container keeps for its page (released with the page). */
public interface PageHelper {
    void release();
}
