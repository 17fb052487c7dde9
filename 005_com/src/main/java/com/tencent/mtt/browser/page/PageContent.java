package com.tencent.mtt.browser.page;

/** What a page shows inside a window (for example a pager of link pages). */
public interface PageContent {
}
