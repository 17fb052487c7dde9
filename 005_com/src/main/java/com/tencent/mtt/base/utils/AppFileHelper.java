/*
 * File locations and file chores for the browser. The code resolves data, cache, download and
 * navigation folders, mostly through FileUtils.createDir, and classifies files by extension
 * through FileTypeUtils. It saves and caches images, and it builds share and open-with choosers
 * from resolved activities. Many folder getters build on getDataDir, getPublicDir or
 * getDownloadRootDir, so a change to one of those moves many files. Shared static state includes a
 * cached nav folder, a flag that limits the picture-folder move to one thread, a lazily compiled
 * file-name pattern, and the one chooser dialog that is showing. Image saves run on new threads
 * and report back by posting a media-scan broadcast and a toast to the engine handler.
 */
package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.http.ContentType;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.smtt.util.ReflectionUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.base.ui.dialog.ListBottomSheetDialog;
import com.tencent.mtt.base.ui.notify.NotifyUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.qimage.cache.CachedImage;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * Every member is static, and no instance of this class is needed or used here.
 */
public class AppFileHelper {
    private static HashMap<String, ContentType> gContentTypeCache = new HashMap<String, ContentType>();
    private static Lock gContentTypeCacheLock = new ReentrantLock();
    private static File mDefaultDataDir = null;
    private static File mDefaultCacheDir = null;
    /**
     * Cached result of getNavDir. Once it is set it is never recomputed, so a later change of
     * StartPage.isLargeScreen does not move the nav folder for the rest of the process.
     */
    private static File mNavDir = null;
    /**
     * Chooses the nav folder source in getNavDir: true picks the public nav folder, false picks
     * the hidden folder on primary storage. Nothing in this class changes it, so it is read only
     * at the first getNavDir call.
     */
    private static boolean useInternalNav = true;
    /**
     * True while a background thread copies the old picture folder in getDownloadDir.
     * compareAndSet ensures at most one copy thread runs at a time, and the thread clears the flag
     * in a finally block.
     */
    private static final AtomicBoolean sPictureMoveRunning = new AtomicBoolean(false);

    public static String[] getCacheDirNames() {
        // A new array is built on each call, so a caller may change its copy without affecting
        // other callers.
        return new String[]{"LargeText", "plugins", "Apps", "cache", "databases", "ImageCache", "DownloadRecomPageCache", "market", "PictureCache", "ReadTempFile", "TempShare", "viewport_bmps", "logTmp", "smartupdater", "VideoCache"};
    }

    /**
     * The extension is lowercased before the lookup, so "A.JPG" and "a.jpg" give the same kind. A
     * null or empty name, a name without a dot, a trailing dot, or a separator after the last dot
     * all leave FILE_EXT_UNKNOWN.
     */
    public static FileTypeUtils.FileKind getFileType(String url) {
        FileTypeUtils.FileKind result = FileTypeUtils.FileKind.FILE_EXT_UNKNOWN;
        String lowercaseExt = getFileExtension(url);
        if (lowercaseExt != null) {
            result = FileTypeUtils.getFileKindByExt(lowercaseExt.toLowerCase());
        }
        return result;
    }

    public static boolean isFileType(String url, FileTypeUtils.FileKind fileType) {
        return getFileType(url) == fileType;
    }

    public static byte getFileTypeCode(String url) {
        // The typeCode values are compared as plain numbers elsewhere in this class. Going by
        // getFileTypeTitle and the isXxxType methods, 1 is APK, 2 picture, 3 video, 4 music, 5
        // document and 6 archive.
        return getFileType(url).typeCode;
    }

    /**
     * A fileType of 0 makes the code derive the type from the file name first. For video (code 3)
     * the size reported by the video cache manager is preferred. When there is no manager, or it
     * reports -1, plain File.length() is returned. For example, "a.txt" with type 0 never queries
     * the cache and returns its length.
     */
    public static long getFileSize(File file, byte fileType) {
        long result = -1;
        if (fileType == 0) {
            fileType = getFileTypeCode(file.getName());
        }
        if (fileType == 3) {
            IQbVideoManager vm = VideoPlayerManager.getInstance().getQbVideoManager();
            IWonderCacheTaskMgr cacheMgr;
            if (vm != null && (cacheMgr = vm.getWonderCacheMgr()) != null) {
                result = cacheMgr.getRealFileSize(file.getAbsolutePath());
            }
        }
        if (result == -1) {
            return file.length();
        }
        return result;
    }

    public static File getPublicDir() {
        // This is a "public" folder under the app files dir, created when missing. The splash web
        // folder and the default nav folder both sit below it.
        return FileUtils.createDir(FileUtils.getFilesDir(BrowserEngineManager.getInstance().getContext()), "public");
    }

    public static IntPair getSmallIconSize() {
        // The small icon is square, so one dimension resource gives both the width and the height.
        int size = SkinUtils.getDimensionPixelOffset2(R.dimen.file_list_icon_width_small);
        return new IntPair(size, size);
    }

    public static IntPair getFileIconSize() {
        return new IntPair(SkinUtils.getDimensionPixelOffset2(R.dimen.dl_file_icon_width), SkinUtils.getDimensionPixelOffset2(R.dimen.dl_file_icon_height));
    }

    public static String getQarMd5Path() {
        return "exclude/qar_md5";
    }

    /**
     * Gives the asset-relative config path. "nav" gives "home_conf/nav", and a null or empty name
     * gives "home_conf" itself. getNavAssetUrl builds its URL from this.
     */
    public static String getHomeConfPath(String file) {
        if (!TextUtils.isEmpty(file)) {
            return "home_conf/" + file;
        }
        return "home_conf";
    }

