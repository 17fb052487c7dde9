package com.tencent.mtt.base.stat;

import com.tencent.mtt.base.utils.AppFileHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the collected user action counts to a file for debugging.
 */
public class UserActionRecorder {
    private static UserActionRecorder sInstance;

    public static synchronized UserActionRecorder getInstance() {
        if (sInstance == null) {
            sInstance = new UserActionRecorder();
        }
        return sInstance;
    }

    /** One "id: count" line per action, into the app data file of that name; the file or null. */
    public File exportToFile(String name) {
        File f = AppFileHelper.getDataFile(name);
        if (f == null) {
            return null;
        }
        StatCollector2.StatData data = StatCollector2.getInstance().getStatData();
        FileWriter w = null;
        try {
            w = new FileWriter(f);
            synchronized (data) {
                for (Map.Entry<Integer, Integer> e : data.userPvMap.entrySet()) {
                    w.write(e.getKey() + ": " + e.getValue() + "\n");
                }
            }
            w.close();
            return f;
        } catch (IOException e) {
            return null;
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
