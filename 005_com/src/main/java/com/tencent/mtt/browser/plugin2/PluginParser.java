/*
 * Reads a plugin file, an APK archive that need not be installed, through the package manager.
 * getPackageInfo screens the path and returns the archive's package info; PluginLoader uses it to
 * find the entry class. parse builds on it to fill a PluginDescriptor with the package name,
 * version code, byte size, path, label, icon and the "plugin_ignore_update" flag. parse returns
 * false only when the archive can't be read.
 */
package com.tencent.mtt.browser.plugin2;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.MttApplication;

import java.io.File;

/**
 * Reads a plugin file (an APK archive) through the package manager.
 */
public class PluginParser {

    /** The archive's package info, or null when it can't be read. */
    public static PackageInfo getPackageInfo(String path, int flags) {
        // A null path, an unset application context, or a path that is missing or a directory
        // gives null without asking the package manager.
        if (path == null || MttApplication.sContext == null || !new File(path).isFile()) {
            return null;
        }
        return MttApplication.sContext.getPackageManager().getPackageArchiveInfo(path, flags);
    }

    /** Fills the descriptor from the archive: package, version, label, icon, size, path. */
    public static boolean parse(String path, PluginDescriptor descriptor) {
        PackageInfo info = getPackageInfo(path, PackageManager.GET_META_DATA);
        if (info == null) {
            return false;
        }
        descriptor.packageName = info.packageName;
        descriptor.version = String.valueOf(info.versionCode);
        descriptor.fileSize = (int) new File(path).length();
        descriptor.savePath = path;
        ApplicationInfo app = info.applicationInfo;
        if (app != null) {
            // Package info read from an archive has no source paths, so they are pointed at the
            // file; loadLabel and loadIcon then read the archive's own resources.
            app.sourceDir = path;
            app.publicSourceDir = path;
            PackageManager pm = MttApplication.sContext.getPackageManager();
            CharSequence label = app.loadLabel(pm);
            // A missing label falls back to the package name.
            descriptor.title = label == null ? info.packageName : label.toString();
            Drawable icon = app.loadIcon(pm);
            if (icon instanceof BitmapDrawable) {
                descriptor.icon = (BitmapDrawable) icon;
            } else if (icon != null && icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
                // Drawables that are not bitmaps are drawn into an ARGB_8888 bitmap of their
                // intrinsic size. An icon with no positive intrinsic size leaves descriptor.icon
                // as it was.
                Bitmap bmp = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                icon.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                icon.draw(new Canvas(bmp));
                descriptor.icon = new BitmapDrawable(MttApplication.sContext.getResources(), bmp);
            }
            if (app.metaData != null) {
                // When the archive has no meta-data, ignored keeps whatever value the descriptor
                // already held.
                descriptor.ignored = app.metaData.getBoolean("plugin_ignore_update", false);
            }
        }
        // True even without applicationInfo; title and icon are then left unset.
        return true;
    }
}
