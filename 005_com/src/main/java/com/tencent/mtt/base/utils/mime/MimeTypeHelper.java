package com.tencent.mtt.base.utils.mime;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME types of file extensions.
 */
public class MimeTypeHelper {
    private static MimeTypeHelper sInstance;

    public static synchronized MimeTypeHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MimeTypeHelper();
        }
        return sInstance;
    }

    /** The type of an extension (without the dot), or null when unknown. */
    public String getMimeType(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        String e = ext.toLowerCase(Locale.ROOT);
        if ("apk".equals(e)) {
            return "application/vnd.android.package-archive";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(e);
    }
}
