package com.tencent.mtt.browser.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

/** Opens what a launcher shortcut points at. */
public class ShortcutLauncher {
    /** Source code of shortcut launches (fromWhere 28). */
    static final byte FROM_SHORTCUT = 28;

    /** A wrapped address ("qb://url=...") that a shortcut carries. */
    public static boolean isShortcutRequest(String action, String url) {
        return UrlUtils2.isWrappedUrl(url);
    }

    /** Opens url in a new window (message 2); the shortcut's extras go with it, title first. */
    public static void launch(String url, String title, Intent intent) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle extras = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        if (title != null) {
            extras.putString("title", title);
        }
        BrowserEngineManager.getInstance().sendMessage(url, 2, FROM_SHORTCUT, extras);
    }
}
