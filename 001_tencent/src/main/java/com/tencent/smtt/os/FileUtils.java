package com.tencent.smtt.os;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.smtt.webkit.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** File helpers of the core. */
public class FileUtils {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /** Deletes everything inside the folder (the folder itself stays). */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) delAllFile(f.getAbsolutePath());
            f.delete();
        }
    }

    /** True when the Alipay app is installed, so pages may offer paying with it. */
    public static boolean isAlipayServiceExist() {
        Context context = ContextHolder.getInstance().getApplicationContext();
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Saves a response body for debugging, in the cache folder "httpdata", named by the URL's hash. */
    public static void saveUrlData(String url, byte[] data, int offset, int length) {
        Context context = ContextHolder.getInstance().getApplicationContext();
        if (context == null) return;
        File dir = new File(context.getCacheDir(), "httpdata");
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, Integer.toHexString(url.hashCode())));
            out.write(data, offset, length);
        } catch (IOException e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
