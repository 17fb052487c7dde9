/*
 * Plain holder for one history row: public fields, one per column, all filled in field order by a
 * single constructor.
 */
package com.tencent.mtt.browser.db.pub;

/**
 * One row of the "history" table (see HistoryBeanDao).
 */
public class HistoryBean {
    public String URL;
    /**
     * The boxed Integer fields can hold null for an empty column; the int and long fields, such as
     * DATETIME, visits and deleted, cannot.
     */
    public Integer id_new;
    public Integer ID;
    public Integer uuid;
    public String NAME;
    public long DATETIME;
    public String title;
    public long created;
    public long date;
    public int folder;
    public int visits;
    public int bookmark;
    public Integer user_entered;
    /**
     * The image columns are raw byte arrays, and the constructor keeps the caller's array
     * references, so later changes to those arrays show here.
     */
    public byte[] favicon;
    public byte[] thumbnail;
    public byte[] touch_icon;
    public int deleted;
    public Integer parent_uuid;
    public Integer parent;
    public Integer order_index;
    public Integer balcklist;

    /**
     * Arguments follow the field order above, and several neighbours share a type (created and
     * date, the three byte arrays), so swapped arguments still compile.
     */
    public HistoryBean(String URL, Integer id_new, Integer ID, Integer uuid, String NAME, long DATETIME, String title, long created, long date, int folder, int visits, int bookmark, Integer user_entered, byte[] favicon, byte[] thumbnail, byte[] touch_icon, int deleted, Integer parent_uuid, Integer parent, Integer order_index, Integer balcklist) {
        this.URL = URL;
        this.id_new = id_new;
        this.ID = ID;
        this.uuid = uuid;
        this.NAME = NAME;
        this.DATETIME = DATETIME;
        this.title = title;
        this.created = created;
        this.date = date;
        this.folder = folder;
        this.visits = visits;
        this.bookmark = bookmark;
        this.user_entered = user_entered;
        this.favicon = favicon;
        this.thumbnail = thumbnail;
        this.touch_icon = touch_icon;
        this.deleted = deleted;
        this.parent_uuid = parent_uuid;
        this.parent = parent;
        this.order_index = order_index;
        this.balcklist = balcklist;
    }
}
