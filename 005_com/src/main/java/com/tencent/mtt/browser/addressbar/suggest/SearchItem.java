package com.tencent.mtt.browser.addressbar.suggest;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tencent.mtt.browser.history.AssociativeWordEntry;

import java.util.ArrayList;

import MTT.AssVideoInfo;
import MTT.AssociationalWordInfo;
import MTT.WordLabel;

/**
 * One row of the address input's suggestions. Types: 0 the typed address, 1 "http://", 2 an
 * address, 3 a search for the typed words, 6 a typed-history entry, 7 a suggested word, 8 a
 * cached address, 9 a completed domain, 11 an installed app (started by its intent).
 */
public class SearchItem {
    public String title;
    public String url;
    public int type;
    /** The type the row was made with; copies keep it. */
    public int itemType;
    public int subType;
    public int category;
    /** Layout of the row (11: an app row with its icon). */
    public int kind;
    public int actionType;
    /** Where the icon comes from (2: the page's own icon). */
    public int iconSource;
    /** 2 goes to the head of the list, 1 before the first history entry. */
    public int priority;
    /** -1 for a suggested word that is an address. */
    public int sourceType;
    public boolean pinned;
    public String extraInfo;
    public String subUrl;
    public String description;
    public String buttonText;
    public String actionText;
    public String tagText;
    public String labelText;
    public String primaryText;
    public String secondaryText;
    public ArrayList<WordLabel> labels;
    /** Typed data of a suggested word (weather, video, ...). */
    public Object extra;
    public Drawable icon;
    public int defaultIcon;
    public Intent intent;
    /** The words typed when the row was made. */
    public String query;

    public SearchItem() {
    }

    public SearchItem(String title, String url, int type) {
        this.title = title;
        this.url = url;
        this.type = type;
        this.itemType = type;
    }

    /** A typed-history entry: a search word when it has no address, else an address. */
    public SearchItem(AssociativeWordEntry e) {
        this(e.getDisplayName(), e.url, TextUtils.isEmpty(e.url) ? 3 : 6);
        category = e.category;
        extraInfo = TextUtils.isEmpty(e.extraInfo) ? null : e.extraInfo;
        description = e.subtitle;
        subUrl = e.subtitle;
    }

    public SearchItem(SearchItem o) {
        title = o.title;
        url = o.url;
        type = o.type;
        itemType = o.itemType;
        subType = o.subType;
        category = o.category;
        kind = o.kind;
        actionType = o.actionType;
        iconSource = o.iconSource;
        priority = o.priority;
        sourceType = o.sourceType;
        pinned = o.pinned;
        extraInfo = o.extraInfo;
        subUrl = o.subUrl;
        description = o.description;
        buttonText = o.buttonText;
        actionText = o.actionText;
        tagText = o.tagText;
        labelText = o.labelText;
        primaryText = o.primaryText;
        secondaryText = o.secondaryText;
        labels = o.labels;
        extra = o.extra;
        icon = o.icon;
        defaultIcon = o.defaultIcon;
        intent = o.intent;
        query = o.query;
    }

    /** A word the suggestion server offered for the typed keyword. */
    public SearchItem(AssociationalWordInfo w, String keyword) {
        this(TextUtils.isEmpty(w.text) ? w.a : w.text, w.f, 7);
        category = w.d;
        description = w.g;
        subUrl = w.f;
        extraInfo = TextUtils.isEmpty(w.h) ? null : w.h;
        query = keyword;
    }

    public boolean isPinned() {
        return pinned;
    }

    /** The row becomes an address row for this address. */
    public void applyUrl(String address) {
        url = address;
        subUrl = address;
        type = 2;
    }

    /** Whether the typed keyword occurs in the title or the address (ignoring case). */
    public boolean matches(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return true;
        }
        String k = keyword.toLowerCase();
        return (title != null && title.toLowerCase().contains(k)) || (url != null && url.toLowerCase().contains(k));
    }

    /**
     * 0 when both rows stand for the same thing (same address, or same title when neither has
     * one), else 1.
     */
    public byte compareWith(SearchItem o) {
        if (o == null) {
            return 1;
        }
        if (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(o.url)) {
            return trim(url).equalsIgnoreCase(trim(o.url)) ? (byte) 0 : (byte) 1;
        }
        return title != null && title.equalsIgnoreCase(o.title) ? (byte) 0 : (byte) 1;
    }

    private static String trim(String u) {
        if (u == null) {
            return "";
        }
        if (u.startsWith("http://")) {
            u = u.substring(7);
        }
        return u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
    }

    /** A row that opens an address. */
    public boolean isNavigation() {
        return !TextUtils.isEmpty(url);
    }

    public boolean isExtraValid() {
        return extra != null;
    }

    public boolean hasDetail() {
        return extra != null || !TextUtils.isEmpty(subUrl);
    }

    public boolean isVideoDetail() {
        return extra instanceof AssVideoInfo;
    }

    /** A search for words (typed words or a suggested word) rather than an address. */
    public boolean isSearchWord() {
        return type == 3 || type == 7;
    }

    /** The typed-history entry for a picked address: its title and address. */
    public AssociativeWordEntry toHistoryRecord() {
        AssociativeWordEntry e = new AssociativeWordEntry();
        e.label = title;
        e.detail = url;
        e.word = url;
        return e;
    }

    /** What goes into the typed history: the words of a search, else the address. */
    public String getWord() {
        return type == 3 || TextUtils.isEmpty(url) ? title : url;
    }
}
