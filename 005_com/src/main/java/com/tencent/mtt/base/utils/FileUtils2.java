package com.tencent.mtt.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.intl.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Opening downloaded and local files with the apps that handle them, and the file kind checks
 * that decide how a file is opened. "from" codes say who asks (3 a page or link, 4 the
 * download list, 11 a notification); they only go into statistics.
 */
public class FileUtils2 {
    private static final String MIME_APK = "application/vnd.android.package-archive";
    private static final String MIME_TORRENT = "application/x-bittorrent";
    private static final String PREFS_FILE_NAMES = "file_name_record";

    private static Context context() {
        return MttApplication.sContext;
    }

    private static String ext(String path, String ext) {
        if (!TextUtils.isEmpty(ext)) {
            return ext.toLowerCase(Locale.ROOT);
        }
        String e = AppFileHelper.getFileExtension(path);
        return e == null ? null : e.toLowerCase(Locale.ROOT);
    }

    private static FileTypeUtils.FileKind kind(String path, String ext) {
        return FileTypeUtils.getFileKindByExt(ext(path, ext));
    }

    // ---- kinds -------------------------------------------------------------------------

    public static boolean isImageFile(String path, String mimeType) {
        if (mimeType != null && mimeType.startsWith("image/")) {
            return true;
        }
        return kind(path, null).typeCode == 2;
    }

    public static boolean isVideoFile(String path, String pageUrl) {
        return isVideoFile(path, pageUrl, null);
    }

    /** A video by its extension; pageUrl is the page that linked it (not needed for the check). */
    public static boolean isVideoFile(String path, String pageUrl, String ext) {
        return kind(path, ext).typeCode == 3;
    }

    public static boolean isMusicFile(String path, String ext) {
        return kind(path, ext).typeCode == 4;
    }

    /** Music or video. */
    public static boolean isMediaFile(String path) {
        byte t = kind(path, null).typeCode;
        return t == 3 || t == 4;
    }

    /** Text, office and pdf documents. */
    public static boolean isDocumentFile(String path, String ext) {
        FileTypeUtils.FileKind k = kind(path, ext);
        return k.typeCode == 5 && k != FileTypeUtils.FileKind.FILE_EXT_EPUB;
    }

    /** Books and web archives, which the reader also opens. */
    public static boolean isExtendedReaderFile(String path, String ext) {
        FileTypeUtils.FileKind k = kind(path, ext);
        return k == FileTypeUtils.FileKind.FILE_EXT_EPUB || k == FileTypeUtils.FileKind.FILE_EXT_WEBPAGE;
    }

    public static boolean isArchiveFile(String path, String ext) {
        return kind(path, ext) == FileTypeUtils.FileKind.FILE_EXT_ZIP;
    }

    /** Files that always go to another app: packages and torrents. */
    public static boolean isExternalOpenFile(String path, String ext) {
        FileTypeUtils.FileKind k = kind(path, ext);
        return k == FileTypeUtils.FileKind.FILE_EXT_APK || k == FileTypeUtils.FileKind.FILE_EXT_TORRENT;
    }

