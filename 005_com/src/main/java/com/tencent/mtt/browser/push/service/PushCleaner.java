package com.tencent.mtt.browser.push.service;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.browser.push.content.PushStorage;

import java.io.File;

/**
 * Drops what the push side keeps at shutdown: the notification states and the files of its data
 * directory.
 */
public class PushCleaner {
    public static void clear() {
        if (MttApplication.sContext != null) {
            NotificationStore.getInstance(MttApplication.sContext).clear();
        }
        File dir = PushStorage.getDataDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }
}
