package com.tencent.common.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Intents that start the browser itself.
 */
public class IntentUtils {
    /** Brings the browser's launch activity to the front; false when it can't be started. */
    public static boolean startQQBrowser(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
