/*
 * Shows a full-screen loading screen while a game engine plugin downloads and the game's runtime
 * resources load, and passes the user's taps back to the downloader. Callers build it with a
 * downloader, call init() once, then push progress through setText, which posts to the main thread
 * so that setTextOnUi can switch between a loading-text row and an error-with-retry row based on
 * mCurrentLoadingStatue. Layout comes from the visible window frame: initPreParam restores base
 * ratios, resetSizeAndPosition scales them in place, and the set...Position methods apply them to
 * the views. When the launching intent carries the splash extra, an inflated cover with a
 * percentage dial stands in for the loading-text row. Screen size and density are static fields
 * shared by all instances.
 */
package com.tencent.smtt.gameplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.common.http.Apn;
import com.tencent.smtt.webkit.SmttResource;

public class GameEngineLoadingView extends RelativeLayout {
    /**
     * States the screen can be in; setTextOnUi rebuilds views only when the incoming state differs
     * from mCurrentLoadingStatue, and the pause listener toggles between PLUGIN_LOADING and
     * PLUGIN_LOADING_PAUSE.
     */
    enum LoadingStatue {
        NONE, PLUGIN_LOADING, PLUGIN_LOADING_PAUSE, PLUGIN_LOAD_ERROR, RUNTIME_GAME_LOADING, RUNTIME_GAME_LOADING_ERROR, SPACE_NOT_ENOUGHT_ERROR
    }

    private static final String TAG = "GameEngineLoadingView";

    /**
     * Visible window width, height and display density, filled by initSize; they are static, so
     * the most recent measurement from any instance is what every instance lays out with.
     */
    protected static int mWidth = 0;
    protected static int mHeight = 0;
    protected static float mDensity = 0;

    /**
     * Cached result of getSdkVersion; -1 means not parsed yet.
     */
    private static int mSdkVersion = -1;

    /**
     * Percentage shown on the static cover, 0 to 100. setStaticCoverPercentage compares it with
     * the previous value to decide when to start and stop the dial wobble.
     */
    private int mCurProgress;

    private ImageView mWindmillView = null;
    private ImageView mLoadingLogoView = null;
    private ImageView mLoadingSloganView = null;

    //"加载动画时的文字描述"
    protected TextView mLoadingText = null;

    //"出错时的文字描述"
    protected TextView mLoadingErrorText = null;
    //"出错时可点击的文字"
    protected TextView mLoadingRetryText = null;

    //"正在加载时的暂停"
    protected TextView mLoadingPauseText = null;

    protected LinearLayout mLinearLayoutForErrorRetryText = null;
    protected LinearLayout mLinearLayoutForLoadingText = null;

    protected Context mContext = null;
    //"主要可以用于发拿重新加载请求"
    protected GameEngineDownloader mLoader = null;

    /**
     * Main-looper handler, created on first use by runOnUiThread.
     */
    private Handler mHandlerOnUi = null;

    /**
     * These fields start as ratios or base pixel heights and are overwritten with absolute pixels
     * by resetSizeAndPosition. Because the widths are scaled with *=, initPreParam must restore
     * them before each recalculation, or a second pass would multiply an already scaled value.
     */
    private float LOCATION_PER_WINDWILL_Y = 0;
    private float LOCATION_PER_WINDWILL_X = 0;
    private float LOCATION_PER_WINDWILL_W = 280F / 1800F;
    private float LOCATION_PER_WINDWILL_H = 0; //"等比缩放"
    private float LOCATION_PER_LOGO_X = 0;
    private float LOCATION_PER_LOGO_Y = 0;
    private float LOCATION_PER_LOGO_W = 710F / 1800F;
    /**
     * Base height in pixels for a 1080-pixel reference width; resetSizeAndPosition divides by 1080
     * and multiplies by the current width or height.
     */
    private float LOCATION_PER_LOGO_H = 64F + 3F; //"等比缩放"
    private float LOCATION_PER_SLOGAN_X = 0;
    private float LOCATION_PER_SLOGAN_Y = 0;
    private float LOCATION_PER_SLOGAN_W = 0.51296294F;
    private float LOCATION_PER_SLOGAN_H = 51F + 3F; //"等比缩放"

    //"底部文字的y位置"
    protected float LOCATION_PER_BOTTOM_TEXT = 0;

