package com.tencent.mtt.external.reader.image;

import android.os.Bundle;

import com.tencent.mtt.browser.file.FSFileInfo;

import java.util.ArrayList;

/**
 * Parameters of the image viewer window (115) for an image another app hands over.
 */
public class ImageReaderFactory {

    /** One local image file (viewer type 6). */
    public static Bundle createFromPath(String path) {
        ArrayList<FSFileInfo> files = new ArrayList<FSFileInfo>();
        FSFileInfo fi = new FSFileInfo();
        fi.filePath = path;
        files.add(fi);
        Bundle options = new Bundle();
        options.putInt("key_img_type", 6);
        options.putInt("key_img_index", 0);
        options.putParcelableArrayList("key_img_files", files);
        options.putBoolean("fullscreen", true);
        return options;
    }

    /** One image on the net, loaded with {@code refer} as referer (viewer type 1). */
    public static Bundle createFromUrl(String url, String refer, boolean fullscreen) {
        Bundle options = new Bundle();
        options.putInt("key_img_type", 1);
        options.putString("key_img_url", url);
        if (refer != null) {
            options.putString("key_img_refer", refer);
        }
        options.putBoolean("fullscreen", fullscreen);
        return options;
    }
}
