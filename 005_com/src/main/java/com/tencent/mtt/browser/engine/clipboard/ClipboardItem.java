package com.tencent.mtt.browser.engine.clipboard;

/**
 * One copied text; type 1 is a web address, 0 any other text.
 */
public class ClipboardItem {
    public String text;
    public int type;
}
