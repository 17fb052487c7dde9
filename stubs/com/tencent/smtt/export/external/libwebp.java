// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external;

import android.content.Context;

/**
 * Loads the core's WebP decoder. The platform decodes WebP itself, so nothing needs loading here.
 */
public class libwebp {
    private libwebp() {
    }

    public static void loadWepLibraryIfNeed(Context context) {
    }
}
