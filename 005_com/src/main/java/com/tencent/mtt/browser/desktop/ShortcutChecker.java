package com.tencent.mtt.browser.desktop;

import com.tencent.common.utils.UrlUtils;

/** Which pages may get a launcher shortcut ("add to desktop"): web pages only. */
public class ShortcutChecker {
    public static boolean canAddToDesktop(String url) {
        return UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url);
    }
}
