/*
 * Engine initializer whose init(Context) does nothing, so no engine setup happens.
 */
package com.tencent.mtt.browser.x5.engine;

import android.content.Context;

import com.tencent.mtt.browser.engine.EngineInitializer;

/*
 * No-op implementation.
 */
public class X5NoopEngine extends EngineInitializer {

    @Override
    public void init(Context context) {
    }

}
