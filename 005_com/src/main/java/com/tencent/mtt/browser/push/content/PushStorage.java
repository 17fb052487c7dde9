package com.tencent.mtt.browser.push.content;

import android.content.Context;

import com.tencent.mtt.MttApplication;

import java.io.File;

/**
 * Where the push side keeps its files: the app's private "push" directory.
 */
public class PushStorage {
    public static File getDataDir() {
        Context context = MttApplication.sContext;
        return context == null ? null : context.getDir("push", Context.MODE_PRIVATE);
    }
}
