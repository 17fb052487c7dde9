/*
 * Wraps a single IMediaPlayer, either a WonderPlayer or a SystemMediaPlayer picked once in the
 * constructor, and forwards most calls to it unchanged. On top of that it tracks which instance
 * owns hardware decoding through a static active-player slot, adds up play time between start and
 * pause or release, and records teardown progress in stateFlags. The constructor picks the decode
 * type, can fall back to software after repeated native crashes recorded for the current day, and
 * asks the previous owner to release through its UI callback. reset() releases the delegate on a
 * background thread, which then clears the slot and may notify the global callback.
 * switchToSystemPlayer and switchToWonderPlayer only notify listeners; they never replace the
 * delegate.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.ICallBackForReleaseUI;
import com.tencent.mtt.video.internal.engine.VideoEngineConfig;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.common.plugin.QBZipPluginSessionManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.Map;

public class HybridMediaPlayer implements IMediaPlayer
{
    /**
     * Guards reads and writes of activePlayer.
     */
    private static Object activeLock = new Object();

    private static boolean switchInProgress = false;

    /**
     * Instance currently holding the hardware or system decoder. It is set by the constructor and
     * by setDisplay, and cleared only through clearActivePlayer.
     */
    private static HybridMediaPlayer activePlayer = null;

    private static Object globalLock = new Object();

    /**
     * Told by ResetThread when a delegate finishes releasing while a switch was pending.
     */
    private static GlobalPlayerCallback globalCallback = null;

    private String tag = "";

    /**
     * Delegate that receives nearly every call; a constructor that returns has always set it to a
     * non-null player.
     */
    IMediaPlayer player = null;

    private Context context = null;

    private SurfaceHolder display = null;

    private Uri dataUri;

    private Map<String, String> headers;

    QBZipPluginSessionManager.DecodeType decodeType = QBZipPluginSessionManager.DecodeType.SOFTWARE;

    private OnPreparedListener preparedListener;

    private OnCompletionListener completionListener;

    private OnSeekCompleteListener seekCompleteListener;

    private OnInfoListener infoListener;

    private OnVideoSizeChangedListener videoSizeChangedListener;

    private IMediaPlayer.PlayerListener playerListener;

    private OnTimedTextListener timedTextListener;

    /**
     * Bit set: 0x01 means the display was set to null, 0x02 means reset ran, and 0x04 means
     * release ran. release and reset compare the whole value with <, so any higher bit also counts
     * as the lower stages being done.
     */
    int stateFlags = 0;

    private ICallBackForReleaseUI releaseCallback = null;

    private OnUpdateSurfaceListener updateSurfaceListener;

    private OnDepInfoListener depInfoListener;

    /**
     * Holds -1 while not playing; otherwise the elapsedRealtime of the last start.
     */
    private long playStartTime = -1;

    /**
     * Starts at -1, so an instance started at 1000 ms and paused at 4000 ms reports -1 + 3000 =
     * 2999.
     */
    private long accumulatedPlayTime = -1;

    IMediaPlayer.OnErrorListener errorListener = null;

    /**
     * The delegate receives this forwarder instead of the caller's listener; the caller's listener
     * is kept in errorListener.
     */
    private IMediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);

    /**
     * Releases the wrapped player on a background thread.
     */
    private static class ResetThread extends Thread
    {
        /**
         * Because the reference is weak, the wrapper can be collected before the thread runs, and
         * run then does nothing.
         */
        private WeakReference<HybridMediaPlayer> playerRef;

        ResetThread(HybridMediaPlayer xPlayer, String xName)
        {
            super(xName);
            playerRef = new WeakReference<HybridMediaPlayer>(xPlayer);
        }

        @Override
        public void run()
        {
            HybridMediaPlayer inst = playerRef.get();
            if (inst != null && inst.player != null) {
                try {
                    // Read before releasePlayer, because releasePlayer sets the flag back to
                    // false.
                    boolean wasSwitching = inst.isSwitchInProgress();
                    inst.releasePlayer(inst.player);
                    if (wasSwitching) {
                        notifyGlobalCallback();
                    }
                } catch (Error err) {
                    // give up...
                }
            }
        }
    }

    /**
     * Throws RuntimeException if the native libraries fail to load or no delegate could be
     * created; releaseCallback must be an ICallBackForReleaseUI or null, or the cast fails.
     */
    public HybridMediaPlayer(Context context, QBZipPluginSessionManager.DecodeType decodeType, IMediaPlayer.PlayerType playerType, String xTag, Object releaseCallback)
    {
        IMediaPlayer player_TMP = null;
        this.releaseCallback = (ICallBackForReleaseUI) releaseCallback;
        if (this.context != context) {
            this.context = context;
        }
        // UNKNOW means choose automatically, and selectDecodeType returns SOFTWARE whenever
        // another instance already holds the active slot.
        if (decodeType != QBZipPluginSessionManager.DecodeType.UNKNOW) {
            this.decodeType = decodeType;
        } else {
            this.decodeType = selectDecodeType(this.context);
        }

        // Any other request, including WONDER_PLAYER on an unsupported CPU, falls through to the
        // system player.
        if (playerType == IMediaPlayer.PlayerType.WONDER_PLAYER && CpuInfoUtils.isSupportedCPU()) {
            if (!CodecSupportChecker.getInstance(this.context).loadLibraries(1, 7)) {
                throw new RuntimeException(
                        "failed to sw loadlibs: ");
            } else {
                VideoEngineConfig.getInstance().setDecodeType(this.decodeType.value());
                // decoderType is the value passed to the native player, so it can become HWNALU
                // while this.decodeType stays HARDWARE.
                QBZipPluginSessionManager.DecodeType decoderType = this.decodeType;
                if (decoderType == QBZipPluginSessionManager.DecodeType.HARDWARE && CodecSupportChecker.getInstance(this.context).supportsHwNalu(1)) {
                    decoderType = QBZipPluginSessionManager.DecodeType.HWNALU;
                }
                // Crash protection applies only when HARDWARE was chosen.
                if (this.decodeType == QBZipPluginSessionManager.DecodeType.HARDWARE
                        && VideoEngineConfig.getInstance().isCrashProtectEnabled()) {

                    final String videoCacheDir = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
                    if (!TextUtils.isEmpty(videoCacheDir)) {
                        File crashCache = new File(videoCacheDir + "/nativeCrash.txt");
                        if (crashCache.exists()) {

                            RandomAccessFile raf = null;
                            long time = 0;
                            // differs from time until the record is read, so an unread record is discarded
                            long currentTime = 1;
                            int count = -1;
                            int crashCount = 0;

                            try {
                                // A limit of zero or less skips reading, so time 0 and currentTime
                                // 1 differ and the record gets deleted below.
                                crashCount = VideoEngineConfig.getInstance().getCrashLimit();
                                if (crashCount > 0) {
                                    raf = new RandomAccessFile(crashCache, "rw");
                                    // The file holds the label "crashCount:", a 4-byte int, the
                                    // label "\ncrashTime:" and an 8-byte millisecond long; the
                                    // label lengths are used as byte counts to skip.
                                    raf.skipBytes(("crashCount:").length());
                                    count = raf.readInt();

                                    raf.skipBytes(("\ncrashTime:").length());
                                    time = raf.readLong();
                                    long now = System.currentTimeMillis();

                                    // Converts both timestamps to whole day numbers; for example
                                    // 172800000 ms and 200000000 ms both give day 2 and count as
                                    // the same day.
                                    time = (long) Math.floor(time / 86400000L);
                                    currentTime = (long) Math.floor(now / 86400000L);
                                }
                            } catch (Exception e) {
                                // an unreadable record is treated as outdated
                            } finally {
                                FileUtils.closeQuietly(raf);
                                // On the same day a count at or above the limit forces software;
                                // for example limit 3 and count 3 downgrades. A record from
                                // another day is removed and the counter reset.
                                if (time == currentTime) {
                                    if (count >= crashCount) {
                                        this.decodeType = QBZipPluginSessionManager.DecodeType.SOFTWARE;
                                        decoderType = QBZipPluginSessionManager.DecodeType.SOFTWARE;
                                    }
                                } else {
                                    crashCache.delete();
                                    VideoEngineConfig.getInstance().resetCrashRecord();
                                }
                            }
                        }
                    }
                }
                // Evaluated after any crash downgrade, so a forced SOFTWARE instance does not take
                // the slot.
                if (this.decodeType == QBZipPluginSessionManager.DecodeType.HARDWARE
                        || this.decodeType == QBZipPluginSessionManager.DecodeType.MEDIACODEC
                        || this.decodeType == QBZipPluginSessionManager.DecodeType.HWANDMC)
                    setActivePlayer(this);
                // The first argument is always the software value; the second carries the chosen
                // hardware variant, or SOFTWARE after a downgrade.
                player_TMP = WonderPlayer.newInstance(
                        QBZipPluginSessionManager.DecodeType.SOFTWARE.value(),
                        // HWANDMC is passed on as MEDIACODEC
                        (decoderType == QBZipPluginSessionManager.DecodeType.HWANDMC) ? QBZipPluginSessionManager.DecodeType.MEDIACODEC.value() : decoderType.value());
            }
        } else {
            // An active Wonder owner is asked to release only if its stateFlags is still 0, with
            // release=false; an active system owner is always asked, with release=true.
            HybridMediaPlayer activePlayer = getActivePlayer();
            if (activePlayer != null) {
                if (activePlayer.getPlayerType() == PlayerType.WONDER_PLAYER) {
                    if (activePlayer.stateFlags == 0)
                        activePlayer.notifyRelease(PlayerType.WONDER_PLAYER.value(), false);
                } else {
                    activePlayer.notifyRelease(PlayerType.SYSTEM_PLAYER.value(), true);
                }
            }
            // A system player always takes the slot.
            setActivePlayer(this);

            // Marked HARDWARE so that setDisplay treats the system player as holding the decoder.
            this.decodeType = QBZipPluginSessionManager.DecodeType.HARDWARE;
            try {
                player_TMP = new SystemMediaPlayer();
                VideoEngineConfig.getInstance().setDecodeType(QBZipPluginSessionManager.DecodeType.UNKNOW.value());
            } catch (Error e) {
                player_TMP = null;
                // give up...
            }
        }
        if (player_TMP == null) {
            throw new RuntimeException(
                    "failed to create player: type=" + playerType + ",DecodeTye=" + this.decodeType);
        } else {
            player = player_TMP;
        }
    }

    private static void setActivePlayer(HybridMediaPlayer player)
    {
        synchronized (activeLock) {
            activePlayer = player;
        }
    }

    private static HybridMediaPlayer getActivePlayer()
    {
        synchronized (activeLock) {
            return activePlayer;
        }
    }

    /**
     * The identity check keeps a stale instance from clearing a newer owner.
     */
    private static void clearActivePlayer(HybridMediaPlayer testPlayer)
    {
        synchronized (activeLock) {
            if (activePlayer == testPlayer) {
                activePlayer = null;
            }
        }
    }

    private void notifyRelease(int playertype, boolean release)
    {
        if (releaseCallback != null) {
            releaseCallback.releaseVideo(playertype, release);
        }
    }

    /**
     * Returns SOFTWARE while any instance holds the slot, so two instances never both default to
     * hardware.
     */
    public static QBZipPluginSessionManager.DecodeType selectDecodeType(Context context)
    {
        QBZipPluginSessionManager.DecodeType type = QBZipPluginSessionManager.DecodeType.SOFTWARE;
        if (getActivePlayer() == null) {
            type = CodecSupportChecker.getInstance(context).getDefaultDecodeType(1);
        }
        return type;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder)
    {
        // Attaching a surface with a hardware-type decode takes the slot and sets stateFlags back
        // to 0, which also clears the reset and release bits.
        if (surfaceHolder != null
                && (decodeType == QBZipPluginSessionManager.DecodeType.HARDWARE
                        || decodeType == QBZipPluginSessionManager.DecodeType.MEDIACODEC
                || decodeType == QBZipPluginSessionManager.DecodeType.HWANDMC)) {
            setActivePlayer(this);
            stateFlags = 0;
        } else
        if (surfaceHolder == null
                && (decodeType == QBZipPluginSessionManager.DecodeType.HARDWARE
                        || decodeType == QBZipPluginSessionManager.DecodeType.MEDIACODEC
                || decodeType == QBZipPluginSessionManager.DecodeType.HWANDMC)) {
            // Detaching frees the slot only if this instance still holds it.
            clearActivePlayer(this);
        }
        // The 0x01 bit is set for every null surface, whatever the decode type.
        if (surfaceHolder == null) {
            stateFlags |= 0x01;
        }
        this.display = surfaceHolder;
        player.setDisplay(surfaceHolder);
    }

    @Override
    public void setWakeMode(Context context, int mode)
    {
        player.setWakeMode(context, mode);
    }

    @Override
    public void setSurface(Surface surface)
    {
        player.setSurface(surface);
    }

    @Override
    public void prepareAsync() throws IllegalStateException
    {
        player.prepareAsync();
    }

    @Override
    public void prepareAsyncEx() throws IllegalStateException
    {
        player.prepareAsyncEx();
    }

    @Override
    public void start() throws IllegalStateException
    {
        // Marks the start of a play-time interval that pause or release later closes.
        playStartTime = SystemClock.elapsedRealtime();
        player.start();
    }

    @Override
    public void stop() throws IllegalStateException
    {
        player.stop();
    }

    @Override
    public void pause() throws IllegalStateException
    {
        long playEndTime = SystemClock.elapsedRealtime();
        // The check skips a pause without a running interval, so a second pause adds nothing.
        if (playStartTime > 0) {
            accumulatedPlayTime += playEndTime - playStartTime;
        }
        playStartTime = -1; // stop calculating play time
        player.pause();
    }

    @Override
    public void pause_player_and_download() throws IllegalStateException
    {
        player.pause_player_and_download();
    }

    @Override
    public void set_pause_when_back() throws IllegalStateException
    {
        player.set_pause_when_back();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn)
    {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public boolean isLiveStreaming()
    {
        return player.isLiveStreaming();
    }

    @Override
    public void release()
    {
        // Runs once at most. With flags 0x03 the play time is still folded in, but player.release
        // is skipped because reset already handed release to ResetThread; with 0x01 the delegate
        // is released here.
        if (stateFlags < 0x04) {
            if (playStartTime > 0) {
                long playEndTime = SystemClock.elapsedRealtime();
                accumulatedPlayTime += playEndTime - playStartTime;
                playStartTime = -1; // stop accumulating play time
            }
            if (stateFlags < 0x02) {
                player.release();
            }
        }
        stateFlags |= 0x04;
    }

    public long getAccumulatedPlayTime() {
        return accumulatedPlayTime;
    }

    @Override
    public void reset()
    {
        // Only the first reset starts a release thread; later calls only clear listeners again.
        if (stateFlags < 0x02) {
            // The flag is true whenever any instance holds the slot at this point, not only this
            // one.
            setSwitchInProgress(getActivePlayer() != null);
            // A system delegate gives up the slot at once, while a Wonder delegate keeps it until
            // ResetThread finishes releasePlayer.
            if (player.getPlayerType() == PlayerType.SYSTEM_PLAYER)
                clearActivePlayer(this);
            Thread resetThread = new ResetThread(this, "video_reset");
            resetThread.start();
        }

        // Clears every listener so the caller receives no callbacks after reset.
        setOnCompletionListener(null);
        setOnPreparedListener(null);
        setOnErrorListener(null);
        setOnInfoListener(null);
        setOnSeekCompleteListener(null);
        setOnBufferingUpdateListener(null);
        setOnDepInfoListener(null);
        setOnTimedTextListener(null);
        setOnVideoStartShowingListener(null);
        setOnVideoSizeChangedListener(null);

        stateFlags |= 0x02;
    }

    public static void setGlobalCallback(GlobalPlayerCallback callback)
    {
        synchronized (globalLock) {
            globalCallback = callback;
        }
    }

    public static void clearGlobalCallback(GlobalPlayerCallback callback)
    {
        synchronized (globalLock) {
            if (callback == globalCallback) {
                globalCallback = null;
            }
        }
    }

    /**
     * The callback runs while globalLock is held, so it must not call setGlobalCallback or
     * clearGlobalCallback from another thread and wait for them.
     */
    static void notifyGlobalCallback()
    {
        synchronized (globalLock) {
            if (globalCallback != null)
                globalCallback.onPlayerReleased();
        }
    }

    private static void setSwitchInProgress(boolean inTransition)
    {
        switchInProgress = inTransition;
    }

    public static boolean isSwitchInProgress()
    {
        return switchInProgress;
    }

    /**
     * Order: the delegate is reset and then released before the switch flag and the slot are
     * cleared, so another instance sees the slot free only after the decoder has gone.
     */
    private void releasePlayer(IMediaPlayer player) {
        player.reset();
        player.release();
        setSwitchInProgress(false);
        clearActivePlayer(this);
    }

    @Override
    public String getData(int type)
    {
        return player.getData(type);
    }

    @Override
    public byte[] getByteData(int key)
    {
        return player.getByteData(key);
    }

    @Override
    protected void finalize()
    {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener)
    {
        player.setOnPreparedListener(listener);
        this.preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener)
    {
        player.setOnCompletionListener(listener);
        this.completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
    {
        player.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
    {
        player.setOnSeekCompleteListener(listener);
        this.seekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(
            OnVideoSizeChangedListener listener)
    {
        player.setOnVideoSizeChangedListener(listener);
        this.videoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener)
    {
        // A non-null listener installs internalErrorListener on the delegate; null removes error
        // reporting entirely.
        errorListener = listener;
        if (listener != null)
            player.setOnErrorListener(internalErrorListener);
        else
            player.setOnErrorListener(null);
    }

    /**
     * Works only for a Wonder delegate on a supported CPU. It asks the UI to release and the
     * update-surface listener to rebuild as SYSTEM_PLAYER with HARDWARE and extra -1, and returns
     * true only when that request was made.
     */
    boolean switchToSystemPlayer(int error) {
        if (player.getPlayerType() == PlayerType.WONDER_PLAYER
                && CpuInfoUtils.isSupportedCPU()) {

            if (releaseCallback != null)
                releaseCallback.releaseVideo(PlayerType.WONDER_PLAYER.value(), true);

            VideoEngineConfig.getInstance().setDecodeType(QBZipPluginSessionManager.DecodeType.UNKNOW.value());
            notifyUpdateSurface(PlayerType.SYSTEM_PLAYER, QBZipPluginSessionManager.DecodeType.HARDWARE, error, -1);
            return true;
        }
        return false;
    }

    /**
     * Silently does nothing when no update-surface listener is set, yet the switch methods still
     * return true.
     */
    private void notifyUpdateSurface(PlayerType playerType, QBZipPluginSessionManager.DecodeType decodeType, int error, int extra) {
        if (updateSurfaceListener != null) {
            updateSurfaceListener.onUpdateSurface(playerType, decodeType.value(), error, extra);
        }
    }

    /**
     * Requires a known decodeType, loadable libraries and a supported CPU. It then stores
     * innerDecodeType in the engine config before telling the listener, so the rebuilt player can
     * read it.
     */
    boolean switchToWonderPlayer(IMediaPlayer player, QBZipPluginSessionManager.DecodeType innerDecodeType, int error, int extra) {
        if ((decodeType == QBZipPluginSessionManager.DecodeType.SOFTWARE || 
                decodeType == QBZipPluginSessionManager.DecodeType.HARDWARE || 
                decodeType == QBZipPluginSessionManager.DecodeType.MEDIACODEC ||
                decodeType == QBZipPluginSessionManager.DecodeType.HWANDMC)
                && CodecSupportChecker.getInstance(context).loadLibraries(1, 7)
                && CpuInfoUtils.isSupportedCPU()) {

            if (releaseCallback != null)
                releaseCallback.releaseVideo(PlayerType.WONDER_PLAYER.value(), true);
            VideoEngineConfig.getInstance().setDecodeType(innerDecodeType.value());
            notifyUpdateSurface(PlayerType.WONDER_PLAYER, innerDecodeType, error, extra);
            return true;
        }
        return false;
    }

    @Override
    public void setOnVideoStartShowingListener(
            OnVideoStartShowingListener listener)
    {
        player.setOnVideoStartShowingListener(listener);
    }

    @Override
    public void setPlayerListener(PlayerListener listener)
    {
        player.setPlayerListener(listener);
        this.playerListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener)
    {
        player.setOnInfoListener(listener);
        this.infoListener = listener;
    }

    @Override
    public void setOnUpdateSurfaceListener(OnUpdateSurfaceListener listener)
    {
        // Kept here rather than passed to the delegate; only the two switch methods use it.
        this.updateSurfaceListener = listener;
    }

    @Override
    public void setupDecode(int type, int value)
    {
        player.setupDecode(type, value);
    }

    @Override
    public PlayerType getPlayerType()
    {
        return player.getPlayerType();
    }

    public void getMetadata(boolean b, boolean c)
    {
    }

    @Override
    public void setDataSource(Context context, Uri uri,
            Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException
    {
        // The context passed here replaces the one from the constructor, which
        // switchToWonderPlayer later uses for the codec check.
        this.context = context;
        this.dataUri = uri;
        this.headers = headers;
        player.setDataSource(context, uri, headers);
    }

    @Override
    public int getCurrentPosition()
    {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration()
    {
        return player.getDuration();
    }

    @Override
    public int getVideoHeight()
    {
        return player.getVideoHeight();
    }

    @Override
    public int getVideoWidth()
    {
        return player.getVideoWidth();
    }

    @Override
    public boolean isPlaying()
    {
        return player.isPlaying();
    }

    @Override
    public void seekTo(int msec)
    {
        player.seekTo(msec);
    }

    public IMediaPlayer getPlayer() {
        return player;
    }

    public QBZipPluginSessionManager.DecodeType getDecodeType() {
        return decodeType;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        this.timedTextListener = listener;
        player.setOnTimedTextListener(listener);
    }

    @Override
    public boolean setSwitchStream(int streamId, int msec) {
        return player.setSwitchStream(streamId, msec);
    }

    @Override
    public void setOnDepInfoListener(OnDepInfoListener listener) {
        this.depInfoListener = listener;
        player.setOnDepInfoListener(listener);
    }

    @Override
    public void onActiveChanged(boolean active) {
        // Guarded although the constructor never leaves player null when it returns.
        if (player != null)
            player.onActiveChanged(active);
    }
}
