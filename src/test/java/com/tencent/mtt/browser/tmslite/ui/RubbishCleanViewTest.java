/*
 * Tests the rubbish cleaning view in Robolectric, with the optimize service either bound
 * in-process or left out. appWithService marks the service package as installed and routes a bind
 * of ServiceManager.getIntent(0) to a SystemOptimizeBinder built on the app. The first test limits
 * the scan to a cache folder holding two files. It waits for the view to reach its scanned state
 * and checks the total size, then presses the action button, waits for the cleaned state and
 * checks that both files are gone. The second test skips that setup and expects the
 * download-or-install UI at once.
 */
package com.tencent.mtt.browser.tmslite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.mtt.browser.tmslite.outhost.TmsliteInterfaceImpl;
import com.tencent.tmsecurelite.commom.ServiceManager;
import com.tencent.tmsecurelite.optimize.SystemOptimizeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RubbishCleanViewTest {

    /**
     * Writes size zero bytes, so the file's length equals size: file(dir, "a.tmp", 300) gives a
     * 300-byte file.
     */
    private static File file(File dir, String name, int size) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** Runs the main looper until {@code done} holds (the service proxy works on other loopers). */
    private static void await(BooleanSupplier done) throws Exception {
        // Polls at most 1000 times with a 20 ms sleep each, about 20 seconds, and returns without
        // failing when time runs out; the caller's assertEquals on the state then reports the
        // timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs any callbacks posted in the same pass that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application appWithService() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = ServiceManager.PACKAGE;
        // Only this test installs the package; withoutSecurityAppOffersDownload leaves it out and
        // so gets the download UI.
        shadowOf(app.getPackageManager()).installPackage(pi);
        ComponentName cn = ServiceManager.getIntent(0).getComponent();
        // A bind for this intent now returns the given binder, so the view talks to the in-process
        // service without a second app.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ServiceManager.getIntent(0), cn,
                new SystemOptimizeService.SystemOptimizeBinder(app));
        return app;
    }

    @Test
    public void scanListsFilesAndCleanDeletesThem() throws Exception {
        Application app = appWithService();
        File dir = new File(app.getCacheDir(), "rubbish");
        dir.mkdirs();
        File trash = file(dir, "a.tmp", 300);
        File apk = file(dir, "old.apk", 2000);
        // Restricts the scan to dir, so only the two files written above are counted.
        SystemOptimizeService.setScanRoots(dir);

        final RubbishCleanView view = (RubbishCleanView) TmsliteInterfaceImpl.getInstance().getFuncView(app, (byte) 1);
        await(() -> view.mUiType == RubbishCleanView.UI_TYPE_SCANNED);
        assertEquals(RubbishCleanView.UI_TYPE_SCANNED, view.mUiType);
        // 300 bytes of a.tmp plus 2000 bytes of old.apk give 2300.
        assertEquals(2300, view.mRubbishHolder.mCleanSize);

        view.mBtnAct.performClick();
        await(() -> view.mUiType == RubbishCleanView.UI_TYPE_CLEANED);
        assertEquals(RubbishCleanView.UI_TYPE_CLEANED, view.mUiType);
        assertFalse(trash.exists());
        assertFalse(apk.exists());
        view.onDestroy();
    }

    @Test
    public void withoutSecurityAppOffersDownload() {
        Application app = RuntimeEnvironment.getApplication();
        RubbishCleanView view = (RubbishCleanView) TmsliteInterfaceImpl.getInstance().getFuncView(app, (byte) 1);
        // No package is installed and no bind is routed here, so the view is expected to pick the
        // download-or-install state synchronously, with no await.
        assertEquals(RubbishCleanView.UI_TYPE_DL_OR_INST, view.mUiType);
        assertTrue(view.mVDlOrInst != null);
    }
}
