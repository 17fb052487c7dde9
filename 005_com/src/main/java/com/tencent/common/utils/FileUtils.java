/*
 * Static helpers for the app's directories, names and paths, streams, images and copying or
 * deleting files. Most helpers report trouble with null, false, 0 or an error code; those that
 * declare IOException (forceMkdir, openInputStream, delete, cleanDirectory, copyAssetsFileTo)
 * throw instead. Every writer goes through the private openOutputStream, which makes the parent
 * directories first. Deletion recurses through delete and cleanDirectoryTree, which call each
 * other. The singleton instance exists only for releaseByteBuffer.
 */
package com.tencent.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File and directory helpers: the app's directories, reading, writing, copying and deleting.
 */
public class FileUtils {
    /** Name of the app's directory on external storage. */
    public static final String DIR_EXT_MAIN = "mtt";

    /** Results of saveImage. */
    public static final int SUCCESS = 0;
    public static final int ERR_SDCARD_NOT_AVAILABLE = 1;
    public static final int ERR_SAVE_IMAGE_FAILED = 2;

    /**
     * Characters rejected by checkFileName and replaced by fixIllegalPath; control characters
     * below 0x20 are treated the same way in both.
     */
    private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";
    private static FileUtils sInstance;

    public static synchronized FileUtils getInstance() {
        if (sInstance == null) {
            sInstance = new FileUtils();
        }
        return sInstance;
    }

    /** Hands back a buffer from toByteArray callers; it is cleared for reuse. */
    public void releaseByteBuffer(ByteBuffer buffer) {
        if (buffer != null) {
            buffer.clear();
        }
    }

    // ---- directories ----

    public static boolean hasSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getSDcardDir() {
        return Environment.getExternalStorageDirectory();
    }

    /** The app's directory on external storage, made when missing. */
    public static File getQQBrowserDir() {
        return createDir(getSDcardDir(), DIR_EXT_MAIN);
    }

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /** The app's private data directory (the parent of files/). */
    public static File getDataDir(Context context) {
        File files = context.getFilesDir();
        // Falls back to the files directory itself when it has no parent.
        return files.getParentFile() != null ? files.getParentFile() : files;
    }

