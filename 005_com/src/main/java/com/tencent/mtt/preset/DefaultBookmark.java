package com.tencent.mtt.preset;

/**
 * A bookmark added on first start.
 */
public class DefaultBookmark {
    public String title;
    public String url;
}
