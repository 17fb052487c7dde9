/*
 * Serializable holder for one hot search word. It starts with defaults, or copies its fields from
 * a HotWordInfo.
 */
package com.tencent.mtt.browser.search;

import MTT.HotWordInfo;

import java.io.Serializable;

public class SearchHotWord implements Serializable
{
    public String word = "";
    public String label = "";
    public int type = 0;
    public int rank = 0;
    public int hits = 0;
    /**
     * The default limit is 15 and is kept when the no-argument constructor is used.
     */
    public int limit = 15;
    public int flag = 0;
    public String icon = "";
    public String iconUrl = "";
    public int priority = 0;
    public String extra = "";
    public int source = 0;
    public int flags = 0;

    public SearchHotWord()
    {

    }

    /**
     * A null argument leaves every default; rank, flag and flags are never copied, so they stay 0.
     */
    public SearchHotWord(HotWordInfo hotWord)
    {
        if (hotWord != null) {
            word = hotWord.word;
            label = hotWord.label;
            type = hotWord.type;
            hits = hotWord.hits;
            limit = hotWord.limit;
            icon = hotWord.icon;
            iconUrl = hotWord.iconUrl;
            priority = hotWord.priority;
            extra = hotWord.extra;
            source = hotWord.source;
        }
    }
}
