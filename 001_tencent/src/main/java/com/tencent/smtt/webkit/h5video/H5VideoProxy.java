/*
 * Bridges a native HTML5 video element to a Java video player, in both directions. Requests from
 * the engine, such as play, preload, seek, pause, view updates and teardown, are posted to this
 * handler on the main looper, which creates the IX5VideoPlayer lazily and drives it. Player events
 * such as prepared, played, paused, seeked, ended, errors, buffering and screen mode are posted to
 * mWebCoreHandler, which forwards them through native methods keyed by mNativePointer. The
 * player's view is placed in the page as a WebViewCore child view at the element's rectangle,
 * converted from content to view coordinates. That view is swapped for a placeholder or removed as
 * the screen mode changes. Once teardown zeroes mNativePointer, the native forwards are skipped.
 */
package com.tencent.smtt.webkit.h5video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.H5VideoTime;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.internal.interfaces.SniffObserver;
import com.tencent.common.http.Apn;
import com.tencent.smtt.util.videosniffer.VideoSniffer;
import com.tencent.smtt.webkit.ContextHolder;
import com.tencent.smtt.webkit.SmttResource;
import com.tencent.smtt.webkit.ViewManager;
import com.tencent.smtt.webkit.WebSettingsExtension;
import com.tencent.smtt.webkit.WebViewClassic;
import com.tencent.smtt.webkit.WebViewCore;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;

/**
 * Extends Handler on the main looper, so every message it sends to itself and every Runnable it
 * posts runs on the UI thread.
 */
public class H5VideoProxy extends Handler implements IH5VideoProxy {
    private static final String LOGTAG = "qbx5media";
    /**
     * Codes handled by this class's own handleMessage are offsets from PLAY. They only need to be
     * distinct within the handler that receives them.
     */
    private static final int PLAY = 100;
    private static final int SEEK = PLAY + 1;
    private static final int PAUSE = PLAY + 2;
    private static final int ERROR = PLAY + 3;
    private static final int LOAD_DEFAULT_POSTER = PLAY + 4;
    private static final int ENTER_FULLSCREEN = PLAY + 8;
    private static final int NOTIFY_RENDER_CREATE = PLAY + 9;
    private static final int NOTIFY_RENDER_RELEASE = PLAY + 10;
    private static final int TEAR_DOWN = PLAY + 11;
    private static final int PRE_LOAD = PLAY + 12;
    private static final int CREATE_VIDEO_VIEW = PLAY + 21;
    private static final int REMOVEVIDEOVIEW = PLAY + 20;
    private static final int UPDATE_VIDEO_VIEW = PLAY + 22;
    private static final int STOP_PREPROCESSING = PLAY + 23;
    private static final int SET_SCREEN_MODE = 310;
    private static final int RESET = PLAY + 30;
    /**
     * Codes from PREPARED onward, together with SET_SCREEN_MODE, go to mWebCoreHandler instead.
     * For example, PLAYED is 211, PAUSED is PREPARED + 3 = 213, and RESTORE_STATE sits at 212
     * between them.
     */
    private static final int PREPARED = PLAY + 110;
    private static final int PLAYED = PLAY + 111;
    private static final int PAUSED = PREPARED + 3;
    private static final int RESTORE_STATE = 212;
    private static final int SEEKED = 214;
    private static final int ENDED = 215;
    private static final int ERRORED = 218;
    private static final int STOP_FULL_SCREEN = 217;
    private static final int POSTER_FETCHED = 216;
    private static final int TIMEUPDATE = 300;
    private static final int INJECT_JS_TO_VIDEO_FRAME = 315;
    private static final int BUFFER_UPDATED = 355;
    private static final int NETWORK_STATE_CHANGEED = 356;
    private static final int WAIT_FOR_PLAYER_CREATE = 350;
    /**
     * Kinds of child view attached to the page. removeView and isShowView compare against
     * mViewType, and VIEW_TYPE_ALL matches whatever kind is attached.
     */
    private static final int VIEW_TYPE_VIDEO_VIEW = 1;
    private static final int VIEW_TYPE_LITE_VIDEO_BLANK_VIEW = 2;
    private static final int VIEW_TYPE_PLAY_ICON_VIEW = 3;
    private static final int VIEW_TYPE_ALL = 0;
    /**
     * Native element handle passed to every native callback. teardown sets it to zero, which makes
     * isNativePointer false so forwarding stops.
     */
    int mNativePointer = 0;
    /**
     * Forwards player events to the engine. It is built with the no-argument Handler constructor
     * from the constructor, so it runs on the looper of the thread that creates the proxy.
     */
    private Handler mWebCoreHandler;
    private boolean mIsOnPrepared = false;
    /**
     * Last seek target. It is set by play for non-negative positions and by SEEK, and reset to -1
     * when playback ends.
     */
    private int mSeekPosition;
    private String mUrl = null;
    private PosterDownloader mPosterDownloader;
    private WebViewClassic mWebView;
    private boolean mHasSniffed = false;
    /**
     * URL chosen by the sniffer in shouldOverrideStandardPlay. When set, it is what the override
     * path plays.
     */
    private String mSniffUrl;
    /**
     * Decided once in the constructor from the page URL at that moment, and later page changes do
     * not alter it.
     */
    private boolean mShouldOverride = false;
    private ViewManager.ChildView mChildView = null;
    private int mViewType = -1;
    /**
     * Element rectangle in content coordinates, kept current by UPDATE_VIDEO_VIEW and used
     * whenever a view is attached. Until the first update, an attached view sits at -2000,-2000
     * with a size of 300x150.
     */
    private int mViewX = -2000;
    private int mViewY = -2000;
    private int mViewW = 300;
    private int mViewH = 150;
    private Rect mViewRectInViewCoord = new Rect();
    private boolean mRemoved = false;
    /**
     * Surface texture state and layer ids. sendSurfaceTexture sends them only after both the
     * texture and a base layer are known, with null and -1 meaning not yet known.
     */
    private Object mSurfaceTexure = null;
    private int mTextureId = -1;
    private int mBaseLayerId = -1;
    private int mVideoLayerId = -1;
    private boolean mControlAttrExist = false;
    /**
     * Set when active is called while hardware accelerated. setBaseLayer then activates the player
     * and clears it.
     */
    private boolean mPeedingActive = false;
    /**
     * True while the player view is shown through the chrome client's onShowCustomView. It is
     * cleared when the host reports the view hidden.
     */
    private boolean mIsVideoInCustomView;
    /**
     * True while fullscreen was started by ENTER_FULLSCREEN. Exits only report the stop to the
     * engine when this is set.
     */
    private boolean mIsWebKitFullScreen = false;
    /**
     * Set and cleared by notifyRenderRelease and notifyRenderCreate. While set, updateVideoView
     * ignores updates, addBlankView does nothing and canPagePlay returns false.
     */
    private boolean mIsRenderRelease = false;
    private boolean mIsInPrefechPage = false;
    private int mScreenMode = 0;
    private IX5VideoPlayer mVideoPlayer;
    private PlayerEnv mPlayerEnv;
    /**
     * Pairs requestFullScreen with exitFullScreen(String), so each is forwarded to the chrome
     * client extension once per cycle.
     */
    private boolean mHasRequestFullScreen = false;
    private boolean mHasClicked = false;
    private boolean mHasPlayed = false;
    private boolean mSupportLiteWnd = true;
    /**
     * Cache for isHardwareAccelerated. The Init flag marks the value as computed, and mHasPlayed
     * freezes it after the first play.
     */
    private boolean mHasInitHardwareAccelerated = false;
    private boolean mIsHardwareAccelerated = false;
    /**
     * Non-null while the player-creation error dialog exists, which prevents a second dialog from
     * being stacked on top.
     */
    private AlertDialog mVideoPlayerCreateFailedDialog = null;
    private ViewGroup mVideoViewParent = null;

