/*
 * Drives AudioTrackBridge through start, stop, pause and start again, reading its private
 * mAudioTrack by reflection to check the track's state. After stop and the end of the play thread
 * the track must be uninitialized. A later start must then hold an initialized track again.
 */
package com.tencent.smtt.webkit;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

// The renderer's fill is native: the instrumented class answers it with 0 bytes.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.tencent.smtt.webkit")
public class AudioTrackBridgeTest {

    @Test
    public void stoppedBridgeReleasesItsTrackAndStartsAgain() throws Exception {
        AudioTrackBridge bridge = new AudioTrackBridge(44100, 1, 2, 0, 0);
        Field f = AudioTrackBridge.class.getDeclaredField("mAudioTrack");
        f.setAccessible(true);
        bridge.trackStart();
        // Captured before stop so the test joins the very thread that start launched.
        Thread play = bridge.mPlayThread;
        bridge.trackStop();
        // The 5-second cap keeps a stuck play thread from hanging the test.
        play.join(5000);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, ((AudioTrack) f.get(bridge)).getState());
        // Pause on a stopped bridge comes between stop and the next start, so the restart is
        // checked after it.
        bridge.trackPause();
        bridge.trackStart();
        assertEquals(AudioTrack.STATE_INITIALIZED, ((AudioTrack) f.get(bridge)).getState());
        bridge.trackStop();
        bridge.mPlayThread.join(5000);
    }
}
