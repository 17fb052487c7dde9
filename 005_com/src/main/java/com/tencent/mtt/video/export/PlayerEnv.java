package com.tencent.mtt.video.export;

import android.app.Activity;
import android.content.Context;

/**
 * What a player may ask of the app that hosts it: the activity to show in, screen orientation,
 * the status bar, moving the task. The browser and the web core each extend it; these defaults
 * serve a plain activity.
 */
public abstract class PlayerEnv
{
    /** Told of the host's activity and window changes. */
    public interface PlayerEnvListener
    {
        void onResume(Activity activity);

        void onPause(Activity activity);

        void onDestroy(Activity activity);

        void onFunctionWindowViewShow();

        void onFunctionWindowViewHide();
    }

    private final Context context;

    /** The player listening to this host; nobody until a player attaches. */
    protected PlayerEnvListener mPlayerEnvListener = new PlayerEnvListener() {
        public void onResume(Activity activity) {
        }

        public void onPause(Activity activity) {
        }

        public void onDestroy(Activity activity) {
        }

        public void onFunctionWindowViewShow() {
        }

        public void onFunctionWindowViewHide() {
        }
    };

    /** The orientation the player holds now (1: none). */
    protected int mCurrentRotateReq = 1;

    /** The status-bar request the player holds now (-1: none). */
    protected int mCurrentStatusBarReq = -1;

    /** The orientation request that took the current hold. */
    protected int mOriginOrientation = 1;

    public PlayerEnv(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return context;
    }

    /** Which host this is (3: the web core's own). */
    public int getPlayerEnvType()
    {
        return 0;
    }

    public boolean isStandardFullScreen()
    {
        return false;
    }

    /** Asks for a screen orientation (ActivityInfo.SCREEN_ORIENTATION_*). */
    public void requestScreen(int requestedOrientation)
    {
        Context ctx = getContext();
        if (ctx instanceof Activity) {
            ((Activity) ctx).setRequestedOrientation(requestedOrientation);
        }
    }

    /** The landscape orientation to ask for; every supported platform turns both ways. */
    protected int getCompatLandScape(int orientation)
    {
        return orientation;
    }

    /** The activity that shows full-screen video. */
    public Context getVideoFullscreenActivity()
    {
        return getContext();
    }

    /** The state of the host's main window (0: normal). */
    public int getMainState()
    {
        return 0;
    }

    /** Brings the host's task to the front; false when it cannot. */
    public boolean reqMoveTaskForeground()
    {
        return false;
    }

    public void reqMoveTaskBackground()
    {
        Context ctx = getContext();
        if (ctx instanceof Activity) {
            ((Activity) ctx).moveTaskToBack(true);
        }
    }

    /** The host takes the player into its lite (floating) window; false when it has none. */
    public boolean handleEnterLiteWnd()
    {
        return false;
    }

    /** true when the host consumed the back key. */
    public boolean handleBackPress()
    {
        return false;
    }

    /** Shows or hides the status bar for the player. */
    public void reqStatusBar(int action)
    {
    }

    public int getCurrentActivityTaskType()
    {
        return 0;
    }

    public boolean isAppBackground()
    {
        return false;
    }

    /** Gives the orientation the player last asked for back after the host changed it. */
    public void resumePlayerRotateStatus()
    {
    }
}
