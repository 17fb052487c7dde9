package com.tencent.mtt.browser.tmslite;

import android.os.Bundle;

/**
 * Scan and clean events of an {@link IRubbishCleanServiceProxy}; a found item's bundle holds
 * "type", "suggest", "size", "pkgName", "appName", "desc", "path".
 */
public interface IRubbishCleanCallbackProxy extends ITmsliteCallbackProxy {
    void onScanStarted();

    void onRubbishFound(Bundle data);

    void onScanCanceled();

    void onScanFinished();

    void onCleanFinished();
}
