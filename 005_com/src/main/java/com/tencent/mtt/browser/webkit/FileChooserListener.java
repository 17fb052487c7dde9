package com.tencent.mtt.browser.webkit;

import android.content.Intent;

/**
 * Gets the result of a file chooser activity started for a web page.
 */
public interface FileChooserListener {
    void doFileChooserResult(Intent intent, int resultCode);
}
