package com.tencent.mtt.browser.tmslite;

import android.os.Bundle;

/**
 * Results of an {@link IAppCloseServiceProxy}; bundles hold "appName", "pkgName", "size".
 */
public interface IAppCloseCallbackProxy extends ITmsliteCallbackProxy {
    void onGetRunningAppFinished(boolean succ, Bundle[] data);

    void onAppClosed();

    void onMemUsageGot(boolean succ, int usage);
}