    /**
     * Any existing file is deleted first, so a failed write never leaves the old content behind.
     * The data written is the raw layout of writeBitmap, not an encoded image. An exception while
     * opening or writing gives false, and the stream is closed on every path.
     */
    public static boolean saveBitmapToFile(File file, Bitmap bm) {
        boolean bSuccess = false;
        if (!(file == null || bm == null)) {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                System.nanoTime();
                // writeBitmap returns false for a bitmap config it does not map. In that case an
                // empty file remains, because the FileOutputStream has already created it.
                bSuccess = writeBitmap(bm, fileOutputStream);
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e2) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (Throwable th) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e4) {
                    }
                }
                throw th;
            }
        }
        return bSuccess;
    }

    // Raw dump: version, config type, width, height, then the pixel bytes.
    private static boolean writeBitmap(Bitmap bm, OutputStream os) throws IOException {
        boolean bSuccess = false;
        if (!(os == null || bm == null || bm.getConfig() == null)) {
            // nType stays 0 for any config not listed here. In that case nothing is written and
            // false is returned.
            int nType = 0;
            if (bm.getConfig() == Bitmap.Config.ALPHA_8) {
                nType = 2;
            } else if (bm.getConfig() == Bitmap.Config.RGB_565) {
                nType = 4;
            } else if (bm.getConfig() == Bitmap.Config.ARGB_4444) {
                nType = 5;
            } else if (bm.getConfig() == Bitmap.Config.ARGB_8888) {
                nType = 6;
            }
            if (nType != 0) {
                int nWidth = bm.getWidth();
                int nHeight = bm.getHeight();
                DataOutputStream dos = new DataOutputStream(os);
                try {
                    // DataOutputStream writes the four ints big-endian, so the header is exactly
                    // 16 bytes before the pixel data.
                    dos.writeInt(1);
                    dos.writeInt(nType);
                    dos.writeInt(nWidth);
                    dos.writeInt(nHeight);
                    // The pixel length is row bytes times height, so any row padding is kept. For
                    // example, a 100x50 ARGB_8888 bitmap with 400 row bytes writes 20000 bytes
                    // after the header.
                    int nLength = bm.getRowBytes() * nHeight;
                    ByteBuffer buffer = ByteBuffer.allocate(nLength);
                    bm.copyPixelsToBuffer(buffer);
                    dos.write(buffer.array(), 0, nLength);
                    dos.flush();
                    bSuccess = true;
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (Exception e2) {
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException e3) {
                        }
                    }
                } catch (OutOfMemoryError e4) {
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException e5) {
                        }
                    }
                } catch (Throwable th) {
                    if (dos != null) {
                        try {
                            dos.close();
                        } catch (IOException e6) {
                        }
                    }
                    throw th;
                }
            }
        }
        return bSuccess;
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public static InputStream openAsset(String name) throws IOException {
        return getAssetManager().open(name);
    }

    public static Properties loadProperties(String fileName) {
        InputStream is = null;
        try {
            is = openAsset(fileName);
            Properties properties = new Properties();
            properties.load(is);
            if (is != null) {
                FileUtils.closeQuietly(is);
            }
            return properties;
        } catch (IOException e) {
            if (is != null) {
                FileUtils.closeQuietly(is);
            }
            return null;
        } catch (Throwable th) {
            if (is != null) {
                FileUtils.closeQuietly(is);
            }
            throw th;
        }
    }

    @Deprecated
    /** A sub-directory of the data dir, created when missing. */
    public static File getDataDir(String subDir) {
        return FileUtils.createDir(getDataDir(), subDir);
    }

    public static File getDataDir() {
        // Many fixed-name files in this class live here, such as the wup, splash, device and cmd
        // files, and the search, cookies, splash and skins subfolders. isInDataDir compares
        // against this path.
        return FileUtils.createDir(FileUtils.getFilesDir(BrowserEngineManager.getInstance().getContext()), "data");
    }

    public static File getSplashDir() {
        return FileUtils.createDir(getDataDir(), "splash");
    }

    public static File getWebZipFile() {
        return new File(getSplashDir(), "web.zip");
    }

    public static File getSplashWebDir() {
        return FileUtils.createDir(new File(getPublicDir(), "splash"), "web");
    }

    public static File getSkinsDir() {
        return FileUtils.createDir(getDataDir(), "skins");
    }

    public static boolean hasEnoughFreeSpace() {
        // True only when more than 1 MiB (1048576 bytes) is free on the data partition. Exactly 1
        // MiB counts as not enough.
        return FileUtils.getDataFreeSpace(BrowserEngineManager.getInstance().getContext()) > 1048576;
    }

    /**
     * Returns null when the engine has no stream for the name or reading fails, including
     * OutOfMemoryError on a large resource. The stream is closed on every path.
     */
    public static byte[] loadResourceBytes(String file) {
        byte[] buf = null;
        InputStream inputStream = EngineConfig.getInstance().getResourceStream(file);
        if (inputStream != null) {
            try {
                buf = FileUtils.toByteArray(inputStream);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e2) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (OutOfMemoryError e4) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e5) {
                    }
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e6) {
                    }
                }
                throw th;
            }
        }
        return buf;
    }

    public static File getWebViewCacheDir() {
        // This folder sits under the app cache dir rather than the files dir, unlike most getters
        // here.
        return FileUtils.createDir(FileUtils.getCacheDir(BrowserEngineManager.getInstance().getContext()), "webviewCache");
    }

    public static File getSearchDir() {
        return FileUtils.createDir(getDataDir(), "search");
    }

    public static File getCookiesDir() {
        return FileUtils.createDir(getDataDir(), "cookies");
    }

    /**
     * The index goes straight into the name, so 2 gives data/wup_data_2.dat. No range check is
     * made.
     */
    public static File getWupDataFile(int index) {
        return new File(getDataDir(), "wup_data_" + index + ".dat");
    }

    public static File getSearchItemsFile() {
        return new File(getSearchDir(), "searchitemsV2.dat");
    }

    /**
     * The folder comes from FileUtils.getDataDir with the given context, not from this class's
     * getDataDir(). getUserBaseInfFile, getDwlInfFile and getSvsInfFile use the same base.
     */
    public static File getUserInfFile(Context context) {
        return new File(FileUtils.getDataDir(context), "user.inf");
    }

    public static File getUserBaseInfFile(Context context) {
        return new File(FileUtils.getDataDir(context), "userBase.inf");
    }

    public static File getDeviceInfoFile() {
        return new File(getDataDir(), "d_info.dat");
    }

    public static File getBootStatFile() {
        return new File(getDataDir(), "boot_stat.dat");
    }

    public static File getSplashInfFile() {
        return new File(getDataDir(), "splash.inf");
    }

    public static File getSafeDomainFile() {
        return new File(getDataDir(), "safedomain_2");
    }

    public static File getDataFile(String filename) {
        return new File(getDataDir(), filename);
    }

    /**
     * Keeps only volumes that have a non-empty path and are marked available, in the order
     * StorageUtils lists them. The fallback paths are added only when StorageUtils returned no
     * entries at all and DeviceUtils.sUseDefaultStorage is set. Entries that exist but are all
     * unavailable therefore give an empty result.
     */
    public static Vector<String> getExternalSdcardPaths() {
        ArrayList<StorageUtils.StorageEntry> volumes = StorageUtils.getStorageEntries();
        Vector<String> preferredApps = new Vector<>();
        if (volumes != null) {
            for (StorageUtils.StorageEntry volume : volumes) {
                if (!TextUtils.isEmpty(volume.path) && volume.available) {
                    preferredApps.add(volume.path);
                }
            }
        }
        if ((volumes == null || volumes.size() <= 0) && DeviceUtils.sUseDefaultStorage) {
            preferredApps.addAll(StorageUtils.StorageFallback.getPaths());
        }
        return preferredApps;
    }

    /**
     * Maps the file's type code to its folder name under the download root. A type without a
     * folder name goes to the fixed fallback folder. Either folder is created as a side effect,
     * and its absolute path is returned.
     */
    public static String getCategoryDirPath(String fileName) {
        String externalDirName = FileTypeUtils.getTypeDirName(getFileTypeCode(fileName));
        if (TextUtils.isEmpty(externalDirName)) {
            return FileUtils.createDir(getDownloadRootDir(), "其他").getAbsolutePath();
        }
        return FileUtils.createDir(getDownloadRootDir(), externalDirName).getAbsolutePath();
    }

    /**
     * With more than one storage, a download storage preference of 0 picks primary storage and any
     * other value picks secondary storage. With a single storage, primary is always used. A null
     * storage dir falls back to the browser folder from FileUtils. The result is recomputed on
     * every call, so a changed preference takes effect at once.
     */
    public static File getDownloadRootDir() {
        File downloadRootDir = null;
        if (StorageUtils.hasMultipleStorages()) {
            if (BrowserEngineManager.getInstance().getPrefsStore().getDownloadStorageType() == 0) {
                downloadRootDir = StorageUtils.getPrimaryStorageDir();
            } else {
                downloadRootDir = StorageUtils.getSecondaryStorageDir();
            }
        } else {
            downloadRootDir = StorageUtils.getPrimaryStorageDir();
        }
        if (downloadRootDir == null) {
            return FileUtils.getQQBrowserDir();
        }
        return downloadRootDir;
    }

    public static File getFastSpreadDir() {
        // The folder name comes from a string resource, so it follows the current UI language.
        // Switching language points to a different folder.
        return FileUtils.createDir(getDownloadRootDir(), SkinUtils.getString2(R.string.fast_spread_title));
    }

    public static File getIncrUpdateDir() {
        return FileUtils.createDir(FileUtils.getQQBrowserDir(), ".incrupdate");
    }

    /**
     * Uses a hidden ".core" folder on external storage when present, else in the private data
     * folder. getUpdateDir is built on this result.
     */
    public static File getCoreDir() {
        if (FileUtils.hasSDcard()) {
            return FileUtils.createDir(FileUtils.getQQBrowserDir(), ".core");
        }
        return FileUtils.createDir(getDataDir(), ".core");
    }

    public static boolean isInDataDir(String file) {
        // This is a substring test, not a prefix test, so any path that contains the data folder's
        // text counts as inside it.
        return !TextUtils.isEmpty(file) && file.contains(getDataDir().toString());
    }

    public static File getApkDir() {
        return FileUtils.createDir(getDownloadRootDir(), FileTypeUtils.getTypeDirName((byte) 1));
    }

    /**
     * Returns the picture folder under the download root. Before that, it moves an old picture
     * folder found at <browser dir>/Download/<picture folder>. A rename is tried first. If the
     * rename fails, the target is created and a background thread copies the old folder and then
     * deletes it. Every path, including exceptions, ends in getPictureDirFallback, so callers get
     * the target folder even while the copy is still running.
     */
    public static File getDownloadDir() {
        try {
            File qqbrowserDir = FileUtils.getQQBrowserDir();
            String PICTURE = FileTypeUtils.getTypeDirName((byte) 2);
            if (qqbrowserDir != null && qqbrowserDir.exists()) {
                StringBuilder dirBuilder = new StringBuilder();
                String qbrPictureDirStr = dirBuilder.append(qqbrowserDir.getAbsolutePath()).append(File.separator).append("Download").append(File.separator).append(PICTURE).toString();
                if (!TextUtils.isEmpty(qbrPictureDirStr)) {
                    File sourceDir = new File(qbrPictureDirStr);
                    if (sourceDir.exists()) {
                        File targetDir = new File(getDownloadRootDir().getAbsolutePath() + File.separator + PICTURE);
                        // renameTo can fail, for example across filesystems. When it does, the
                        // copy below moves the content instead.
                        if (sourceDir.renameTo(targetDir)) {
                            return getPictureDirFallback();
                        }
                        if (!targetDir.exists()) {
                            targetDir.mkdirs();
                        }
                        final String finalTargetDirStr = targetDir.getAbsolutePath();
                        final String finalQbrPictureDirStr = qbrPictureDirStr;
                        final File finalSourceDir = sourceDir;
                        // Renaming failed, so move the old picture folder by copying it in the background,
                        // unless such a copy is already running.
                        if (sPictureMoveRunning.compareAndSet(false, true)) {
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        FileUtils.copyFolder(finalQbrPictureDirStr, finalTargetDirStr);
                                        try {
                                            FileUtils.delete(finalSourceDir);
                                        } catch (Exception e) {
                                        }
                                    } finally {
                                        // The flag is cleared even when the copy throws, so a
                                        // later call can start the move again.
                                        sPictureMoveRunning.set(false);
                                    }
                                }
                            }).start();
                        }
                        return getPictureDirFallback();
                    }
                }
            }
        } catch (Exception e) {
        }
        return getPictureDirFallback();
    }

    private static File getPictureDirFallback() {
        // Type code 2 is the picture type, so this is <download root>/<picture folder>, created
        // when missing.
        return FileUtils.createDir(getDownloadRootDir(), FileTypeUtils.getTypeDirName((byte) 2));
    }

    public static File getVideoDir() {
        return FileUtils.createDir(getDownloadRootDir(), FileTypeUtils.getTypeDirName((byte) 3));
    }

    public static File getDocumentDir() {
        return FileUtils.createDir(getDownloadRootDir(), FileTypeUtils.getTypeDirName((byte) 5));
    }

    public static String getDocumentDirPath() {
        return getDocumentDir().getAbsolutePath();
    }

    public static String getVideoDirPath() {
        File file = getVideoDir();
        // Returns an empty string when the video folder is null, so callers always receive a
        // string.
        return file != null ? file.getAbsolutePath() : "";
    }

    public static File getTempShareDir() {
        // Uses a hidden ".TempShare" folder in the browser folder when external storage exists,
        // otherwise "TempShare" in the private data folder.
        if (FileUtils.hasSDcard()) {
            return FileUtils.createDir(FileUtils.getQQBrowserDir(), ".TempShare");
        }
        return FileUtils.createDir(getDataDir(), "TempShare");
    }

    public static File getBrowserSubDir(String dir) {
        return FileUtils.createDir(FileUtils.getQQBrowserDir(), dir);
    }

    /**
     * writeTextFile appends ".txt", so the name "log" becomes <browser dir>/log.txt. Empty text or
     * an empty name returns false before any folder is touched.
     */
    public static boolean saveTextInBrowserDir(String text, String filename) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(filename)) {
            return false;
        }
        return writeTextFile(text, FileUtils.getQQBrowserDir(), filename);
    }

    /**
     * Writes text as UTF-8 to dir/filename.txt, replacing any existing file. Empty text or name,
     * or a null dir, gives false. UTF-8 is always supported, so the result is what
     * FileUtils.save returns.
     */
    public static boolean writeTextFile(String text, File dir, String filename) {
        File file;
        boolean bRet = false;
        if (!(TextUtils.isEmpty(text) || dir == null || TextUtils.isEmpty(filename))) {
            if (!dir.exists()) {
                try {
                    dir.mkdirs();
                } catch (Exception e) {
                    return bRet;
                }
            }
            // The extension is always added, so a name passed as "a.txt" becomes "a.txt.txt".
            file = new File(dir, filename + ".txt");
            if (file.exists()) {
                file.delete();
            }
            try {
                bRet = FileUtils.save(file, text.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        return bRet;
    }

    public static String getNavDirPath() {
        // The trailing slash lets callers append a file name directly.
        return getNavDir().getAbsolutePath() + "/";
    }

    private static File getDefaultNavDir() {
        // Gives <public>/nav, or <public>/nav/pad on large screens. The pad subfolder is not
        // created here.
        File file = new File(getPublicDir(), "nav");
        if (StartPage.isLargeScreen) {
            return new File(file, "pad");
        }
        return file;
    }

    /**
     * Only the first call computes the folder. Later calls return the cached mNavDir whatever has
     * changed since.
     */
    public static File getNavDir() {
        if (mNavDir != null) {
            return mNavDir;
        }
        if (useInternalNav) {
            mNavDir = getDefaultNavDir();
        } else {
            mNavDir = getExternalNavDir();
        }
        return mNavDir;
    }

    /**
     * Prefers a hidden ".nav" folder on primary storage, with a "pad" child on large screens. It
     * falls back to the default nav folder when there is no primary storage or createDir returns
     * null.
     */
    private static File getExternalNavDir() {
        File dir = null;
        if (StorageUtils.getPrimaryStorageDir() == null) {
            dir = getDefaultNavDir();
        } else {
            dir = FileUtils.createDir(StorageUtils.getPrimaryStorageDir(), ".nav");
            if (dir == null) {
                dir = getDefaultNavDir();
            } else if (StartPage.isLargeScreen) {
                return new File(dir, "pad");
            }
        }
        return dir;
    }

    public static String getNavAssetUrl() {
        String url = "file:///android_asset/" + getHomeConfPath("nav") + "/";
        if (StartPage.isLargeScreen) {
            return url + "pad/";
        }
        return url;
    }

    public static String getJsApiDomainFileName() {
        return "jsApiDomain.ini";
    }

    /**
     * Replaces the safedomain file with the string encoded in the platform default charset. Empty
     * input returns false without touching the file. The result turns true once the write finishes
     * and the stream is closed. An IOException gives false, and other throwables propagate.
     */
    public static boolean writeSafeDomainList(String list) {
        FileOutputStream fileOutputStream = null;
        boolean result = false;
        if (!TextUtils.isEmpty(list)) {
            try {
                File f = getSafeDomainFile();
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();
                byte[] bytes = list.getBytes();
                if (bytes != null) {
                    fileOutputStream = new FileOutputStream(f);
                    fileOutputStream.write(bytes, 0, bytes.length);
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }
                }
                result = true;
            } catch (IOException e2) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (Throwable th) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e4) {
                    }
                }
                throw th;
            }
        }
        return result;
    }

    /**
     * Tries the ".<md5>.png.icon" file first and falls back to ".<md5>.png" only when the first
     * cannot be decoded. Empty arguments or any Exception give null. OutOfMemoryError is not
     * caught and reaches the caller, as the throws clause says.
     */
    public static Bitmap loadCachedIcon(String md5, String cache_path) throws OutOfMemoryError {
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(cache_path)) {
                File iconFile = new File(cache_path, "." + md5 + ".png.icon");
                if (iconFile != null) {
                    bitmap = FileUtils.getImage(iconFile);
                }
                if (bitmap == null) {
                    File file = new File(cache_path, "." + md5 + ".png");
                    if (file != null) {
                        return FileUtils.getImage(file);
                    }
                }
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static void deleteCachedImage(String md5, String cache_path) {
        if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(cache_path)) {
            // Both files that loadCachedIcon reads are removed, so neither variant can be served
            // afterwards.
            File iconFile = new File(cache_path, "." + md5 + ".png");
            if (iconFile != null && iconFile.exists()) {
                iconFile.delete();
            }
            File file = new File(cache_path, "." + md5 + ".png.icon");
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Writes only the ".icon" variant, on the calling thread. Each of the two failure codes shows
     * its own toast, and success is silent.
     */
    public static void saveIconCache(String md5, String cache_path, Bitmap bitmap) {
        if (!TextUtils.isEmpty(md5) && bitmap != null) {
            int saveImageResult = FileUtils.saveImage(new File(cache_path, "." + md5 + ".png.icon"), bitmap);
            if (saveImageResult == FileUtils.ERR_SAVE_IMAGE_FAILED) {
                ToastUtils.show(SkinUtils.getString2(R.string.save_image_failed), Toast.LENGTH_SHORT);
            } else if (saveImageResult == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
                ToastUtils.show(R.string.sd_not_available, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The base64 text only names the file; the bitmap is what gets written. The name's base is the
     * MD5 of the text, probed as md5.jpg, md5(1).jpg, md5(2).jpg and so on until no file exists.
     * For empty text or a null bitmap, the failure toast appears only when showToastOnSuc is set.
     */
    public static void saveBase64Image(final Bitmap bitmap, final String base64, final boolean showToastOnSuc) {
        if (TextUtils.isEmpty(base64) || bitmap == null) {
            if (showToastOnSuc) {
                ToastUtils.show(R.string.image_viewer_save_failed, Toast.LENGTH_SHORT);
            }
        } else {
            new Thread("saveBase64Image") {
                public void run() {
                    super.run();
                    String bmPath = Md5Utils.getMD5(base64);
                    File file = new File(AppFileHelper.getDownloadDir(), bmPath + ".jpg");
                    int count = 1;
                    // getDownloadDir is called again on each probe, and each call may run its
                    // folder-move check.
                    while (file.exists()) {
                        file = new File(AppFileHelper.getDownloadDir(), bmPath + "(" + count + ").jpg");
                        count++;
                    }
                    int saveImageResult = FileUtils.saveImage(file, bitmap);
                    if (saveImageResult == FileUtils.ERR_SAVE_IMAGE_FAILED) {
                        ToastUtils.show(SkinUtils.getString2(R.string.save_image_failed), Toast.LENGTH_SHORT);
                    } else if (saveImageResult == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
                        ToastUtils.show(R.string.sd_not_available, Toast.LENGTH_SHORT);
                    } else {
                        AppFileHelper.notifyMediaScanner(file, showToastOnSuc, true);
                    }
                }
            }.start();
        }
    }

    /**
     * Copies the file into the picture folder under a name that FileUtils.renameFileIfExist makes
     * unique. On success it asks for a media scan with the detailed toast, otherwise it shows a
     * plain failure toast. The copy runs on its own thread, so this returns at once.
     */
    public static void saveLocalImage(final String path) {
        if (TextUtils.isEmpty(path) || path == null) {
            ToastUtils.show(R.string.image_viewer_save_failed, Toast.LENGTH_SHORT);
        } else {
            new Thread("saveLocalImage") {
                public void run() {
                    super.run();
                    String fileName = FileUtils.getFileName(path);
                    String dirPath = AppFileHelper.getDownloadDir().getAbsolutePath();
                    File file = new File(dirPath, FileUtils.renameFileIfExist(dirPath, fileName));
                    if (FileUtils.copyFile(path, file.getPath())) {
                        AppFileHelper.notifyMediaScanner(file, true, true);
                    } else {
                        NotifyUtils.showSimpleToast(BrowserEngineManager.getInstance().getContext().getString(R.string.image_viewer_save_failed), null, null, false);
                    }
                }
            }.start();
        }
    }

    /**
     * Picks the byte source by URL form. Asset URLs read from the APK assets. Local files are
     * handed to saveLocalImage, so true there only means the copy thread was started. Other URLs
     * are read from the engine image cache or, failing that, loadResourceBytes. The method returns
     * false only when no bytes were found; a later write failure in saveImageBytes still returns
     * true.
     */
    public static boolean saveImageFromSource(String src, boolean isAlert, boolean isDebugPrompt) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }
        byte[] bytes = null;
        if (src.startsWith("file:///android_asset/")) {
            bytes = BitmapDecoder.readAssetBytes(src.substring("file:///android_asset/".length(), src.length()));
        } else {
            if (FileUtils.isLocalFile(src)) {
                try {
                    saveLocalImage(new URL(src).getPath());
                    return true;
                } catch (Exception e) {
                    return false;
                }
            } else {
                CachedImage cacheImage = BrowserEngineManager.getInstance().getImageCache().get(src);
                if (cacheImage != null) {
                    bytes = cacheImage.loadBytes(src);
                } else {
                    bytes = loadResourceBytes(src);
                }
            }
        }
        if (bytes == null) {
            return false;
        }
        saveImageBytes(src, bytes, isAlert, isDebugPrompt);
        return true;
    }

    /**
     * Returns the written file, or null with a toast for each failure. The checks run in order:
     * null input, missing external storage, then not enough free space. Non-WebP bytes are stored
     * unchanged under the name from createUniqueImageFile.
     */
    public static File saveImageBytes(String src, byte[] bytes, boolean isAlert, boolean isDebugPrompt) {
        if (src == null || bytes == null) {
            return null;
        }
        if (!FileUtils.hasSDcard()) {
            ToastUtils.show(R.string.sd_not_available, Toast.LENGTH_SHORT);
            return null;
        } else if (bytes.length > FileUtils.getSdcardFreeSpace()) {
            ToastUtils.show(R.string.save_image_failed, Toast.LENGTH_SHORT);
            return null;
        } else {
            boolean isWebp = BitmapUtils.isWebP(bytes);
            File file = createUniqueImageFile(src, isWebp);
            if (isWebp) {
                // WebP data is re-encoded as JPEG before it is stored.
                FileOutputStream fos = null;
                boolean saved = false;
                try {
                    fos = new FileOutputStream(file);
                    Bitmap bitmap = BitmapDecoder.decode(bytes, bytes.length, Bitmap.Config.ARGB_8888, 1.0f);
                    if (bitmap != null) {
                        // Quality 75 is used for the JPEG. The bitmap is recycled right after
                        // compressing because nothing else holds it.
                        saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                        bitmap.recycle();
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (FileNotFoundException e2) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e3) {
                        }
                    }
                } catch (Throwable th) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e4) {
                        }
                    }
                    throw th;
                }
                // A failed decode or compress leaves saved false. The empty or partial file is
                // then deleted so no broken image remains in the picture folder.
                if (!saved) {
                    file.delete();
                    ToastUtils.show(R.string.save_failed, Toast.LENGTH_SHORT);
                    return null;
                }
                notifyMediaScanner(file, isAlert, isDebugPrompt);
                return file;
            } else if (!FileUtils.save(file, bytes)) {
                ToastUtils.show(R.string.save_failed, Toast.LENGTH_SHORT);
                return null;
            } else {
                notifyMediaScanner(file, isAlert, isDebugPrompt);
                return file;
            }
        }
    }

    /**
     * Runs the save on a new thread and returns at once. The outcome is reported only through
     * toasts and the media-scan broadcast.
     */
    public static void popupSaveImage(final File file, final Bitmap bitmap, final boolean isAlert) {
        new Thread("popupSaveImage") {
            public void run() {
                super.run();
                int saveImageResult = FileUtils.saveImage(file, bitmap);
                if (saveImageResult == FileUtils.ERR_SAVE_IMAGE_FAILED) {
                    ToastUtils.show(SkinUtils.getString2(R.string.save_image_failed), Toast.LENGTH_SHORT);
                } else if (saveImageResult == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
                    ToastUtils.show(R.string.sd_not_available, Toast.LENGTH_SHORT);
                } else {
                    AppFileHelper.notifyMediaScanner(file, isAlert, true);
                }
            }
        }.start();
    }

    static void notifyMediaScanner(final File file, final boolean isAlert, final boolean isDebugPrompt) {
        BrowserEngineManager.getInstance().getHandler().post(new Runnable() {
            public void run() {
                BrowserEngineManager.getInstance().getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + file.getAbsolutePath())));
                if (isAlert) {
                    if (isDebugPrompt) {
                        NotifyUtils.showSaveImageToast(BrowserEngineManager.getInstance().getContext().getString(R.string.save_sucsess_to), file.getParent(), file.getName(), false);
                    } else {
                        NotifyUtils.showSimpleToast(BrowserEngineManager.getInstance().getContext().getString(R.string.reader_notify_image_save_sucsess), null, null, false);
                    }
                }
            }
        });
    }

    static String getFileBaseName(String url) {
        int separatePos = url.lastIndexOf(47);
        int dotPos = url.lastIndexOf(46);
        if (separatePos < dotPos && separatePos != -1) {
            return url.substring(separatePos + 1, dotPos);
        }
        return null;
    }

    public static File createUniqueImageFile(String url, boolean isWebp) {
        String _name = getFileBaseName(url);
        String _ext = getFileExtension(url);
        if (_ext == null || (_ext != null && _ext.length() > 4)) {
            _ext = "jpg";
        } else if (isWebp && _ext != null && _ext.equalsIgnoreCase("webp")) {
            _ext = "jpg";
        }
        if (!FileUtils2.isSupportedExtension(_ext, null)) {
            _ext = "jpg";
        }
        String md5 = Md5Utils.getMD5(url);
        if (TextUtils.isEmpty(_name) || !isValidFileName(_name)) {
            _name = md5;
        }
        File f = new File(getDownloadDir(), _name + "." + _ext);
        int count = 1;
        while (f.exists()) {
            f = new File(getDownloadDir(), _name + "(" + count + ")." + _ext);
            count++;
        }
        return f;
    }

    /**
     * Returns the text after the last dot with its case kept. It returns null for null or empty
     * input, no dot, or a trailing dot. It also returns null when that text contains the
     * separator, as in "dir.v2/file", where the dot belongs to a folder. "photo.JPG" gives "JPG"
     * and "archive.tar.gz" gives "gz".
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        String ext = null;
        int dotPos = fileName.lastIndexOf('.');
        if (dotPos > -1 && dotPos < fileName.length() - 1) {
            ext = fileName.substring(dotPos + 1);
        }
        if (ext != null) {
            if (ext.indexOf(File.separatorChar) > -1) {
                return null;
            }
        }
        return ext;
    }

    /**
     * The long toast shows only when no card is found. Callers can simply stop on false without
     * their own message.
     */
    public static boolean checkSdcardAvailable() {
        if (StorageUtils.hasSdcard()) {
            return true;
        }
        ToastUtils.show(R.string.sdcard_not_exist, Toast.LENGTH_LONG);
        return false;
    }

    public static int getFileTypeExtra(String fileName) {
        return getFileType(fileName).typeExtra;
    }

    public static String getFileTypeTitle(String fileName) {
        int resId = R.string.unknown;
        // Codes outside 1 to 6 keep the "unknown" title.
        switch (getFileType(fileName).typeCode) {
            case 1:
                resId = R.string.file_subview_title_apk;
                break;
            case 2:
                resId = R.string.file_subview_title_picture;
                break;
            case 3:
                resId = R.string.file_subview_title_video;
                break;
            case 4:
                resId = R.string.file_subview_title_music;
                break;
            case 5:
                resId = R.string.file_subview_title_document;
                break;
            case 6:
                resId = R.string.file_subview_title_zip;
                break;
        }
        return SkinUtils.getString2(resId);
    }

    public static boolean isKnownFileType(String fileName) {
        byte fileType = getFileTypeCode(fileName);
        // Codes 0 and 9 are both treated as not known. Every other code counts as a recognized
        // type.
        if (fileType == 0 || fileType == 9) {
            return false;
        }
        return true;
    }

    /**
     * Tries three roots in turn: the storage root of the given path, then that of the download
     * root, then the SD card folder. Free space is measured on the first root found.
     */
    public static long getSdcardFreeSpaceFor(String path) {
        String vp = StorageUtils.getStorageRootOf(path);
        if (vp == null) {
            File rootDir = getDownloadRootDir();
            if (rootDir != null) {
                vp = StorageUtils.getStorageRootOf(rootDir.getAbsolutePath());
            }
        }
        if (vp == null) {
            vp = FileUtils.getSDcardDir().getAbsolutePath();
        }
        return FileUtils.getSdcardFreeSpace(vp);
    }

    /**
     * Takes path before name, as deleteDownloadFiles does. deleteRelatedFiles takes them the other
     * way round, so check the order when switching between them.
     */
    public static void deleteDownloadFilesAsync(final String path, final String name) {
        new Thread() {
            public void run() {
                AppFileHelper.deleteDownloadFiles(path, name);
            }
        }.start();
    }

    /** Deletes the temporary files of a download (not the file itself). */
    public static void deleteRelatedFiles(String name, String path) {
        // For the name "a.apk" the two temp files are ".a.apk.dltmp" and "a.apk.qbdltmp". The
        // downloaded file itself is left in place.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path)) {
            return;
        }
        File f = new File(path, "." + name + ".dltmp");
        if (f.exists()) {
            FileUtils.deleteFileOnThread(f);
        }
        f = new File(path, name + ".qbdltmp");
        if (f.exists()) {
            FileUtils.deleteFileOnThread(f);
        }
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The asset folder of the built-in fast link icons. */
    public static String getFastLinkAssetDir() {
        return "fastlink";
    }

    /** Where core and app update packages are downloaded. */
    public static StringBuilder getUpdateDir() {
        // A new builder is returned on each call, so a caller can append a subpath without
        // affecting others.
        return new StringBuilder(getCoreDir().getAbsolutePath());
    }

    /** Where downloaded skins go. */
    public static StringBuilder getThemeDir() {
        return new StringBuilder(getSkinsDir().getAbsolutePath());
    }

    /** Where incremental update patches go. */
    public static File getPatchDir() {
        return getIncrUpdateDir();
    }

    public static boolean hasFileExtension(String fileName) {
        return getFileExtension(fileName) != null;
    }

    /** Music or video. */
    public static boolean isMediaFile(String fileName) {
        // Both checks classify by extension only; the file content is never read.
        return isVideoType(fileName) || isMusicType(fileName);
    }

    /** Installers are not counted as re-downloads. */
    public static boolean isStatExemptType(String fileName) {
        return isApkType(fileName);
    }

    /** Files of the browser's own updates are not counted. */
    public static boolean isStatExemptName(String fileName) {
        // The name is lowercased first, so ".QAR" and ".qar" both match.
        return fileName != null && fileName.toLowerCase().endsWith(".qar");
    }

    /** A file a page may read: it exists, is readable and is not in the app's private data. */
    public static boolean isValidFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File f = new File(path);
        if (!f.isFile() || !f.canRead()) {
            return false;
        }
        if (context == null) {
            return true;
        }
        // Both the raw prefix and the canonical path are checked, so a symlink or ".." path that
        // resolves into the app data folder is rejected as well. A canonicalization error counts
        // as not valid. A null context skips this check entirely.
        String dataDir = context.getApplicationInfo().dataDir;
        try {
            return !path.startsWith(dataDir) && !f.getCanonicalPath().startsWith(new File(dataDir).getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Removes both temp files and the finished file. Missing files are skipped. Returns true
     * whenever no exception occurred, so true does not say any file existed.
     */
    public static boolean deleteDownloadFiles(String path, String name) {
        boolean deleted = false;
        try {
            File f = new File(path, "." + name + ".dltmp");
            if (f != null && f.exists()) {
                FileUtils.deleteFileOnThread(f);
            }
            f = new File(path, name + ".qbdltmp");
            if (f != null && f.exists()) {
                FileUtils.deleteFileOnThread(f);
            }
            f = new File(path, name);
            if (f.exists()) {
                FileUtils.deleteFileOnThread(f);
            }
            deleted = true;
        } catch (Exception e) {
        }
        return deleted;
    }

    private static Pattern getInvalidCharPattern() {
        // Compiled on first use and kept in mInvalidChar. Flag 2 is Pattern.CASE_INSENSITIVE,
        // which has no effect on these symbols. The class matches any one of \ / : * ? " | < >.
        if (mInvalidChar == null) {
            mInvalidChar = Pattern.compile("[\\\\\\/\\:\\*\\?\\\"\\|\\<\\>]", 2);
        }
        return mInvalidChar;
    }

    public static boolean isValidFileName(String filename) {
        // find() looks anywhere in the name, so "a:b.jpg" is rejected and "cat 1.jpg" is accepted.
        return !getInvalidCharPattern().matcher(filename).find();
    }

    /**
     * Storage 0 uses the browser folder on external storage if present, else the app files dir.
     * Storage 1 uses external storage only and gives null without it. Storage 2 always uses the
     * app files dir, and any other value gives null. A null subpath means the base itself;
     * otherwise a slash is added only when the subpath lacks a leading one. The folder is created
     * when missing.
     */
    public static File getAppDirByType(String subpath, int storage) {
        File file = null;
        String basePath;
        switch (storage) {
            case 0: {
                if (FileUtils.hasSDcard()) {
                    basePath = FileUtils.getQQBrowserDir().getAbsolutePath();
                } else {
                    File filesDir = FileUtils.getFilesDir(BrowserEngineManager.getInstance().getContext());
                    if (filesDir == null) {
                        return null;
                    }
                    basePath = filesDir.getAbsolutePath();
                }
                if (subpath == null) {
                    file = new File(basePath);
                } else if (subpath.startsWith("/")) {
                    file = new File(basePath + subpath);
                } else {
                    file = new File(basePath + "/" + subpath);
                }
                break;
            }
            case 1:
                if (FileUtils.hasSDcard()) {
                    basePath = FileUtils.getQQBrowserDir().getAbsolutePath();
                    if (subpath == null) {
                        file = new File(basePath);
                    } else if (subpath.startsWith("/")) {
                        file = new File(basePath + subpath);
                    } else {
                        file = new File(basePath + "/" + subpath);
                    }
                }
                break;
            case 2: {
                File externalDir = FileUtils.getFilesDir(BrowserEngineManager.getInstance().getContext());
                if (externalDir == null) {
                    return null;
                }
                String baseDir = externalDir.getAbsolutePath();
                if (subpath == null) {
                    file = new File(baseDir);
                } else if (subpath.startsWith("/")) {
                    file = new File(baseDir + subpath);
                } else {
                    file = new File(baseDir + "/" + subpath);
                }
                break;
            }
            default:
                break;
        }
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Rewrites the file in place as a reduced copy at quality 85; PNG ignores the quality value.
     * Only .jpg, .jpeg and .png endings are handled, compared without case, and other files return
     * false untouched.
     */
    public static boolean compressImageFile(Context context, String orgName) {
        boolean ret = true;
        int dotPos = orgName.lastIndexOf(".");
        if (dotPos == -1) {
            return false;
        }
        String name = orgName.substring(dotPos + 1);
        Bitmap.CompressFormat cmpFormat = null;
        if ("jpg".compareToIgnoreCase(name) == 0 || "jpeg".compareToIgnoreCase(name) == 0) {
            cmpFormat = Bitmap.CompressFormat.JPEG;
        } else if ("png".compareToIgnoreCase(name) == 0) {
            cmpFormat = Bitmap.CompressFormat.PNG;
        } else {
            return false;
        }
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = false;
        // inSampleSize 8 keeps one pixel in eight along each side, so a 4000x3000 image is decoded
        // as 500x375.
        ops.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(orgName, ops);
        // Opening the stream truncates the original, so leave it alone when it could not be decoded.
        if (bitmap == null) {
            return false;
        }
        File compressed = new File(orgName);
        FileOutputStream orgStream = null;
        try {
            orgStream = new FileOutputStream(compressed);
            if (bitmap.compress(cmpFormat, 85, orgStream)) {
                orgStream.flush();
            }
            orgStream.close();
        } catch (Exception e) {
            ret = false;
            if (orgStream != null) {
                try {
                    orgStream.close();
                } catch (IOException e2) {
                }
            }
        }
        return ret;
    }

    public static boolean isImageType(String fileName) {
        return getFileTypeCode(fileName) == 2;
    }

    public static boolean isVideoType(String fileName) {
        return getFileTypeCode(fileName) == 3;
    }

    public static boolean isMusicType(String fileName) {
        return getFileTypeCode(fileName) == 4;
    }

    public static boolean isApkType(String fileName) {
        return getFileTypeCode(fileName) == 1;
    }

    /**
     * Non-file URLs pass through unchanged, and empty input gives "". A file URL is mapped by
     * StringUtils.getUrlFromLocalFile. The mapped value is returned only when it is non-empty and
     * not itself a file URL, otherwise "" is returned, so no file URL comes out of this method.
     */
    public static String getSafeUrl(String url) {
        String result = "";
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        if (!UrlUtils2.isFileUrl(url)) {
            return url;
        }
        result = StringUtils.getUrlFromLocalFile(url);
        if (!TextUtils.isEmpty(result) && !UrlUtils2.isFileUrl(result)) {
            return result;
        }
        return "";
    }

    public static String getApkSourceDir() {
        String apkPath = "";
        try {
            Context c = BrowserEngineManager.getInstance().getContext();
            // Returns the path of the installed APK, or "" when the package lookup throws.
            apkPath = c.getPackageManager().getPackageInfo(c.getPackageName(), 16).applicationInfo.sourceDir;
        } catch (Exception e) {
        }
        return apkPath;
    }

    public static File getCmdResultsFile() {
        return new File(getDataDir(), "cmd_results.data");
    }

    // Returns the "zh/" variant of the asset path when that asset exists, otherwise the given name.
    public static String getZhAssetPathIfExists(String assetName) {
        InputStream stream = null;
        Context context = BrowserEngineManager.getInstance().getContext();
        if (context != null) {
            String zhAssetName = "zh/" + assetName;
            try {
                // The stream is opened only to test whether the asset exists and is closed at
                // once. A missing asset throws, and control falls through to return the plain
                // name.
                stream = context.getAssets().open(zhAssetName);
                if (stream != null) {
                    stream.close();
                    stream = null;
                    return zhAssetName;
                }
            } catch (Exception e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return assetName;
    }

    /**
     * Uses the same "zh/" lookup as getZhAssetPathIfExists but returns the open stream, which the
     * caller must close. Null means neither asset exists or there is no context.
     */
    public static InputStream openZhAssetOrFallback(String assetName) {
        InputStream stream = null;
        Context context = BrowserEngineManager.getInstance().getContext();
        if (context != null) {
            try {
                stream = context.getAssets().open("zh/" + assetName);
            } catch (Exception e) {
                try {
                    stream = context.getAssets().open(assetName);
                } catch (Exception e2) {
                }
            }
        }
        return stream;
    }

    public static AssetManager getAssetManager() {
        return BrowserEngineManager.getInstance().getContext().getAssets();
    }

    /**
     * Shares the URL as plain text, with the title as an extra and a fixed subject string.
     * NEW_TASK lets the intent start from the engine's context, which is not an Activity.
     */
    private static Intent createShareIntent(String title, String url) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", "分享");
        intent.putExtra("android.intent.extra.TEXT", url);
        intent.putExtra("android.intent.extra.TITLE", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Targets are ordered by a stored list of up to five weight strings, most recent first. An
     * empty list is seeded with three package weights, which are stored only after the user picks
     * a target. The dialog rows follow appInfos' order, so the selected index maps straight back
     * to its ShareItem.
     */
    public static void showShareDialog(Activity context, String url, String title) {
        final Intent intent = createShareIntent(title, url);
        final ArrayList<String> topItems = BrowserEngineManager.getInstance().getAppConfig().getShareTopItems();
        if (topItems.isEmpty()) {
            topItems.add("Pcom.tencent.mobileqq");
            topItems.add("Pcom.android.bluetooth");
            topItems.add("Pcom.tencent.mm");
        }
        final List<ShareItem> appInfos = resolveShareTargets(intent, topItems, new ArrayList<ShareItem>());
        if (appInfos != null) {
            String[] appNames = new String[appInfos.size()];
            Bitmap[] appIcons = new Bitmap[appInfos.size()];
            // Each index is filled independently, so the backward loop gives the same arrays as a
            // forward one.
            for (int i = appInfos.size() - 1; i >= 0; i--) {
                appNames[i] = appInfos.get(i).label;
                appIcons[i] = appInfos.get(i).icon;
            }
            showAppChooser(context, appNames, appIcons, SkinUtils.getString2(R.string.file_send_using_local_apps), new ItemSelectListener() {
                public void onItemSelected(int which) {
                    StatManager2.getInstance().reportUserBehavior("N375");
                    ShareItem curItem = appInfos.get(which);
                    String weight = null;
                    ActivityInfo activityInfo;
                    // Kind 0 items carry a ResolveInfo. The activity class is targeted when known,
                    // else only the package, and the matching C or P weight is recorded. Other
                    // items record an N weight by label, and only when their order is negative.
                    if (curItem.kind == 0) {
                        try {
                            activityInfo = ((ResolveInfo) curItem.payload).activityInfo;
                            if (activityInfo.name != null) {
                                intent.setClassName(activityInfo.packageName, activityInfo.name);
                                weight = "C" + activityInfo.name;
                            } else {
                                intent.setPackage(activityInfo.packageName);
                                weight = "P" + activityInfo.packageName;
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BrowserEngineManager.getInstance().getContext().startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.show(SkinUtils.getString2(R.string.sharepage_find_app_fail), Toast.LENGTH_SHORT);
                        }
                    } else if (curItem.order < 0) {
                        weight = "N" + curItem.label;
                    }
                    if (weight != null) {
                        // Move the chosen target to the front and keep at most five entries.
                        topItems.remove(weight);
                        // Starting from [A,B,C,D,E], choosing C gives [C,A,B,D,E]. Choosing a new
                        // F gives [F,A,B,C,D,E], which is trimmed to [F,A,B,C,D] before saving.
                        topItems.add(0, weight);
                        while (topItems.size() > 5) {
                            topItems.remove(topItems.size() - 1);
                        }
                        BrowserEngineManager.getInstance().getAppConfig().setShareTopItems(topItems);
                    }
                }
            });
        }
    }

    /**
     * Builds the chooser list in passes. It queries activities for the intent and drops some by
     * label or package, may add one package's catch-all activities for multi-sends, and wraps each
     * as a kind-0 ShareItem. It then inserts the extra items, pulls weight matches to the front,
     * and places the fixed-order extra items. After a toast, it returns null when the list is
     * empty.
     */
    private static List<ShareItem> resolveShareTargets(Intent intent, List<String> weights, ArrayList<ShareItem> advancedItems) {
        PackageManager pm = BrowserEngineManager.getInstance().getContext().getPackageManager();
        List<ResolveInfo> candidateActivities = pm.queryIntentActivities(intent, 0);
        boolean hasQQ = false;
        Iterator it = candidateActivities.iterator();
        while (it.hasNext()) {
            ResolveInfo rinfo = (ResolveInfo) it.next();
            CharSequence label = rinfo.loadLabel(pm);
            // Activities whose label contains the two letters checked here, and those of the app's
            // own package (the string its R class uses), are removed. Iterator.remove keeps the
            // loop valid.
            if (label != null && label.toString().contains("UC")) {
                it.remove();
            } else if (rinfo.activityInfo.packageName.contains("com.tencent.mtt.intl")) {
                it.remove();
            } else if (!(hasQQ || !rinfo.activityInfo.packageName.contains("com.tencent.mobileqq"))) {
                hasQQ = true;
            }
        }
        if (!hasQQ && "android.intent.action.SEND_MULTIPLE".equals(intent.getAction())) {
            String strType = intent.getType();
            if (!strType.equals("*/*")) {
                List<ResolveInfo> list = new ArrayList();
                intent.setType("*/*");
                for (ResolveInfo receivableRinfo : pm.queryIntentActivities(intent, 0)) {
                    if (receivableRinfo.activityInfo.packageName.contains("com.tencent.mobileqq")) {
                        list.add(receivableRinfo);
                    }
                }
                intent.setType(strType);
                candidateActivities.addAll(0, list);
            }
        }
        ArrayList<ShareItem> appInfos = new ArrayList();
        for (ResolveInfo curInfo : candidateActivities) {
            String label = null;
            try {
                CharSequence loadedLabel = curInfo.loadLabel(pm);
                if (loadedLabel != null) {
                    label = loadedLabel.toString();
                }
            } catch (Exception e) {
            }
            if (label == null) {
                label = SkinUtils.getString2(R.string.unknown);
            }
            Bitmap icon = null;
            try {
                Drawable iconDrawable = curInfo.activityInfo.loadIcon(pm);
                if (iconDrawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) iconDrawable).getBitmap();
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
            String pkg = null;
            try {
                pkg = curInfo.activityInfo.packageName;
            } catch (Exception e) {
            }
            appInfos.add(new ShareItem((byte) 0, label, icon, curInfo, -1, pkg));
        }
        // Extra items with a negative order go at index min(5, size), right after the first five
        // resolved apps. Each one is inserted at the same index, so several extras end up in
        // reverse order. showShareDialog passes an empty list, so nothing is added there.
        int adv_i = Math.min(5, appInfos.size());
        for (ShareItem advItem : advancedItems) {
            if (advItem.order < 0) {
                appInfos.add(adv_i, advItem);
            }
        }
        // Weights are prefixed with C (activity class), N (label) or P (package).
        ArrayList<ShareItem> topInfos = new ArrayList();
        // Weights are handled in list order, and each weight moves every item it matches into
        // topInfos. A "P" weight therefore brings all activities of that package. C and P match by
        // contains, while N needs an exact label. Matched items are removed from appInfos, so a
        // later weight cannot claim them again.
        for (int wi = 0; wi < weights.size(); wi++) {
            if (!TextUtils.isEmpty(weights.get(wi))) {
                char wkind = weights.get(wi).charAt(0);
                String wstring = weights.get(wi).substring(1);
                Iterator<ShareItem> it2 = appInfos.iterator();
                while (it2.hasNext()) {
                    ShareItem curItem = it2.next();
                    boolean match;
                    switch (wkind) {
                        case 'C':
                            match = (curItem.payload instanceof ResolveInfo) && ((ResolveInfo) curItem.payload).activityInfo.name.contains(wstring);
                            break;
                        case 'N':
                            match = wstring.equals(curItem.label);
                            break;
                        case 'P':
                            match = (curItem.payload instanceof ResolveInfo) && ((ResolveInfo) curItem.payload).activityInfo.packageName.contains(wstring);
                            break;
                        default:
                            match = false;
                            break;
                    }
                    if (match) {
                        topInfos.add(curItem);
                        it2.remove();
                    }
                }
            }
        }
        // Weighted items go first in weight order. Extra items with a non-negative order are then
        // placed at that exact index, which is counted after the weighted items were added.
        appInfos.addAll(0, topInfos);
        for (ShareItem advItem : advancedItems) {
            if (advItem.order >= 0) {
                appInfos.add(advItem.order, advItem);
            }
        }
        if (appInfos.isEmpty()) {
            ToastUtils.show(SkinUtils.getString2(R.string.sharepage_find_app_fail), Toast.LENGTH_SHORT);
            return null;
        }
        return appInfos;
    }

    /**
     * Sorts openWithApps entries. An empty package sorts first, then the package named below.
     * Everything else is ordered by package name.
     */
    static class PackageNameComparator implements Comparator<ShareItem> {
        /**
         * Delegates to compareByPackage. For example, ["b.app", "", named package, "a.app"] sorts
         * to ["", named package, "a.app", "b.app"].
         */
        @Override
        public int compare(ShareItem object1, ShareItem object2) {
            return compareByPackage(object1, object2);
        }

        public int compareByPackage(ShareItem object1, ShareItem object2) {
            // Each branch assigns ret, so the initial -1 is never returned as is.
            int ret = -1;
            String pkg1 = object1.packageName;
            String pkg2 = object2.packageName;
            if (TextUtils.isEmpty(pkg1)) {
                ret = TextUtils.isEmpty(pkg2) ? 0 : -1;
            } else if (TextUtils.isEmpty(pkg2)) {
                ret = 1;
            } else if (pkg1.equals(pkg2)) {
                ret = 0;
            } else if (pkg1.equals("com.tencent.qqmusic")) {
                ret = -1;
            } else if (pkg2.equals("com.tencent.qqmusic")) {
                ret = 1;
            } else {
                ret = pkg1.compareTo(pkg2);
            }
            return ret;
        }
    }

    /**
     * The chooser that is currently showing, if any. showShareDialog and openWithApps share it
     * through showAppChooser. It is reset to null on selection or dismiss, so the next call builds
     * a new dialog.
     */
    static ListBottomSheetDialog mShareDialog;
    /**
     * Holds the compiled invalid-character pattern once getInvalidCharPattern has run. It is null
     * before first use.
     */
    private static Pattern mInvalidChar;

    /**
     * Items built in this file have kind 0 with a ResolveInfo payload. A negative order lets
     * resolveShareTargets place the item, and a non-negative order is a fixed index. packageName
     * drives PackageNameComparator.
     */
    public static class ShareItem {
        public Bitmap icon;
        public byte kind;
        public String label;
        public Object payload;
        public String packageName;
        public int order;

        public ShareItem(byte akind, String alabel, Bitmap aicon, Object apayload, int aorder, String apkg) {
            this.kind = akind;
            this.label = alabel;
            this.icon = aicon;
            this.payload = apayload;
            this.order = aorder;
            this.packageName = apkg;
        }
    }

    /**
     * Does nothing while a chooser is already showing, so a second call cannot stack dialogs.
     * appNames and appIcons must have equal length, or no dialog is shown. Icons are sized to half
     * the row height. A failure while adding rows is swallowed, and the dialog shows the rows
     * added so far.
     */
    private static void showAppChooser(Context context, String[] appNames, Bitmap[] appIcons, String title, final ItemSelectListener listener) {
        if (mShareDialog == null || !mShareDialog.isShowing()) {
            mShareDialog = new ListBottomSheetDialog(context);
            mShareDialog.addTitle(title);
            int i;
            if (appNames.length == appIcons.length) {
                int itemIconSize = SkinUtils.getDimensionPixelSize2(R.dimen.list_bottom_sheet_item_height) / 2;
                try {
                    for (i = 0; i < appNames.length; i++) {
                        mShareDialog.addIconItem(new BitmapDrawable(appIcons[i]), appNames[i], itemIconSize, itemIconSize);
                    }
                } catch (Throwable th) {
                }
                mShareDialog.setListener(new ItemSelectListener() {
                    public void onItemSelected(int which) {
                        // The dialog is dismissed and the field cleared before the listener runs.
                        // This lets the listener start another activity or chooser without this
                        // one still counted as showing.
                        if (AppFileHelper.mShareDialog != null) {
                            AppFileHelper.mShareDialog.dismiss();
                            AppFileHelper.mShareDialog = null;
                        }
                        if (listener != null) {
                            listener.onItemSelected(which);
                        }
                    }
                });
                mShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        AppFileHelper.mShareDialog = null;
                    }
                });
                mShareDialog.show();
            }
        }
    }

    /**
     * Resolves activities for the intent, drops two packages (one of them the app's own) and sorts
     * the rest with PackageNameComparator. When single is set and exactly one app remains, it
     * launches that app directly, otherwise it shows a chooser on the current activity. Returns
     * false only when no app remains, so true does not mean an app was started.
     */
    public static boolean openWithApps(final Intent intent, boolean single) {
        PackageManager pm = BrowserEngineManager.getInstance().getContext().getPackageManager();
        List<ResolveInfo> candidateActivities = pm.queryIntentActivities(intent, 0);
        Iterator<ResolveInfo> it = candidateActivities.iterator();
        while (it.hasNext()) {
            ResolveInfo rinfo = it.next();
            if (rinfo.activityInfo.packageName.contains("com.tencent.mobileqq")) {
                it.remove();
            } else if (rinfo.activityInfo.packageName.contains("com.tencent.mtt.intl")) {
                it.remove();
            }
        }
        final ArrayList<ShareItem> chooserItems = new ArrayList();
        for (ResolveInfo curInfo : candidateActivities) {
            String label = null;
            try {
                CharSequence loadedLabel = curInfo.loadLabel(pm);
                if (loadedLabel != null) {
                    label = loadedLabel.toString();
                }
            } catch (Exception e) {
            }
            if (label == null) {
                label = SkinUtils.getString2(R.string.unknown);
            }
            Bitmap icon = null;
            try {
                Drawable iconDrawable = curInfo.activityInfo.loadIcon(pm);
                if (iconDrawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) iconDrawable).getBitmap();
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
            String pkg = null;
            try {
                pkg = curInfo.activityInfo.packageName;
            } catch (Exception e) {
            }
            chooserItems.add(new ShareItem((byte) 0, label, icon, curInfo, -1, pkg));
        }
        if (chooserItems.isEmpty()) {
            return false;
        }
        Collections.sort(chooserItems, new PackageNameComparator());
        String[] appNames = new String[chooserItems.size()];
        Bitmap[] appIcons = new Bitmap[chooserItems.size()];
        // appNames and appIcons keep the sorted order, which matches the index the chooser reports
        // back.
        for (int i = chooserItems.size() - 1; i >= 0; i--) {
            appNames[i] = chooserItems.get(i).label;
            appIcons[i] = chooserItems.get(i).icon;
        }
        if (single && chooserItems.size() == 1) {
            ShareItem curItem = chooserItems.get(0);
            try {
                ActivityInfo activityInfo = ((ResolveInfo) curItem.payload).activityInfo;
                if (activityInfo.name != null) {
                    intent.setClassName(activityInfo.packageName, activityInfo.name);
                } else {
                    intent.setPackage(activityInfo.packageName);
                }
                // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BrowserEngineManager.getInstance().getContext().startActivity(intent);
            } catch (Exception e) {
                ToastUtils.show(SkinUtils.getString2(R.string.sharepage_find_app_fail), Toast.LENGTH_SHORT);
            }
        } else {
            showAppChooser(FunctionWindowManager.getInstance().getCurrentActivity(), appNames, appIcons, SkinUtils.getString2(R.string.file_third_open_apps), new ItemSelectListener() {
                public void onItemSelected(int which) {
                    // The index is checked before use, so an out-of-range selection does nothing.
                    if (which >= 0 && which < chooserItems.size()) {
                        ShareItem curItem = chooserItems.get(which);
                        try {
                            ActivityInfo activityInfo = ((ResolveInfo) curItem.payload).activityInfo;
                            if (activityInfo.name != null) {
                                intent.setClassName(activityInfo.packageName, activityInfo.name);
                            } else {
                                intent.setPackage(activityInfo.packageName);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BrowserEngineManager.getInstance().getContext().startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.show(SkinUtils.getString2(R.string.sharepage_find_app_fail), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * Returns "" for a null uri, uri.getPath() for file: URIs, and a provider value for content:
     * URIs. Other schemes and lookup failures give null. On a content uri the document branch
     * reads the "_data" column, and the other branch reads the caller's column.
     */
    public static String getPathFromUri(String column, Uri uri) {
        String ret = null;
        Cursor cs = null;
        String[] proj;
        if (uri == null) {
            return "";
        }
        if (uri.getScheme().toString().equalsIgnoreCase("content")) {
            boolean isKitKat;
            Class clz = null;
            Context context = BrowserEngineManager.getInstance().getContext();
            // DocumentsContract is reached by reflection. If the class or the call yields no
            // Boolean, the uri is treated as a plain content uri.
            if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
                try {
                    clz = Class.forName("android.provider.DocumentsContract");
                } catch (ClassNotFoundException e) {
                }
                Object result = ReflectionUtils.invokeStatic(clz, "isDocumentUri", new Class[]{Context.class, Uri.class}, new Object[]{context, uri});
                if (result instanceof Boolean) {
                    isKitKat = ((Boolean) result).booleanValue();
                } else {
                    isKitKat = false;
                }
            } else {
                isKitKat = false;
            }
            if (isKitKat && clz != null) {
                Object docIdObj = ReflectionUtils.invokeStatic(clz, "getDocumentId", new Class[]{Uri.class}, new Object[]{uri});
                if (docIdObj instanceof String) {
                    String docId = (String) docIdObj;
                    // Document ids are split on ':' and the second part is used as the _id in the
                    // external media table named by the first part, so "image:1234" looks up row
                    // 1234 of the images table. The column argument is not used on this path.
                    String[] docIds = docId.split(":");
                    // An id without a ':' has fewer than two parts and gives null. A first part
                    // other than image, video or audio is looked up in the external Files table.
                    if (docIds != null && docIds.length > 1) {
                        String uid = docIds[1];
                        Uri table;
                        if ("image".equals(docIds[0])) {
                            table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(docIds[0])) {
                            table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(docIds[0])) {
                            table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        } else {
                            table = MediaStore.Files.getContentUri("external");
                        }
                        proj = new String[]{"_data"};
                        try {
                            cs = context.getContentResolver().query(table, proj, "_id=?", new String[]{uid}, null);
                            if (cs != null) {
                                int column_index = cs.getColumnIndex(proj[0]);
                                // Only the first matching row is read.
                                if (cs.moveToFirst()) {
                                    ret = cs.getString(column_index);
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            if (cs != null) {
                                cs.close();
                            }
                        }
                    }
                }
            } else {
                // A column that is missing from the result has index -1, and then null is
                // returned.
                proj = new String[]{column};
                try {
                    cs = context.getContentResolver().query(uri, proj, null, null, null);
                    if (cs != null && cs.moveToNext()) {
                        int column_index2 = cs.getColumnIndex(column);
                        if (column_index2 > -1) {
                            ret = cs.getString(column_index2);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (cs != null) {
                        cs.close();
                    }
                }
            }
        } else if (uri.getScheme().toString().equalsIgnoreCase("file")) {
            ret = uri.getPath();
        }
        return ret;
    }

    public static File getWallpaperCustomDir() {
        return FileUtils.createDir(getSkinsDir(), "wallpaper_custom");
    }

    public static File getTbsDir() {
        // A hidden ".tbs" folder at the root of the SD card folder, created when missing.
        File file = new File(FileUtils.getSDcardDir().getAbsolutePath() + "/.tbs");
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getDwlInfFile(Context context) {
        return new File(FileUtils.getDataDir(context), "dwl.inf");
    }

    public static File getSvsInfFile(Context context) {
        return new File(FileUtils.getDataDir(context), "svs.inf");
    }

    public static String getAppZhIniPath() {
        // These asset paths lie under getIconDirPath(), so moving that folder means changing these
        // two strings too.
        return "home_conf/icon/appZH.ini";
    }

    public static String getAppUsIniPath() {
        return "home_conf/icon/appUS.ini";
    }

    public static String getIconDirPath() {
        return "home_conf/icon";
    }
}
