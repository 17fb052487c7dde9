package com.tencent.mtt.browser.file;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Reads file facts for the file pages.
 */
public class FSFileOpHelper {
    private static FSFileOpHelper instance;

    public static synchronized FSFileOpHelper getInstance() {
        if (instance == null) {
            instance = new FSFileOpHelper();
        }
        return instance;
    }

    /** The facts of file, or null when it does not exist. */
    public static FSFileInfo getFileInfo(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        FSFileInfo info = new FSFileInfo();
        info.fileName = file.getName();
        info.filePath = file.getAbsolutePath();
        info.isDirectory = file.isDirectory();
        info.fileSize = info.isDirectory ? 0 : file.length();
        info.modifiedTime = file.lastModified();
        info.isHidden = file.isHidden();
        if (!info.isDirectory) {
            int dot = info.fileName.lastIndexOf('.');
            if (dot >= 0) {
                info.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        info.fileName.substring(dot + 1).toLowerCase(Locale.US));
            }
        }
        return info;
    }

    /** {total size of the files, number of files, number of folders} below folder. */
    public static long[] getFolderStats(File folder) {
        long[] counts = new long[3];
        addStats(folder, counts);
        return counts;
    }

    private static void addStats(File folder, long[] counts) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                counts[2]++;
                addStats(child, counts);
            } else {
                counts[0] += child.length();
                counts[1]++;
            }
        }
    }

    /** True when the file cannot be renamed: it or its folder is not writable. */
    public boolean isFileLocked(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        return !file.canWrite() || parent == null || !parent.canWrite();
    }
}
