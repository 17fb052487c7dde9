package com.tencent.mtt.browser.cover;

import android.view.View;

import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;

/**
 * A layer over a tab's page that hides it (the page's background colour) until the page has
 * drawn; it leaves as soon as the container is shown.
 */
public class CoverLayer extends View {
    public CoverLayer(final WebPageContainer container, boolean untilShown) {
        super(container.getContext());
        setClickable(false);
        setVisibility(untilShown ? VISIBLE : GONE);
        container.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }
}
