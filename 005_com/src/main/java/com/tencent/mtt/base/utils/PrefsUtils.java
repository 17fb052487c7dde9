package com.tencent.mtt.base.utils;

import android.content.SharedPreferences;

/**
 * Writes a SharedPreferences.Editor: apply() is asynchronous, commit() writes at once.
 */
public class PrefsUtils {

    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }

    public static boolean commit(SharedPreferences.Editor editor) {
        return editor != null && editor.commit();
    }
}