    /**
     * Private, so instances come from getInstance. The main looper backs this handler, while
     * createWebCoreHandler binds the event handler to the calling thread.
     */
    private H5VideoProxy(WebViewClassic webView, int nativePtr) {
        super(Looper.getMainLooper());
        mWebView = webView;
        mNativePointer = nativePtr;

        if (mWebView != null) {
            mShouldOverride = SmttServiceProxy.getInstance().shouldOverrideStandardPlay(
                    mWebView.getUrl());
        }
        createWebCoreHandler();
        mIsOnPrepared = false;
    }

    public void setSupportLiteWnd(boolean flag) {
        mSupportLiteWnd = flag;
    }

    /**
     * Creates a new proxy on every call, so each native element gets its own instance bound to
     * that core's web view.
     */
    public static H5VideoProxy getInstance(WebViewCore webViewCore, int nativePtr) {

        return new H5VideoProxy(webViewCore.getWebViewClassic(), nativePtr);
    }

    public Context getContext() {
        return mWebView.getContext();
    }

    public IH5VideoPlayer getVideoPlayer() {
        return mVideoPlayer;
    }

    /**
     * Maps the user agent to a code. It returns 0 when there is no web view, settings or agent,
     * 204 for an empty or single-space agent, and 200 for exactly MQQBrowser ignoring case.
     * Otherwise the first match of iPhone, iPad or Chrome gives 201, 202 or 203, and anything else
     * gives 0. An agent containing both iPad and iPhone therefore yields 201. Code 201 forces
     * fullscreen in PLAY and blocks inline play in canPagePlay.
     */
    private int getUAType() {
        if (mWebView == null || mWebView.getSettings() == null) {
            return 0;
        }
        String ua = mWebView.getSettings().getUserAgent();
        if (ua == null) {
            return 0;
        }
        if (ua.length() == 0 || ua.equals(" ")) {
            return 204;
        }
        if (ua.equalsIgnoreCase("MQQBrowser")) {
            return 200;
        }
        if (ua.contains("iPhone")) {
            return 201;
        }
        if (ua.contains("iPad")) {
            return 202;
        }
        if(ua.contains("Chrome"))
        {
        	return 203;
        }
        return 0;
    }
    

    boolean isNativePointer() {
        return mNativePointer != 0;
    }

    /**
     * Posts a poster bitmap to mWebCoreHandler, which forwards it to native only while the pointer
     * is non-zero. The default-poster path can hand it a null bitmap.
     */
    public void doSetPoster(Bitmap poster) {
        Message msg = Message.obtain(mWebCoreHandler, POSTER_FETCHED);
        msg.obj = poster;
        mWebCoreHandler.sendMessage(msg);
    }

    /**
     * Reads the lite-window setting from the settings extension, returning false when the web view
     * or extension is absent. It is passed to the player factory.
     */
    private boolean supportLiteWnd() {
        return mWebView != null && mWebView.getSettingsExtension() != null ? mWebView
                .getSettingsExtension().isSupportLiteWnd()
                : false;
    }

    private boolean isSetStandardFullScreen() {
        return mWebView != null && mWebView.getSettingsExtension() != null ? mWebView
                .getSettingsExtension().isStandardFullScreen() : false;
    }

    /**
     * Modes 102, 104 and 105 count as fullscreen. Modes 101 and 103, and the 100 reported when no
     * player exists, do not.
     */
    private boolean isFullscreenMode(int mode) {
        return (mode == 102 || mode == 104)
                || mode == 105;
    }

