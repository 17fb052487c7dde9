package com.tencent.mtt.browser.share;

import com.tencent.mtt.browser.share.export.ShareImpl;

/**
 * Entry to the share service, and the package the QZone channel sends to ("com.tencent.mobileqq"
 * or "com.qzone"), set when support is checked.
 */
public class ShareManager {
    public static String qzonePackageName = null;

    public static IShare getInstance() {
        return ShareImpl.getInstance();
    }
}
