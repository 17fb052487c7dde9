package com.tencent.mtt.browser.file;

import android.content.Context;

import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.io.File;

/** Rules for the files the browser shows to the user. */
public class FileManager {
    private static FileManager sInstance;

    public static synchronized FileManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileManager();
        }
        return sInstance;
    }

    /**
     * Files in the app's private data folder, or in a folder that can't be written, may not be
     * renamed by the user.
     */
    public boolean isProtectedPath(String folder) {
        if (folder == null) {
            return true;
        }
        File dir = new File(folder);
        Context context = BrowserEngineManager.getInstance().getContext();
        String dataDir = context.getApplicationInfo().dataDir;
        if (dataDir != null && dir.getAbsolutePath().startsWith(dataDir)) {
            return true;
        }
        return !dir.canWrite();
    }
}
