package com.tencent.mtt.base.container;

/**
 * A page that hosts other content (e.g. the video page) and may run on its own, without the
 * browser's tabs.
 */
public interface PageContainer {
    boolean isStandaloneMode();
}
