package com.tencent.mtt.browser.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a user does in window 104: opens a qb://setting link, taps views, presses Back. */
abstract class SettingWindowUser {
    Activity window;

    /** The link as the address bar sends it; returns the settings page then shown. */
    View open(String url) throws Exception {
        new AppStarter().start(null, null);
        BrowserEngineManager.getInstance().openUrlSimple(url, (byte) 8, 33, false);
        idle(100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        window = Robolectric.buildActivity(MttFunctionActivity.class, started).setup().get();
        idle(1000);
        return page();
    }

    /** The settings page the window shows. */
    View page() {
        View shown = null;
        for (View p : AppStarter.findByClass(window.getWindow().getDecorView(), "com.tencent.mtt.browser.setting.item.SettingPage")) {
            shown = p.isShown() ? p : shown;
        }
        return shown;
    }

    /** A finger down and up at the middle of the view, through the window. */
    void tap(View v) throws InterruptedException {
        Thread.sleep(350); // the pages drop a second tap within 300 ms
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = window.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    void back() {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);
    }

    /** Time passes; the window draws a frame every 100 ms as the display does (animations run on it). */
    void idle(long ms) {
        Canvas screen = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (window != null) {
                window.getWindow().getDecorView().draw(screen);
            }
        }
    }
}
