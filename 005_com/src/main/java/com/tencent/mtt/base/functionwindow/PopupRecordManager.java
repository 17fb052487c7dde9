/*
 * Records whether each integer popup id has been seen, as a boolean flag in a private preferences
 * file that the single shared instance reaches through the application context.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.MttApplication;

/**
 * Remembers which one-time popups (by id) the user has already seen.
 */
public class PopupRecordManager {
    private static final String PREFS = "popup_records";
    private static PopupRecordManager sInstance;

    public static synchronized PopupRecordManager getInstance() {
        if (sInstance == null) {
            sInstance = new PopupRecordManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        Context c = MttApplication.sContext;
        // Null before the application context is set; every id then reads as unrecorded and
        // record() writes nothing.
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isRecorded(int id) {
        SharedPreferences sp = prefs();
        // The key is "popup_" plus the id, so id 7 becomes "popup_7".
        return sp != null && sp.getBoolean("popup_" + id, false);
    }

    public void record(int id) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putBoolean("popup_" + id, true).apply();
        }
    }
}
