package com.tencent.mtt.external.reader;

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
     * Loads the reader module. The module is a downloaded dex that can't load in this build, so
     * nothing is loaded and ReaderInHost.instance stays null.
     */
    public void initialize() {
    }
}
