package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.mtt.browser.page.WebPageView;

/**
 * One tab of the pad tab strip; it shows the title of the window bound to it.
 */
public class TabItem extends TextView {
    private WebPageView page;

    public TabItem(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
    }

    public boolean isBound() {
        return page != null;
    }

    public void bind(WebPageView page) {
        this.page = page;
        setTag(page);
        String title = page.getPageState() != null ? page.getPageState().title : null;
        setText(title == null ? "" : title);
    }

    public WebPageView getPage() {
        return page;
    }
}
