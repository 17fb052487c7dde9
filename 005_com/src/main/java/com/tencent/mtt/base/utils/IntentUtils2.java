/*
 * Wraps package manager, activity manager and intent calls so that failures come back as null,
 * false, "" or an empty list instead of exceptions. Most methods take the application context from
 * MttApplication.sContext and give a neutral result when it is null; the rest take a context from
 * the caller. The default-browser checks all resolve the same browsable VIEW intent for a fixed
 * web address: isDbReady uses isDefaultBrowser, which uses getDefaultBrowserPackage. Activities
 * are started with FLAG_ACTIVITY_NEW_TASK because the context used need not be an Activity. The
 * file ends with an MD5 hex helper.
 */
package com.tencent.mtt.base.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.boot.browser.BootController;

import java.io.File;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

/**
 * Package and intent queries: installed apps, the default browser, installing and removing apps.
 */
public class IntentUtils2 {
    /**
     * Only used to ask which apps handle web links; nothing is loaded from it.
     */
    private static final String PROBE_URL = "http://www.example.com";

    private static Context context() {
        return MttApplication.sContext;
    }

    /** The installed package, or null. */
    public static PackageInfo getPackageInfo(String packageName, Context context) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // Flags 0 ask only for basic package data. A missing package, or any other runtime
            // failure, becomes null, so callers need only a null check.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        return getPackageInfo(packageName, context) != null;
    }

    public static List<ResolveInfo> queryActivities(Context context, Intent intent, int flags) {
        if (context == null || intent == null) {
            return Collections.emptyList();
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, flags);
        // Callers can always iterate the result, because null is never returned.
        return list == null ? Collections.<ResolveInfo>emptyList() : list;
    }

    private static Intent webIntent() {
        // A new intent is built on each call, so later changes made to it by one caller do not
        // reach another.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PROBE_URL));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    /** The package that opens web links without asking, or "" when the user is asked. */
    public static String getDefaultBrowserPackage() {
        Context c = context();
        if (c == null) {
            return "";
        }
        // With MATCH_DEFAULT_ONLY and no default chosen, resolution gives the system chooser
        // instead of a browser.
        ResolveInfo ri = c.getPackageManager().resolveActivity(webIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        if (ri == null || ri.activityInfo == null) {
            return "";
        }
        String pkg = ri.activityInfo.packageName;
        // the resolver ("android") means no default is set
        return "android".equals(pkg) ? "" : pkg;
    }

    public static boolean isDefaultBrowser() {
        Context c = context();
        // When there is no default, the package is "", which never equals a real package name, so
        // the result is false.
        return c != null && c.getPackageName().equals(getDefaultBrowserPackage());
    }

    /** This app is the only one that opens web links. */
    public static boolean isOnlyBrowser() {
        Context c = context();
        if (c == null) {
            return false;
        }
        // Any handler from another package ends the check with false. Entries with no activityInfo
        // are skipped. For example, [this app, other app] gives false, and [this app] alone gives
        // true.
        List<ResolveInfo> list = queryActivities(c, webIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : list) {
            if (ri.activityInfo != null && !c.getPackageName().equals(ri.activityInfo.packageName)) {
                return false;
            }
        }
        // An empty list gives false, so having no web handler at all is not counted as being the
        // only browser.
        return !list.isEmpty();
    }

    /** The default-browser tip (qb://ext/db) still applies: this app is not the default browser yet. */
    public static boolean isDbReady() {
        // Also true when the context is null, because isDefaultBrowser is then false.
        return !isDefaultBrowser();
    }

    public static void openDefaultAppSettings() {
        Context c = context();
        if (c == null) {
            return;
        }
        // Some devices may have no screen for this action, so an ActivityNotFoundException
        // switches to the general settings screen. If that also fails, the call quietly does
        // nothing.
        Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent fallback = new Intent(Settings.ACTION_SETTINGS);
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                c.startActivity(fallback);
            } catch (ActivityNotFoundException e2) {
            }
        }
    }

    /** The address the browser was last started with, or null. */
    public static String getLaunchUrl() {
        // getDataString is null when the launch intent carried no data.
        Intent intent = BootController.getInstance().launchState.intent;
        return intent == null ? null : intent.getDataString();
    }

    public static void uninstallPackage(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        // The "package:" scheme tells the system uninstaller which app to remove.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /** Starts the installer for an APK file; true when it started. */
    public static boolean autoInstall(Context context, String apkPath) {
        // The existence check means a missing file returns false without the installer being
        // asked.
        if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The icon of an APK file, or null. */
    public static Drawable loadDrawable(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, 0);
        if (pi == null || pi.applicationInfo == null) {
            return null;
        }
        ApplicationInfo ai = pi.applicationInfo;
        // Archive info does not say where the file is. Setting both source paths lets loadIcon
        // read the icon from the APK itself.
        ai.sourceDir = apkPath;
        ai.publicSourceDir = apkPath;
        return ai.loadIcon(pm);
    }

    /** The app has no visible activity in front. */
    public static boolean isInBackground() {
        Context c = context();
        if (c == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo p : procs) {
            // Only the process whose name equals the package name is checked, so any other process
            // of the app is ignored.
            if (p.processName != null && p.processName.equals(c.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts as in front; every other importance value
                // counts as background.
                return p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /** The MD5 of the text as 32 lower-case hex digits. */
    public static String computeHash(String text) throws Exception {
        // The "MD5" name and "UTF-8" both come from the standard library. A null text throws from
        // getBytes, and the method declares Exception.
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] d = md.digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(32);
        for (byte b : d) {
            // The "& 0xf" removes sign extension from the shift. For example, b = -1 (0xff) gives
            // 15 and 15, which write "ff". Sixteen digest bytes give 32 characters, high half of
            // each byte first.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