    /**
     * Runs on the main looper. Each case performs a request posted by the public methods below,
     * usually against mVideoPlayer, which may still be null.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The screen mode is chosen in stages. It starts at 101, or at the default fullscreen
            // mode when there was a click (or settings default to fullscreen) and inline play is
            // refused. An existing player's mode other than 0 or 100 wins; otherwise a fullscreen
            // setting forces 102.
            case PLAY: {
                String url = (String) msg.obj;
                int position = msg.arg1;
                boolean hasClicked = mHasClicked || (mWebView.getSettingsExtension() != null && mWebView
                        .getSettingsExtension().getVideoScreenMode() == WebSettingsExtension.DefaultVideoScreenMode.VideoScreenModeFullScreen);
                int playMode = (hasClicked && !canPagePlay()) ? getDefaultFullscreenMode()
                        : 101;
                if (mVideoPlayer != null) {
                    if (mVideoPlayer.getScreenMode() != 0
                            && mVideoPlayer.getScreenMode() != 100) {
                        playMode = mVideoPlayer.getScreenMode();
                    } else if (mWebView.getSettingsExtension() != null
                            && mWebView.getSettingsExtension().getVideoScreenMode() == WebSettingsExtension.DefaultVideoScreenMode.VideoScreenModeFullScreen) {
                        playMode = 102;
                    }
                }
                // Agent code 201 or an active webkit fullscreen turns a non-fullscreen mode into
                // the default fullscreen mode, which is 105 or 102.
                if ((getUAType() == 201 || mIsWebKitFullScreen) && !isFullscreenMode(playMode)) {
                    playMode = getDefaultFullscreenMode();
                }
                // The mode passed to play() is read back here, and only a fullscreen value
                // replaces the computed one. For example, a requested 104 gives 104, while a
                // requested 101 keeps the computed mode.
                int lastPlayMode = msg.getData().getInt("playMode", playMode);
                playMode = isFullscreenMode(lastPlayMode) ? lastPlayMode : playMode;
                // A final inline 101 is promoted again when there was a click and the page cannot
                // play inline. This covers the case where a player mode replaced the first choice.
                if (playMode == 101 && hasClicked && !canPagePlay()) {
                    playMode = getDefaultFullscreenMode();
                }

                // actionFrom defaults to 3 when the message carries none. The same default is used
                // for PAUSE.
                int actionFrom = msg.getData().getInt("actionFrom", 3);
                H5VideoInfo info = new H5VideoInfo();
                info.mVideoUrl = url;
                info.mPostion = position;
                info.mFromWhere = 1;
                info.mScreenMode = playMode;
                info.mHasClicked = hasClicked;
                info.mAutoPlayVideo = mWebView.getAutoPlayFlag();
                boolean hardwareAccelerated = isHardwareAccelerated();
                info.mExtraData.putBoolean("isHardwareAccelerated", hardwareAccelerated);
                info.mExtraData.putInt("defaultFullScreenMode", getDefaultFullscreenMode());
                info.mExtraData.putBoolean("isCanPagePlay", canPagePlay());

                // When a web view exists, the position from msg.arg1 is replaced by the web view's
                // shared video time. ENDED resets that time to 0, so the next play starts from the
                // beginning.
                if (mWebView != null) {
                    info.mWebUrl = mWebView.getUrl();
                    info.mWebTitle = mWebView.getTitle();
                    info.mUA = mWebView.getSettings() != null ? mWebView.getSettings()
                            .getUserAgent() : null;
                    info.mPostion = mWebView.getSharedVideoTime();
                    info.mPrivateBrowsingEnabled = mWebView.isPrivateBrowsingEnabled();
                }
                // Creates the player if needed. If creation still yields null, a dialog offers to
                // open the URL in a system app instead of playing.
                initPlayerIfNeed();
                if (mVideoPlayer == null) {

                    showVideoPlayerCreateErrorDlg(url);
                } else {
                    mVideoPlayer.play(info, actionFrom);
                    // Makes the child view visible again in case an earlier RESET hid it.
                    if (mChildView != null) {
                        mChildView.setVisible(View.VISIBLE);
                    }
                    // The same call follows the override play path in shouldOverrideStandardPlay
                    // once playback has been handed off.
                    mWebView.setAutoPlayNextVideo(null, false);
                }
            }
                break;
            // seek() drops any queued SEEK before sending, so only the newest target reaches the
            // player. The boxed Integer is unboxed into mSeekPosition here.
            case SEEK: {
                if (mVideoPlayer != null) {
                    Integer time = (Integer) msg.obj;
                    mSeekPosition = time;
                    mVideoPlayer.seek(mSeekPosition);
                }
            }
                break;

            case PAUSE: {
                if (mVideoPlayer != null) {
                    int actionFrom = msg.getData().getInt("actionFrom", 3);
                    mVideoPlayer.pause(actionFrom);
                }
            }
                break;

            // Only ensures the player exists. Its views reach the page later, through
            // onAttachVideoView or onAttachSurfaceTexture.
            case CREATE_VIDEO_VIEW: {
                initPlayerIfNeed();
            }
                break;
            // The rectangle is stored first, so attaches done later reuse it even when no view
            // exists yet. The layout is adjusted only for an attached child with AbsoluteLayout
            // params while not in fullscreen.
            case UPDATE_VIDEO_VIEW: {
                Rect video_rect = (Rect) msg.obj;
                mViewX = video_rect.left;
                mViewY = video_rect.top;
                mViewW = video_rect.width();
                mViewH = video_rect.height();
                if (mVideoPlayer != null && mChildView != null && mWebView != null
                        && getContext() != null) {
                    if (isNativePointer()) {
                        View view = mChildView.getView();

                        if (view != null) {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            if (layoutParams != null
                                    && layoutParams instanceof AbsoluteLayout.LayoutParams
                                    && !isFullscreenMode(mVideoPlayer.getScreenMode())) {
                                mChildView.setBounds(video_rect.left, video_rect.top,
                                        video_rect.width(), video_rect.height());
                                // Converts the stored content rectangle to view pixels, forces at
                                // least 1x1 and clamps the size to the display. For example, a
                                // width of 0 becomes 1, and a height of 3000 on a 1920-pixel
                                // display becomes 1920. The position is not clamped.
                                Rect rect = new Rect();
                                computeVideoRectInViewCoord(rect);
                                int width = rect.width();
                                int height = rect.height();
                                int x = rect.left;
                                int y = rect.top;
                                width = width == 0 ? 1 : width;
                                height = height == 0 ? 1 : height;
                                Point screenSize = getScreenSize(view);
                                int screenW = screenSize.x;
                                int screenH = screenSize.y;
                                width = width > screenW ? screenW : width;
                                height = height > screenH ? screenH : height;

                                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) layoutParams;
                                // New layout params are applied only when a value differs, so
                                // repeated identical updates do not request a layout.
                                if (lp.width != width || lp.height != height || lp.x != x
                                        || lp.y != y) {
                                    lp.width = width;
                                    lp.height = height;
                                    lp.x = x;
                                    lp.y = y;
                                    view.setLayoutParams(lp);
                                }
                            }
                        }
                    }
                }
            }
                break;
            // Removes the attached child view whatever its kind.
            case REMOVEVIDEOVIEW: {
                removeView(VIEW_TYPE_ALL);
            }
                break;

            // Fetches the chrome client's default poster and routes it through doSetPoster to the
            // engine. Nothing happens without a web view or client.
            case LOAD_DEFAULT_POSTER: {
                if (mWebView != null) {
                    IX5WebChromeClient client = mWebView.getWebChromeClient();
                    if (client != null) {
                        doSetPoster(client.getDefaultVideoPoster());
                    }
                }
            }
                break;
            // Clears the prepared state and URL. The view is hidden only when a player exists, a
            // non-empty new URL is given and the player is not in mode 102.
            case RESET: {
                mIsOnPrepared = false;
                mUrl = null;
                if (mVideoPlayer != null) {
                    String newURL = (String) msg.obj;
                    if (mChildView != null && newURL != null && newURL.length() > 0
                            && mVideoPlayer.getScreenMode() != 102) {
                        mChildView.setVisible(View.INVISIBLE);
                    }
                }
            }
                break;

            /**
             * 设置播放为全屏
             */
            case ENTER_FULLSCREEN: {
                // Marks the fullscreen as started from webkit, so later exits report the stop to
                // the engine. The switch to 102 happens only if a player exists.
                if (mVideoPlayer != null) {
                    mIsWebKitFullScreen = true;
                    mVideoPlayer.switchScreen(102);
                }
            }
                break;
            // In mode 103 with no child view, a plain grey View is attached at the stored
            // rectangle as the blank placeholder.
            case NOTIFY_RENDER_CREATE: {

                if (mChildView == null && mVideoPlayer != null
                        && mVideoPlayer.getScreenMode() == 103) {

                    View v = new View(getContext());
                    v.setBackgroundColor(0xffbdbdbd);
                    attachToWebView(v, mViewX, mViewY, mViewW, mViewH,
                            VIEW_TYPE_LITE_VIDEO_BLANK_VIEW);
                }

            }
                break;
            // When the render is released in mode 103, the attached placeholder or video view is
            // removed from the page.
            case NOTIFY_RENDER_RELEASE: {
                if (mVideoPlayer != null
                        && mVideoPlayer.getScreenMode() == 103) {
                    removeVideoViewFromWeb();
                }
            }
                break;
            // teardown posts this at the front of the queue, so it runs before any pending PLAY or
            // view update. Pending UPDATE_VIDEO_VIEW messages are dropped before the player is
            // detached with unmountProxy.
            case TEAR_DOWN: {
                if (mVideoPlayer != null) {
                    removeVideoViewFromWeb();
                    removeMessages(UPDATE_VIDEO_VIEW);
                    mVideoPlayer.unmountProxy();
                    mWebView.pauseTimerForPendingLitePlayExit();
                }

            }
                break;
            // Passes the URL, msg.arg1 and the web view's private-browsing flag (false without a
            // web view) to the player's preload.
            case PRE_LOAD: {
                if (mVideoPlayer != null) {
                    String url = (String) msg.obj;

                    int actionfrom = msg.arg1;
                    mVideoPlayer.preload(url, actionfrom,
                            mWebView != null ? mWebView.isPrivateBrowsingEnabled() : false);
                }

            }
                break;
            // Wakes the thread blocked in shouldOverrideStandardPlay, which must hold the
            // message's monitor to call notifyAll. Because messages run in order, the wake-up
            // comes after everything queued before it, such as a pending CREATE_VIDEO_VIEW.
            case WAIT_FOR_PLAYER_CREATE: {
                synchronized (msg) {
                    msg.notifyAll();
                }
            }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the player environment (type 3) and the player on first need. Nothing in this class
     * clears them afterwards. A null from the factory leaves mVideoPlayer null, so the next call
     * tries again.
     */
    public void initPlayerIfNeed() {
        if (mPlayerEnv == null) {
            mPlayerEnv = new PlayerEnv(getContext()) {
                @Override
                public int getPlayerEnvType() {
                    return 3;
                }
            };
        }
        if (mVideoPlayer == null) {
            mVideoPlayer = H5VideoPlayerFactory.createVideoPlayer(mWebView, this, getContext(),
                    null, supportLiteWnd(), isSetStandardFullScreen(), mPlayerEnv);
        }
    }

