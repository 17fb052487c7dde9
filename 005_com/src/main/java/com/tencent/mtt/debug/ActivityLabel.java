package com.tencent.mtt.debug;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Names an activity for debug messages: its title, else its class name.
 */
public class ActivityLabel {
    public static String getActivityName(Activity activity) {
        if (activity == null) {
            return "null";
        }
        CharSequence title = activity.getTitle();
        String name = activity.getClass().getSimpleName();
        return TextUtils.isEmpty(title) ? name : name + "(" + title + ")";
    }
}
