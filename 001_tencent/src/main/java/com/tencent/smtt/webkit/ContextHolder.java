package com.tencent.smtt.webkit;

import android.content.Context;

/** Holds the context the shell hands the core when it loads it (WebViewWizard.setContextHolderParams). */
public class ContextHolder {
    private static ContextHolder sInstance;
    private Context mContext;
    private boolean mSdkDevelopMode;

    public static synchronized ContextHolder getInstance() {
        if (sInstance == null) sInstance = new ContextHolder();
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Context getApplicationContext() {
        if (mContext == null) return null;
        Context app = mContext.getApplicationContext();
        return app != null ? app : mContext;
    }

    /** True when the core runs inside a third-party app through the SDK rather than in the browser. */
    public boolean isSdkDevelopMode() {
        return mSdkDevelopMode;
    }

    public void setSdkDevelopMode(boolean sdkMode) {
        mSdkDevelopMode = sdkMode;
    }
}