    /**
     * Text size in pixels, 12 times density; at density 3 this is 36 px. It is applied with
     * COMPLEX_UNIT_PX so no further scaling happens.
     */
    protected float TEXT_SIZE = 0;

    protected final String PLUGIN_LOADING_TEXT = "正在加载游戏 ";
    protected final String PLUGIN_DOWNLOADING_TEXT = "正在下载";
    protected final String PLUGIN_LOADING_ERROR_TEXT = "当前网络环境不佳，点击";
    protected final String PLUGIN_LOADING_RETRY_TEXT = "重新加载";
    protected final String PLUGIN_LOADING_PAUSE_TEXT = "暂停";
    protected final String PLUGIN_LOADING_CONTINUE_TEXT = "继续";
    protected final String PLUGIN_LOADING_CLICK_TEXT = "点击";
    protected final String RUNTIME_GAME_LOADING_TEXT = "正在加载游戏资源...";
    protected final String RUNTIME_GAME_INIT_TEXT = "正在初始化游戏...";
    protected final String RUNTIME_GAME_LOADING_RETRY_TEXT = "继续加载";
    protected final String SPACE_NOT_ENOUGHT_TEXT = "内存空间不足,请退出释放空间！";

    /**
     * Plugin size in megabytes rounded to one decimal; 0 means unknown, and the size is then left
     * out of the download text.
     */
    private float mPluginTotalSize = 0;

    /**
     * True when the launching intent has the splash extra; it selects the inflated cover and white
     * underlined retry text instead of the plain layout.
     */
    private boolean useStaticCover = false;
    protected LoadingStatue mCurrentLoadingStatue = LoadingStatue.NONE;

    /**
     * Callback whose onCustomViewHidden does nothing.
     */
    public final IX5WebChromeClient.CustomViewCallback hiddenCallback = new IX5WebChromeClient.CustomViewCallback() {
        public void onCustomViewHidden() {
        }
    };

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Recomputes all positions for the new window frame. Only translations and the top margins
        // of the text rows are updated here; the image views keep the LayoutParams sizes given
        // when initControlView added them.
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        //"必须能pre计算一遍，因为要根据数值设置要用到ｌｏｇｏ网的位置"
        initPreParam();
        // Must follow initPreParam, since it scales the width fields in place.
        resetSizeAndPosition();

        setControlViewPosition();

        setErrorRetryTextViewPosition();

