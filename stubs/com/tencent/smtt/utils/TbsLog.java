// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.utils;

import java.io.File;

/** The core's log: where its log files go. */
public class TbsLog {
    private static File logDir;

    private TbsLog() {
    }

    /** Makes the directory if needed. */
    public static synchronized void setTbsLogDir(String path) {
        if (path == null) {
            return;
        }
        logDir = new File(path);
        logDir.mkdirs();
    }
}
