// Stands in for the web engine core's MIME type map (part of the core, which can't be rebuilt):
// the platform's map.
package com.tencent.smtt.export.internal;

public class MimeTypeMap {
    private static final MimeTypeMap sInstance = new MimeTypeMap();

    public static MimeTypeMap getSingleton() {
        return sInstance;
    }

    public String getMimeTypeFromExtension(String extension) {
        return android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
