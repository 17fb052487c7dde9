package com.tencent.mtt.browser.flipper;

/** Can hold back a page load while a flip animation runs. */
public interface LoadInterceptor {
    boolean shouldIntercept();
}
