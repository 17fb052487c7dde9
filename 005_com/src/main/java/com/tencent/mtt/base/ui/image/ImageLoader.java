/*
 * Decodes a picture file on a new background thread, then posts the bitmap to the main thread,
 * where it is set on the view and the listener is told. onStart runs on the caller's thread before
 * decoding; onComplete runs on the main thread after the attempt, whether or not a picture was
 * set.
 */
package com.tencent.mtt.base.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Decodes a local picture off the main thread and shows it in an ImageWidget.
 */
public class ImageLoader {
    /**
     * Results are posted through this handler so the view is touched only on the main thread.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onStart();

        void onComplete();
    }

    /** options may be null for the defaults. */
    public static void load(final ImageWidget view, final String path, final BitmapFactory.Options options, final Listener listener) {
        if (listener != null) {
            listener.onStart();
        }
        // Each call starts its own thread; there is no pool and no way to cancel a load.
        new Thread("ImageLoader") {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    // decodeFile returns null for a missing or undecodable file, and running out
                    // of memory is caught, so bmp stays null in those cases.
                    bmp = BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError e) {
                }
                final Bitmap result = bmp;
                sMain.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a null result the view keeps its old picture, but onComplete below
                        // still runs.
                        if (result != null && view != null) {
                            view.setImageDrawable(new BitmapDrawable(view.getResources(), result));
                        }
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        }.start();
    }
}
