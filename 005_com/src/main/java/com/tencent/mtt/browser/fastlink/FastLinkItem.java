/*
 * Plain mutable record of one quick link, as shown on the home page and stored in the fast_link
 * table.
 */
package com.tencent.mtt.browser.fastlink;

import android.graphics.Bitmap;

public class FastLinkItem {

    public Bitmap icon;
    public String url;
    public String title;
    public boolean isDefault;

    public int id;

    public boolean folder;
    
    public int position;

    public String picName;
    
    /**
     * 1 or 2 for the Chinese or other preset list; 0 when not set.
     */
    public int localType;

    public FastLinkItem(String url, Bitmap icon, String title, boolean isDefault) {
        this.url = url;
        this.icon = icon;
        this.title = title;
        this.isDefault = isDefault;
    }
}
