/*
 * Adapts the browser's activities to the video player: it follows whichever activity the
 * function-window manager reports as current, and carries the player's orientation and status-bar
 * requests across when that activity changes. getContext is the point where a switch is detected:
 * it releases the requests on the old activity and replays the saved ones on the new activity.
 * mCurrentRotateReq and mOriginOrientation are shared by applyOrientation, restoreOrientation,
 * getContext and onActivityEvent. Value 1 in mCurrentRotateReq means no rotation is held, so the
 * next request goes through RotateScreenManager and can later be released there. Most behaviour
 * forks on VideoPlayerManager.enabled: window flags and super calls when it is set, browser
 * managers otherwise.
 */
package com.tencent.mtt.browser.video.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.WindowManager;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.FullscreenManager;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.video.export.PlayerEnv;

import java.util.List;

public class BrowserPlayerEnv extends PlayerEnv implements FunctionWindowManager.ActivityStateListener,
		FunctionWindowHost.WindowSwitchListener {
    
	/**
	 * The context that getContext last returned; it is compared by identity to detect that the
	 * current activity changed, and onActivityEvent clears it when that activity is destroyed.
	 */
	private Context currentActivity;
    public BrowserPlayerEnv(Context ctx)
    {
        super(ctx);
		// Registering here is what routes activity focus, pause and destroy events and
		// function-window show and hide events into onActivityEvent, onShow and onHide.
		FunctionWindowManager.getInstance().addActivityListener(this);
		FunctionWindowHost.getInstance().addListener(this);
    }
    
    @Override
    public Context getContext() {
		Context ctx = FunctionWindowManager.getInstance().getCurrentActivity();
		// With nothing tracked yet, the requests are reset to the defaults (no rotation held,
		// status bar shown). While the manager keeps reporting null, every call takes this branch
		// again.
		if (currentActivity == null) {
			currentActivity = ctx;
			mCurrentRotateReq = 1;
			mCurrentStatusBarReq = -1;
		} else if (ctx != currentActivity){
			int oldRotateReq = mCurrentRotateReq;
			int oldStatusBarReq = mCurrentStatusBarReq;
			if (currentActivity != null && currentActivity instanceof Activity) {
				// The old activity gives up its hold first, and mCurrentRotateReq is then reset to
				// 1 so that applyOrientation below takes the RotateScreenManager path on the new
				// activity rather than calling setRequestedOrientation directly.
				reqStatusBar(-1); // 先释放状态栏控制权
				restoreOrientation((Activity)currentActivity);
				mCurrentRotateReq = 1;
			}
			
			if (ctx != null && ctx instanceof Activity) {
				// The values saved before the reset are replayed, so a player that was landscape
				// with the status bar hidden stays that way after the switch.
				reqStatusBar(oldStatusBarReq);
				applyOrientation((Activity)ctx, oldRotateReq);
			}
			
			currentActivity = ctx;
		}
        return currentActivity;
    }
    
    @Override
    public int getPlayerEnvType() {
    	// Returns 2 for the separate player mode (enabled) and 1 for playback inside the browser.
    	return VideoPlayerManager.enabled ? 2 : 1;
    }
    
    
	@Override
	public void requestScreen(int requestedOrientation) {
		// getContext is called for its side effect as well: it may move the saved requests to a
		// newly current activity before the cast below.
		if (getContext() instanceof Activity) {
			Activity activity = (Activity) getContext();
	        
	        if (VideoPlayerManager.enabled) {
	        	super.requestScreen(requestedOrientation);
	        } else {
	        	applyOrientation(activity, requestedOrientation);
			}
		}
	}

	public void applyOrientation(Activity activity, int requestedOrientation) {
		// Does nothing in standard fullscreen. Requests 3, 2, 4, 5 and 6 map to
		// RotateScreenManager codes 3, 4, 10, 7 and 8, and 1 restores. Only the first request
		// after a release goes through the manager and is recorded in mOriginOrientation. Later
		// ones set the activity orientation directly. Example: 2 calls applyOrientation(activity,
		// 4, 2) with origin 2. Then 5 sets REVERSE_LANDSCAPE while origin stays 2. Then 1 releases
		// code 4.
		if (!isStandardFullScreen()) {
			if (requestedOrientation == 3) {
				// 之前没有去申请过，现在就为它申请模式
	            if ( mCurrentRotateReq == 1)
	            {
					RotateScreenManager.getInstance().applyOrientation(activity, 3, 2);
					mOriginOrientation = requestedOrientation;
	            } else {
	            	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        		}
				mCurrentRotateReq = requestedOrientation;
			} else if (requestedOrientation == 2) {
				if ( mCurrentRotateReq == 1)
	            {
	            	RotateScreenManager.getInstance().applyOrientation(activity, 4, 2);
	            	mOriginOrientation = requestedOrientation;
	            } else {
	            	activity.setRequestedOrientation(getCompatLandScape(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));
	            }	            
				mCurrentRotateReq = requestedOrientation;
			} else if (requestedOrientation == 4) {
				if ( mCurrentRotateReq == 1) {
	            	RotateScreenManager.getInstance().applyOrientation(activity, 10, 2);
	            	mOriginOrientation = requestedOrientation;
	            } else {
	                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	            }
				mCurrentRotateReq = requestedOrientation;
			} else if (requestedOrientation == 5) {
				if ( mCurrentRotateReq == 1)
	            {
	            	RotateScreenManager.getInstance().applyOrientation(activity, 7, 2);
	            	mOriginOrientation = requestedOrientation;
	            } else {
	            	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	            }
				mCurrentRotateReq = requestedOrientation;
			} else if (requestedOrientation == 6) {
				if ( mCurrentRotateReq == 1)
	            {
	            	RotateScreenManager.getInstance().applyOrientation(activity, 8, 2);
	            	mOriginOrientation = requestedOrientation;
	            } else {
	            	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            }    
				mCurrentRotateReq = requestedOrientation;
			} else if (requestedOrientation == 1) {
				restoreOrientation(activity);
				mCurrentRotateReq = requestedOrientation;
			}
		}
	}
    
    /**
     * Releases the manager code matching the first recorded request, using the same table as
     * applyOrientation; any other origin value releases nothing. mOriginOrientation itself is left
     * unchanged.
     */
    private void restoreOrientation(Activity activity) {
    	if (mOriginOrientation == 3) {
    		RotateScreenManager.getInstance().releaseOrientation(activity, 3, 2);
    	} else if (mOriginOrientation == 2) {
    		RotateScreenManager.getInstance().releaseOrientation(activity, 4, 2);
    	} else if (mOriginOrientation == 4) {
    		RotateScreenManager.getInstance().releaseOrientation(activity, 10, 2);
    	} else if (mOriginOrientation == 5) {
    		RotateScreenManager.getInstance().releaseOrientation(activity, 7, 2);
    	} else if (mOriginOrientation == 6) {
    		RotateScreenManager.getInstance().releaseOrientation(activity, 8, 2);
    	}
    }

	@Override
    public Context getVideoFullscreenActivity()
    {
        // Supplies the player manager's own activity only when the top task is neither the browser
        // nor a function window and no function-window activity is current; otherwise null.
        if (getCurrentActivityTaskType() == 3
        		&& FunctionWindowManager.getInstance()
        		.getCurrentActivity() == null)
        {
            return VideoPlayerManager.getInstance().getActivity();
        }
        return null;
    }
    
    @Override
    public int getMainState()
    {
        return VideoPlayerManager.getInstance().isInBackground();
    }

    @Override
    public boolean reqMoveTaskForeground()
    {
        boolean ret = false;
        // getCurrentActivityTaskType queries the running tasks on each call, so the two checks can
        // see different answers. Task type 2 starts the video page by intent instead. Both types 2
        // and 3 return false.
        if (getCurrentActivityTaskType() == 1)
        {
           ret = super.reqMoveTaskForeground();
        } else if (getCurrentActivityTaskType() == 2)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("qb://video/myvideo?start_mode=thirdcallmode&fromwhere=desktop"));
            intent.setPackage("com.tencent.mtt.intl");
            intent.putExtra("ChannelID", "shotcut");
            intent.putExtra("PosID", "4");
            BrowserEngineManager.getInstance().getContext().startActivity(intent);
        }
        return ret;
    }
    
    @Override
    public void reqMoveTaskBackground()
    {
    	moveToBackground();
    }
    /**
     * 请求底层将媒体任务切换到后台，所谓媒体任务是用来播放媒体的界面。<br>
     * 
     * @return true，成功请求到后台；false，未处理或者失败。
     */
    @Override
    public boolean handleEnterLiteWnd() {
    	// Only the separate player mode sends the task to the background; standard mode returns
    	// false and leaves lite-window handling to the caller.
    	if (!isStandardMode()) {
			moveToBackground();
			return true;
		}
    	return false;
    }
    
    /**
     * 处理返回事件
     * 
     * @return true，表示处理了后退事件；<br>
     * 		   false，底层不处理，由基层处理。
     */
    @Override
    public boolean handleBackPress() {
    	// Returns true whenever the separate player is enabled, even if the tracked context is not
    	// an Activity and nothing was finished.
    	if (VideoPlayerManager.enabled) {
			// 关闭自己
			if (currentActivity instanceof Activity) {
				((Activity)currentActivity).finish();
	    	}
			return true;
		}
		return false;
    }
    
    /**
     * 请求状态栏隐藏或者显示状态 <br>
     * 
     * @param action <br>
     * 2 隐藏状态栏, <br>
     * -1 显示状态栏<br>
     */
    @Override
    public void reqStatusBar(int action) {
		// Any action other than 2 or -1 is ignored. In player mode the fullscreen flag is set on
		// the current activity's window. In browser mode flag 1 is passed to FullscreenManager.
		if (action == 2) {
			if (VideoPlayerManager.enabled) {
				Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
		    	if (activity != null) {
		    		activity.getWindow().setFlags(
		                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    	}
			} else {
				// 不再显示通知栏
	            FullscreenManager.getInstance().addFlag(null, 1);
			}
        }
        
        if (action == -1) {
        	if (VideoPlayerManager.enabled) {
        		Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
		    	if (activity != null) {
		    		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    	}
            } else {
            	// 允许显示通知栏
                FullscreenManager.getInstance().removeFlag(null, 1);
            }
        }
    }

    // 1 浏览器主界面任务，2 独立的功能窗口任务，3 其他任务
    @Override
    public int getCurrentActivityTaskType() {
        int taskType = 1;
        try
        {
            // Returns 1 on a null or empty list and on any exception. Otherwise the up to 20 tasks
            // are scanned in the order returned, and the first one whose base activity is in the
            // app's package decides. A MainActivity or VideoActivity base gives 1.
            // MttFunctionActivity as both base and top gives 2. If no task matches, the result is
            // 3.
            ActivityManager activityManager = (ActivityManager)MttApplication.sContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(20);
            if ((runningTasks != null) && (runningTasks.size() > 0))
            {
                for (ActivityManager.RunningTaskInfo taskInfo : runningTasks)
                {
                    if (taskInfo.topActivity != null && taskInfo.baseActivity != null)
                    {
                        if (taskInfo.baseActivity.getPackageName().equals("com.tencent.mtt.intl")
                                && taskInfo.baseActivity.getClassName().contains("MainActivity"))
                        {
                            return 1;
                        }
                        if (taskInfo.baseActivity.getPackageName().equals("com.tencent.mtt.intl")
                                && taskInfo.baseActivity.getClassName().contains("VideoActivity"))
                        {
                            return 1;
                        }
                        if (taskInfo.baseActivity.getPackageName().equals("com.tencent.mtt.intl")
                                && taskInfo.topActivity.getClassName().contains("MttFunctionActivity")
                                && taskInfo.baseActivity.getClassName().contains("MttFunctionActivity"))
                        {
                            return 2;
                        }
                    }
                }
                return 3;
            }
        }
        catch (Exception e)
        {
        }
        return taskType;
    }
    
	public void moveToBackground() {
		Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
		if (activity != null) {
			// Passing true moves the whole task back even when the activity is not the task's
			// root.
			activity.moveTaskToBack(true);
		}
	}
	
	
	protected boolean isStandardMode() {
		return VideoPlayerManager.enabled ? false : true;
	}


	@Override
	public boolean isAppBackground() {
		int state = getMainState();
		// Both 1 and -1 from VideoPlayerManager.isInBackground count as background; every other
		// state is foreground.
		return state == 1 || state == -1;
	}


	@Override
	public void onActivityEvent(Activity activity,
			FunctionWindowManager.ActivityEvent event) {
		if (event == FunctionWindowManager.ActivityEvent.onHasFoucs) {
			mPlayerEnvListener.onResume( activity);
		} else if (event == FunctionWindowManager.ActivityEvent.onPause) {
			mPlayerEnvListener.onPause(activity);
		} else if (event == FunctionWindowManager.ActivityEvent.onDestroy) {
			mPlayerEnvListener.onDestroy(activity);
			// Only the destruction of the tracked activity releases the status bar and orientation
			// and clears currentActivity, so the next getContext call starts again from the
			// defaults.
			if (activity != null && activity == currentActivity) {
				reqStatusBar(-1);
				restoreOrientation(activity);
				mCurrentRotateReq = 1;
				currentActivity = null;
			}
		}
	}
	
	@Override
	public void resumePlayerRotateStatus() {
		// Replays the last request; if it is not 1, applyOrientation takes the direct
		// setRequestedOrientation path rather than the manager path.
		requestScreen(mCurrentRotateReq);
	}
	
	@Override
	public void onShow(int id, boolean animation) {	
		// Only function window 100 is forwarded to the player listener; shows and hides of other
		// windows are ignored.
		if (id == 100) {
			mPlayerEnvListener.onFunctionWindowViewShow();
		}
	}
	
	@Override
	public void onHide(int id, boolean animation) {
		if (id == 100) {
			mPlayerEnvListener.onFunctionWindowViewHide();
		}
	}
}
