package com.tencent.mtt.browser.tmslite;

import java.util.ArrayList;

/**
 * Running apps, memory usage and closing apps through the service.
 */
public interface IAppCloseServiceProxy extends ITmsliteServiceProxy {
    boolean startGetRunningApp();

    boolean closeApp(ArrayList<String> pkgList);

    boolean startGetMemUsage();
}
