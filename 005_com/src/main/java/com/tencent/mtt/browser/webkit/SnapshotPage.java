package com.tencent.mtt.browser.webkit;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A page shown from a saved snapshot instead of a live web view. The window, the address bar and
 * the window switcher treat it apart from web pages (scroll restore, closing its slide layout,
 * capturing it as a picture); each kind of snapshot supplies the page behaviour.
 */
public class SnapshotPage extends FrameLayout {
    public SnapshotPage(Context context) {
        super(context);
    }
}
