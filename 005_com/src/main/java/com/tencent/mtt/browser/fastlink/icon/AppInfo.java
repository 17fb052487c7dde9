package com.tencent.mtt.browser.fastlink.icon;

/**
 * An app link of the home page, known by its id.
 */
public class AppInfo {
    public int appid;
    public String url;
    public String title;
}