    /** An image given by a web address. */
    public static boolean isOnlineImageFile(String path, String ext) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://")) && kind(path, ext).typeCode == 2;
    }

    public static boolean isDocumentUrl(String url) {
        return isDocumentFile(Uri.decode(url), null) || isExtendedReaderFile(Uri.decode(url), null);
    }

    public static boolean isMusicUrl(String url) {
        return isMusicFile(Uri.decode(url), null);
    }

    /** A browser plugin package (".qbs" or ".qbx"), by name or type. */
    public static boolean isPluginFile(String fileName, String mimeType) {
        if ("application/qbs".equalsIgnoreCase(mimeType)) {
            return true;
        }
        String e = ext(fileName, null);
        return "qbs".equals(e) || "qbx".equals(e);
    }

    public static boolean isKnownMimeType(String mimeType) {
        return !TextUtils.isEmpty(getExtensionFromMimeType(mimeType));
    }

    public static boolean isDocumentMimeType(String mimeType) {
        String e = getExtensionFromMimeType(mimeType);
        return e != null && (isDocumentFile(null, e) || isExtendedReaderFile(null, e));
    }

    public static String getExtensionFromMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.ROOT));
    }

    /** An extension with a known kind or a known MIME type. */
    public static boolean isSupportedExtension(String ext, String mimeType) {
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        return FileTypeUtils.getFileKindByExt(ext.toLowerCase(Locale.ROOT)) != FileTypeUtils.FileKind.FILE_EXT_UNKNOWN
                || MimeTypeMap.getSingleton().hasExtension(ext.toLowerCase(Locale.ROOT));
    }

    private static String mimeOf(String path, String ext) {
        String e = ext(path, ext);
        if (e == null) {
            return "*/*";
        }
        if ("apk".equals(e)) {
            return MIME_APK;
        }
        if ("torrent".equals(e)) {
            return MIME_TORRENT;
        }
        String m = MimeTypeMap.getSingleton().getMimeTypeFromExtension(e);
        return m == null ? "*/*" : m;
    }

    // ---- directories and assets ----------------------------------------------------------

    public static File getDefaultDownloadDir() {
        return AppFileHelper.getDownloadRootDir();
    }

    /** The path when it names an existing, writable directory, else "". */
    public static String resolvePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File f = new File(path);
        return f.isDirectory() && f.canWrite() ? f.getAbsolutePath() : "";
    }

    public static InputStream openInputStream(String assetName) throws IOException {
        return AppFileHelper.openAsset(assetName);
    }

    /** Remembers the name the user gave to a download of url. */
    public static void saveFileNameRecord(String url, String name) {
        Context c = context();
        if (c == null || TextUtils.isEmpty(url)) {
            return;
        }
        SharedPreferences sp = c.getSharedPreferences(PREFS_FILE_NAMES, Context.MODE_PRIVATE);
        sp.edit().putString(url, name).apply();
    }

    /** Counts the opening of a downloaded file. */
    public static void reportDownload(String dir, String fileName, String taskId, int from, Bundle extras) {
        StatManager2.getInstance().reportDownload(new File(dir, fileName).getAbsolutePath(), true);
    }

    // ---- opening -------------------------------------------------------------------------

    public static void openFile(String path, int from) {
        openFileWithExtension(path, null);
    }

    public static void openFile(String dir, String fileName, int from) {
        openFile(new File(dir, fileName).getAbsolutePath(), from);
    }

    public static void openFile(String dir, String fileName, String taskId, int from, Bundle extras) {
        openFile(dir, fileName, from);
    }

    /** Opens a file with the app that handles its type (ext overrides the name's extension). */
    public static void openFileWithExtension(String path, String ext) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String p = path.startsWith("file://") ? Uri.parse(path).getPath() : path;
        File f = new File(p);
        if ("apk".equals(ext(p, ext))) {
            installApk(f.getAbsolutePath());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(f), mimeOf(p, ext));
        if (!start(intent)) {
            showUnsupportedTip();
        }
    }

    public static void installApk(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), MIME_APK);
        if (!start(intent)) {
            showUnsupportedTip();
        }
    }

    public static void installApk(String dir, String fileName, int from) {
        installApk(new File(dir, fileName).getAbsolutePath());
    }

    /** Hands an address to the app that handles its scheme. */
    public static void openUrl(String url, int from) {
        openUrlExternally(url, false);
    }

    public static void openUrlExternally(String url, boolean chooser) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (chooser) {
            intent = Intent.createChooser(intent, null);
        }
        if (!start(intent)) {
            showUnsupportedTip();
        }
    }

    /** Quick transfer needs its plugin, which is not available: the address goes to another app. */
    public static void openQuickTransfer(String url, int from) {
        openUrl(url, from);
    }

    /** Whether an installed app opens torrent files. */
    public static boolean canOpenTorrent(String url, Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file:///sdcard/a.torrent"), MIME_TORRENT);
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Opens a torrent (a path or an address) with the app that handles torrents. */
    public static void openTorrent(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return;
        }
        Uri uri = pathOrUrl.startsWith("/") ? Uri.fromFile(new File(pathOrUrl)) : Uri.parse(pathOrUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MIME_TORRENT);
        if (!start(intent)) {
            showUnsupportedTip();
        }
    }

    /** Settings sent to a running file reader; no reader plugin runs in this build. */
    public static void controlFileReader(Bundle extras) {
    }

    /** A file that the browser's readers cannot show goes to another app, or a tip is shown. */
    public static void handleUnsupportedFile(String path) {
        openFile(path, 3);
    }

    public static void showUnsupportedTip() {
        ToastUtils.show(R.string.file_open_unsupported, Toast.LENGTH_SHORT);
    }

    private static boolean start(Intent intent) {
        Context c = context();
        if (c == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            // file:// addresses are refused by apps targeting API 24 and later
            return false;
        }
    }
}
