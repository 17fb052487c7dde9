package com.tencent.mtt.browser.setting.search;

/**
 * One search engine of the settings list: the shown name, the search url prefix (the query is
 * appended), the key the engine is stored and recognised by, and an optional icon url.
 */
public class SearchEngineEntry {
    public String name;
    public String url;
    public String key;
    public String iconUrl;

    public SearchEngineEntry(String name, String url, String key) {
        this(name, url, key, null);
    }

    public SearchEngineEntry(String name, String url, String key, String iconUrl) {
        this.name = name;
        this.url = url;
        this.key = key;
        this.iconUrl = iconUrl;
    }
}
