package com.tencent.mtt.browser.tmslite;

import java.util.ArrayList;

/**
 * Rubbish scan and clean through the service.
 */
public interface IRubbishCleanServiceProxy extends ITmsliteServiceProxy {
    boolean startScan();

    void cancelScan();

    boolean clean(ArrayList<String> path);
}
