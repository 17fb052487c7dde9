/*
 * Drives the hybrid player in its system-player mode against Robolectric's shadow MediaPlayer. The
 * test registers media for the URI so the shadow can prepare it with a 5000 ms duration. It also
 * captures the shadow of each created MediaPlayer so an error can be injected later. Preparation
 * completes only when the main looper is idled, and then the prepared listener starts playback.
 * The injected error must reach the caller's error listener with the wrapper, not the inner
 * player, as its source.
 */
package com.tencent.mtt.video.internal.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HybridMediaPlayerTest {

    /**
     * The system player plays a stream through the wrapper; its errors reach the caller's listener
     * (with the wrapper as player) because the native player it would switch to can't load.
     */
    @Test
    public void systemPlayerPlaysAndReportsErrors() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("http://media.example/clip.mp4");
        // Registers the media the shadow player will find for this URI: 5000 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, uri, null), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final AtomicReference<ShadowMediaPlayer> shadow = new AtomicReference<>();
        // The create listener keeps the last shadow created, and the error below is injected
        // through it. So that shadow must belong to the system player the wrapper built.
        ShadowMediaPlayer.setCreateListener((player, s) -> shadow.set(s));

        final HybridMediaPlayer hp = new HybridMediaPlayer(ctx, QBZipPluginSessionManager.DecodeType.UNKNOW,
                IMediaPlayer.PlayerType.SYSTEM_PLAYER, "test", null);
        // The requested player type is reported back before any data source is set.
        assertEquals(IMediaPlayer.PlayerType.SYSTEM_PLAYER, hp.getPlayerType());
        hp.setDataSource(ctx, uri, null);
        hp.setOnPreparedListener(mp -> mp.start());
        final int[] error = new int[2];
        final AtomicReference<IMediaPlayer> errorFrom = new AtomicReference<>();
        hp.setOnErrorListener((mp, what, extra) -> {
            errorFrom.set(mp);
            error[0] = what;
            error[1] = extra;
            return true;
        });
        // prepareAsync only schedules preparation. The idle below lets it finish and fire the
        // prepared listener, which starts playback.
        hp.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(hp.isPlaying());
        assertEquals(5000, hp.getDuration());
        assertEquals(false, hp.isLiveStreaming());

        // The codes are injected as they are and are expected back unchanged as the listener's
        // what and extra.
        shadow.get().invokeErrorListener(1, -1004);
        // assertSame, not assertEquals: the listener must receive the wrapper object itself.
        assertSame(hp, errorFrom.get());
        assertEquals(1, error[0]);
        assertEquals(-1004, error[1]);
        hp.release();
    }
}
