/*
 * Tests the running-app close screen, an AppCloseView returned by TmsliteInterfaceImpl.getFuncView
 * for type 2. Each test installs the security package and binds its service intent to a
 * SystemOptimizeBinder, then sets running processes on the shadow ActivityManager. Scans finish
 * off the test thread, so await polls mUiType while idling the main looper until the view reaches
 * UI_TYPE_GOT. The first test then clicks the action button and checks which package was killed.
 * The second disables the security app, cycles onStop and onStart, and waits for a new list. Both
 * end with onDestroy.
 */
package com.tencent.mtt.browser.tmslite.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.mtt.browser.tmslite.outhost.TmsliteInterfaceImpl;
import com.tencent.tmsecurelite.commom.ServiceManager;
import com.tencent.tmsecurelite.optimize.SystemOptimizeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppCloseViewTest {

    /**
     * Polls up to 200 rounds of 20 ms, about 4 s, idling the main looper each round so results
     * posted back get handled. The last idle runs work posted after the condition turned true. A
     * timeout does not fail here; the assertEquals that follows does.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each process lists only its own package.
     */
    private static ActivityManager.RunningAppProcessInfo proc(String pkg, int pid) {
        return new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] { pkg });
    }

    /** Installs the security app, its service bound through the stand-in; gives its package info. */
    private static PackageInfo installSecurityApp(Application app) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = ServiceManager.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Binding the service intent yields this binder in-process, so the view's binding succeeds
        // without a separate app running.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ServiceManager.getIntent(0),
                ServiceManager.getIntent(0).getComponent(), new SystemOptimizeService.SystemOptimizeBinder(app));
        return pi;
    }

    /** The running apps are listed (those of the app-close list kept), and the close button kills the checked ones. */
    @Test
    public void listsRunningAppsAndClosesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installSecurityApp(app);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Of these three processes, the assertions expect one releasable and one kept, with the
        // browser's own process counted in neither.
        shadowOf(am).setProcesses(Arrays.asList(proc("com.example.game", 101), proc(app.getPackageName(), 102),
                proc("com.android.systemui", 103)));

        final AppCloseView view = (AppCloseView) TmsliteInterfaceImpl.getInstance().getFuncView(app, (byte) 2);
        await(() -> view.mUiType == AppCloseView.UI_TYPE_GOT);
        assertEquals(AppCloseView.UI_TYPE_GOT, view.mUiType);
        assertEquals("the browser itself is not offered", 1, view.mReleasableCount);
        assertEquals("the app-close list's app is kept", 1, view.mShouldKeepAppCount);

        // getBackgroundPackage gives the package last passed to killBackgroundProcesses, so the
        // check shows the game was the one killed.
        view.mBtnAct.performClick();
        await(() -> view.mUiType == AppCloseView.UI_TYPE_CLOSED);
        assertEquals(AppCloseView.UI_TYPE_CLOSED, view.mUiType);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        view.onDestroy();
    }

    /** Back on the screen with the security app switched off, the list is scanned again and shown. */
    @Test
    public void rescanOnReturnShowsTheNewList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = installSecurityApp(app);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(proc("com.example.game", 101)));

        final AppCloseView view = (AppCloseView) TmsliteInterfaceImpl.getInstance().getFuncView(app, (byte) 2);
        await(() -> view.mUiType == AppCloseView.UI_TYPE_GOT);
        assertEquals(AppCloseView.UI_TYPE_GOT, view.mUiType);

        // Reinstalling the same package with enabled false makes the security app appear switched
        // off when the view looks again.
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = ServiceManager.PACKAGE;
        pi.applicationInfo.enabled = false;
        shadowOf(app.getPackageManager()).installPackage(pi);
        view.onStop();
        view.onStart();
        // onStart resets the state to UI_TYPE_GETTING at once, before any rescan result arrives.
        assertEquals(AppCloseView.UI_TYPE_GETTING, view.mUiType);
        // Advancing the main looper clock one second runs any tasks posted with delays up to then
        // before polling begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> view.mUiType == AppCloseView.UI_TYPE_GOT);
        assertEquals(AppCloseView.UI_TYPE_GOT, view.mUiType);
        view.onDestroy();
    }
}
