package com.tencent.mtt.video.internal.media;

import android.content.Context;

import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSessionManager;

/**
 * What the native decoders can do on this device. Their libraries come as a downloaded plugin
 * (plugin type 1, the video decoder); the native player that would use them isn't part of this
 * build, so they are never loaded and playback uses the system's hardware decoder.
 */
public class CodecSupportChecker {
    private static CodecSupportChecker sInstance;

    private final Context mContext;

    private CodecSupportChecker(Context context) {
        mContext = context;
    }

    public static synchronized CodecSupportChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CodecSupportChecker(context);
        }
        return sInstance;
    }

    /** Whether the decoder plugin of {@code pluginType} is on disk. */
    public boolean isSoAvailable(int pluginType, int libMask) {
        return QBZipPluginSessionManager.getInstance(mContext).getSOSize(pluginType) > 0;
    }

    /** Starts preparing (finding or fetching) the decoder plugin of {@code pluginType}. */
    public void prepareSoSessionIfNeed(int pluginType, IQBZipPluginSessionListener listener, boolean update, boolean force) {
        QBZipPluginSessionManager.getInstance(mContext).getPluginSession(pluginType, null).prepare(listener, update, force);
    }

    /** Loads the decoder libraries named by the {@code libMask} bits: never, see the class note. */
    public boolean loadLibraries(int pluginType, int libMask) {
        return false;
    }

    /** Whether the native decoder can feed raw NAL units to the hardware decoder. */
    public boolean supportsHwNalu(int pluginType) {
        return false;
    }

    public QBZipPluginSessionManager.DecodeType getDefaultDecodeType(int pluginType) {
        return QBZipPluginSessionManager.DecodeType.HARDWARE;
    }
}
