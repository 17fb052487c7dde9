/*
 * Holds the ten column values of one bookmark action as public boxed fields, so any of them may be
 * null. The constructor copies each argument into the field of the same name without checks.
 */
package com.tencent.mtt.browser.db.user;

/**
 * One row of the "bookmark_action" table (see BookmarkActionBeanDao).
 */
public class BookmarkActionBean {
    public Integer bookmarkId;
    public Integer folderId;
    public Integer actionType;
    public Integer position;
    public Integer flag;
    public Integer sortOrder;
    public Integer syncState;
    public Long timestamp;
    public Integer deleted;
    public String url;

    /**
     * Arguments follow the field order exactly, so a caller passing column values by position must
     * keep that order.
     */
    public BookmarkActionBean(Integer bookmarkId, Integer folderId, Integer actionType, Integer position, Integer flag, Integer sortOrder, Integer syncState, Long timestamp, Integer deleted, String url) {
        this.bookmarkId = bookmarkId;
        this.folderId = folderId;
        this.actionType = actionType;
        this.position = position;
        this.flag = flag;
        this.sortOrder = sortOrder;
        this.syncState = syncState;
        this.timestamp = timestamp;
        this.deleted = deleted;
        this.url = url;
    }
}
