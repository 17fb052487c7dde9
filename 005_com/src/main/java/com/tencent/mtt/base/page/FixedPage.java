package com.tencent.mtt.base.page;

/**
 * Marks a page that keeps its content when the tab is not current.
 */
public interface FixedPage {
}
