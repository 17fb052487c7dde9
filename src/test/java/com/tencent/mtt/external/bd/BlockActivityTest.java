/*
 * Builds BlockActivity directly with Robolectric for two block kinds, without starting the
 * browser. For the tips kind it taps an item of the tips dialog. It then reads back the stored
 * notify-again setting and the activity started next, which must be MainActivity carrying the
 * from-tips extra. For the x86 kind it presses the alert's negative button and looks up the
 * platform DownloadManager request by the id the activity stored. Both flows rely on the activity
 * fields mTipsDialog and mDownLoadID being reachable from the test package.
 */
package com.tencent.mtt.external.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.boot.browser.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlockActivityTest {

    /** Picks item {@code index} of the start tips dialog, the way its item views report a tap. */
    private static Intent choose(int index) {
        // No boot runs here; one left unfinished by an earlier test would still hold commits back.
        BrowserSettings.getInstance().setSuppressCommit(false);
        Application app = RuntimeEnvironment.getApplication();
        // The entrance intent names MainActivity, and the activity started after a choice is
        // expected to carry that component.
        Intent entrance = new Intent(app, MainActivity.class);
        Intent intent = new Intent("com.tencent.mtt.intl.action.BDTIPS");
        intent.putExtra(BlockActivity.KEY_ENTRANCE_INTENT, entrance);
        intent.putExtra(BlockActivity.KEY_BLOCK_TYPE, BlockActivity.BLOCK_VALUE_BDTIPS);
        // Only create() runs, so the tips dialog must exist once onCreate returns.
        BlockActivity activity = Robolectric.buildActivity(BlockActivity.class, intent).create().get();
        assertNotNull("tips dialog", activity.mTipsDialog);
        // A bare View with its id set to index is passed as the tapped item, so item 0 and item 1
        // differ only by that id.
        View item = new View(activity);
        item.setId(index);
        activity.mTipsDialog.onClick(item);
        // The activity must finish itself once a choice is made.
        assertTrue(activity.isFinishing());
        // getNextStartedActivity takes the intent off the shadow's queue, so each call to choose
        // returns the one its own choice started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The choice is kept where the start reads it, and the start goes on with the entrance intent. */
    @Test
    public void choiceIsKeptAndStartResumes() {
        // Item 0 leaves notify-again true and item 1 false; the second call shows the setting is
        // overwritten, not only set once.
        Intent again = choose(0);
        assertTrue(BrowserSettings.getInstance().isNotifyAgain());
        assertNotNull(again);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra(BlockActivity.KEY_FROM_BDTIPS, false));

        choose(1);
        assertFalse(BrowserSettings.getInstance().isNotifyAgain());
    }

    /** The x86 notice's download button fetches the installer over HTTPS. */
    @Test
    public void x86DownloadFetchesInstallerOverHttps() {
        // External storage reports mounted before the activity and its download exist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BlockActivity.class);
        intent.putExtra(BlockActivity.KEY_BLOCK_TYPE, BlockActivity.BLOCK_VALUE_X86);
        BlockActivity activity = Robolectric.buildActivity(BlockActivity.class, intent).create().get();
        // The x86 notice must be the latest AlertDialog after create(); null means no alert was
        // shown during onCreate.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("x86 dialog", dialog);
        // The idle lets work posted by the button click run before the download manager is
        // queried.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow download manager maps the id the activity stored in mDownLoadID back to its
        // request, or gives null if nothing was queued under it.
        DownloadManager.Request request = shadowOf(manager).getRequest(activity.mDownLoadID);
        assertNotNull("installer download", request);
        assertEquals("https", shadowOf(request).getUri().getScheme());
    }
}
