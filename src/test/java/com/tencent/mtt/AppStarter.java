package com.tencent.mtt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way Android does, and no more: the launcher activity of the manifest gets
 * the intent (MAIN/LAUNCHER, or an action and data URL), every activity the app starts is
 * started in turn (the previous one paused, then stopped), and the main looper runs until the
 * screen stops changing.
 */
public final class AppStarter {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The launcher activity that the manifest declares. */
    static ComponentName launcherActivity(Application app) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("the manifest declares no MAIN/LAUNCHER activity");
        }
        return new ComponentName(app.getPackageName(), found.get(0).activityInfo.name);
    }

    /**
     * Launches the app: action null means MAIN with the LAUNCHER category (a VIEW when only a URL
     * is given). Returns the activity in front once the screen has settled.
     */
    public Activity start(String action, String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        if (TextUtils.isEmpty(action) && TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(TextUtils.isEmpty(action) ? Intent.ACTION_VIEW : action);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (!TextUtils.isEmpty(url)) {
                intent.setData(Uri.parse(url));
            }
        }
        intent.setComponent(launcherActivity(app));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(intent);
    }

    /** Sends an intent as another app or a notification does; returns the front activity once settled. */
    public Activity start(Intent intent) throws Exception {
        launch(intent);
        settle(RuntimeEnvironment.getApplication());
        return front();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null) {
                System.out.println("start: no activity for " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> previous = started.isEmpty() ? null : started.get(started.size() - 1);
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent);
        started.add(next);
        next.setup();
        if (previous != null && !previous.get().isDestroyed()) {
            previous.stop();
        }
    }

    /**
     * Runs the main looper, starting what the app starts, until the screen stops changing and no
     * task is due within the next 3 s (at most 30 s of app time).
     */
    private void settle(Application app) throws ClassNotFoundException {
        String last = null;
        long end = SystemClock.uptimeMillis() + 30_000;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            boolean startedOne = false;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
                startedOne = true;
            }
            for (ActivityController<? extends Activity> c : started) {
                Activity a = c.get();
                if (a.isFinishing() && !a.isDestroyed()) {
                    c.stop();
                    c.destroy();
                }
            }
            Activity front = front();
            if (front != null) {
                // The display draws a frame each round, as Android's does (the home view's first
                // draw ends boot).
                frame(front.getWindow().getDecorView());
                shadowOf(Looper.getMainLooper()).idle();
            }
            String now = front == null ? "" : front.getClass().getName() + "\n" + dumpViews(front.getWindow().getDecorView());
            long nextTask = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            boolean taskSoon = nextTask != 0 && nextTask - SystemClock.uptimeMillis() <= 3_000;
            if (!startedOne && now.equals(last) && !taskSoon) {
                return;
            }
            last = now;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** The newest activity that is neither finishing nor destroyed. */
    public Activity front() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** The views the user sees, one per line and indented by depth: class, id, bounds, text. */
    public static String dumpViews(View root) {
        StringBuilder sb = new StringBuilder();
        dump(root, 0, sb);
        return sb.toString();
    }

    private static void dump(View view, int depth, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                sb.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                sb.append(" id=").append(view.getId());
            }
        }
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        sb.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            sb.append(" text=\"").append(((TextView) view).getText()).append('"');
        } else if (!TextUtils.isEmpty(view.getContentDescription())) {
            sb.append(" desc=\"").append(view.getContentDescription()).append('"');
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /** One frame of the window, drawn as the display draws it. */
    private static Bitmap frame(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the window into a PNG file (real pixels under @GraphicsMode(NATIVE)). */
    public static void savePng(View root, File file) throws IOException {
        Bitmap bitmap = frame(root);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Every view below root (root included) whose class has the given name or extends it. */
    public static List<View> findByClass(View root, String className) {
        List<View> found = new ArrayList<>();
        collect(root, className, found);
        return found;
    }

    private static void collect(View view, String className, List<View> found) {
        for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className)) {
                found.add(view);
                break;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), className, found);
            }
        }
    }
}
