/*
 * Shows a toast with the application context on the main thread: called on the main thread it
 * shows at once, otherwise it is posted to a main-looper Handler. Null or empty text, or no
 * application context, shows nothing.
 */
package com.tencent.mtt.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.drawable.SkinUtils;

/**
 * Shows a toast from any thread. duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
public class ToastUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void show(int resId, int duration) {
        show(SkinUtils.getString2(resId), duration);
    }

    public static void show(final String text, final int duration) {
        final Context context = MttApplication.sContext;
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Any duration other than LENGTH_LONG, e.g. 5, falls back to LENGTH_SHORT.
                Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}
