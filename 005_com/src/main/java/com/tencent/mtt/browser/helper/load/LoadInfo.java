package com.tencent.mtt.browser.helper.load;

/** What is known about the page load in progress (its url and when it started). */
public class LoadInfo {
    public String url;
    public long startTime;
}
