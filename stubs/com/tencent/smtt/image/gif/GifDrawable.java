// Stands in for the web engine core's GIF player (its native decoder can't be rebuilt); it plays
// the GIF with the platform's android.graphics.Movie.
package com.tencent.smtt.image.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

/**
 * Plays an animated GIF: while a callback is registered, a worker thread draws the frames and
 * hands each one, as a new bitmap, to the callback.
 */
@SuppressWarnings("deprecation")
public class GifDrawable {

    /** Gets the frames, on the worker thread. */
    public interface a {
        void a(Bitmap frame);
    }

    /** Time between two drawn frames, in ms. */
    private static final int FRAME_INTERVAL = 50;
    /** Shown time of a GIF whose length is not known, in ms. */
    private static final int DEFAULT_DURATION = 1000;

    /** The address the GIF came from, if any. */
    public String mWebUrl;

    private Movie movie;
    private volatile a callback;
    private Thread player;

    public GifDrawable(String filePath) {
        movie = Movie.decodeFile(filePath);
    }

    public GifDrawable(byte[] data) {
        movie = data != null ? Movie.decodeByteArray(data, 0, data.length) : null;
    }

    /** Starts delivering frames to callback (replacing any earlier one). */
    public synchronized void registCallback(a callback) {
        this.callback = callback;
        if (player == null && movie != null && movie.width() > 0 && movie.height() > 0) {
            player = new Thread("gif-player") {
                @Override
                public void run() {
                    play(this);
                }
            };
            player.start();
        }
    }

    /** Stops delivering frames. */
    public synchronized void unregistCallback() {
        callback = null;
        if (player != null) {
            player.interrupt();
            player = null;
        }
    }

    /** Stops playing and drops the decoded GIF. */
    public synchronized void free() {
        unregistCallback();
        movie = null;
    }

    private void play(Thread self) {
        long start = System.currentTimeMillis();
        while (!self.isInterrupted()) {
            Movie current;
            a target;
            synchronized (this) {
                if (player != self) {
                    return;
                }
                current = movie;
                target = callback;
            }
            if (current == null || target == null) {
                return;
            }
            int duration = current.duration() > 0 ? current.duration() : DEFAULT_DURATION;
            Bitmap frame = Bitmap.createBitmap(current.width(), current.height(), Bitmap.Config.ARGB_8888);
            current.setTime((int) ((System.currentTimeMillis() - start) % duration));
            current.draw(new Canvas(frame), 0, 0);
            target.a(frame);
            try {
                Thread.sleep(FRAME_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
