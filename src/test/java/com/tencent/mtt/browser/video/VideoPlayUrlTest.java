package com.tencent.mtt.browser.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(StartRunner.class)
public class VideoPlayUrlTest {

    /** qb://video/play hands its video to the player (an outside one here), not the web page. */
    @Test
    public void playUrlOpensThePlayer() throws Exception {
        new AppStarter().start(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // The videoUrl parameter is what should reach the player; webUrl is the page it came from.
        BrowserEngineManager.getInstance().openUrlSimple(
                "qb://video/play?videoUrl=http://example.com/clip.mp4&webUrl=http://example.com/page.html", (byte) 8, 33, false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = null;
        // Reads every started activity until none is left and keeps the last one with type
        // video/mp4, so other activities started on the way are skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("video/mp4".equals(i.getType())) {
                play = i;
            }
        }
        assertNotNull("the player is started", play);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The data is the videoUrl value from the query, exactly as given.
        assertEquals("http://example.com/clip.mp4", play.getDataString());
    }
}
