package com.tencent.mtt.video.internal.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.MttApplication;

/**
 * Stored player state: the decode type in use and the native-crash guard (after crashLimit
 * crashes on one day, hardware decoding is dropped).
 */
public class VideoEngineConfig {
    private static VideoEngineConfig sInstance;

    private final SharedPreferences prefs;

    private VideoEngineConfig(Context context) {
        prefs = context.getSharedPreferences("video_engine_config", Context.MODE_PRIVATE);
    }

    public static synchronized VideoEngineConfig getInstance() {
        if (sInstance == null) {
            sInstance = new VideoEngineConfig(MttApplication.sContext);
        }
        return sInstance;
    }

    /** The DecodeType value of the player being built (-1: system player / not known). */
    public void setDecodeType(int decodeType) {
        prefs.edit().putInt("decode_type", decodeType).apply();
    }

    public boolean isCrashProtectEnabled() {
        return prefs.getBoolean("crash_protect", true);
    }

    /** Native crashes allowed on one day before hardware decoding is dropped. */
    public int getCrashLimit() {
        return prefs.getInt("crash_limit", 3);
    }

    public void resetCrashRecord() {
        prefs.edit().remove("crash_count").remove("crash_time").apply();
    }

    /** Set when preparing the decoder libraries crashed before; then no new attempt is made. */
    public boolean isSoPrepareBlocked() {
        return prefs.getBoolean("so_prepare_blocked", false);
    }
}
