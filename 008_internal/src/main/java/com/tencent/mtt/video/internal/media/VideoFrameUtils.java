/*
 * Extracts one decoded video frame as an RGB_565 bitmap and reads a media duration, both through
 * the native WonderPlayer decoder once its shared library is confirmed available. Each public
 * method first consults a static flag and otherwise runs ensureFrameSupport. While the library is
 * missing, that check may start preparing it but still reports false, so callers get null or 0
 * until a later call finds it ready.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.bitmap.QImageParams;
import com.tencent.mtt.video.internal.fileinfo.MediaFileInfo;
import com.tencent.mtt.video.internal.engine.VideoEngineConfig;
import com.tencent.mtt.video.internal.engine.VideoEngineSettings;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoFrameUtils {
    // Set once the native decoder library is available.
    private static boolean sInitialized = false;
    
    /**
     * Returns true only after the codec checker reports the library available for arguments 1 and
     * 7, caching that in sInitialized. Otherwise it may request preparation when settings allow
     * it, and still returns false for this call.
     */
    private static boolean ensureFrameSupport(Context context) {
        if (!sInitialized) {
            CodecSupportChecker codecChecker = CodecSupportChecker.getInstance(context);
            if (codecChecker.isSoAvailable(1, 7)) {
                sInitialized = true;
            } else {
                if (VideoEngineSettings.getInstance().shouldPrepareSo() && !VideoEngineConfig.getInstance().isSoPrepareBlocked()) {
                    codecChecker.prepareSoSessionIfNeed(1, null, false, false);
                    sInitialized = false;
                }
            }
        }
        return sInitialized;
    }

    public static Bitmap getFrame(Context context, String path, int timeUs, QImageParams params) throws IOException, IllegalArgumentException,
    SecurityException, IllegalStateException {

        if (sInitialized || ensureFrameSupport(context)) {
            int[] wh = new int[2];
            // The native call fills wh with the decoded width and height; a null frame is passed
            // on as null.
            byte[] frame = WonderPlayer.getFrameAtTime(null, path, timeUs, wh);
            if (frame == null) {
                return null;
            }
            int width = wh[0];
            int height = wh[1];
            if (params == null) {
                params = new QImageParams();
            }
            // A zero in either requested dimension makes both fall back to the decoded size, e.g.
            // a 0x240 request on a 640x360 frame yields a 640x360 bitmap.
            if (params.mWidth == 0 || params.mHeight == 0) {
                params.mWidth = width;
                params.mHeight = height;
            }
            try {
                ByteBuffer buf = ByteBuffer.wrap(frame);
                Bitmap bmp = null;
                // The bitmap takes the requested size, not the decoded one. Any throwable from
                // creating or filling it, such as a frame buffer too small for the bitmap's
                // pixels, is turned into null.
                bmp = Bitmap.createBitmap(params.mWidth, params.mHeight, Bitmap.Config.RGB_565);
                bmp.copyPixelsFromBuffer(buf);
                return bmp;
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }
    
    public static long getDuration(Context context, String path) {
        long duration = 0;
        if (sInitialized || ensureFrameSupport(context)) {
            if (path != null) {
                // Local files whose media type is 1 get their duration from MediaFileInfo; all
                // other paths go through the native decoder.
                if (FileUtils.isLocalFile(path) && 
                        MediaFileInfo.getMediaType(path) == 1) {
                    duration = MediaFileInfo.getDuration(path);
                } else {
                    int[] wh = new int[2];
                    try {
                        // With time -100 the value read back from wh[0] is taken as the duration.
                        // A throwable is ignored, so duration stays 0 if the call fails before
                        // filling wh.
                        WonderPlayer.getFrameAtTime(null, path, -100, wh);
                    } catch (Throwable e) {
                    }
                    duration = wh[0];
                }
            }
        }
        return duration;
    }
}
