package com.tencent.mtt.base.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.mtt.MttApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The storages of the device: the primary shared storage and removable secondary ones (SD cards).
 */
public class StorageUtils {

    /** The storages as the settings and file pages show them. */
    public static class StorageInfo {
        public boolean hasPrimary;
        public String primaryPath;
        public int secondaryCount;
        public ArrayList<String> secondaryPaths = new ArrayList<String>();
        /** The built-in storage (the primary one). */
        public String internalPath;
        /** Removable storages (the secondary ones). */
        public ArrayList<String> externalPaths = new ArrayList<String>();
    }

    public static class SpaceInfo {
        public long freeBytes;
        public long totalBytes;
    }

    public static class StorageEntry {
        public String path;
        public boolean available;

        StorageEntry(String path, boolean available) {
            this.path = path;
            this.available = available;
        }
    }

    /** Mount points tried when the platform lists no storage. */
    public static class StorageFallback {
        public static List<String> getPaths() {
            ArrayList<String> list = new ArrayList<String>();
            for (String p : Arrays.asList("/sdcard", "/mnt/sdcard", "/storage/sdcard0")) {
                if (new File(p).isDirectory()) {
                    list.add(p);
                }
            }
            return list;
        }
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The primary shared storage, or null when it is not mounted. */
    public static File getPrimaryStorageDir() {
        return hasSdcard() ? Environment.getExternalStorageDirectory() : null;
    }

    /** The roots of the mounted removable storages. */
    private static ArrayList<File> secondaryRoots() {
        ArrayList<File> roots = new ArrayList<File>();
        Context c = MttApplication.sContext;
        if (c == null) {
            return roots;
        }
        File[] dirs = c.getExternalFilesDirs(null);
        if (dirs == null) {
            return roots;
        }
        for (int i = 1; i < dirs.length; i++) {
            File root = rootOf(dirs[i]);
            if (root != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** ".../Android/data/pkg/files" -> the storage root above "Android". */
    private static File rootOf(File appDir) {
        if (appDir == null) {
            return null;
        }
        String p = appDir.getAbsolutePath();
        int i = p.indexOf("/Android/data/");
        return i > 0 ? new File(p.substring(0, i)) : null;
    }

    /** The first removable storage, or null. */
    public static File getSecondaryStorageDir() {
        ArrayList<File> roots = secondaryRoots();
        return roots.isEmpty() ? null : roots.get(0);
    }

    public static boolean hasMultipleStorages() {
        return hasSdcard() && !secondaryRoots().isEmpty();
    }

    /** From API 19 apps write to removable storage only inside their own directory. */
    public static boolean isExternalWriteRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static StorageInfo getStorageInfo() {
        StorageInfo info = new StorageInfo();
        File primary = getPrimaryStorageDir();
        info.hasPrimary = primary != null;
        info.primaryPath = primary == null ? "" : primary.getAbsolutePath();
        info.internalPath = primary == null ? null : info.primaryPath;
        for (File f : secondaryRoots()) {
            info.secondaryPaths.add(f.getAbsolutePath());
            info.externalPaths.add(f.getAbsolutePath());
        }
        info.secondaryCount = info.secondaryPaths.size();
        return info;
    }

    /** Free and total bytes of the storage holding path; zero for none. */
    public static SpaceInfo getSpaceInfo(String path) {
        SpaceInfo info = new SpaceInfo();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return info;
        }
        try {
            StatFs fs = new StatFs(path);
            info.freeBytes = fs.getAvailableBytes();
            info.totalBytes = fs.getTotalBytes();
        } catch (IllegalArgumentException e) {
        }
        return info;
    }

    public static ArrayList<StorageEntry> getStorageEntries() {
        ArrayList<StorageEntry> list = new ArrayList<StorageEntry>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) {
            list.add(new StorageEntry(primary.getAbsolutePath(), hasSdcard()));
        }
        for (File f : secondaryRoots()) {
            list.add(new StorageEntry(f.getAbsolutePath(), true));
        }
        return list;
    }

    /** The root of the storage that holds path, or null. */
    public static String getStorageRootOf(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        for (StorageEntry e : getStorageEntries()) {
            if (path.equals(e.path) || path.startsWith(e.path + "/")) {
                return e.path;
            }
        }
        return null;
    }

    /** The path with its storage root replaced by the storage's name. */
    public static String getDisplayPath(String path) {
        String root = getStorageRootOf(path);
        if (root == null) {
            return path;
        }
        File primary = Environment.getExternalStorageDirectory();
        String name = primary != null && root.equals(primary.getAbsolutePath()) ? "Phone storage" : "SD card";
        return name + path.substring(root.length());
    }

    /** A path on removable storage that this app may not change. */
    public static boolean isRestrictedPath(String path) {
        if (!isExternalWriteRestricted() || TextUtils.isEmpty(path)) {
            return false;
        }
        for (File f : secondaryRoots()) {
            String root = f.getAbsolutePath();
            if (path.startsWith(root + "/")) {
                String own = root + "/Android/data/" + MttApplication.sContext.getPackageName();
                return !(path.equals(own) || path.startsWith(own + "/"));
            }
        }
        return false;
    }

    public static boolean isImagePath(String path) {
        String ext = AppFileHelper.getFileExtension(path);
        return ext != null && FileTypeUtils.getFileKindByExt(ext.toLowerCase()).typeCode == 2;
    }

    /** Where the search engine list is kept. */
    public static File getSearchEngineFile() {
        return AppFileHelper.getDataFile("search_engines.dat");
    }
}
