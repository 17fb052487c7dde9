/*
 * Checks how a launch from another app is routed by the dispatch activity, and which manifest
 * activities resolve incoming intents. sdkCall builds the launch intent with the local SDK type,
 * path and id extras. dispatch creates the dispatch activity with that intent under Robolectric,
 * drains the main looper, then returns the next activity the application was asked to start. taker
 * asks the package manager which activity would take an intent, so manifest filters are checked
 * without launching anything.
 */
package com.tencent.mtt.external.reader.thirdcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThirdCallDispatchActivityTest {

    /**
     * Builds the intent the dispatcher expects: the other-app action plus three extras. Only the
     * path varies between cases, and the routing cases differ only in its file extension.
     */
    private static Intent sdkCall(String path) {
        Intent intent = new Intent(ThirdCallBaseReaderActivity.ACTION_FROM_OTHERAPP);
        intent.putExtra(ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE, ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE_LOCAL);
        intent.putExtra(ThirdCallBaseReaderActivity.KET_READER_SDK_PATH, path);
        intent.putExtra(ThirdCallBaseReaderActivity.KET_READER_SDK_ID, ThirdCallBaseReaderActivity.KET_READER_THIRD_TYPE_SDK);
        return intent;
    }

    private static Intent dispatch(String path) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ThirdCallDispatchActivity.class, sdkCall(path)).create();
        // Idling the main looper runs any work the activity posted during onCreate, so a start
        // made from a posted runnable is also recorded before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started. Each call removes the intent it returns, so
        // consecutive dispatches don't see earlier starts.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Files another app hands over go to the reader of their kind, or to the app for their type. */
    @Test
    public void routesByFileKind() {
        Intent zip = dispatch("/sdcard/a.zip");
        assertNotNull(zip);
        assertEquals(ThirdCallZipReaderActivity.class.getName(), zip.getComponent().getClassName());
        // The path extra must be carried over unchanged to the reader the call is routed to.
        assertEquals("/sdcard/a.zip", zip.getStringExtra(ThirdCallBaseReaderActivity.KET_READER_SDK_PATH));

        Intent mp3 = dispatch("/sdcard/b.mp3");
        assertEquals(ThirdCallMusicReaderActivity.class.getName(), mp3.getComponent().getClassName());

        Intent apk = dispatch("/sdcard/c.apk");
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals(Uri.parse("file:///sdcard/c.apk"), apk.getData());
    }

    private static String taker(Intent intent) {
        // Flags 0 asks for default resolution. A null ResolveInfo means no manifest filter matched
        // and is turned into null, so assertEquals shows the mismatch.
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return ri == null ? null : ri.activityInfo.name;
    }

    /** What another app sends reaches the manifest's activities: the SDK call and VIEWs of files. */
    @Test
    public void otherAppsReachTheManifestActivities() {
        assertEquals(ThirdCallDispatchActivity.class.getName(), taker(sdkCall("/sdcard/a.txt")));
        assertEquals(ThirdCallFileReaderActivity.class.getName(),
                taker(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/a.txt"), "text/plain")));
        assertEquals(ThirdCallImageReaderActivity.class.getName(),
                taker(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files/b.png"), "image/png")));
        // Feeding dispatch's output back into taker checks that the intents the dispatcher builds
        // also resolve through the manifest to the same readers.
        assertEquals(ThirdCallZipReaderActivity.class.getName(), taker(dispatch("/sdcard/a.zip")));
        assertEquals(ThirdCallMusicReaderActivity.class.getName(), taker(dispatch("/sdcard/b.mp3")));
    }

    /** A call with another action is ignored. */
    @Test
    public void otherActionStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Same extras as the routed cases, but setAction replaces the other-app action with VIEW,
        // so only the action differs.
        Intent intent = sdkCall("/sdcard/a.zip").setAction(Intent.ACTION_VIEW);
        Robolectric.buildActivity(ThirdCallDispatchActivity.class, intent).create();
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
