package com.tencent.mtt.external.reader;

import com.tencent.mtt.external.reader.dex.inhost.ReaderInHost;

/**
 * Prepares the document reader before a reader window opens.
 */
public class ReaderManager {
    private static ReaderManager sInstance;

    public static synchronized ReaderManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderManager();
        }
        return sInstance;
    }

    /**
     * Loads the reader module once. The module is a downloaded dex that can't load in this build;
     * its stand-in ReaderInHost is loaded instead.
     */
    public void initialize() {
        if (ReaderInHost.instance == null) {
            ReaderInHost.instance = new ReaderInHost();
        }
    }
}