    public static String getNativeLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /** The child directory, made when missing (the File comes back even if making it failed). */
    public static File createDir(File parent, String name) {
        // Returns null when the parent or the name is null.
        if (parent == null || name == null) {
            return null;
        }
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void forceMkdir(File dir) throws IOException {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("File " + dir + " exists and is not a directory");
            }
        } else if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Unable to create directory " + dir);
        }
    }

    public static long getDataFreeSpace(Context context) {
        return getFreeSpace(getDataDir(context).getAbsolutePath());
    }

    public static long getSdcardFreeSpace() {
        if (!hasSDcard()) {
            return 0;
        }
        return getFreeSpace(getSDcardDir().getAbsolutePath());
    }

    public static long getSdcardFreeSpace(String path) {
        return getFreeSpace(path);
    }

    private static long getFreeSpace(String path) {
        try {
            StatFs stat = new StatFs(path);
            // On any exception from StatFs, the usable space reported by File for the same path is
            // returned instead.
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return new File(path).getUsableSpace();
        }
    }

    /** The files in the directory; an empty array when it is missing. */
    public static File[] getFiles(String dir) {
        // listFiles gives null for a missing path, a non-directory or an I/O error, so callers can
        // always loop over the result.
        File[] files = new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }

    // ---- names and paths ----

    /** Extension after the last dot of the name, without the dot; null when there is none. */
    public static String getFileExt(String name) {
        if (name == null) {
            return null;
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int dot = name.lastIndexOf('.');
        // The dot must come after the last separator and must not be the final character. For
        // example, "a/b.tar.gz" gives "gz", "x.d/file" gives null and "name." gives null.
        if (dot <= slash || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1);
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    public static String getFileParentPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // For example, "/a/b" gives "/a", "/b" gives "/" and "b" gives "".
        return slash > 0 ? path.substring(0, slash) : (slash == 0 ? "/" : "");
    }

    /** A name without characters that file systems refuse. */
    public static boolean checkFileName(String name) {
        // Null, empty and whitespace-only names are rejected.
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (ILLEGAL_CHARS.indexOf(name.charAt(i)) >= 0 || name.charAt(i) < 0x20) {
                return false;
            }
        }
        return true;
    }

    /** Replaces characters that file systems refuse with '_'. */
    public static String fixIllegalPath(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(ILLEGAL_CHARS.indexOf(c) >= 0 || c < 0x20 ? '_' : c);
        }
        return sb.toString();
    }

    public static boolean isSameFileName(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }

    /** A file URL or an absolute path. */
    public static boolean isLocalFile(String url) {
        if (url == null) {
            return false;
        }
        return url.regionMatches(true, 0, "file://", 0, 7) || url.startsWith("/");
    }

    /**
     * A name not yet taken in the directory: the name itself, else "base(1).ext", "base(2).ext", ...
     */
    public static String renameFileIfExist(String dir, String name) {
        if (name == null || !new File(dir, name).exists()) {
            return name;
        }
        String ext = getFileExt(name);
        // The base is the name without ".ext". For example, "a.txt" tries "a(1).txt", then
        // "a(2).txt", and so on, while "README" tries "README(1)". The loop has no upper bound and
        // stops at the first free name.
        String base = ext == null ? name : name.substring(0, name.length() - ext.length() - 1);
        String suffix = ext == null ? "" : "." + ext;
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + suffix;
            if (!new File(dir, candidate).exists()) {
                return candidate;
            }
        }
    }

    // ---- streams ----

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // An exception thrown while closing is ignored.
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public static FileInputStream openInputStream(File file) throws IOException {
        // A directory is reported with its own message before any attempt to open it.
        if (file.isDirectory()) {
            throw new IOException("File '" + file + "' exists but is a directory");
        }
        return new FileInputStream(file);
    }

    /** Opens a path or file URL for reading. */
    public static FileInputStream openInputStream(String path) throws IOException {
        if (path != null && path.regionMatches(true, 0, "file://", 0, 7)) {
            path = path.substring(7);
        }
        return openInputStream(new File(path));
    }

    /** Opens the file for writing, making its parent directory first. */
    public static FileOutputStream openOutputStream(File file) throws IOException {
        return openOutputStream(file, false);
    }

    public static FileOutputStream openOutputStreamAppend(File file) throws IOException {
        return openOutputStream(file, true);
    }

    private static FileOutputStream openOutputStream(File file, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            forceMkdir(parent);
        }
        // With append false the file is truncated; with append true new bytes go after the
        // existing content.
        return new FileOutputStream(file, append);
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks until end of stream; the stream is left open for the caller to
        // close.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The whole file, or null when it can't be read. */
    public static byte[] read(File file) {
        // Missing paths and directories give null without opening anything.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return toByteArray(in);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Writes the bytes over the file; false on failure. */
    public static boolean save(File file, byte[] data) {
        if (file == null || data == null) {
            return false;
        }
        OutputStream out = null;
        try {
            // Opened without append, so the data replaces any earlier content.
            out = openOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    // ---- images ----

    public static Bitmap getImage(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Saves the bitmap as PNG (JPEG for a .jpg/.jpeg name). A null file means a new file in the
     * pictures directory under the app's external directory, which needs external storage.
     */
    public static int saveImage(File file, Bitmap bitmap) {
        if (bitmap == null) {
            return ERR_SAVE_IMAGE_FAILED;
        }
        if (file == null) {
            if (!hasSDcard()) {
                return ERR_SDCARD_NOT_AVAILABLE;
            }
            File dir = createDir(getQQBrowserDir(), "pictures");
            // The generated name ends in ".png", so the format chosen below is PNG.
            file = new File(dir, System.currentTimeMillis() + ".png");
        }
        String name = file.getName().toLowerCase();
        // Checked on the lower-cased name, so ".JPG" also selects JPEG.
        Bitmap.CompressFormat format = (name.endsWith(".jpg") || name.endsWith(".jpeg"))
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        OutputStream out = null;
        try {
            out = openOutputStream(file);
            // Quality 100 is the best JPEG setting; PNG is lossless and ignores it.
            return bitmap.compress(format, 100, out) ? SUCCESS : ERR_SAVE_IMAGE_FAILED;
        } catch (Exception e) {
            return ERR_SAVE_IMAGE_FAILED;
        } finally {
            closeQuietly(out);
        }
    }

    // ---- copy, move, delete ----

    public static void copyAssetsFileTo(Context context, String assetName, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = openOutputStream(dest);
            // Any failure propagates as IOException, and both streams are closed either way.
            copy(in, out);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Flushes before the callers close the output.
        out.flush();
    }

    /**
     * Returns false when the source can't be opened or any read or write fails.
     */
    public static boolean copyFile(String src, String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = openOutputStream(new File(dest));
            copy(in, out);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** Copies the directory tree; false when any file fails. */
    public static boolean copyFolder(String src, String dest) {
        File srcDir = new File(src);
        File destDir = new File(dest);
        if (!srcDir.isDirectory()) {
            return false;
        }
        // An existing destination directory is reused.
        if (!destDir.exists() && !destDir.mkdirs()) {
            return false;
        }
        boolean ok = true;
        for (File f : getFiles(src)) {
            File target = new File(destDir, f.getName());
            if (f.isDirectory()) {
                // &= keeps copying the remaining entries after a failure, so the result is false
                // if any file or subfolder failed.
                ok &= copyFolder(f.getAbsolutePath(), target.getAbsolutePath());
            } else {
                ok &= copyFile(f.getAbsolutePath(), target.getAbsolutePath());
            }
        }
        return ok;
    }

    public static boolean renameTo(File src, File dest) {
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        // File.renameTo returns false when the platform can't rename, for example across mount
        // points.
        return src.renameTo(dest);
    }

    /** Deletes the file or the whole directory tree; IOException when something stays. */
    public static void delete(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // The contents go first, because a directory can only be deleted once it is empty.
            cleanDirectoryTree(file);
        }
        // A failed delete is not an error when the file is already gone.
        if (!file.delete() && file.exists()) {
            throw new IOException("Unable to delete " + file);
        }
    }

    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            delete(file);
        } catch (Exception e) {
        }
        // Success is judged by whether the file still exists, whatever delete threw.
        return !file.exists();
    }

    /** Deletes the file on a new background thread. */
    public static void deleteFileOnThread(final File file) {
        if (file == null) {
            return;
        }
        // Each call starts its own unjoined thread, so the caller never learns the result.
        new Thread(new Runnable() {
            public void run() {
                deleteQuietly(file);
            }
        }, "deleteFile").start();
    }

    /** Deletes everything inside the directory and keeps the directory. */
    public static void cleanDirectory(File dir) throws IOException {
        if (!dir.exists()) {
            throw new IOException(dir + " does not exist");
        }
        if (!dir.isDirectory()) {
            throw new IOException(dir + " is not a directory");
        }
        cleanDirectoryTree(dir);
    }

    private static void cleanDirectoryTree(File dir) throws IOException {
        File[] files = dir.listFiles();
        // An unreadable listing leaves nothing to delete.
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Subdirectories recurse through delete; the first failure throws and the remaining
            // entries stay.
            delete(f);
        }
    }

    /**
     * Deletes files older than lifetime ms, then the oldest files until the directory holds at most
     * maxSize bytes.
     */
    public static void shrinkDir(File dir, long maxSize, long lifetime) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = getFiles(dir.getAbsolutePath());
        long now = System.currentTimeMillis();
        long total = 0;
        for (File f : files) {
            // Sums length() of the direct entries only, without descending into subdirectories.
            total += f.length();
        }
        // Oldest first, so the size rule below removes the oldest files.
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            // A lifetime or maxSize of 0 or less turns that rule off. For example, with maxSize
            // 100 and files of 60, 50 and 40 bytes from oldest to newest (total 150), only the
            // 60-byte file is deleted, leaving 90.
            boolean expired = lifetime > 0 && now - f.lastModified() > lifetime;
            if (expired || (maxSize > 0 && total > maxSize)) {
                long len = f.length();
                deleteQuietly(f);
                // The recorded length is subtracted even if the delete did not succeed.
                total -= len;
            }
        }
    }
}
