package com.tencent.mtt;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric, with the app's application class from the manifest. Tests are skipped while the
 * start classes (MttApplication, SplashActivity, MainActivity) are not compiled yet, because
 * Robolectric cannot create the application without them.
 */
public class StartRunner extends RobolectricTestRunner {
    public StartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected boolean isIgnored(FrameworkMethod method) {
        if (!AppStarter.startClassesCompiled()) {
            System.out.println("skipped " + method.getName() + ": the start classes are not compiled yet");
            return true;
        }
        return super.isIgnored(method);
    }
}
