/*
 * Drives the on-screen controls of an in-page video player. It builds a VideoControlBar, listens
 * to its clicks, keys, seek-bar drags and interaction callbacks, and turns them into calls on the
 * shared VideoPlayerCore, to which most public methods simply forward. Player events and
 * screen-mode changes come in through onPlayerEvent and onScreenModeChanged, which rewrite one
 * shared VideoControlState and push it to the bar with applyControlState. Optional ability
 * controllers (cache, DLNA, share, collect, episode, live, error, CP info) arrive later through
 * setAbilityHolder, so their uses check for null first. The constructor makes the helpers,
 * initControlBar then attaches the bar and its touch listener, and release tears the helpers down.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.IntentUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.IPlayerAccountController;
import com.tencent.mtt.video.browser.export.player.IPlayerDanmuHeadController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.IVideoCpInfoController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.internal.utils.ScreenUtil;
import com.tencent.mtt.video.internal.engine.VideoEngine2;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.VideoPlayerCore;
import com.tencent.mtt.video.internal.player.ui.controlbar.VideoControlBar;
import com.tencent.mtt.video.internal.player.ui.controlbar.VideoControlState;
import com.tencent.mtt.video.internal.player.ui.panel.PanelHelper;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.floatelement.ClarityController;
import com.tencent.mtt.video.internal.player.ui.floatelement.FloatMenuController;
import com.tencent.mtt.video.internal.player.ui.floatelement.FullscreenController;
import com.tencent.mtt.video.internal.player.ui.floatelement.VolumeController;

public class H5VideoMediaController implements
        View.OnClickListener,
        View.OnKeyListener,
        IH5VideoMediaController,
        VideoControlBar.ControlBarListener,
        VideoSeekBar.OnSeekBarChangeListener {

    private static String TAG = "H5VideoMediaController";

    /**
     * The single control bar view; the layout, play-state and panel helpers below all operate on
     * this same instance.
     */
    public VideoControlBar controlBar;

    private ControlBarLayout controlBarLayout;
    private PlayStateController playStateController;


    private ClarityController clarityController;
    private PanelHelper panelHelper;
    private VideoPlayerCore playerCore;

    private FloatMenuController floatMenuController;
    private TouchGestureListener touchListener;
    private ClarityPanel clarityPanel;
    private Context context;


    private IVideoCpInfoController cpInfoController;
    private PanelDisplayController panelDisplayController;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; it is passed on as the "from
     * user" flag when a progress change updates the seek tip.
     */
    protected boolean seeking;

    /**
     * Like the ability controllers below, this stays null until setAbilityHolder supplies a
     * holder, and the error button then skips its callbacks.
     */
    private IH5VideoQbAbilityControllerHolder.IH5VideoErrorController errorController;

    StringBuilder builder = new StringBuilder();

    final int invalidValue = -1;

    private IH5VideoQbAbilityControllerHolder.VideoMediaCacheAbilityController cacheController;
    private IH5VideoQbAbilityControllerHolder.VideoMediaDlnaAbilityController dlnaController;
    private com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase shareController;
    private com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase collectController;
    private com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase episodeController;
    private com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase liveController;


    /**
     * Builds a fresh ClarityController on each call; the one stored in clarityController is made
     * separately in the constructor.
     */
    public VideoMediaAbilityControllerBase createClarityController(IH5VideoMediaController mc, Context context) {
        return new ClarityController(context, mc);

    }
    /**
     * Shared state object. The update* methods change its fields in place, and nothing shows on
     * screen until controlBar.applyControlState is called with it.
     */
    private VideoControlState controlState = new VideoControlState();


    /**
     * Last seek-bar progress on a 0 to 1000 scale. It is converted to milliseconds as duration *
     * seekProgress / 1000.
     */
    private int seekProgress = 0;
    private VolumeController volumeController;

    /**
     * Order matters: the control bar must exist before PanelDisplayController is linked to it and
     * before ControlBarLayout and PlayStateController receive it. The bar is not added to the
     * player here; initControlBar does that.
     */
    public H5VideoMediaController(Context context, VideoPlayerCore playerCore) {
        this.context = context;
        this.playerCore = playerCore;


        controlBar = new VideoControlBar(this.context);
        // This object receives the bar's button clicks, seek-bar callbacks, interaction callbacks
        // and key events, so onClick, onKey and the listener methods below all run for this bar.
        controlBar.setButtonClickListener(this);

        controlBar.setSeekBarListener(this);
        controlBar.setControlBarListener(this);
        controlBar.setId(R.id.video_view_controller);
        controlBar.setOnKeyListener(this);


        panelDisplayController = new PanelDisplayController(this);
        controlBar.setPanelDisplayController(panelDisplayController);


        controlBarLayout = new ControlBarLayout(controlBar);
        playStateController = new PlayStateController(this, playerCore, controlBar);
        clarityController = new ClarityController(context, this);

        floatMenuController = new FloatMenuController(this.context, this);
        panelHelper = new PanelHelper(this.context, this);

        volumeController = new VolumeController(this, context);
        fullscreenController = new FullscreenController(this, this.context);


    }

    @Override
    public Context getActivityContext() {
        return playerCore.getActivityContext();
    }


    /**
     * Dispatches on the clicked view's id in two separate if-chains, so an id is checked against
     * both. An id matching no branch does nothing.
     */
    @Override
    public void onClick(View v) {
        // The play button asks the cache controller (or the CP controller) for clarity options and
        // then shows the controls.
        if (R.id.video_controller_play_btn == v.getId()) {
            requestClarity();
            controlBar.showControls(true);
        } else if (R.id.video_view_title_shrink == v.getId()) {
            exitFullscreen();
        } else if (R.id.video_controller_btn_pause == v.getId()) {
            handlePlayClick();

        } else if (v.getId() == 0) {
            if (playerCore.isPlaying()) {
                return;
            } else {
                handlePlayClick();
            }

        } else if (R.id.video_controller_btn_nextvideo == v.getId()) {
            if (playerCore.hasNextEpisode()) {
                playerCore.playNextEpisode();
            }

        } else if (R.id.video_controller_float_btn == v.getId()) {
            // Float mode is entered before the current playback is exited with isBackAction set to
            // false.
            QBServiceProxy.getInstance(context).userBehaviorStatistics("N340");
            playerCore.enterFloatMode();
            playerCore.doExitPlay(false);
        } else if (R.id.video_view_title_close == v.getId()) {

            exitCurrentScreen();
            QBServiceProxy.getInstance(context).userBehaviorStatistics("N358");

        } else if (R.id.panel_error_btn == v.getId()) {

            // The error button's action depends on the play-state status: 6 reports the page URL
            // and leaves fullscreen, 4 reports lack of storage, 10 resets state, 13 does nothing,
            // 15 and 8 request play, and any other status requests a stop, unless a state change
            // is already in progress.
            if (playStateController.getStatus() == 6) {
                if (errorController != null) {
                    errorController.onNotFoundVideoUrl(playerCore.webUrl);
                }
                exitFullscreen();
            } else if (playStateController.getStatus() == 4) {
                if (errorController != null) {
                    errorController.onSdcardNoSpace(false);
                }
            } else if (playStateController.getStatus() == 10) {
                resetPlayState();
                controlBar.showControls(true);
            } else if (playStateController.getStatus() != 13) {
                if (playStateController.getStatus() == 15 ||
                        playStateController.getStatus() == 8) {
                    playStateController.setStatus(2);
                    setPlayingState(true, false);
                } else {
                    if (!playStateController.isProcessing()) {
                        // Status 1 is recorded as a user action here: with status 1,
                        // setPlayingState(false, true) also calls onUserPlayAction on the player
                        // core.
                        final boolean fromStart = (playStateController.getStatus() == 1);
                        playStateController.setStatus(3);
                        setPlayingState(false, fromStart);
                    }
                }
            }

        }

        // Second chain: these ids are checked even if the first chain already handled the click.
        if (R.id.panel_pause == v.getId()) {

            if (!playStateController.isProcessing()) {
                playStateController.setStatus(3);
                setPlayingState(false, false);
            }

        } else if (R.id.video_controller_btn_episode_many == v.getId()) {


            // Live content opens the live controller, other content the episode controller. The
            // panel is hidden in both cases, even when neither controller is set.
            if (playerCore.isLiveStreaming() || playerCore.liveVideo) {
                if (liveController != null) {
                    liveController.request(null);
                }
            } else {
                if (episodeController != null) {
                    episodeController.request(null);
                }
            }

            hidePanel();
        } else if (R.id.video_controller_btn_episode == v.getId()) {

            clarityController.request(controlBar.getClarityRequestParam());
            QBServiceProxy.getInstance(context).userBehaviorStatistics("N335");
        } else if (R.id.imagetext_menu_more == v.getId()) {
            floatMenuController.request(null);
            QBServiceProxy.getInstance(context).userBehaviorStatistics("N344");
        } else if (R.id.video_view_title_normal == v.getId()) {

            // The extra statistic is sent only when the screen is not in portrait mode and the
            // player reports fullscreen, before the screen is left.
            if (!isPortraitMode() && isFullscreen())
                QBServiceProxy.getInstance(context).userBehaviorStatistics("ADNP6");
            exitCurrentScreen();
            QBServiceProxy.getInstance(context).userBehaviorStatistics("N333");
        } else if (R.id.panel_miniplayer_btn == v.getId()) {

            onBackToNormal();
            QBServiceProxy.getInstance(context).userBehaviorStatistics("N357");
        } else if (R.id.imagetext_menu_cast == v.getId()) {

            if (dlnaController != null) {
                dlnaController.request(controlBar.getDlnaRequestParam());
                QBServiceProxy.getInstance(context).userBehaviorStatistics("N462");
            }

        } else if (R.id.imagetext_menu_favorite == v.getId()) {

            if (cacheController != null) {
                cacheController.showDownloadController();
            }
        } else if (R.id.imagetext_menu_definition == v.getId()) {
            panelDisplayController.onMenuClick();
        } else if (R.id.video_controller_btn_fullscreen == v.getId()) {
            // The statistic depends on the screen mode before the toggle; toggleScreenMode then
            // moves 101 to 102, or any fullscreen mode back to 101.
            long begin = System.currentTimeMillis();
            if (playerCore.getScreenMode() == 101)
                QBServiceProxy.getInstance(context).userBehaviorStatistics("N338");
            if (playerCore.getScreenMode() == 102)
                QBServiceProxy.getInstance(context).userBehaviorStatistics("N329");
            toggleScreenMode();
        } else if (R.id.video_controller_play_btn_next == v.getId() || R.id.video_controller_general_btn_next == v.getId()) {
            // these buttons are not handled here
        } else if (R.id.video_view_title_close_in_miniplayer == v.getId()) {
            exitCurrentScreen();
            QBServiceProxy.getInstance(context).userBehaviorStatistics("N358");
        } else if (R.id.video_controller_shield_btn == v.getId()) {

            IntentUtils.startQQBrowser(context);
        } else if (R.id.video_controller_landscape_btn == v.getId()) {
            toggleLandscape();
        }
    }

    /**
     * The panel display controller is released first. Each ability controller is destroyed through
     * a null-safe helper, and the layout and play-state helpers are released last.
     */
    public void release() {
        panelDisplayController.release();
        onReady();
        destroyController(cacheController);
        destroyController(collectController);
        destroyController(dlnaController);
        destroyController(episodeController);
        destroyController(liveController);
        destroyController(shareController);
        controlBarLayout.release();
        playStateController.release();
    }

    private void destroyController(VideoMediaAbilityControllerBase controller) {
        if (controller != null) {
            controller.destory();
        }
    }

    /**
     * Nothing changes for a null holder. Otherwise each ability controller is replaced by the
     * holder's, and the danmu and account controllers are forwarded to the hooks, which are empty
     * here.
     */
    public void setAbilityHolder(IH5VideoQbAbilityControllerHolder holder) {
        if (holder != null) {
            fullscreenController.setAbilityHolder(holder);
            cacheController = holder.getCacheVideoController(this);
            collectController = holder.getCollectController(this);
            dlnaController = holder.getDLNAController(this);
            episodeController = holder.getEpisodeController(this);
            liveController = holder.getLiveController(this);
            shareController = holder.getShareController(this);
            errorController = holder.getErrorController(this);
            cpInfoController = holder.getVideoCpInfoController();

            setDanmuController(holder.getPlayerDanmuHeadController());
            setAccountController(holder.getPlayerAccountController());
        }


    }


    /**
     * Asks the player core to leave fullscreen only if it reports being in fullscreen, so calling
     * this in other modes is a no-op.
     */
    protected void exitFullscreen() {
        if (isFullscreen()) {
            playerCore.exitFullscreen();
        }
    }

    public void hidePanel() {
        controlBar.hideControls(true);
    }

    /**
     * Shows the bar and restarts the auto-hide timer, so the controls hide again after the panel
     * controller's delay.
     */
    public void showPanel() {
        controlBar.showControls(true);
        panelDisplayController.restartHideTimer();
    }

    public void requestShare() {
        if (shareController != null) {
            shareController.request(null);
        }
    }

    /**
     * The statistic is sent only when a DLNA controller exists and the request is actually made.
     */
    public void requestDlna() {
        if (dlnaController != null) {
            dlnaController.request(null);
            QBServiceProxy.getInstance(context).userBehaviorStatistics("N462");
        }
    }

    public String[] getDefinitionNames() {
        return playerCore.getDefinitionNames();

    }

    public int getPlayerIndex() {
        return playerCore.getPlayerIndex();
    }

    public boolean hasPlayerFlag(int flag) {
        return playerCore.hasPlayerFlag(flag);
    }

    public void setPlayerOption(int flag) {
        playerCore.setPlayerOption(flag);

    }

    public void onEpisodeUpdate() {

    }

    /**
     * Returns false when there is no episode info or no stored visit record for its video id.
     */
    public boolean isFavorite() {
        H5VideoVisitInfo visitInfo = getVisitInfo();
        if (visitInfo == null) {
            return false;
        } else {
            return visitInfo.isFavorite();
        }
    }

    public void requestEpisodeInfo() {
        if (collectController != null) {
            collectController.request(playerCore.getEpisodeInfo());
        }
    }

    public void onDownloadStateChanged() {

    }

    /**
     * Button ids map to these checks: 0 and 7 need a playable video, 2 the extra-button flag, 3 a
     * collect controller plus episode info plus portrait mode plus feature 2, 5 portrait mode plus
     * DLNA, and 8 portrait mode. Any other id is disabled.
     */
    public boolean isButtonEnabled(int buttonId) {
        switch (buttonId) {
            case 0:
            case 7:
                return playerCore.isPlayable();
            case 2:
                return playerCore.isExtraButtonEnabled();
            case 3:
                if (collectController == null) {
                    return false;
                }

                H5VideoEpisodeInfo episodeInfo = playerCore.getEpisodeInfo();
                return (episodeInfo != null) && isPortraitMode() && playerCore.hasFeature(2L);
            case 5:
                return isPortraitMode() && canUseDlna();
            case 8:
                return isPortraitMode();
        }
        return false;
    }

    public int getDefaultClarity() {
        return playerCore.getDefaultClarity();
    }

    /**
     * Falls back to 0 when no player core is set.
     */
    public int getPlayerRate() {
        if(playerCore!=null){
            return playerCore.getPlayerRate();
        }
        return 0;
    }

    public int getPlayerSpeed() {
        return playerCore.getPlayerSpeed();
    }

    public void setPlayerSpeed(int speed) {
        playerCore.setPlayerSpeed(speed);
    }

    /**
     * DLNA needs a DLNA controller, Wi-Fi, a player core whose source type is not 2, and a host
     * type other than 3.
     */
    public boolean canUseDlna() {
        return (dlnaController != null && Apn.isWifiMode() && playerCore != null && playerCore.getSourceType() != 2 && !isLiveHost());
    }


    public void onPanelOpen() {
        panelDisplayController.onPanelOpen();
    }

    public void onPanelClose() {
        panelDisplayController.onPanelClose();
    }

    public void setPlayerText(String text) {
        playStateController.setText(text);
    }

    public void onReady() {

    }

    public void setAccountController(IPlayerAccountController controller) {

    }

    public void setDanmuController(IPlayerDanmuHeadController controller) {
    }

    public int getPlayerState() {
        return playerCore.getPlayerState();
    }

    public boolean isCrossedPlayerFromSdk() {
        return playerCore.isCrossedPlayerFromSdk();
    }

    public boolean isPlayerBusy() {
        return playerCore.isPlayerBusy();
    }

    public int getPlayerFlag() {
        // Reads the player core's flag field directly instead of going through a getter.
        return playerCore.playerFlag;
    }

    public void makeText(String text) {
        // The second argument to showToast is 1 for every message sent through this method.
        VideoManager.getInstance().getVideoHost().showToast(text, 1);
    }

    public boolean isLiveStreaming() {
        return playerCore.isLiveStreaming();
    }

    public String getVideoUrl() {
        return playerCore.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        playerCore.videoUrl = videoUrl;
    }

    /**
     * A null page URL becomes an empty string, so callers never get null.
     */
    public String getWebUrl() {
        String webUrl = playerCore.webUrl;
        return webUrl == null ? "" : webUrl;
    }

    public boolean isDownloadBlackSite() {
        return playerCore.isDownloadBlackSite();
    }

    public String getVideoFromSp() {
        return playerCore.getVideoFromSp();
    }

    public void doExitPlay(boolean isBackAction) {
        playerCore.doExitPlay(isBackAction);
    }

    public boolean canDownloadVideo() {
        return playerCore.canDownloadVideo();
    }

    public H5VideoEpisodeInfo getEpisodeInfo() {
        return playerCore.getEpisodeInfo();
    }

    public boolean isVideoUrlChanged() {
        return playerCore.isVideoUrlChanged();
    }

    public int getPlayerScreenMode() {
        return playerCore.getScreenMode();
    }

    public int getVideoType() {
        return playerCore.getVideoType();
    }

    public IH5VideoEpisoder getEpisoder() {
        return playerCore.episoder;
    }

    public boolean isPlayerInMyVideo() {
        return playerCore.isPlayerInMyVideo();
    }

    public void hidePlayer() {
        playerCore.hidePlayer();
    }

    @Override
    public boolean isLocalVideo() {
        return playerCore.isLocalVideo();
    }

    public boolean isShowEpisodesButton() {
        return playerCore.isShowEpisodesButton();
    }

    public void playEpisode(H5VideoEpisodeInfo episodeInfo, boolean openInNewWindow) {
        playerCore.playEpisode(episodeInfo, openInNewWindow);
    }

    public void play(H5VideoInfo videoInfo, int autoPlayType) {
        playerCore.play(videoInfo, autoPlayType);
    }

    public void playLive(H5VideoInfo info) {
        playerCore.playLive(info);
    }

    public void dispatchPlay(int direction) {
        playerCore.dispatchPlay(direction);
    }

    public H5VideoEpisodeInfo getLocalFileToEpisodeInfo() {
        return playerCore.getLocalFileToEpisodeInfo();
    }

    @Override
    public int getCurrentHDClarity() {
        return playerCore.getCurrentHDClarity();
    }

    /**
     * When CP flag 2 is set and a CP info controller exists, the count comes from that controller
     * using the player's CP info string; otherwise the player core's own count is used.
     */
    @Override
    public int getHDClarityCount() {
        if (cpInfoController != null && playerCore.hasCpFlag(2)) {
            Bundle params = new Bundle();
            params.putString("cp_info", playerCore.getCpInfo());
            return cpInfoController.getClarity(params);
        }
        return playerCore.getHDClarityCount();
    }

    public IH5VideoProxy getCurrentProxy() {
        return playerCore.currentProxy;
    }

    public boolean hasEpisode() {
        return playerCore.hasEpisode();
    }

    public boolean hasNextEpisode() {
        return playerCore.hasNextEpisode();
    }

    public void seekTo(int posInMsec, boolean anchor) {
        playerCore.seekTo(posInMsec, anchor);
    }

    public void setCurrentHDClarity(int clarity) {
        // These setters write the player core's fields directly; no refresh of the controls
        // follows.
        playerCore.currentHDClarity = clarity;
    }

    public void setCurrentClassifyId(int classifyId) {
        playerCore.currentClassifyId = classifyId;
    }

    public void setCurrentLiveID(long id) {
        playerCore.currentLiveId = id;

    }

    /**
     * Picks the control type from the screen mode and refreshes the shared state. In modes 101
     * (once prepared), 102, 104 and 105, state 0 together with a player error selects type 7. Mode
     * 103 always uses type 1 and shows the panel. An unprepared player in mode 101 gets type 4.
     * State is either a player event or the play state, depending on the caller.
     */
    private void updateControlsForScreen(int state) {
        switch (playerCore.getScreenMode()) {
            case 101: {
                if (playerCore.isPrepared()) {
                    if (state == 0 && playerCore.hasError) {
                        controlBar.setControlType(7);
                    } else {
                        controlBar.setControlType(3);
                        updateControlType();
                        updateStatus();
                        updateControlVisibility();
                        updateControlBarLayout();
                        updateStreamState();
                    }
                } else {
                    controlBar.setControlType(4);
                    controlBar.refreshButton(R.id.video_controller_pause_btn);
                }
                break;
            }
            case 102:
                if (state == 0 && playerCore.hasError) {
                    controlBar.setControlType(7);
                } else {
                    controlBar.setControlType(9);
                    updateClarityState();
                    updateControlType();
                    updateControlVisibility();
                    updateTitle();
                    updateStatus();
                    updateFullPlaying();
                    updateControlBarLayout();
                    updateStreamState();
                    updateExtras();
                }
                break;
            case 103:
                controlBar.setControlType(1);
                showPanel();
                break;
            case 104:
                if (state == 0 && playerCore.hasError) {
                    controlBar.setControlType(7);
                } else {
                    controlBar.setControlType(10);
                    updateClarityState();
                    updateControlType();
                    updateControlVisibility();
                    updateTitle();
                    updateStatus();
                    updateFullPlaying();
                    updateControlBarLayout();
                    updateStreamState();
                    updateExtras();
                }
                break;
            case 105:
                if (state == 0 && playerCore.hasError) {
                    controlBar.setControlType(7);
                } else {
                    // In mode 105 the type follows the screen shape: for example, a 1080x1920
                    // screen is narrower than tall and gets 10, and a 1920x1080 one gets 9.
                    if (ScreenUtil.getScreenWidth(context) < ScreenUtil.getScreenHeight(context))
                        controlBar.setControlType(10);
                    else
                        controlBar.setControlType(9);
                    updateClarityState();
                    updateControlType();
                    updateControlVisibility();
                    updateTitle();
                    updateStatus();
                    updateFullPlaying();
                    updateControlBarLayout();
                    updateStreamState();
                    updateExtras();
                }

                break;
        }


        // Runs for every mode, including modes not listed above, so any state already changed is
        // always pushed to the bar.
        controlBar.applyControlState(controlState);
    }

    /**
     * A null or empty title is shown as an empty string.
     */
    private void updateTitle() {
        String title = playerCore.getVideoTitle();
        if (!TextUtils.isEmpty(title)) {
            controlBar.setTitle(title, "");
        } else {
            controlBar.setTitle("", "");
        }
    }

    /**
     * Clarity state is forced to 1 for a host of type 3, a cross-player from the SDK, or a busy
     * player; otherwise the clarity controller decides.
     */
    public void updateClarityState() {
        if (isLiveHost() || isCrossedPlayerFromSdk() || isPlayerBusy()) {
            controlState.clarityState = 1;
        } else {
            controlState.clarityState = clarityController.getClarityState();
        }
    }

    /**
     * Play states 3, 4 and 6 show a play/pause button (1001 while playing, 1000 otherwise); every
     * other play state gets type 2.
     */
    private void updateControlType() {
        int type = playerCore.getPlayState();
        if (type == 4 || type == 3 || type == 6) {
            if (playerCore.isPlaying()) {
                controlState.playButtonType = 1001;
            } else {
                controlState.playButtonType = 1000;
            }
        } else {
            controlState.playButtonType = 2;
        }
    }


    /**
     * Live streams get button type 101, other content 100. Unlike the shared state, this is set on
     * the bar immediately.
     */
    private void updatePlayButtonType() {
        if (playerCore.isLiveStreaming()) {
            controlBar.setPlayButtonType(101);
        } else {
            controlBar.setPlayButtonType(100);
        }
    }


    private void updateExtras() {



    }


    private void updateStatus() {
        controlState.cacheState = computeClarityMode();
    }

    private FullscreenController fullscreenController;

    /**
     * Special hosts get full-playing state 0, everyone else 1.
     */
    private void updateFullPlaying() {
        if (isSpecialHost()) {
            controlState.fullPlayingState = 0;
        } else {
            controlState.fullPlayingState = 1;
        }
    }


    private void updateControlBarLayout() {
        controlBarLayout.updateLayout();
    }

    /**
     * Returns 1 when caching is unavailable, that is, without a cache controller, without download
     * permission, with source type 2, or for a live stream. Otherwise it returns 2 if a cache task
     * exists and 0 if not; the episode check yields 0 either way.
     */
    private int computeClarityMode() {
        if (cacheController != null
                && playerCore.canDownloadVideo()
                && playerCore.getSourceType() != 2
                && !playerCore.isLiveStreaming()) {
            if (playerCore.hasCacheTask()) {
                return 2;
            } else if (playerCore.hasEpisode()) {
                return 0;
            } else {
                return 0;
            }
        } else {
            return 1;
        }
    }


    /**
     * Stream state is 0 while the player reports stream playback, otherwise 1.
     */
    public void updateStreamState() {
        if (playerCore.isStreamPlaying()) {
            controlState.streamState = 0;
        } else {
            controlState.streamState = 1;
        }
    }

    /**
     * Looks up the stored visit info by the current episode's video id. It returns null when there
     * is no episode info.
     */
    H5VideoVisitInfo getVisitInfo() {
        H5VideoEpisodeInfo episode = playerCore.getEpisodeInfo();
        if (episode != null) {
            return VideoManager.getInstance().getH5VideoDataManager().getVideoVisitInfo(episode.mVideoId);
        }
        return null;
    }

    public long getCurrentLiveId() {
        return playerCore.currentLiveId;
    }

    /**
     * With CP flag 2 and a CP info controller, the switch is sent as CP action type 2 carrying
     * position, clarity and URL. Otherwise option 218 goes to the player core, and only if the
     * requested clarity differs from the current one.
     */
    @Override
    public void doSwitchHDWithClarity(final int clarity) {
        if (playerCore.hasCpFlag(2) && cpInfoController != null) {
            Bundle params = new Bundle();
            params.putString("cp_info", playerCore.getCpInfo());
            params.putByte("action_type", (byte) 2);
            params.putInt("position", playerCore.getCurrentPosition());
            params.putInt("clarity", clarity);
            params.putString("video_url", playerCore.getVideoUrl());
            cpInfoController.reqCpAction(params);
        } else {
            if (clarity != getCurrentHDClarity()) {
                playerCore.handleOption(218, clarity);
            }
        }
    }

    public RelativeLayout getTopLayout() {
        return null;
    }

    public RelativeLayout getBottomLayout() {
        return null;
    }

    /**
     * Width and height are those of the control bar view, which fills the player, and are 0 before
     * layout.
     */
    @Override
    public int getWidth() {
        return controlBar.getWidth();
    }

    @Override
    public int getHeight() {
        return controlBar.getHeight();
    }


    /**
     * A null title becomes an empty string.
     */
    public String getVideoTitle() {
        String title = playerCore.getVideoTitle();
        return title == null ? "" : title;
    }

    public int getCurrentPosition() {
        return playerCore.getCurrentPosition();
    }

    public int getDuration() {
        return playerCore.getDuration();
    }

    public Boolean getIsCompletioned() {
        return playerCore.getIsCompletioned();
    }

    public Boolean isPlaying() {
        return playerCore.isPlaying();
    }

    public int getVideoPlayState() {
        return playerCore.videoPlayState;
    }

    public void onCallRingPause() {
        playerCore.onCallRingPause();
    }

    public int getCurrentClassifyId() {
        return playerCore.currentClassifyId;
    }

    public void autoPauseIfNeed() {
        playerCore.autoPauseIfNeed();
    }

    public boolean isVideoFromMttProxy() {
        return playerCore.isVideoFromMttProxy();
    }

    public void autoPlayIfNeed() {
        playerCore.autoPlayIfNeed();
    }

    public void onVideoStartShowing() {

    }

    @Override
    public void showAbsoluteView(View view, FrameLayout.LayoutParams params, int level) {
        controlBar.showAbsoluteView(view, params, level);
    }

    @Override
    public void dismissAbsoluteView(View view) {
        controlBar.dismissAbsoluteView(view);
    }

    public void setReplayState(int replayState) {
        playStateController.setReplayState(replayState);
    }


    public void setResultCode(int code) {
        playStateController.setResultCode(code);
    }


    public void exitCurrentScreenPanel() {
        panelHelper.exitPanel();
    }

    public void resetPlayState() {
        playStateController.resetPlayState();
    }

    public void setPlayStateCode(int status) {
        playStateController.setPlayStateCode(status);
    }

    /**
     * Order per event: the clarity panel (only once getClarityPanel has created it), then the
     * play-state helper, then panel visibility, then the control refresh with the event as state,
     * then the play button type.
     */
    public void onPlayerEvent(int event) {
        long begin = System.currentTimeMillis();
        if (clarityPanel != null) {
            clarityPanel.onPlayerEvent(event);
        }
        playStateController.onPlayerEvent(event);
        handleScreenEvent(event);
        updateControlsForScreen(event);
        updatePlayButtonType();
    }


    /**
     * These setters only forward to the play-state helper and do not refresh the bar themselves.
     */
    public void setPlayFlag(boolean playFlag) {
        playStateController.setPlayFlag(playFlag);
    }

    public void setMediaPlayer(IMediaPlayer player) {
        playStateController.setMediaPlayer(player);
    }

    public void resetControllers() {
        playStateController.resetControllers();
    }

    /**
     * Clarity refresh is skipped for host type 3.
     */
    public void refreshClarity() {
        if (!isLiveHost()) {
            clarityController.refresh();
        }
    }

    /**
     * Writes the computed cache mode (0, 1 or 2) as the play button's status and applies it at
     * once. This is skipped without a cache controller or on host type 3.
     */
    public void refreshButtons() {
        if (cacheController != null && !isLiveHost()) {
            final int status = computeClarityMode();
            setControllerBtnStatus(R.id.video_controller_play_btn, status);
        }
    }

    public void clearPlayState() {
        playStateController.clearPlayState();
    }

    public void setPlayerTitle(String title) {
        playStateController.setTitle(title);
    }

    /**
     * Clears the auto-play flag first so later play or pause counts as user-driven. If a resume is
     * pending, playback goes through setPlayingState; otherwise an unprepared mode-101 player with
     * auto-fullscreen switches to its default fullscreen mode before toggling.
     */
    public void handlePlayClick() {
        playerCore.autoPlayFlag = false;
        if (playStateController.needsResume()) {
            setPlayingState(false, false);
        } else {
            if (playerCore.getScreenMode() == 101 &&
                    !playerCore.isPrepared() && playerCore.isAutoFullscreen()) {
                playerCore.switchScreen(playerCore.getDefaultFullscreenMode());
            }
            togglePlayback();
        }
    }

    /**
     * Pausing notifies the play-state helper before dispatching pause with reason 1. Playing in
     * play state 3 first tells the helper it is a replay, then sets start reason 2 and dispatches
     * play.
     */
    void togglePlayback() {
        if (playerCore.isPlaying()) {
            playStateController.onPauseClicked();
            playerCore.dispatchPause(1);
            if (isFullscreen()) {
                QBServiceProxy.getInstance(context).userBehaviorStatistics("ADHP1");
            }
        } else {
            if (playerCore.getPlayState() == 3) {
                playStateController.onReplay();
            }
            playerCore.setStartReason(2);
            playerCore.dispatchPlay(1);
        }
    }

    /**
     * The play request goes out before any auto-fullscreen switch. isFromUser only adds the
     * onUserPlayAction notification.
     */
    public void setPlayingState(boolean boolPlay, boolean isFromUser) {
        playerCore.requestPlay(boolPlay);
        if (playerCore.getScreenMode() == 101 &&
                !playerCore.isPrepared() && playerCore.isAutoFullscreen()) {
            playerCore.switchScreen(playerCore.getDefaultFullscreenMode());
        }
        if (isFromUser) {
            playerCore.onUserPlayAction();
        }

    }

    /**
     * Mode 103 goes to the default fullscreen mode; a fullscreen player goes through
     * toggleFullscreenMode; other modes do nothing.
     */
    void exitCurrentScreen() {
        if (playerCore.getScreenMode() == 103) {
            playerCore.switchScreen(playerCore.getDefaultFullscreenMode());
        } else if (isFullscreen()) {
            toggleFullscreenMode();
        }
    }

    /**
     * Uses the fullscreen controller unless the screen is in restricted mode; otherwise it
     * switches straight to mode 103.
     */
    public void toggleFullscreenMode() {
        if (fullscreenController != null && !ScreenUtil.isRestrictedMode(context)) {
            fullscreenController.show();
        } else {
            playerCore.switchScreen(103);
        }
    }

    public void onBackToNormal() {
        if (playerCore.getScreenMode() == 101) {
            toggleFullscreenMode();
        }
    }


    /**
     * Only mode 101 and fullscreen modes react; from fullscreen the player always returns to 101.
     */
    protected void toggleScreenMode() {
        if (playerCore.getScreenMode() == 101) {
            playerCore.switchScreen(102);
        } else if (isFullscreen()) {
            playerCore.switchScreen(101);
        }
    }

    /**
     * 102 and 104 swap. Mode 105 chooses by the bar's shape: for example, a 720x1280 bar is
     * narrower than tall and goes to 102, while a 1280x720 one goes to 104. Other modes are
     * ignored.
     */
    protected void toggleLandscape() {
        if (playerCore.getScreenMode() == 102) {
            playerCore.switchScreen(104);
        } else if (playerCore.getScreenMode() == 104) {
            playerCore.switchScreen(102);
        } else if (playerCore.getScreenMode() == 105) {
            if (getWidth() < getHeight()) {
                playerCore.switchScreen(102);
            } else {
                playerCore.switchScreen(104);
            }
        }
    }


    /**
     * In mode 103 with a playable video, playback is toggled before the panel is toggled.
     */
    void onPanelRefresh() {
        if (playerCore.getScreenMode() == 103 && playerCore.isPlayable()) {
            togglePlayback();
        }
        controlBar.togglePanel();
    }

    public boolean isControlsVisible() {
        return controlBar.isPanelShowing();
    }

    public void onResume() {

    }


    public void onPause() {
    }


    /**
     * Always moves the displayed position. The tip of type 3 appears only when fromUser is true,
     * and seeked is passed to the volume controller with it.
     */
    protected void updateVolume(int positionInMsec, boolean fromUser, boolean seeked) {
        playStateController.updatePosition(positionInMsec);
        if (fromUser) {
            volumeController.showTip(3, playStateController.getSeekInfo(-1, positionInMsec), seeked);
        }
    }


    /**
     * Event 3 shows the panel in mode 101 or restarts the hide timer in fullscreen; event 4 shows
     * it in mode 101. Event 6, in fullscreen or mode 101, hides the panel if a next episode exists
     * and shows it if not. Other events hide it.
     */
    private void handleScreenEvent(int event) {
        switch (event) {
            case 3:
                if (playerCore.getScreenMode() == 101) {
                    showPanel();
                    return;
                }
                if (playerCore.isFullscreen()) {
                    panelDisplayController.restartHideTimer();
                }
                break;
            case 4:
                if (playerCore.getScreenMode() == 101) {
                    showPanel();
                    return;
                }
                break;
            case 6:
                if (isFullscreen() || playerCore.getScreenMode() == 101) {
                    if (playerCore.hasNextEpisode()) {
                        hidePanel();
                        return;
                    } else {
                        showPanel();
                        return;
                    }
                } else {
                    return;
                }
            default:
                hidePanel();
                break;
        }
    }


    /**
     * Forwards the mode directly; updates to the controls come later through onScreenModeChanged.
     */
    public void switchScreen(final int mode) {
        playerCore.switchScreen(mode);
    }

    VideoControlState getControlState() {
        return controlState;
    }


    public void setSeekParams(int position, int duration, boolean seeking) {
        playStateController.setSeekParams(position, duration, seeking);
    }

    /**
     * The touch listener is created here, so onOrientationChanged must not run before this method.
     */
    public void initControlBar() {
        // The bar fills the player in both directions, which is why getWidth and getHeight can
        // stand in for the player's size.
        playerCore.addViewToPlayer(controlBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchListener = new TouchGestureListener(context, playerCore, this, volumeController);
        controlBar.setOnTouchListener(touchListener);
        panelHelper.attach();
    }

    /**
     * A progress not lower than the last one counts as forward and is passed as the seeked flag;
     * the stored progress is updated before the tip is computed.
     */
    @Override
    public void onProgressChanged(VideoSeekBar sb, int progress, boolean fromUser) {
        boolean showOSD = (seekProgress <= progress);
        seekProgress = progress;
        seekToProgress(progress, showOSD);
    }

    @Override
    public void onStartTrackingTouch(VideoSeekBar sb) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(VideoSeekBar sb) {
        // The seek guide appears once, only in fullscreen, and the shown flag is kept in the
        // engine so it is not shown again.
        seeking = false;
        applySeek();
        if (!VideoEngine2.getInstance().isSeekGuideShown() && isFullscreen()) {
            volumeController.showGuide();
            VideoEngine2.getInstance().setSeekGuideShown(true);
        }
    }

    /**
     * The long cast avoids int overflow: a 3,000,000 ms video at progress 1000 gives 3,000,000,000
     * before dividing, which exceeds Integer.MAX_VALUE. At 120,000 ms and progress 250 the tip
     * shows 30,000 ms. The position uses the stored seekProgress, and the progress argument is not
     * read.
     */
    private void seekToProgress(int progress, boolean fromUser) {
        updateVolume((int) ((long) playerCore.getDuration() * seekProgress / 1000), seeking, fromUser);
    }

    /**
     * Seeks with anchor set to true. A computed position of 0 (for example, progress 0) is raised
     * to 1 ms. The tip is hidden 200 ms later.
     */
    private void applySeek() {
        long duration = playerCore.getDuration();
        long newposition = duration * seekProgress / 1000L;
        if (newposition == 0) {
            newposition = 1;
        }
        playStateController.onSeekProgress(seekProgress);
        playerCore.seekTo((int) newposition, true);
        volumeController.hideDelayed(200);
    }

    /**
     * An interaction restarts the auto-hide timer; when it ends, the timer is cancelled.
     */
    @Override
    public void onInteractionStart() {
        playStateController.onInteractionStart();
        panelDisplayController.restartHideTimer();
    }

    @Override
    public void onInteractionEnd() {
        playStateController.onInteractionEnd();
        panelDisplayController.cancelHideTimer();
    }

    @Override
    public void onSwitchOn() {
        playerCore.setSwitchOn(true);
        QBServiceProxy.getInstance(context).userBehaviorStatistics("N330");
    }

    @Override
    public void onSwitchOff() {
        playerCore.setSwitchOn(false);
        QBServiceProxy.getInstance(context).userBehaviorStatistics("N331");
    }

    /**
     * Updates one button's status and reapplies the whole state right away.
     */
    @Override
    public void setControllerBtnStatus(int button, int status) {
        controlState.setButtonStatus(button, status);
        controlBar.applyControlState(controlState);
    }

    public String getEpisodeUrl() {
        return playerCore.episodeUrl;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Live content shows the episode entry (0) only with a live controller and feature 8. Other
     * content with an episode controller shows it for an episodes button or a local file, and also
     * sets the next-video state. Without an episode controller the entry is hidden (1).
     * nextVideoState keeps its previous value in the live and no-controller branches.
     */
    private void updateControlVisibility() {
        if (playerCore.isLiveStreaming() || playerCore.liveVideo) {
            if (liveController != null && playerCore.hasFeature(8L)) {
                controlState.episodeEntryState = 0;
            } else {
                controlState.episodeEntryState = 1;
            }
        } else if (episodeController != null) {
            if (playerCore.isShowEpisodesButton()) {//episode entry
                controlState.episodeEntryState = 0;
            } else {
                if (playerCore.isLocalVideo()) {//local file
                    controlState.episodeEntryState = 0;
                } else {
                    controlState.episodeEntryState = 1;
                }
            }
            if (playerCore.hasNextEpisode()) {
                controlState.nextVideoState = 0;//next video
            } else {
                controlState.nextVideoState = 1;
            }
        } else {
            controlState.episodeEntryState = 1;
        }
    }

    /**
     * Host type 3 disables clarity, DLNA and button refreshes elsewhere in this class.
     */
    public boolean isLiveHost() {
        return VideoManager.getInstance().getVideoHostType() == 3;
    }

    public void addViewToPlayer(View view, ViewGroup.LayoutParams params) {
        playerCore.addViewToPlayer(view, params);
    }

    public void removeViewFromPlayer(View view) {
        playerCore.removeViewFromPlayer(view);
    }

    /**
     * Created lazily on first request and kept afterwards; once it exists, onPlayerEvent forwards
     * every event to it.
     */
    public ClarityPanel getClarityPanel() {
        if (clarityPanel == null) {
            clarityPanel = new ClarityPanel(context);
            clarityPanel.setMediaController(this);
            clarityPanel.setPlayerCore(playerCore);
            clarityPanel.setId(R.id.video_view_controller);
        }
        return clarityPanel;
    }

    /**
     * With CP flag 1 and a CP info controller, CP action type 1 is requested. Otherwise a cache
     * controller gets the current clarity and count. Both are zeroed when the CP controller
     * reports a positive count: for example, a CP count of 3 sends clarity 0 and count 0.
     */
    public void requestClarity() {
        int hdCount = 0;
        int menuClarity = 0;
        if (playerCore.hasCpFlag(1) && cpInfoController != null) {
            Bundle params = new Bundle();
            params.putString("cp_info", playerCore.getCpInfo());
            params.putByte("action_type", (byte) 1);
            cpInfoController.reqCpAction(params);
        } else if (cacheController != null) {
            hdCount = getHDClarityCount();
            menuClarity = getCurrentHDClarity();
            if (cpInfoController != null) {
                Bundle params = new Bundle();
                params.putString("cp_info", playerCore.getCpInfo());
                int cpHdCount = cpInfoController.getClarity(params);
                if (cpHdCount > 0) {
                    hdCount = 0;
                    menuClarity = 0;
                }
            }
            Bundle params = new Bundle();
            params.putInt("key_video_clarity", menuClarity);
            params.putInt("key_video_clarity_cnt", hdCount);
            cacheController.request(params);
        }
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public boolean isFullscreen() {
        return playerCore.isFullscreen();
    }

    /**
     * Because && binds tighter than ||, this is mode 102, or mode 105 with the bar wider than
     * tall.
     */
    public boolean isPortraitMode() {
        return playerCore.getScreenMode() == 102 ||
                playerCore.getScreenMode() == 105 && getWidth() > getHeight();
    }


    /**
     * Key code of the last ACTION_DOWN handled in fullscreen. An ACTION_UP acts only if its down
     * was recorded here, so a stray up does nothing.
     */
    private int lastKeyCode = -1;

    /**
     * Keys are consumed only in fullscreen. Volume keys act on down, while back, menu and
     * play/pause act on up after a matching down. Headset hook and play/pause share one stored
     * code. Play/pause ups return false, so they are not consumed.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        if (isFullscreen()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (lastKeyCode == KeyEvent.KEYCODE_BACK) {
                            exitFullscreen();
                        }
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (lastKeyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                            handlePlayClick();
                        ret = false;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        if (lastKeyCode == KeyEvent.KEYCODE_MENU) {
                            controlBar.togglePanel();
                        }
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        ret = true;
                        break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        lastKeyCode = KeyEvent.KEYCODE_BACK;
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        lastKeyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        volumeController.adjustVolume(true);
                        lastKeyCode = KeyEvent.KEYCODE_VOLUME_UP;
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        volumeController.adjustVolume(false);
                        lastKeyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        lastKeyCode = KeyEvent.KEYCODE_MENU;
                        ret = true;
                        break;
                    case KeyEvent.KEYCODE_SEARCH:
                        lastKeyCode = KeyEvent.KEYCODE_SEARCH;
                        ret = true;
                        break;
                }
            }
        }
        return ret;
    }

    public void onResponse(boolean success, Object object, VideoMediaAbilityControllerBase controller) {

    }

    /**
     * Ability controllers report showing themselves, and register, through the panel display
     * controller.
     */
    public void onMediaAbilityControllerShow(VideoMediaAbilityControllerBase controller) {
        panelDisplayController.onControllerShow(controller);
    }

    public void registerController(VideoMediaAbilityControllerBase ctrl) {
        panelDisplayController.registerController(ctrl);
    }

    public void onPlayerStart() {
        panelDisplayController.restartHideTimer();
    }

    public void onPlayerEnd() {
        volumeController.dismiss();
    }

    /**
     * Tips need an idle player and either a special host in mode 102 or 103, or host type 2.
     */
    public boolean shouldShowTip() {
        return !isPlayerBusy() &&
                (((playerCore.isFromSpecialHost() && (playerCore.getScreenMode() == 102 ||
                        playerCore.getScreenMode() == 103)) ||
                        VideoManager.getInstance().getVideoHostType() == 2));
    }

    public boolean isSpecialHost() {
        return !isPlayerBusy() &&
                (playerCore.isFromSpecialHost() || VideoManager.getInstance().getVideoHostType() == 2);
    }

    /**
     * Controls are refreshed with the current play state, so the error check sees that state
     * rather than an event. Panels are reset only when leaving mode 103 or 101, before the
     * play-state and volume helpers hear of the change.
     */
    public void onScreenModeChanged(int curMode, int oldMode) {
        updateControlsForScreen(playerCore.getPlayState());

        if (oldMode == 103 || oldMode == 101)
            panelDisplayController.resetPanels();

        playStateController.onScreenModeChanged(curMode, oldMode);
        volumeController.updateLayout();
        if (volumeController != null)
            volumeController.onScreenModeChanged(curMode);
    }

    public void pausePlayback() {
        playerCore.onUserPlayAction();
    }

    public IMediaPlayer.PlayerType getPlayerType() {
        return playerCore.getPlayerType();
    }


    /**
     * Only mode 105 changes control type (landscape 9, otherwise 10) and volume layout. The touch
     * listener's landscape flag is updated in every mode.
     */
    public void onOrientationChanged(int state) {
        if (playerCore.getScreenMode() == 105) {
            if (state == Configuration.ORIENTATION_LANDSCAPE) {
                controlBar.setControlType(9);
                controlBar.applyControlState(controlState);
            } else {
                controlBar.setControlType(10);
                controlBar.applyControlState(controlState);
            }
            volumeController.updateLayout();
        }
        touchListener.setLandscape(state == Configuration.ORIENTATION_LANDSCAPE);
    }


}