        setLoadingTextViewPosition();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event is consumed; without a running player nothing else happens.
        if (GamePlayer.sGamePlayer == null) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            {    //"统计玩家取消游戏启动"
                // Records a cancel statistic before the player exits on back.
                GamePlayerStatistics.gameStartStatStatistics(null, mContext, "", "adr_1_user_cancel");
            }
            GamePlayer.sGamePlayer.exit();
        }
        return true;
    }

    /**
     * Only an Activity context can enable the static cover, since the intent extra is read from
     * the Activity's launching intent.
     */
    public GameEngineLoadingView(Context ctx, GameEngineDownloader loader) {
        super(ctx);

        mContext = ctx;
        mLoader = loader;
        if (mContext instanceof Activity) {
            Activity curActivity = (Activity) mContext;
            useStaticCover = curActivity.getIntent().hasExtra("com.tentent.mtt.external.gameplayer.EXTRA_FROM_SPLASH");
        }
    }

    /**
     * Call once after construction. The order matters: sizes must be measured and scaled before
     * initControlView uses them for the image views' LayoutParams.
     */
    public void init() {
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));

        setBackgroundColor(Color.WHITE);

        initPreParam();

        resetSizeAndPosition();

        initControlView();

        // The animation is posted to the main thread and only on API level 11 or later;
        // startAnimation has an empty body.
        if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            runOnUiThread(new Runnable() {
                public void run() {
                    startAnimation();
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Taking focus in touch mode lets onKeyDown receive the back key.
        setFocusableInTouchMode(true);
        requestFocusFromTouch();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Gives up focus once the view leaves the window.
        setFocusable(false);
    }

    /**
     * Restores every location field to its base ratio or base pixel height so that
     * resetSizeAndPosition can be called repeatedly, for example on each configuration change.
     */
    protected void initPreParam() {
        LOCATION_PER_WINDWILL_Y = 0;
        LOCATION_PER_WINDWILL_X = 0;
        LOCATION_PER_WINDWILL_W = 280F / 1800F;
        LOCATION_PER_WINDWILL_H = 0; //"等比缩放"
        LOCATION_PER_LOGO_X = 0;
        LOCATION_PER_LOGO_Y = 0;
        LOCATION_PER_LOGO_W = 710F / 1800F;
        LOCATION_PER_LOGO_H = 64F + 3F; //"等比缩放"
        LOCATION_PER_SLOGAN_X = 0;
        LOCATION_PER_SLOGAN_Y = 0;
        LOCATION_PER_SLOGAN_W = 0.51296294F;
        LOCATION_PER_SLOGAN_H = 51F + 3F; //"等比缩放"
    }

    /**
     * Converts the base ratios into pixels, choosing the portrait branch when width is less than
     * height. Portrait 1080x1920: windmill side 280/1800*1080 = 168, x = 0.16111112*1080 ≈ 174, y
     * = 972/2880*1920 = 648, logo x = 174+168+60 = 402, bottom text y = 2256/2880*1920 = 1504.
     */
    protected void resetSizeAndPosition() {
        initSize();

        if (mWidth < mHeight) {
            LOCATION_PER_WINDWILL_X = 0.16111112F * mWidth;
            LOCATION_PER_WINDWILL_Y = 972F / 2880F * mHeight;
            LOCATION_PER_WINDWILL_W *= mWidth;
            // The windmill is square: its height copies its scaled width.
            LOCATION_PER_WINDWILL_H = LOCATION_PER_WINDWILL_W; //"等比缩放"
            LOCATION_PER_LOGO_X = LOCATION_PER_WINDWILL_X + LOCATION_PER_WINDWILL_W + 160F / 2880F * mWidth;
            LOCATION_PER_LOGO_Y = LOCATION_PER_WINDWILL_Y + 0.0037037036F * mWidth;
            LOCATION_PER_LOGO_W *= mWidth;
            LOCATION_PER_LOGO_H = LOCATION_PER_LOGO_H / 1080F * mWidth; //"等比缩放"
            LOCATION_PER_SLOGAN_X = LOCATION_PER_WINDWILL_X + LOCATION_PER_WINDWILL_W + 160F / 2880F * mWidth;
            LOCATION_PER_SLOGAN_Y = LOCATION_PER_LOGO_Y + LOCATION_PER_LOGO_H + 0.037037037F * mWidth;
            LOCATION_PER_SLOGAN_W *= mWidth;
            LOCATION_PER_SLOGAN_H = LOCATION_PER_SLOGAN_H / 1080F * mWidth; //"等比缩放"

            LOCATION_PER_BOTTOM_TEXT = 2256F / 2880F * mHeight;
        } else {
            LOCATION_PER_WINDWILL_X = 0.3328125F * mWidth;
            LOCATION_PER_WINDWILL_Y = 768F / 2160F * mHeight;
            LOCATION_PER_WINDWILL_W *= mHeight;
            LOCATION_PER_WINDWILL_H = LOCATION_PER_WINDWILL_W; //"等比缩放"
            LOCATION_PER_LOGO_X = LOCATION_PER_WINDWILL_X + LOCATION_PER_WINDWILL_W + 90F / 2880F * mWidth;
            LOCATION_PER_LOGO_Y = LOCATION_PER_WINDWILL_Y + 6F / 2880F * mWidth;
            LOCATION_PER_LOGO_W *= mHeight;
            LOCATION_PER_LOGO_H = LOCATION_PER_LOGO_H / 1080F * mHeight; //"等比缩放"
            LOCATION_PER_SLOGAN_X = LOCATION_PER_WINDWILL_X + LOCATION_PER_WINDWILL_W + 90F / 2880F * mWidth;
            LOCATION_PER_SLOGAN_Y = LOCATION_PER_LOGO_Y + LOCATION_PER_LOGO_H + 60F / 2880F * mWidth;
            LOCATION_PER_SLOGAN_W *= mHeight;
            LOCATION_PER_SLOGAN_H = LOCATION_PER_SLOGAN_H / 1080F * mHeight; //"等比缩放"

            LOCATION_PER_BOTTOM_TEXT = 1664F / 2160F * mHeight;
        }

        TEXT_SIZE = 12 * mDensity;
    }

    /**
     * Measures the visible display frame of the decor view; right and bottom are used as width and
     * height, so the frame is treated as starting at the origin. If the window is null the Rect
     * stays empty and both sizes become 0.
     */
    protected void initSize() {
        Activity curActivity = (Activity) mContext;
        if (curActivity != null) {
            Window window = curActivity.getWindow();

            DisplayMetrics dm = new DisplayMetrics();
            curActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Density comes from the default display metrics, not from the visible frame.
            mDensity = dm.density;

            Rect mArea = new Rect();
            if (window != null) {
                window.getDecorView().getWindowVisibleDisplayFrame(mArea);
            }

            mWidth = mArea.right;
            mHeight = mArea.bottom;

            Log.d(TAG, "mDensity " + mDensity + " mWidth: " + mWidth + " mHeight: " + mHeight);
        }
    }

    /**
     * Creates the windmill, logo and slogan images, positions them by translation from the
     * top-left corner, and sizes each with the pixel values computed by resetSizeAndPosition. The
     * cover, when used, is added after them and so is drawn on top.
     */
    private void initControlView() {
        if (mContext != null) {
            mWindmillView = new ImageView(mContext);
            mLoadingLogoView = new ImageView(mContext);
            mLoadingSloganView = new ImageView(mContext);

            mWindmillView
                    .setImageResource(SmttResource.loadIdentifierResource("x5_game_player_loading_thumb", "drawable"));
            mLoadingLogoView
                    .setImageResource(SmttResource.loadIdentifierResource("x5_game_player_loading_logo", "drawable"));
            mLoadingSloganView
                    .setImageResource(SmttResource.loadIdentifierResource("x5_game_player_loading_slogan", "drawable"));

            setControlViewPosition();

            addView(mWindmillView, new RelativeLayout.LayoutParams((int) LOCATION_PER_WINDWILL_W,
                    (int) LOCATION_PER_WINDWILL_H));
            addView(mLoadingLogoView, new RelativeLayout.LayoutParams((int) LOCATION_PER_LOGO_W,
                    (int) LOCATION_PER_LOGO_H));
            addView(mLoadingSloganView, new RelativeLayout.LayoutParams((int) LOCATION_PER_SLOGAN_W,
                    (int) LOCATION_PER_SLOGAN_H));


            if (useStaticCover) {
                initStaticCover();
            }
        }
    }

    protected View mCover = null;
    protected View mIndicator = null;
    protected TextView mCoverLoadingPercentText = null;

    /**
     * Inflates the cover layout by resource name from the host package and looks up its percentage
     * text, dial container and jump button by name. A name not found gives id 0, and the matching
     * view lookups then return null.
     */
    private void initStaticCover() {
        mCurProgress = 0;

        LayoutInflater inflator = LayoutInflater.from(mContext);
        int coverRes = mContext.getResources()
                .getIdentifier("splash_game_fake_loading2", "layout", mContext.getPackageName());
        mCover = inflator.inflate(coverRes, null);
        addView(mCover, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));


        int id = mContext.getResources().getIdentifier("splashLoadingPercent", "id", mContext.getPackageName());
        if (id > 0) {
            mCoverLoadingPercentText = (TextView) mCover.findViewById(id);
        }
        id = mContext.getResources().getIdentifier("splashLoadingIndicatorContainer", "id", mContext.getPackageName());
        mIndicator = mCover.findViewById(id);

        id = mContext.getResources().getIdentifier("jumpBtn", "id", mContext.getPackageName());
        ImageView jmpBtn = (ImageView) mCover.findViewById(id);
        if (jmpBtn != null) {
            // With a player available the jump button just exits it; otherwise it opens a view
            // intent in another app package, finishes this Activity and kills the process.
            jmpBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mLoader != null && mLoader.getGamePlayer() != null) {
                        mLoader.getGamePlayer().exit();
                    } else {
                        Activity activity = (Activity) mContext;
                        Intent intent = new Intent("com.tencent.mtt.intl.action.VIEW_IN_CURRENT");
                        intent.setPackage("com.tencent.mtt.intl");
                        intent.setData(Uri.parse("http://game.example/?ch=001600#p=index"));
                        intent.putExtra("ChannelID", "X5GamePlayer");
                        intent.putExtra("PosID", "0");
                        intent.putExtra("fromWhere", (byte) 5);
                        activity.startActivity(intent);
                        activity.finish();

                        android.os.Process.killProcess(android.os.Process.myPid());

                    }
                }
            });
        }

        // Starts the dial at plugin progress 0, that is 0% and -110 degrees.
        setStaticCoverPercentage(0, LoadingStatue.PLUGIN_LOADING);
    }


    private RotateAnimation mCoverRotateAnim = null;

    /**
     * Maps the two loading phases onto one 0 to 100 scale: plugin progress p gives p/10 (0 to 10).
     * Runtime progress gives 10 + p/5 up to p = 50 (reaching 20), then 20 + (p-50)*8/5, so p = 75
     * gives 60 and p = 100 gives 100. Integer division drops fractions, so p = 55 gives 28.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setStaticCoverPercentage(int progress, LoadingStatue status) {
        int originProgress = mCurProgress;
        if (status == LoadingStatue.RUNTIME_GAME_LOADING) {
            if (progress > 50) {
                mCurProgress = 20 + ((progress - 50) * 8) / 5;
            } else {
                mCurProgress = 10 + progress / 5;
            }
            mCoverLoadingPercentText.setText(mCurProgress + "%");
        } else if (status == LoadingStatue.PLUGIN_LOADING) {
            mCurProgress = progress / 10;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final float beginDgree = -110;
            final float endDgree = 110;
            // Rotates the dial linearly from -110 degrees at 0% through 0 at 50% to 110 at 100%.
            mIndicator.setRotation((endDgree - beginDgree) * mCurProgress / 100f + beginDgree);
        } else {
            mIndicator.setVisibility(View.INVISIBLE);
        }

        int id = mContext.getResources().getIdentifier("splashLoadingIndicator", "id", mContext.getPackageName());
        if (id > 0) {
            ImageView indicator = (ImageView) mCover.findViewById(id);
            if (indicator != null) {
                indicator.setVisibility(View.VISIBLE);

                // The wobble starts once, on the first update that moves progress off 0, and is
                // not recreated afterwards.
                if (mCurProgress > 0 && originProgress == 0 && mCoverRotateAnim == null) {
                    // 开始旋转动画
                    mCoverRotateAnim = new RotateAnimation(-6, 6, Animation.RELATIVE_TO_SELF, 0.5714286f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    mCoverRotateAnim.setStartTime(0);
                    mCoverRotateAnim.setDuration(200);
                    mCoverRotateAnim.setRepeatCount(Animation.INFINITE);
                    mCoverRotateAnim.setRepeatMode(Animation.REVERSE);

                    indicator.startAnimation(mCoverRotateAnim);
                }
                // 达到98时停止
                if (mCurProgress >= 98 && originProgress < 98 && mCoverRotateAnim != null) {
                    mCoverRotateAnim.cancel();
                    indicator.setRotation(0);
                }
            }
        }
    }

    /**
     * Applies the computed translations; it does nothing until initControlView has created all
     * three images, so the early call from onConfigurationChanged is harmless.
     */
    private void setControlViewPosition() {
        if (mWindmillView != null && mLoadingSloganView != null && mLoadingLogoView != null) {
            ViewAnimUtils.setTranslationX(mWindmillView, LOCATION_PER_WINDWILL_X);
            ViewAnimUtils.setTranslationY(mWindmillView, LOCATION_PER_WINDWILL_Y);
            ViewAnimUtils.setTranslationX(mLoadingLogoView, LOCATION_PER_LOGO_X);
            ViewAnimUtils.setTranslationY(mLoadingLogoView, LOCATION_PER_LOGO_Y);
            ViewAnimUtils.setTranslationX(mLoadingSloganView, LOCATION_PER_SLOGAN_X);
            ViewAnimUtils.setTranslationY(mLoadingSloganView, LOCATION_PER_SLOGAN_Y);
        }
    }

    private void startAnimation() {
    }

    /**
     * Hides the slogan, resets the state to NONE and detaches both text rows. The rows are kept,
     * so a later setTextOnUi can reattach them.
     */
    public void stop() {
        ViewAnimUtils.setAlpha(mLoadingSloganView, 0);
        mCurrentLoadingStatue = LoadingStatue.NONE;
        removeErrorRetryTextView();
        removeLoadingTextView();
    }

    /**
     * May be called from any thread; the update always runs later on the main thread, even when
     * called from it.
     */
    public void setText(final LoadingStatue statu, final String pluginName, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTextOnUi(statu, pluginName, progress);

            }
        });
    }

    /**
     * Converts bytes to megabytes with one decimal: 3,145,728 bytes gives 3.0, and 5,452,595 bytes
     * gives 5.2.
     */
    public void setDownloadSize(final float totalSize) {
        mPluginTotalSize = totalSize / 1024 / 1024;
        mPluginTotalSize = Math.round(mPluginTotalSize * 10) / (float) 10;
    }

    /**
     * Must run on the main thread. A state change swaps which text row is attached and records the
     * new state; text is refreshed on every call. NONE and PLUGIN_LOADING_PAUSE are ignored.
     */
    public void setTextOnUi(LoadingStatue statu, final String pluginName, final int progress) {
        if (statu != LoadingStatue.NONE) {
            if (statu == LoadingStatue.PLUGIN_LOADING) {
                if (mCurrentLoadingStatue != LoadingStatue.PLUGIN_LOADING) {
                    removeErrorRetryTextView();
                    addLoadingTextView(true);
                    mCurrentLoadingStatue = LoadingStatue.PLUGIN_LOADING;
                }

                // A null or blank plugin name leaves the text and the cover untouched for this
                // update.
                if (pluginName != null && !pluginName.trim().isEmpty()) {
                    if (mCover != null) {
                        setStaticCoverPercentage(progress, LoadingStatue.PLUGIN_LOADING);
                    }

                    // Builds the text as the downloading prefix, the plugin name, the size in
                    // brackets when known, "..." plus the percentage, and the click hint when the
                    // network type is not 4.
                    String text = PLUGIN_DOWNLOADING_TEXT + pluginName;

                    if (mPluginTotalSize != 0) {
                        text = text + "(" + mPluginTotalSize + "M)";
                    }

                    text = text + "..." + progress + "%";

                    if (Apn.getApnType() != 4) {
                        text = text + "," + PLUGIN_LOADING_CLICK_TEXT;
                    }
                    if (mLoadingText != null) {
                        mLoadingText.setText(text);
                    }
                    if (mLoadingPauseText != null) {
                        mLoadingPauseText.setText(PLUGIN_LOADING_PAUSE_TEXT);
                    }
                }

            } else if (statu == LoadingStatue.PLUGIN_LOAD_ERROR) {
                if (mCurrentLoadingStatue != LoadingStatue.PLUGIN_LOAD_ERROR) {
                    removeLoadingTextView();
                    addErrorRetryTextView(LoadingStatue.PLUGIN_LOAD_ERROR);
                    mCurrentLoadingStatue = LoadingStatue.PLUGIN_LOAD_ERROR;
                }
            } else if (statu == LoadingStatue.RUNTIME_GAME_LOADING_ERROR) {
                if (mCurrentLoadingStatue != LoadingStatue.RUNTIME_GAME_LOADING_ERROR) {
                    removeLoadingTextView();
                    addErrorRetryTextView(LoadingStatue.RUNTIME_GAME_LOADING_ERROR);
                    mCurrentLoadingStatue = LoadingStatue.RUNTIME_GAME_LOADING_ERROR;
                }
            } else if (statu == LoadingStatue.RUNTIME_GAME_LOADING) {
                //"正在加载的时候去掉暂停按钮"
                removePauseTextView();

                if (mCurrentLoadingStatue != LoadingStatue.RUNTIME_GAME_LOADING) {
                    removeErrorRetryTextView();
                    addLoadingTextView(false);
                    mCurrentLoadingStatue = LoadingStatue.RUNTIME_GAME_LOADING;
                }

                if (mCover != null) {
                    setStaticCoverPercentage(progress, LoadingStatue.RUNTIME_GAME_LOADING);
                }
                if (mLoadingText != null) {
                    // At 100% the text switches to the initialising message instead of a
                    // percentage.
                    if (progress != 100) {
                        mLoadingText.setText(RUNTIME_GAME_LOADING_TEXT + progress + "%");
                    } else {
                        mLoadingText.setText(RUNTIME_GAME_INIT_TEXT);
                    }
                }
            } else if (statu == LoadingStatue.SPACE_NOT_ENOUGHT_ERROR) {
                if (mCurrentLoadingStatue != LoadingStatue.SPACE_NOT_ENOUGHT_ERROR) {
                    // The out-of-space message reuses the loading-text row;
                    // mLoadingTextOnClickListener exits the player when this state is current.
                    removeErrorRetryTextView();
                    addLoadingTextView(false);
                    mCurrentLoadingStatue = LoadingStatue.SPACE_NOT_ENOUGHT_ERROR;
                }
                if (mLoadingText != null) {
                    mLoadingText.setText(SPACE_NOT_ENOUGHT_TEXT);
                }
            }
        }
    }

    /**
     * Builds the error row once. The retry label and listener come from the status passed on that
     * first call, and later calls reattach the existing row as it is. Showing it detaches the
     * cover; mCover still holds its reference, so addLoadingTextView keeps skipping.
     */
    private void addErrorRetryTextView(LoadingStatue status) {
        String retryText = PLUGIN_LOADING_RETRY_TEXT;
        OnClickListener listener = mPluginLoadingRetryTextOnClickListener;

        if (status == LoadingStatue.RUNTIME_GAME_LOADING_ERROR) {
            retryText = RUNTIME_GAME_LOADING_RETRY_TEXT;
            listener = mGameLoadingRetryTextOnClickListener;
        }

        if (mLinearLayoutForErrorRetryText == null) {
            mLoadingErrorText = new TextView(mContext);
            mLoadingRetryText = new TextView(mContext);

            mLoadingErrorText.setText(PLUGIN_LOADING_ERROR_TEXT);
            mLoadingErrorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            mLoadingRetryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);

            if (useStaticCover) {
                mLoadingErrorText.setTextColor(Color.WHITE);
                mLoadingRetryText.setTextColor(Color.WHITE);
                // In cover mode the retry label is underlined white HTML with a leading
                // non-breaking space.
                mLoadingRetryText.setText(Html.fromHtml("&nbsp<u>" + retryText + "</u>"));
            } else {
                mLoadingErrorText.setTextColor(Color.rgb(30, 30, 30));
                mLoadingRetryText.setTextColor(Color.rgb(36, 139, 242));
                mLoadingRetryText.setText(retryText);
            }
            mLoadingRetryText.setOnClickListener(listener);

            mLinearLayoutForErrorRetryText = new LinearLayout(this.mContext);
            mLinearLayoutForErrorRetryText.setOrientation(LinearLayout.HORIZONTAL);
            mLinearLayoutForErrorRetryText.addView(mLoadingErrorText);
            mLinearLayoutForErrorRetryText.addView(mLoadingRetryText);

            setErrorRetryTextViewPosition();
        }

        // A view can have only one parent, so it is added only while detached.
        if (mLinearLayoutForErrorRetryText.getParent() == null) {
            addView(mLinearLayoutForErrorRetryText);
        }

        if (mCover != null) {
            removeView(mCover);
        }
    }

    /**
     * Centres the row horizontally with its top at the bottom-text y computed by
     * resetSizeAndPosition.
     */
    protected void setErrorRetryTextViewPosition() {
        if (mLinearLayoutForErrorRetryText != null) {
            LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) LOCATION_PER_BOTTOM_TEXT;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mLinearLayoutForErrorRetryText.setLayoutParams(lp);
        }
    }

    /**
     * Detaches the error row but keeps it, so it can be reattached without rebuilding.
     */
    protected void removeErrorRetryTextView() {
        if (mLinearLayoutForErrorRetryText != null && mLinearLayoutForErrorRetryText.getParent() != null) {
            removeView(mLinearLayoutForErrorRetryText);
        }
    }


    private void removePauseTextView() {
        if (mLoadingPauseText != null && mLoadingPauseText.getParent() != null) {
            mLinearLayoutForLoadingText.removeView(mLoadingPauseText);
            mLoadingPauseText = null;
        }
    }

    /**
     * Does nothing when the static cover exists, because the cover shows progress instead. The row
     * is built once; the pause text is included only when isPluginLoading is true and the network
     * type is not 4, so if the first build was for runtime loading there is never a pause text.
     */
    protected void addLoadingTextView(final Boolean isPluginLoading) {
        if (mCover == null) {
            if (mLinearLayoutForLoadingText == null) {
                mLinearLayoutForLoadingText = new LinearLayout(mContext);
                mLinearLayoutForLoadingText.setOrientation(LinearLayout.HORIZONTAL);

                mLoadingText = new TextView(mContext);
                mLoadingText.setText(PLUGIN_LOADING_TEXT + "...");
                mLoadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
                mLoadingText.setTextColor(Color.rgb(30, 30, 30));
                mLoadingText.setOnClickListener(mLoadingTextOnClickListener);
                mLinearLayoutForLoadingText.addView(mLoadingText);

                if (Apn.getApnType() != 4 && isPluginLoading) {
                    mLoadingPauseText = new TextView(mContext);
                    mLoadingPauseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
                    mLoadingPauseText.setTextColor(Color.rgb(36, 139, 242));
                    mLinearLayoutForLoadingText.addView(mLoadingPauseText);
                    mLoadingPauseText.setOnClickListener(mLoadingPauseTextOnClickListener);
                }
                // Positioned before being attached, using the current bottom-text y.
                setLoadingTextViewPosition();
            }

            if (mLinearLayoutForLoadingText.getParent() == null) {
                addView(mLinearLayoutForLoadingText);
            }
        }
    }

    protected void setLoadingTextViewPosition() {
        // mLoadingText is created together with the row, so it serves as the check that the row
        // exists.
        if (mLoadingText != null) {
            LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) LOCATION_PER_BOTTOM_TEXT;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mLinearLayoutForLoadingText.setLayoutParams(lp);
        }
    }

    /**
     * Detaches the loading row but keeps it for reuse.
     */
    protected void removeLoadingTextView() {
        if (mLinearLayoutForLoadingText != null && mLinearLayoutForLoadingText.getParent() != null) {
            removeView(mLinearLayoutForLoadingText);
        }
    }

    /**
     * Always posts, even from the main thread, so callers never run the task synchronously.
     */
    private void runOnUiThread(Runnable task) {
        if (mHandlerOnUi == null) mHandlerOnUi = new Handler(Looper.getMainLooper());
        mHandlerOnUi.post(task);
    }

    /**
     * Retry after a plugin load error asks the downloader to load the engine again.
     */
    View.OnClickListener mPluginLoadingRetryTextOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (mLoader != null) {
                mLoader.reLoadGameEngine();
            }
        }
    };

    /**
     * Retry after a runtime loading error resumes loading the game.
     */
    View.OnClickListener mGameLoadingRetryTextOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (mLoader != null) {
                mLoader.resumeLoadGame();
            }
        }
    };

    /**
     * Toggles download: in PLUGIN_LOADING it stops the download and shows the continue label; in
     * PLUGIN_LOADING_PAUSE it reloads the engine and shows the pause label again. In any other
     * state the tap does nothing.
     */
    OnClickListener mLoadingPauseTextOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (mLoader != null) {
                Log.d(TAG, "onClick: " + mCurrentLoadingStatue);

                if (mCurrentLoadingStatue == LoadingStatue.PLUGIN_LOADING) {
                    mLoader.stopDownloadPlugin();
                    mLoadingPauseText.setText(PLUGIN_LOADING_CONTINUE_TEXT);
                    mCurrentLoadingStatue = LoadingStatue.PLUGIN_LOADING_PAUSE;
                } else if (mCurrentLoadingStatue == LoadingStatue.PLUGIN_LOADING_PAUSE) {
                    mLoader.reLoadGameEngine();
                    mLoadingPauseText.setText(PLUGIN_LOADING_PAUSE_TEXT);
                    mCurrentLoadingStatue = LoadingStatue.PLUGIN_LOADING;
                }
            }
        }
    };

    /**
     * The loading text reacts to taps only in the out-of-space state, where it exits the player.
     */
    View.OnClickListener mLoadingTextOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (mCurrentLoadingStatue == LoadingStatue.SPACE_NOT_ENOUGHT_ERROR) {
                if (GamePlayer.sGamePlayer != null) {
                    GamePlayer.sGamePlayer.exit();
                }
            }
        }
    };

    public LoadingStatue getCurrentLoadingStatu() {
        return mCurrentLoadingStatue;
    }

    /**
     * Parses the SDK level string once and caches it in a static field for later calls.
     */
    public static int getSdkVersion() {
        if (mSdkVersion == -1) {
            mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return mSdkVersion;
    }
}
