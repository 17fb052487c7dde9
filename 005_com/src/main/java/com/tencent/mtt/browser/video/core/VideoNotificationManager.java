/*
 * Lazily creates one shared instance; a click on the background video notification brings the
 * browser's main activity forward from the application context, and does nothing while that
 * context is unset.
 */
package com.tencent.mtt.browser.video.core;

import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.MttApplication;

/** The notification of a video playing in the background: a click brings the browser back. */
public class VideoNotificationManager {
    private static VideoNotificationManager instance;

    public static synchronized VideoNotificationManager getInstance() {
        if (instance == null) {
            instance = new VideoNotificationManager();
        }
        return instance;
    }

    public void onNotificationClicked() {
        Context context = MttApplication.sContext;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and
        // REORDER_TO_FRONT reuses a running MainActivity instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
