/*
 * Checks the activity the system's app-info screen starts for its manage-space button. The test
 * reads manageSpaceActivityName from the application's own ApplicationInfo and checks that the
 * package manager resolves an intent for that component. It then builds ManageSpaceActivity with
 * the same intent and checks that the screen shows the clear-cookies setting title.
 */
package com.tencent.mtt.browser.setting.managespace;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.download.DownloadWindowTest;
import com.tencent.mtt.intl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The system's app-info "manage space" button starts the activity the application names. */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ManageSpaceActivityTest {

    @Test
    public void systemButtonShowsWhatToClear() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).manageSpaceActivityName;
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), name));
        // The intent resolves only if the manifest declares an activity under the name the
        // application gives.
        assertTrue(app.getPackageManager().resolveActivity(intent, 0) != null);
        Activity screen = Robolectric.buildActivity(ManageSpaceActivity.class, intent).setup().get();
        assertTrue(DownloadWindowTest.shows(screen, app.getString(R.string.setting_title_clear_cookies)));
    }
}
