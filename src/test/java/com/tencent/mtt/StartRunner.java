package com.tencent.mtt;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the app's application class from the manifest (MttApplication). Each test
 * class runs in a sandbox of its own: the app keeps its engine, windows and boot state in static
 * singletons, so a second start in a shared sandbox would find the first one's.
 */
public class StartRunner extends RobolectricTestRunner {
    public StartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("sandbox.of." + getTestClass().getName())
                .build();
    }
}
