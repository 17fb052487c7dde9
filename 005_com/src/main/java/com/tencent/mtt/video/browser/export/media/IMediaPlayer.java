package com.tencent.mtt.video.browser.export.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * A media player in the shape of android.media.MediaPlayer, implemented by the system player and
 * the native (wonder) player.
 */
public interface IMediaPlayer
{
    enum PlayerType
    {
        SYSTEM_PLAYER(0), WONDER_PLAYER(1);

        private final int value;

        PlayerType(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return value;
        }
    }

    enum VideoType
    {
        NORMAL, M3U8
    }

    interface OnPreparedListener
    {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener
    {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener
    {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener
    {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener
    {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    interface OnErrorListener
    {
        /** true when the error was handled. */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener
    {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoStartShowingListener
    {
        void onVideoStartShowing(IMediaPlayer mp);
    }

    interface OnTimedTextListener
    {
        void onTimedText(IMediaPlayer mp, String text);
    }

    interface OnDepInfoListener
    {
        void onDepInfo(IMediaPlayer mp, String info);
    }

    /** Told when playback has to move to another player (decodeType, error, extra). */
    interface OnUpdateSurfaceListener
    {
        void onUpdateSurface(PlayerType playerType, int decodeType, int error, int extra);
    }

    /** Told of the player's own events (events of the native player beyond MediaPlayer's). */
    interface PlayerListener
    {
        void onPlayerEvent(IMediaPlayer mp, int event, int arg);
    }

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDisplay(SurfaceHolder holder);

    void setSurface(Surface surface);

    void setWakeMode(Context context, int mode);

    void setScreenOnWhilePlaying(boolean screenOn);

    void prepareAsync();

    /** Prepares reusing what an earlier player already loaded. */
    void prepareAsyncEx();

    void start();

    void stop();

    void pause();

    /** Pauses playing and the download behind it. */
    void pause_player_and_download();

    /** Pauses when the app goes to the background. */
    void set_pause_when_back();

    void seekTo(int msec);

    void reset();

    void release();

    boolean isPlaying();

    boolean isLiveStreaming();

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    PlayerType getPlayerType();

    void setupDecode(int type, int value);

    /** Switches to another stream (clarity) at msec; false when it cannot. */
    boolean setSwitchStream(int streamId, int msec);

    String getData(int type);

    byte[] getByteData(int key);

    void onActiveChanged(boolean active);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoStartShowingListener(OnVideoStartShowingListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);

    void setOnDepInfoListener(OnDepInfoListener listener);

    void setOnUpdateSurfaceListener(OnUpdateSurfaceListener listener);

    void setPlayerListener(PlayerListener listener);
}
