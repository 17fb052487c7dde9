/*
 * Declares print(source, attributes, callback) and an empty PrintCallback type.
 */
package com.tencent.mtt.browser.print;

import android.print.PrintAttributes;

public interface PrintLauncher {
    void print(PrintSource source, PrintAttributes attr, PrintCallback callback);

    interface PrintCallback {
    }
}
