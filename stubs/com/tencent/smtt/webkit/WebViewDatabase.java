// Stands in for the web engine core's saved-login store (a database of the native renderer, which
// can't be rebuilt): kept in memory.
package com.tencent.smtt.webkit;

import android.content.Context;

import java.util.HashMap;

public class WebViewDatabase {
    private static WebViewDatabase sInstance;
    private final HashMap<String, String[]> mPasswords = new HashMap<String, String[]>();

    public static synchronized WebViewDatabase getInstance(Context context) {
        if (sInstance == null) sInstance = new WebViewDatabase();
        return sInstance;
    }

    /** User name and password saved for scheme plus host, or null. */
    public synchronized String[] getUsernamePassword(String schemePlusHost) {
        String[] up = mPasswords.get(schemePlusHost);
        return up == null ? null : up.clone();
    }

    public synchronized void setUsernamePassword(String schemePlusHost, String username, String password) {
        mPasswords.put(schemePlusHost, new String[] {username, password});
    }
}
