package com.tencent.mtt.external.reader;

import android.os.Binder;

/**
 * The binder a document-reader SDK client binds to (ACTION_SDK_CLIENT). The reader SDK is outside
 * code that is not part of this build, so the binder answers no transaction codes; it only keeps
 * count of the bound clients.
 */
public class ReaderSdkClient extends Binder {
    private static ReaderSdkClient instance;
    private int clients;

    public static synchronized ReaderSdkClient getInstance() {
        if (instance == null) {
            instance = new ReaderSdkClient();
        }
        instance.clients++;
        return instance;
    }

    /** A client unbound. */
    public synchronized void onClientUnbind() {
        if (clients > 0) {
            clients--;
        }
    }
}
