package com.tencent.mtt.browser.bookmark.engine;

/**
 * 书签同步监听器，包括开始和结束状态的监听回调
 */
public interface BookmarkSyncListener
{

    /**
     * 同步开始
     */
    void onSyncStart();

    /**
     * 同步结束
     */
    void onSyncEndNotify();

}
