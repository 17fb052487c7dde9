package com.tencent.mtt.browser.fastlink;

import android.graphics.Bitmap;

/**
 * A fast link row of the "fast_link_new" table as ItnlFaskLinkBeanDao maps it: name holds the
 * address, thumbUrl the title, animated the is_default flag.
 */
public class TaggedPicture {
    public Integer rank;
    public String thumbUrl;
    public String name;
    public Integer tagType;
    public boolean selected;
    public String sourceUrl;
    public boolean animated;
    public Integer priority;
    public Integer position;
    public String cellTickId;
    public Integer loadState;
    public Bitmap bitmap;

    public TaggedPicture(String url, Bitmap bitmap, String title, boolean isDefault) {
        this.name = url;
        this.bitmap = bitmap;
        this.thumbUrl = title;
        this.animated = isDefault;
    }
}
