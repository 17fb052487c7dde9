/*
 * One MediaPlayer, made with the wrapper, backs every call. Each listener setter wraps the
 * caller's listener so callbacks name this wrapper, not the inner MediaPlayer, as their source.
 * The prepared wrapper also records whether the stream is live. The info and first-frame listeners
 * share a single platform info listener.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

import java.io.IOException;
import java.util.Map;

/**
 * The system player: an IMediaPlayer over android.media.MediaPlayer. Calls of the native player
 * that the system player lacks (decode setup, stream switch, extra data) do nothing or answer
 * "not available".
 */
public class SystemMediaPlayer implements IMediaPlayer {
    /**
     * Under the platform's rules a MediaPlayer cannot be used after release(), so this wrapper is
     * single-use once released.
     */
    private final MediaPlayer mp = new MediaPlayer();
    /**
     * Set only inside the prepared wrapper. It stays false before preparation, and always stays
     * false if no OnPreparedListener was set.
     */
    private boolean liveStreaming;

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        // The platform accepts a data source only in the idle state, that is before prepare or
        // after reset.
        mp.setDataSource(context, uri, headers);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mp.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        mp.setSurface(surface);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mp.setWakeMode(context, mode);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mp.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void prepareAsync() {
        // The outcome comes back through the prepared or error listener, not through this call.
        mp.prepareAsync();
    }

    /** The system player keeps nothing from an earlier player: a plain prepare. */
    @Override
    public void prepareAsyncEx() {
        mp.prepareAsync();
    }

    @Override
    public void start() {
        mp.start();
    }

    @Override
    public void stop() {
        mp.stop();
    }

    @Override
    public void pause() {
        mp.pause();
    }

    /** The system player's download stops with it. */
    @Override
    public void pause_player_and_download() {
        mp.pause();
    }

    @Override
    public void set_pause_when_back() {
        // Checking first leaves a player that is not playing untouched.
        if (mp.isPlaying()) {
            mp.pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        mp.seekTo(msec);
    }

    @Override
    public void reset() {
        mp.reset();
    }

    @Override
    public void release() {
        mp.release();
    }

    @Override
    public boolean isPlaying() {
        return mp.isPlaying();
    }

    /** A prepared stream without a length is live. */
    @Override
    public boolean isLiveStreaming() {
        return liveStreaming;
    }

    @Override
    public int getCurrentPosition() {
        return mp.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // MediaPlayer reports -1 when no duration is known, as for a live stream.
        return mp.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return mp.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mp.getVideoHeight();
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.SYSTEM_PLAYER;
    }

    @Override
    public void setupDecode(int type, int value) {
    }

    @Override
    public boolean setSwitchStream(int streamId, int msec) {
        // False tells the caller the stream switch did not happen.
        return false;
    }

    @Override
    public String getData(int type) {
        return null;
    }

    @Override
    public byte[] getByteData(int key) {
        return null;
    }

    @Override
    public void onActiveChanged(boolean active) {
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        // A null listener clears the platform listener. The other setters below follow the same
        // pattern.
        mp.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                // Set before the caller's callback so it already sees the value. A duration of
                // 120000 gives false; -1 or 0 gives true.
                liveStreaming = p.getDuration() <= 0;
                listener.onPrepared(SystemMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mp.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                listener.onCompletion(SystemMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mp.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                listener.onBufferingUpdate(SystemMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mp.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer p) {
                listener.onSeekComplete(SystemMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mp.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                listener.onVideoSizeChanged(SystemMediaPlayer.this, width, height);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mp.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                // The result passes straight through. MediaPlayer treats false as unhandled and
                // then calls its completion listener.
                return listener.onError(SystemMediaPlayer.this, what, extra);
            }
        });
    }

    /**
     * Both are kept in fields so the shared dispatcher below can reach whichever is set.
     */
    private OnInfoListener infoListener;
    private OnVideoStartShowingListener startShowingListener;

    /** One system listener serves both: the first rendered frame is MEDIA_INFO_VIDEO_RENDERING_START. */
    private final MediaPlayer.OnInfoListener infoDispatcher = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer p, int what, int extra) {
            // The first-frame callback runs before the info listener sees the same event.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && startShowingListener != null) {
                startShowingListener.onVideoStartShowing(SystemMediaPlayer.this);
            }
            // With no info listener the event is reported as unhandled.
            return infoListener != null && infoListener.onInfo(SystemMediaPlayer.this, what, extra);
        }
    };

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
        // The platform holds one info listener, so each setter reinstalls the shared dispatcher
        // rather than replacing the other's callback. Passing null only clears this field.
        mp.setOnInfoListener(infoDispatcher);
    }

    @Override
    public void setOnVideoStartShowingListener(OnVideoStartShowingListener listener) {
        startShowingListener = listener;
        mp.setOnInfoListener(infoDispatcher);
    }

    @Override
    public void setOnTimedTextListener(final OnTimedTextListener listener) {
        mp.setOnTimedTextListener(listener == null ? null : new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer p, android.media.TimedText text) {
                // A null TimedText is passed on as null text.
                listener.onTimedText(SystemMediaPlayer.this, text != null ? text.getText() : null);
            }
        });
    }

    /**
     * The system player produces no such events, so the listener is dropped.
     */
    @Override
    public void setOnDepInfoListener(OnDepInfoListener listener) {
    }

    @Override
    public void setOnUpdateSurfaceListener(OnUpdateSurfaceListener listener) {
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
    }
}
