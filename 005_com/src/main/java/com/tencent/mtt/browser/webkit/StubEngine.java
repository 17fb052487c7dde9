/*
 * Engine initializer whose init does nothing, so no engine setup happens.
 */
package com.tencent.mtt.browser.webkit;

import android.content.Context;

import com.tencent.mtt.browser.engine.EngineInitializer;

public class StubEngine extends EngineInitializer {
    @Override
    public void init(Context ctx) {
    }
}
