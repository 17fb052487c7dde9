package com.tencent.mtt.browser.engine;

import android.content.Context;

/**
 * Sets up one web engine kind with the application context.
 */
public abstract class EngineInitializer {
    public abstract void init(Context context);
}
