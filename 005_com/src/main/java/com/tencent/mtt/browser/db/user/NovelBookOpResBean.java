/*
 * Carries one operation entry of a book as public fields set by the constructor; only id is boxed
 * and may be null, while opOpenType and highlight are primitives.
 */
package com.tencent.mtt.browser.db.user;

/**
 * One row of the "tb_novel_book_op_res" table (see NovelBookOpResBeanDao).
 */
public class NovelBookOpResBean {
    public Integer id;
    public String bookId;
    public String opText;
    public String opUrl;
    public int opOpenType;
    public boolean highlight;

    public NovelBookOpResBean(Integer id, String bookId, String opText, String opUrl, int opOpenType, boolean highlight) {
        this.id = id;
        this.bookId = bookId;
        this.opText = opText;
        this.opUrl = opUrl;
        this.opOpenType = opOpenType;
        this.highlight = highlight;
    }
}
