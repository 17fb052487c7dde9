/*
 * Loads Java Properties from an asset or from a file; both routes open a stream and pass it to
 * load, which closes it whatever happens. An IOException from opening, parsing or closing becomes
 * null.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads ".conf" properties files from assets or from disk; a missing or bad file gives null.
 */
public class ConfigUtils {

    /** An asset file. */
    public static Properties readProperties(Context context, String assetName) {
        if (context == null) {
            return null;
        }
        try {
            return load(context.getAssets().open(assetName));
        } catch (IOException e) {
            return null;
        }
    }

    public static Properties readAssetProperties(Context context, String assetName) {
        return readProperties(context, assetName);
    }

    public static Properties readProperties(File file) {
        // A null path, a missing file or a directory gives null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return load(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    private static Properties load(InputStream in) throws IOException {
        try {
            Properties p = new Properties();
            p.load(in);
            return p;
        } finally {
            // Closing in finally also covers a failed parse; an IOException from close reaches the
            // callers, which return null.
            in.close();
        }
    }
}
