package com.tencent.mtt.browser.shutdown;

/**
 * The last step of the download manager's shutdown. Nothing else in the app registers shutdown
 * work, so there is nothing left to run here.
 */
public class ShutdownHandler {
    public static void onShutdown() {
    }
}
