package com.tencent.mtt.external.autodownload;

/**
 * Automatic downloads of recommended apps.
 */
public class AutoDownloadManager {

    /** One auto-download rule, kept by MarketConfig under its rule id. */
    public static class Rule {
    }
}