    /**
     * Almost every case checks isNativePointer before calling native, so events queued before
     * teardown are dropped rather than forwarded with a zero pointer.
     */
    private void createWebCoreHandler() {
        mWebCoreHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Unboxes the dur, width and height entries that onPrepared put into the map.
                    case PREPARED:
                        if (isNativePointer()) {
                            Map<String, Object> map = (Map<String, Object>) msg.obj;
                            Integer duration = (Integer) map.get("dur");
                            Integer width = (Integer) map.get("width");
                            Integer height = (Integer) map.get("height");
                            nativeOnPrepared(duration, width, height, mNativePointer);
                        }
                        break;
                    case PLAYED:
                        if (isNativePointer()) {
                            // actionFrom defaults to 1 here and in PAUSED, unlike the default of 3
                            // used on the main-looper side.
                            int actionFrom = msg.getData().getInt("actionFrom", 1);
                            nativeOnPlayed(mNativePointer, actionFrom);
                        }
                        break;
                    // The shared video time is reset even after teardown, so a later PLAY reads
                    // position 0 from the web view.
                    case ENDED:
                        if (mWebView != null) {
                            mWebView.setSharedVideoTime(0);
                        }
                        if (isNativePointer()) {
                            mSeekPosition = -1;
                            nativeOnEnded(mNativePointer);
                        }
                        break;
                    case ERRORED:
                        if (isNativePointer()) {
                            nativeOnError(mNativePointer);
                        }
                        break;
                    // The flag is cleared before the pointer check, so a stop reported after
                    // teardown still ends the webkit fullscreen state.
                    case STOP_FULL_SCREEN:
                        mIsWebKitFullScreen = false;
                        if (isNativePointer()) {
                            nativeOnStopFullscreen(msg.arg1, mNativePointer);
                        }
                        break;
                    case POSTER_FETCHED:
                        if (isNativePointer()) {
                            Bitmap poster = (Bitmap) msg.obj;
                            nativeOnPosterFetched(poster, mNativePointer);
                        }
                        break;
                    case TIMEUPDATE:
                        if (isNativePointer()) {
                            nativeOnTimeupdate(msg.arg1, mNativePointer);
                        }
                        break;
                    case PAUSED:
                        if (isNativePointer()) {
                            int actionFrom = msg.getData().getInt("actionFrom", 1);
                            nativeOnPaused(mNativePointer, actionFrom);
                            if (ContextHolder.getInstance().isSdkDevelopMode()) {

                            }
                        }
                        break;
                    // The duration is pushed before the seek position, so native already has it
                    // when the seek completes. Missing values default to 0.
                    case SEEKED:
                        if (isNativePointer()) {
                            Bundle data = msg.getData();
                            int pos = data.getInt("pos", 0);
                            int duration = data.getInt("duration", 0);
                            nativeSetDuration(mNativePointer, duration);
                            nativeOnSeeked(pos, mNativePointer);
                        }
                        break;
                    case RESTORE_STATE:
                        if (isNativePointer()) {
                            nativeOnRestoreState(mNativePointer);
                        }

                        break;
                    // Injects the FullScreenEventDetect rule from the service only when one
                    // exists. It is reached only through injectJsToVideoFrame, which requires
                    // hardware acceleration.
                    case INJECT_JS_TO_VIDEO_FRAME:
                        if (isNativePointer()) {
                            String rule = SmttServiceProxy.getInstance().getExtendJsRule(
                                    "FullScreenEventDetect");
                            if (rule != null) {
                                nativeInjectJsToVideoFrame(rule, mNativePointer);
                            }
                        }
                        break;
                    // The percentage is read before the pointer check and defaults to 0.
                    case BUFFER_UPDATED:
                        int percent = msg.getData().getInt("percent", 0);
                        if (isNativePointer()) {
                            nativeOnBuffering(percent, mNativePointer);
                        }
                        break;
                    case NETWORK_STATE_CHANGEED:
                        if (isNativePointer()) {
                            nativeOnNetworkStatedChanged(msg.arg1, mNativePointer);
                        }
                        break;
                    // Forwards the player's screen mode from msg.arg1 to native.
                    case SET_SCREEN_MODE: {
                        if (isNativePointer()) {
                            nativeSetScreenMode(mNativePointer, msg.arg1);
                        }
                    }
                        break;
                }
            }
        };
    }

    /**
     * Completion is reported to the engine as an ENDED event.
     */
    public void onCompletion() {
        dispatchOnEnded();
    }

    /**
     * Marks the proxy prepared before posting, so the flag is set by the time the engine hears of
     * it. The map keys must match those read in the PREPARED case.
     */
    public void onPrepared(int duration, int width, int height) {
        mIsOnPrepared = true;

        Message msg = Message.obtain(mWebCoreHandler, PREPARED);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("dur", new Integer(duration));
        map.put("width", new Integer(width));
        map.put("height", new Integer(height));
        msg.obj = map;
        mWebCoreHandler.sendMessage(msg);
    }

    public void onSeekComplete(int time) {
    }

    /**
     * Calls native directly on the caller's thread instead of through mWebCoreHandler, as
     * setDuration also does.
     */
    public void setCurrentPlayTime(int currentPlayTime) {
        if (isNativePointer()) {
            nativeSetCurrentPlayTime(mNativePointer, currentPlayTime);
        }
    }

    public void dispatchPause(int actionFrom) {
        dispatchOnPaused(actionFrom);
    }

    public void dispatchPlay(int actionFrom) {
        dispatchOnPlayed(actionFrom);
    }

    public void dispatchSeek(int pos, int duration) {
        dispatchOnSeeked(pos, duration);
    }

    public void onTimeUpdated(int pos) {
        dispatchOnTimeUpdate(pos);
    }

    public void onPlayModeChanged(int newMode) {
        switch (newMode) {
            default:
                break;
        }
    }

    public boolean isInPrefetchPage() {
        return mIsInPrefechPage;
    }

    public void setDuration(int duration) {
        if (isNativePointer()) {
            nativeSetDuration(mNativePointer, duration);
        }
    }

    /**
     * Returns the display's pixel size from the context resources, or 0x0 when there is no
     * context.
     */
    public Point getScreenSize(View view) {
        Point size = new Point();
        Context context = getContext();
        if (context != null) {
            size.x = context.getResources().getDisplayMetrics().widthPixels;
            size.y = context.getResources().getDisplayMetrics().heightPixels;
        }
        return size;
    }

    /**
     * Attaches only when a WebViewCore exists and the pointer is non-zero; otherwise mChildView
     * and mViewType keep their old values. A successful attach overwrites mChildView without
     * removing any view already attached.
     */
    private void attachToWebView(View v, int x, int y, int width, int height, int viewType) {
        if (ContextHolder.getInstance().isSdkDevelopMode()) {
            v.setVisibility(View.VISIBLE);
        }
        if (mWebView.getWebViewCore() != null && isNativePointer()) {
            mRemoved = false;
            mChildView = mWebView.getWebViewCore().addSurfaceOnUIThread(v, x, y, width, height);
            mViewType = viewType;
        }
    }

    public boolean isRemoved() {
        return mRemoved;
    }

    /**
     * Ends a webkit-started fullscreen with stillPlaying false and clears the full-screen mark on
     * the child view. It then queues one UPDATE_VIDEO_VIEW with the stored rectangle unless one is
     * already pending, which restores the inline layout.
     */
    public void exitFullScreen(View view) {

        if (mWebView != null) {
            mWebView.contentToViewX(mViewX);
            mWebView.contentToViewY(mViewY);
            mWebView.contentToViewDimension(mViewW);
            mWebView.contentToViewDimension(mViewH);

            if (mIsWebKitFullScreen) {
                dispatchOnStopFullScreen(false);
                mIsWebKitFullScreen = false;
            }
            if (mChildView != null) {
                mChildView.setIsWonderViewFullScreen(false);
            }
            // 动态调整下位置
            if (!hasMessages(UPDATE_VIDEO_VIEW)) {
                Rect rect = new Rect(mViewX, mViewY, mViewX + mViewW, mViewY + mViewH);
                Message msg = Message.obtain(this, UPDATE_VIDEO_VIEW);
                msg.obj = rect;
                this.sendMessage(msg);
            }
        }

    }

    /**
     * Hides the custom view only if this proxy showed one through onShowCustomView.
     */
    protected void notifyClientHideCustomView() {
        if (mIsVideoInCustomView) {
            IX5WebChromeClient client = mWebView.getWebChromeClient();
            if (client != null) {
                client.onHideCustomView();
            }
        }
    }

    /**
     * Acts only in SDK develop mode with a chrome client. The view gets a centred MATCH_PARENT
     * frame layout and, when standard fullscreen is set in the environment or settings, is handed
     * to onShowCustomView.
     */
    public void enterFullScreen(final View view) {
        if (mWebView != null) {
            mWebView.hideSoftKeyboard();
            if (ContextHolder.getInstance().isSdkDevelopMode()) {
                Log.i(LOGTAG,
                        "J HTML5VideoFullScreen::vp.removeView parent is " + view.getParent());

                IX5WebChromeClient client = mWebView.getWebChromeClient();
                if (client != null) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                            Gravity.CENTER);
                    view.setLayoutParams(layoutParams);

                    if ((mPlayerEnv != null && mPlayerEnv.isStandardFullScreen())
                            || isSetStandardFullScreen()) {
                        client.onShowCustomView(view,
                                new IX5WebChromeClient.CustomViewCallback() {
                                    @Override
                                    public void onCustomViewHidden() {
                                        mIsVideoInCustomView = false;
                                        // The hidden callback may arrive off the UI thread, so the
                                        // follow-up is posted. Mode 103 tells the player, 102
                                        // switches back to 101, and any other mode re-attaches the
                                        // view inline at the stored rectangle.
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mVideoPlayer.getScreenMode() == 103) {
                                                    mVideoPlayer.onCustomViewHidden();
                                                } else if (mVideoPlayer.getScreenMode() == 102) {
                                                    mVideoPlayer
                                                            .switchScreen(101);
                                                } else {
                                                    attachToWebView(view, mViewX, mViewY, mViewW,
                                                            mViewH, VIEW_TYPE_VIDEO_VIEW);
                                                }
                                            }
                                        });
                                    }
                                });
                        mIsVideoInCustomView = true;
                    }
                }
            }
        }
    }

    /**
     * This and the dispatch methods below only post to mWebCoreHandler. The forwarding happens
     * there, and only while the pointer is non-zero.
     */
    public void dispatchOnTimeUpdate(int pos) {
        Message msg = Message.obtain(mWebCoreHandler, TIMEUPDATE);
        msg.arg1 = pos;
        mWebCoreHandler.sendMessage(msg);
    }

    public void dispatchOnEnded() {
        Message msg = Message.obtain(mWebCoreHandler, ENDED);
        mWebCoreHandler.sendMessage(msg);
    }

    public void dispatchOnPaused(int actionFrom) {
        Message msg = Message.obtain(mWebCoreHandler, PAUSED);
        msg.getData().putInt("actionFrom", actionFrom);
        mWebCoreHandler.sendMessage(msg);
    }

    public void dispatchOnPlayed(int actionFrom) {
        Message msg = Message.obtain(mWebCoreHandler, PLAYED);
        msg.getData().putInt("actionFrom", actionFrom);
        mWebCoreHandler.sendMessage(msg);
    }

    /**
     * Drops a queued SEEKED first, so a burst of seeks reports only the latest position and
     * duration.
     */
    public void dispatchOnSeeked(int pos, int duration) {
        mWebCoreHandler.removeMessages(SEEKED);
        Message msg = Message.obtain(mWebCoreHandler, SEEKED);
        Bundle data = msg.getData();
        data.putInt("pos", pos);
        data.putInt("duration", duration);
        mWebCoreHandler.sendMessage(msg);
    }

    public void dispatchOnStopFullScreen(boolean stillPlaying) {
        Message msg = Message.obtain(mWebCoreHandler, STOP_FULL_SCREEN);
        // stillPlaying travels as arg1 and reaches native as 1 or 0.
        msg.arg1 = (stillPlaying ? 1 : 0);
        mWebCoreHandler.sendMessage(msg);
    }

    public void dispatchOnRestoreState() {
        Message msg = Message.obtain(mWebCoreHandler, RESTORE_STATE);
        mWebCoreHandler.sendMessage(msg);
    }

    /**
     * The frame script is injected only when video is hardware accelerated.
     */
    private void injectJsToVideoFrame() {
        boolean hardwareAccelerated = isHardwareAccelerated();
        if (hardwareAccelerated) {
            Message msg = Message.obtain(mWebCoreHandler, INJECT_JS_TO_VIDEO_FRAME);
            mWebCoreHandler.sendMessage(msg);
        }
    }

    /**
     * The flag is set synchronously before posting, so updateVideoView and addBlankView see the
     * change immediately.
     */
    private void notifyRenderCreate() {
        mIsRenderRelease = false;
        Message msg = obtainMessage(NOTIFY_RENDER_CREATE);
        sendMessage(msg);
    }

    private void notifyRenderRelease() {
        mIsRenderRelease = true;
        Message msg = obtainMessage(NOTIFY_RENDER_RELEASE);
        sendMessage(msg);
    }

    private void setH5VideoProxy() {
        if (mWebView != null) {
            mWebView.setH5VideoProxy(this);
        }
    }

    private void setInPrefechPage(boolean isInPrefetchPage) {
        this.mIsInPrefechPage = isInPrefetchPage;
    }

    /**
     * Registers this proxy with the web view, resets the shared video time to 0 and clears the
     * prefetch flag.
     */
    private void switchPrefetchPageNotify() {
        if (mWebView != null) {
            mWebView.setH5VideoProxy(this);
            mWebView.setSharedVideoTime(0);
        }
        this.mIsInPrefechPage = false;
    }

    private boolean isCallMode() {
        return SmttServiceProxy.getInstance().isCallMode();
    }

    /**
     * Returns 100 when no player exists yet, which isFullscreenMode treats as not fullscreen.
     */
    public int getScreenMode() {
        return mVideoPlayer == null ? 100 : mVideoPlayer.getScreenMode();
    }

    /**
     * Recomputes only while both mHasInitHardwareAccelerated and mHasPlayed are false. play clears
     * the first on a new layer id and calls this before setting mHasPlayed, so after the first
     * play the cached value stays fixed. Acceleration requires same-layer video to be enabled for
     * the URL, X5 acceleration for video, no controls attribute and API level 14 or higher.
     */
    public synchronized boolean isHardwareAccelerated() {
        if (!mHasInitHardwareAccelerated && !mHasPlayed) {
            this.mIsHardwareAccelerated = false;
            mHasInitHardwareAccelerated = true;
            if (mWebView != null && mWebView.getWebView() != null) {

                if (SmttServiceProxy.getInstance().isEnableVideoSameLayer(
                        mWebView.getUrl(),
                        ContextHolder.getInstance().isSdkDevelopMode())
                        && mWebView.isX5HardwareAcceleratedForVideo()
                        && !mControlAttrExist && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    this.mIsHardwareAccelerated = true;
                }

            }
        }

        return this.mIsHardwareAccelerated;
    }

    public void play(String url, int position, int videoLayerID, int playMode, int actionFrom) {
        if (url == null || mWebView.isForVideoSniff()) {
            return;
        }
        if (position >= 0) {
            mSeekPosition = position;
        }
        if (url.startsWith("file://")) {
            mUrl = url.substring("file://".length());
        } else {
            mUrl = url;
        }
        // A new video layer invalidates the cached acceleration decision. isHardwareAccelerated
        // then recomputes it because mHasPlayed is still false for the first play.
        if (videoLayerID != mVideoLayerId) {
            mHasInitHardwareAccelerated = false;
        }
        mVideoLayerId = videoLayerID;
        isHardwareAccelerated();
        mHasPlayed = true;

        Message msg = obtainMessage(PLAY);
        msg.obj = mUrl;
        msg.arg1 = position;
        msg.arg2 = videoLayerID;
        msg.getData().putInt("playMode", playMode);
        msg.getData().putInt("actionFrom", actionFrom);
        sendMessage(msg);
        // A prefetch page does not register itself as the web view's video proxy.
        if (mWebView != null && !isInPrefetchPage()) {
            mWebView.setH5VideoProxy(this);
        }
        // When the page is auto-playing, native is told the play came from the video player.
        if (mWebView != null && mWebView.getAutoPlayFlag()) {
            nativeMarkClickFromVideoPlayer(mNativePointer);
        }

    }

    public void preload(String url, int position) {
        if (url == null) {
            return;
        }
        if (url.startsWith("file://")) {
            mUrl = url.substring("file://".length());
        } else {
            mUrl = url;
        }
        Message msg = obtainMessage(PRE_LOAD);
        msg.obj = mUrl;
        msg.arg1 = position;
        sendMessage(msg);

        injectJsToVideoFrame();
    }

    /**
     * Posts ENTER_FULLSCREEN. The mode switch happens on the main looper, and only if a player
     * exists by then.
     */
    public void enterFullscreenForVideoLayer(String url, int videoLayerID) {
        Message msg = obtainMessage(ENTER_FULLSCREEN);
        sendMessage(msg);
    }

    /**
     * Any queued SEEK is discarded first, so rapid seeks collapse into the last one.
     */
    public void seek(int time) {
        removeMessages(SEEK);
        Message msg = obtainMessage(SEEK);
        msg.obj = new Integer(time);
        sendMessage(msg);
    }

    /**
     * Only actionFrom travels with the message.
     */
    public void pause(boolean isStopDownload, boolean playEndPause, int actionFrom) {
        Message msg = obtainMessage(PAUSE);
        msg.getData().putInt("actionFrom", actionFrom);
        sendMessage(msg);
    }

    /**
     * Zeroes the pointer first, so events already queued on mWebCoreHandler are dropped. The web
     * view's registration is cleared only if it still points here, and TEAR_DOWN jumps to the
     * front of the main queue.
     */
    public void teardown() {
        if (mPosterDownloader != null) {
            mPosterDownloader.cancelAndReleaseQueue();
        }
        mNativePointer = 0;

        if (mWebView.getH5VideoProxy() == this) {
            mWebView.setH5VideoProxy(null);
        }
        Message msg = obtainMessage(TEAR_DOWN);
        sendMessageAtFrontOfQueue(msg);
    }

    /**
     * A null URL requests the chrome client's default poster. Otherwise any running download is
     * cancelled before a new one starts, so only the newest poster is fetched.
     */
    public void loadPoster(String url, boolean privateBrowsing) {

        if (url == null) {
            Message msg = obtainMessage(LOAD_DEFAULT_POSTER);
            sendMessage(msg);
        } else {
            if (mPosterDownloader != null) {
                mPosterDownloader.cancelAndReleaseQueue();
            }
            mPosterDownloader = new PosterDownloader(url, this, privateBrowsing);
            mPosterDownloader.start();
        }
    }

    /**
     * Does nothing while no network is available, so the prepared state and URL survive until
     * connectivity returns.
     */
    public void reset(String newURL) {
        if (Apn.isNetworkAvailable()) {
            Message msg = obtainMessage(RESET);
            msg.obj = newURL;
            sendMessage(msg);
        }
    }

    /**
     * Returns mShouldOverride only when the override was enabled at construction, develop mode is
     * off and a web view exists; otherwise it returns false. A play request without a click or
     * auto-play flag returns true without acting. A play request that still has no player after
     * waiting returns false.
     */
    public boolean shouldOverrideStandardPlay(final String videoUrl, final boolean doPlay) {

        if (mShouldOverride && !ContextHolder.getInstance().isSdkDevelopMode() && mWebView != null) {
            if (!doPlay || mHasClicked || mWebView.getAutoPlayFlag()) {
                if (doPlay) {
                    if (mVideoPlayer == null) {
                        // Blocks the caller for up to 2000 ms until the main looper has handled
                        // everything queued before WAIT_FOR_PLAYER_CREATE. It then checks again
                        // whether a player exists.
                        Message msg = obtainMessage(WAIT_FOR_PLAYER_CREATE);
                        synchronized (msg) {
                            sendMessage(msg);
                            try {
                                msg.wait(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (mVideoPlayer == null) {
                        return false;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            H5VideoInfo info = new H5VideoInfo();
                            // Plays the sniffed URL if one was found; otherwise it asks the
                            // service to sniff on its own. The page is then reloaded.
                            if (mSniffUrl != null) {
                                info.mVideoUrl = mSniffUrl;
                            } else {
                                info.mIsForceSniff = true;
                            }
                            info.mFromWhere = 1;
                            info.mScreenMode = 100;
                            info.mWebUrl = mWebView.getUrl();
                            info.mWebTitle = mWebView.getTitle();
                            info.mUA = mWebView.getSettings() != null ? mWebView.getSettings()
                                    .getUserAgent() : null;
                            info.mPostion = mWebView.getSharedVideoTime();
                            info.mPrivateBrowsingEnabled = mWebView.isPrivateBrowsingEnabled();
                            SmttServiceProxy.getInstance().playVideo(info);
                            mWebView.reload();
                            mWebView.setAutoPlayNextVideo(null, false);
                        }
                    });
                } else if (!mHasSniffed) {
                    // Only a non-play call starts sniffing, and mHasSniffed stops later calls once
                    // the posted task has run.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mHasSniffed = true;
                            VideoSniffer sniff = new VideoSniffer(getContext());
                            sniff.setSniffDomainList(SmttServiceProxy.getInstance()
                                    .getVideoSniffList());
                            SniffObserver observer = new SniffObserver() {
                                @Override
                                public void onSniffCompleted(List<String> videourls, int curIndex,
                                        int clarityNum, String reqWebUrl, String ua,
                                        int scriptStatus, String script) {
                                    // Uses the entry at curIndex and ignores out-of-range indexes.
                                    // For example, three URLs with curIndex 1 pick the second. The
                                    // choice is preloaded if a player already exists.
                                    if (videourls != null && curIndex >= 0
                                            && curIndex < videourls.size()) {
                                        mSniffUrl = videourls.get(curIndex);
                                        if (mVideoPlayer != null) {

                                            mVideoPlayer
                                                    .preload(
                                                            mSniffUrl,
                                                            0,
                                                            mWebView != null ? mWebView
                                                                    .isPrivateBrowsingEnabled()
                                                                    : false);
                                        }
                                    }
                                }
                            };

                            sniff.sniffHtml5Video(mWebView.getUrl(), 0, observer);
                        }
                    });
                }
            }
            return mShouldOverride;
        }

        return false;
    }

    /**
     * Reads the element's URL from native into mUrl before posting. The bundle carries the
     * rectangle and arg1 carries the toolbar flag.
     */
    private void createVideoView(int x, int y, int width, int height, boolean disPlayToolBar) {
        Bundle bundle = new Bundle();
        bundle.putInt("x", x);
        bundle.putInt("y", y);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        mUrl = nativeGetUrl(mNativePointer);
        Message msg = obtainMessage(CREATE_VIDEO_VIEW);
        msg.arg1 = disPlayToolBar ? 1 : 0;
        msg.obj = bundle;
        sendMessage(msg);
    }

    private void removeVideoView() {
        Message msg = obtainMessage(REMOVEVIDEOVIEW);
        msg.obj = mChildView;
        sendMessage(msg);
    }

    /**
     * Ignored while the render is released. Queued updates are dropped so only the newest
     * rectangle applies, and the message runs inline on the main thread to skip a queue hop. For
     * example, x 10, y 20, w 300, h 150 becomes Rect(10, 20, 310, 170).
     */
    private void updateVideoView(int x, int y, int w, int h) {
        if (mIsRenderRelease) {
            return;
        }
        removeMessages(UPDATE_VIDEO_VIEW);
        Rect rect = new Rect(x, y, x + w, y + h);
        Message msg = Message.obtain(this, UPDATE_VIDEO_VIEW);
        msg.obj = rect;
        if (Thread.currentThread() == getLooper().getThread()) {
            handleMessage(msg);
        } else {
            this.sendMessage(msg);
        }
    }

    private void setHasClicked(boolean clicked) {
        mHasClicked = clicked;
    }

    /**
     * A change in the controls attribute invalidates the cached acceleration decision, which takes
     * effect only before the first play.
     */
    private void setHasControlAttr(boolean hasControlAttr) {
        if (mControlAttrExist != hasControlAttr) {
            mHasInitHardwareAccelerated = false;
        }
        mControlAttrExist = hasControlAttr;
    }

    @Override
    public int getProxyType() {
        return 1;
    }

    /**
     * The player calls this when its view moves between screen modes. All work is skipped after
     * teardown.
     */
    @Override
    public void onAttachVideoView(final View view, int toScreenMode, int fromSreenMode) {
        if (isNativePointer()) {
            switch (toScreenMode) {
                // Mode 103 replaces the inline view with the text placeholder. A webkit-started
                // fullscreen is reported ended with stillPlaying true.
                case 103:
                    removeVideoViewFromWeb();
                    addBlankView();
                    if (ContextHolder.getInstance().isSdkDevelopMode()) {
                        notifyClientHideCustomView();
                    }
                    if (mIsWebKitFullScreen) {
                        dispatchOnStopFullScreen(true);
                    }
                    break;
                // The fullscreen modes remove the inline view. The view is shown through the
                // chrome client only in develop mode, on a later loop turn.
                case 102:
                case 104:

                    removeVideoViewFromWeb();
                    if (ContextHolder.getInstance().isSdkDevelopMode()) {
                        postEnterFullScreen(view);
                    }
                    break;
                // Returning from a fullscreen mode first restores the layout. A parentless view is
                // re-attached on the main looper, at -2000,-2000 while the render is released and
                // at the stored rectangle otherwise.
                case 101: {
                    if (isFullscreenMode(fromSreenMode)) {
                        exitFullScreen(view);
                    }
                    if (view.getParent() == null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                removeVideoViewFromWeb();
                                if (mIsRenderRelease) {
                                    attachToWebView(view, -2000, -2000, mViewW, mViewH,
                                            VIEW_TYPE_VIDEO_VIEW);
                                } else {
                                    attachToWebView(view, mViewX, mViewY, mViewW, mViewH,
                                            VIEW_TYPE_VIDEO_VIEW);
                                }
                                if (mChildView != null) {
                                    mChildView.setIsWonderViewFullScreen(false);
                                }
                            }
                        });
                    } else {
                        if (ContextHolder.getInstance().isSdkDevelopMode()) {
                            notifyClientHideCustomView();
                        }
                    }
                }
                    break;
            }
            // Every target mode except 103 calls pauseTimerForPendingLitePlayExit on the web view.
            if (toScreenMode != 103) {
                mWebView.pauseTimerForPendingLitePlayExit();
            }

            // Reports the from and to modes to the client extension as onVideoScreenModeChanged.
            // Any exception, including one from a missing extension, is swallowed so the mode
            // change still completes.
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("from", fromSreenMode);
                bundle.putInt("to", toScreenMode);
                mWebView.getWebViewClientExtension().onMiscCallBack("onVideoScreenModeChanged",
                        bundle);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Skipped while the render is released. The layout consumes every touch so taps on the
     * placeholder do not reach the page, and it shows a centred 15dp resource string.
     */
    public void addBlankView() {
        if (!mIsRenderRelease) {
            FrameLayout layout = new FrameLayout(getContext());
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            layout.setBackgroundColor(0xffdde0ed);

            FrameLayout.LayoutParams layoutPara = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            TextView textView = new TextView(getContext());
            textView.setText(SmttResource.getText("x5_play_video_lite_mode", "string"));

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setTextColor(0xFF4d4d4d);
            layout.addView(textView, layoutPara);
            attachToWebView(layout, mViewX, mViewY, mViewW, mViewH, VIEW_TYPE_LITE_VIDEO_BLANK_VIEW);
        }
    }

    public void removeVideoViewFromWeb() {
        removeView(VIEW_TYPE_ALL);
    }

    /**
     * Acts only when the type matches the attached kind or is VIEW_TYPE_ALL. mChildView is cleared
     * even when no WebViewCore is left to remove it from, but mRemoved is set only when the core
     * exists.
     */
    public void removeView(int view_type) {
        if (view_type == mViewType || view_type == VIEW_TYPE_ALL) {
            if (mChildView != null) {
                if (mWebView.getWebViewCore() != null) {
                    mRemoved = true;

                    mWebView.getWebViewCore().removeViewForce(mChildView);
                }
                mChildView = null;
            }
        }
    }

    /**
     * True when a child view is attached and the requested kind matches it or is VIEW_TYPE_ALL.
     */
    public boolean isShowView(int view_type) {
        return ((view_type == mViewType || view_type == VIEW_TYPE_ALL) && mChildView != null);
    }

    /**
     * Defers enterFullScreen to a later turn of the main looper.
     */
    protected void postEnterFullScreen(final View view) {
        post(new Runnable() {
            @Override
            public void run() {
                enterFullScreen(view);
            }
        });
    }

    @Override
    public void release(boolean removedFromScene) {

    }

    /**
     * Inline play needs the native element visible, the render not released, and not the 201 agent
     * with a live pointer. Past that, hardware acceleration always allows it. Otherwise, when the
     * service defaults video to fullscreen, only URLs forced to page play pass.
     */
    public boolean canPagePlay() {
        boolean result = nativeGetVisible(mNativePointer)
                && !mIsRenderRelease
                && !(isNativePointer() && getUAType() == 201);
        if (!result) {
            return false;
        }

        boolean isHardwareAccelerated = isHardwareAccelerated();
        if (isHardwareAccelerated) {
            return true;
        }

        if (result && SmttServiceProxy.getInstance().isDefaultVideoFullScreenPlay()) {
            result = SmttServiceProxy.getInstance().isForceVideoPagePlay(mWebView.getUrl());
        }

        return result;
    }

    public void onError() {
        Message msg = Message.obtain(mWebCoreHandler, ERRORED);
        mWebCoreHandler.sendMessage(msg);
    }

    private String getWebUrl() {
        return mWebView == null ? null : mWebView.getUrl();
    }

    private String getWebTitle() {
        return mWebView == null ? null : mWebView.getTitle();
    }

    private String getUserAgent() {
        return mWebView != null && mWebView.getSettings() != null ? mWebView.getSettings()
                .getUserAgent() : null;
    }

    private int getSharedVideoTime() {
        return mWebView == null ? 0 : mWebView.getSharedVideoTime();
    }

    /**
     * Forwarded once, and only when a chrome client exists; the flag then blocks repeats until
     * exitFullScreen(String).
     */
    public void requestFullScreen(String playerId) {
        if (mWebView != null && mWebView.getWebChromeClient() != null && !mHasRequestFullScreen) {
            if (mWebView.getWebChromeClientExtension() != null) {
                mWebView.getWebChromeClientExtension().h5videoRequestFullScreen(playerId);
            }
            mHasRequestFullScreen = true;
        }
    }

    /**
     * Forwarded only after a matching request, and it resets the flag so the next request is
     * forwarded again.
     */
    public void exitFullScreen(String playerId) {
        if (mWebView != null && mWebView.getWebChromeClient() != null && mHasRequestFullScreen) {
            if (mWebView.getWebChromeClientExtension() != null) {
                mWebView.getWebChromeClientExtension().h5videoExitFullScreen(playerId);
            }
            mHasRequestFullScreen = false;
        }
    }

    /**
     * Hands touches from the player view on to the underlying web view.
     */
    public void dispatchTouchEvent(MotionEvent me) {
        if (mWebView != null && mWebView.getWebView() != null) {
            mWebView.getWebView().dispatchTouchEvent(me);
        }
    }

    public void onPlayed() {
    }

    public void onPaused() {
    }

    /**
     * Engine callbacks that take the element handle. Its position among the arguments varies, so
     * check each signature.
     */
    private native void nativeOnPrepared(int duration, int videoWidth, int videoHeight,
            int nativePointer);

    private native void nativeOnEnded(int nativePointer);

    private native void nativeOnPaused(int nativePointer, int actionFrom);

    private native void nativeOnPlayed(int nativePointer, int actionFrom);

    private native void nativeOnSeeked(int pos, int nativePointer);

    private native void nativeOnStopFullscreen(int stillPlaying, int nativePointer);

    private native void nativeOnRestoreState(int nativePointer);

    private native void nativeOnPosterFetched(Bitmap poster, int nativePointer);

    private native void nativeOnTimeupdate(int position, int nativePointer);

    private native void nativeOnError(int nativePointer);

    private native void nativeSetCurrentPlayTime(int nativePointer, int currentPlayTime);

    private native void nativeSetHasPlayed(int nativePointer, boolean hasPlayed);

    private native void nativeMarkClickFromVideoPlayer(int nativePointer);

    private native void nativeSetDuration(int nativePointer, int duration);

    private native String nativeGetUrl(int nativePointer);

    private native boolean nativeGetVisible(int nativePointer);

    private native void nativeOnBuffering(int percent, int nativePointer);

    private native void nativeOnNetworkStatedChanged(int state, int nativePointer);

    private native void nativeInjectJsToVideoFrame(String rule, int nativePointer);

    private native void nativeSetScreenMode(int nativePointer, int playMode);

   /**
    * Static and keyed by layer ids rather than by the element handle.
    */
   public native static boolean nativeSendSurfaceTexture(Object surfaceTexture, int baseLayer,
            int videolayer, int textureName, int playerState);

    /**
     * Acts only when the web view is not both active and shown and a player exists. With
     * acceleration the activation waits for setBaseLayer; otherwise the player is activated at
     * once.
     */
    @Override
    public void active() {
        if (!isActive() && mVideoPlayer != null) {
            if (isHardwareAccelerated()) {
                this.mPeedingActive = true;
            } else {
                mVideoPlayer.active();
            }
        }
    }

    @Override
    public void deactive() {
        if (mVideoPlayer != null) {
            mVideoPlayer.deactive();
        }
    }

    /**
     * True only when the web view exists, is active and is shown.
     */
    @Override
    public boolean isActive() {
        return mWebView != null
                && mWebView.getWebView() != null
                && mWebView.getWebView().isActive()
                && mWebView.getWebView().isShown();
    }

    public String getSniffVideoRefer() {
        return mWebView.getSniffVideoRefer();
    }

    public int getSniffVideoID() {
        return mWebView.getSniffVideoID();
    }

    /**
     * Routed through mWebCoreHandler, so native hears the mode only while the pointer is non-zero.
     */
    public void setScreenMode(int playMode) {
        Message msg = Message.obtain(mWebCoreHandler, SET_SCREEN_MODE);
        msg.arg1 = playMode;
        mWebCoreHandler.sendMessage(msg);
    }

    public HttpHost getActualQProxy() {
        return mWebView.getActualQProxy();
    }

    public boolean isRenderRelease() {
        return mIsRenderRelease;
    }

    public boolean isVideoPlaying() {
        return mVideoPlayer != null ? mVideoPlayer.isVideoPlaying() : false;
    }

    public boolean handlePluginTag(String currentTopUrl, String name, boolean isLoadLazyTag,
            String value) {
        if (ContextHolder.getInstance().isSdkDevelopMode() && mVideoPlayer != null) {
            return mVideoPlayer.handlePluginTag(currentTopUrl, name, isLoadLazyTag, value);
        }
        return false;
    }

    /**
     * Returns the size of the web view's video time list, which may be 0, or 1 when there is no
     * web view or list.
     */
    @Override
    public int videoCountOnThePage() {
       if(mWebView!=null)
       {
    	   ArrayList<H5VideoTime> array = mWebView.getAllVideoTime();
    	   return array != null ?array.size() : 1;
       }
       else
       {
    	   return 1; 
       }
    }

    @Override
    public void setVideoInfo(H5VideoInfo videoInfo) {
    }

    public void setVideoPlayer(IH5VideoPlayer player) {
    }

    @Override
    public void onAppExit() {
        if (mVideoPlayer != null) {
            mVideoPlayer.onAppExit();
        }
    }

    public void showVideoPlayerCreateErrorDlg(final String url) {
        if (getContext() != null && mVideoPlayerCreateFailedDialog == null) {
            mVideoPlayerCreateFailedDialog = new AlertDialog.Builder(getContext())
                    .setMessage(
                            SmttResource.getText("x5_create_video_player_failed", "string"))
                    .setPositiveButton(
                            SmttResource.getText("x5_play_video_with_sys_app", "string"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "video/*");
                                    getContext().startActivity(intent);
                                    mVideoPlayerCreateFailedDialog = null;
                                }
                            })
                    .setNegativeButton(SmttResource.getText("x5_cancel", "string"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mVideoPlayerCreateFailedDialog = null;
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mVideoPlayerCreateFailedDialog = null;
                        }
                    }).create();
            try {
                mVideoPlayerCreateFailedDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes only the placeholder, reports fullscreen stopped with stillPlaying false and stores
     * the texture. The video view is then attached at the stored rectangle, and the content is
     * invalidated so the page redraws.
     */
    @Override
    public void onAttachSurfaceTexture(Object surfaceTexture, int textureId, View video_view) {
        removeView(VIEW_TYPE_LITE_VIDEO_BLANK_VIEW);
        dispatchOnStopFullScreen(false);
        this.mSurfaceTexure = surfaceTexture;
        this.mTextureId = textureId;
        attachToWebView(video_view, mViewX, mViewY, mViewW, mViewH, VIEW_TYPE_VIDEO_VIEW);
        if (mWebView != null) {
            mWebView.invalidateContent();
        }
    }

    /**
     * Stores the base layer and runs any deferred activation on the main looper. The texture is
     * sent now if one is already known, so whichever of this and onAttachSurfaceTexture comes
     * second triggers the send.
     */
    public void setBaseLayer(int nativeLayer) {
        this.mBaseLayerId = nativeLayer;
        if (mPeedingActive) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mVideoPlayer != null) {
                        mVideoPlayer.active();
                    }
                }
            });
        }
        mPeedingActive = false;
        sendSurfaceTexture();
    }

    @Override
    public void onFrameAvailable() {
        mWebView.invalidate();
    }

    /**
     * The origin is converted with contentToViewX and contentToViewY, and the sizes are scaled
     * separately and added to it. For example, at scale 2 a content rectangle at 10,20 sized
     * 300x150 becomes 20,40 to 620,340, assuming no scroll offset.
     */
    private void computeVideoRectInViewCoord(Rect resultRect) {
        resultRect.left = mWebView.contentToViewX(mViewX);
        resultRect.top = mWebView.contentToViewY(mViewY);
        resultRect.bottom = resultRect.top + mWebView.contentToViewDimension(mViewH);
        resultRect.right = resultRect.left + mWebView.contentToViewDimension(mViewW);
    }

    /**
     * Requires both a base layer id and a texture. The final argument is passed as 3.
     */
    private void sendSurfaceTexture() {
        if (mBaseLayerId != -1 && mSurfaceTexure != null) {
            nativeSendSurfaceTexture(this.mSurfaceTexure, this.mBaseLayerId, this.mVideoLayerId,
                    this.mTextureId, 3);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        Message msg = Message.obtain(mWebCoreHandler, BUFFER_UPDATED);
        Bundle bundle = msg.getData();
        bundle.putInt("percent", percent);
        mWebCoreHandler.sendMessage(msg);
    }

    @Override
    public void onNetworkStateChanged(NetworkState newState) {
        Message msg = Message.obtain(mWebCoreHandler, NETWORK_STATE_CHANGEED);
        // The state travels as its enum ordinal in arg1, so native relies on the enum's
        // declaration order.
        msg.arg1 = newState.ordinal();
        mWebCoreHandler.sendMessage(msg);
    }

    @Override
    public IVideoWebViewProxy getH5VideoWebViewProxy() {
        // Builds a new web view proxy on every call.
        return new H5VideoWebViewProxy(getContext(), mWebView);
    }

    public void loadUrl(String url, Map<String, String> additionalHeaders) {
        if (mWebView != null) {
            mWebView.loadUrl(url, additionalHeaders);
        }
    }

    /**
     * Returns 105 when the service defaults video to fullscreen play, and 102 otherwise. Both are
     * modes that isFullscreenMode accepts.
     */
    public int getDefaultFullscreenMode() {
        if (SmttServiceProxy.getInstance().isDefaultVideoFullScreenPlay()) {
            return 105;
        } else {
            return 102;
        }
    }

}
