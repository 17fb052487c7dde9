/*
 * Decides when to steer the user toward making this browser the default, and runs a dimming
 * overlay while the system app chooser is open. load() either schedules showGuide() for a
 * view-intent launch or, after ten seconds, calls scheduleNextCheck(). scheduleNextCheck() keeps a
 * persisted next time and counter and opens the settings guide once the counter reaches its
 * maximum. The overlay lives in a system window: uiHandler message 1 adds it and starts a worker
 * thread that polls the foreground activity, and message 2 removes it and stops that thread.
 * overlayView, overlayInfo and the worker fields are shared by both threads, and hideOverlay
 * resets them so the next show starts fresh.
 */
package com.tencent.mtt.browser.setting.defaultbrowser;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.setting.SwitchPadSettingItem;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;

import java.util.Calendar;
import java.util.List;

public class DefaultBrowserGuideManager implements Loadable
{
	/**
	 * Single shared instance, created lazily by getInstance().
	 */
	static DefaultBrowserGuideManager instance = null;

	HandlerThread workerThread;
	Handler workerHandler;

	MaskOverlayView overlayView = null;
	MaskInfo overlayInfo = null;

	public boolean overlayShown = false;

	/**
	 * Starts the polling thread once; a call while it exists does nothing. The first check runs
	 * after one second, and checkTopActivity() re-arms itself every 200 ms while the chooser stays
	 * on top.
	 */
	void startWorkerThread()
	{
		if (workerThread != null)
			return;
		workerThread = new HandlerThread("SkinSettingView_HandlerThread");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper())
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				switch (msg.what)
				{
				case 3 :
					checkTopActivity();
					break;
				default :
					break;
				}
			}
		};
		workerHandler.sendEmptyMessageDelayed(3, 1000);
	}

	private void stopWorkerThread()
	{
		if (workerThread == null)
			return;
		// Cleared before quitting so that a checkTopActivity() already running on the worker sees
		// null and does not post again.
		workerHandler = null;
		// Terminate the thread
		if (workerThread != null && workerThread.isAlive())
		{
			Looper looper = workerThread.getLooper();
			if (looper != null)
			{
				try
				{
					// Quitting the looper discards any pending poll message; a RuntimeException
					// from quit is ignored.
					looper.quit();
				}
				catch (RuntimeException t)
				{
				}
			}
		}
		workerThread = null;
	}

	public static DefaultBrowserGuideManager getInstance()
	{
		if (instance == null)
		{
			instance = new DefaultBrowserGuideManager();
		}
		return instance;
	}


	/**
	 * Builds and adds the overlay only when none is showing. If the layout yields no rectangles,
	 * the view is dropped and nothing is added, so overlayShown keeps its previous value.
	 */
	void showOverlay()
	{
		if (overlayView == null)
		{
			if (overlayInfo == null)
			{
				overlayInfo = new MaskInfo();
			}
			overlayView = new MaskOverlayView(BrowserEngineManager.getInstance().getContext());
			overlayView.applyConfig(overlayInfo);
			if (overlayView.rects == null)
			{
				overlayView = null;
				return;
			}
			
			// Full-screen, translucent, not focusable and not touchable, so the dim layer is drawn
			// over the chooser while every touch passes through to it.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			
			//判断如果是小米机型则需要调整WindowManager类型
			String mf = DeviceUtils.getManufacturer();
			// Only an exact match on that one manufacturer string switches to the toast window
			// type.
			if(!(TextUtils.isEmpty(mf)) && mf.equals("xiaomi"))
				params.type = WindowManager.LayoutParams.TYPE_TOAST;
			
			params.format = PixelFormat.TRANSLUCENT;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			
			windowManager.addView(overlayView, params);
			overlayShown = true;
			
			StatManager2.getInstance().reportUserBehavior("AWNM5");
		}
	}

	/**
	 * Main-thread handler, because the window add and remove must run here. Message 1 shows the
	 * overlay and starts polling only if a view was actually created; message 2 hides it.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1 :
				showOverlay();
				if (overlayView != null)
					startWorkerThread();
				break;
			case 2 :
				hideOverlay();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resolved from the engine's context when the instance is built, before the constructor body
	 * runs.
	 */
	WindowManager windowManager = (WindowManager) BrowserEngineManager.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
	
	private DefaultBrowserGuideManager()
	{
	}

	/**
	 * Posts the hide to the main thread, so it can be called from any thread, including the
	 * worker.
	 */
	public void scheduleHide()
	{
		uiHandler.sendEmptyMessage(2);
	}

	/**
	 * Does nothing when no overlay is showing. Clearing overlayInfo makes the next showOverlay()
	 * build a fresh MaskInfo.
	 */
	public void hideOverlay()
	{
		if (overlayView != null)
		{
			windowManager.removeView(overlayView);
			overlayView = null;
			overlayInfo = null;
			stopWorkerThread();
		}
	}

	/**
	 * Runs on the worker thread. While the platform's app chooser is the top activity it checks
	 * again in 200 ms; any other top activity hides the overlay through the main thread.
	 */
	public void checkTopActivity()
	{
		ActivityManager am = (ActivityManager) BrowserEngineManager.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);

		if (rti != null)
		{
			String topActivity = rti.get(0).topActivity.getClassName();
			if (!TextUtils.isEmpty(topActivity) && topActivity.equals("com.android.internal.app.ResolverActivity"))
			{
				if (workerHandler != null)
				{
					workerHandler.sendEmptyMessageDelayed(3, 200); // 循环判断
				}
			}
			else
			{
				uiHandler.sendEmptyMessage(2);// 移除view
			}
		}
	}

	/**
	 * One-time migration: any stored flag other than the marker value posts the default-browser
	 * tip to the main thread, then the marker is written so later calls skip it. An empty flag is
	 * left alone.
	 */
	void migrateLegacyData()
	{
		String defaultBrowserShown = BrowserEngineManager.getInstance().getAppConfig().getDefaultBrowserFlag();
		if (!TextUtils.isEmpty(defaultBrowserShown) && !defaultBrowserShown.equals("lsjd"))
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					BrowserEngineManager.getInstance().getWindowManager().showDefaultBrowserTip();
				}
			});
			BrowserEngineManager.getInstance().getAppConfig().setDefaultBrowserFlag("lsjd");
		}

	}

	/**
	 * Pads skip both the guide and the scheduler. Launch mode 4 with a VIEW intent and no launch
	 * URL shows the guide after five seconds when overlayInfo (created if absent) has launchCount
	 * above 2. Other modes defer scheduleNextCheck() by ten seconds when this browser is not the
	 * default.
	 */
	@Override
	public void load()
	{
		migrateLegacyData();
		if (!DeviceUtils.isPad())
		{
			if (BootController.getInstance().getLaunchMode() == 4)
			{
				// A missing current activity or intent returns early, which also skips
				// showPushTips() below.
				if (FunctionWindowManager.getInstance().getCurrentActivity() == null)
					return;
				Intent intent = FunctionWindowManager.getInstance().getCurrentActivity().getIntent();
				if (intent == null)
					return;
				String action = intent.getAction();
				
				if (!TextUtils.isEmpty(action) && action.equals("android.intent.action.VIEW"))
				{
					String launchUrl = IntentUtils2.getLaunchUrl();
					
					if (overlayInfo == null)
					{
						overlayInfo = new MaskInfo();
					}
					
					if (TextUtils.isEmpty(launchUrl) && overlayInfo.launchCount > 2)
					{
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								showGuide();
							}
						}, 5000);
					}
				}
			} else if (!IntentUtils2.isDefaultBrowser())
			{
				// new Handler() binds to the calling thread's looper, so this branch needs load()
				// to run on a thread that has one.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						scheduleNextCheck();
					}
				}, 10000);
			}
		}
		
		SwitchPadSettingItem.showPushTips();
	}

	/**
	 * Rate-limits the guide with persisted state, and acts only when this browser is not the
	 * default and the stored next time has passed. Example with max 3: count 1, next time today
	 * 00:00, called at 10:00 → count 2, next time tomorrow 00:00. The next day the count reaches
	 * 3, the guide is posted, the next time moves offset days past today's midnight and the count
	 * resets to 0. Being more than 24 h late restarts the count at 1.
	 */
	public void scheduleNextCheck()
	{
		long currentTime = System.currentTimeMillis();
		long time = BrowserEngineManager.getInstance().getAppConfig().getNextGuideTime();
		int count = BrowserEngineManager.getInstance().getAppConfig().getGuideCount();
		int maxCount = BrowserEngineManager.getInstance().getAppConfig().getGuideMaxCount();
		int offset = BrowserEngineManager.getInstance().getAppConfig().getGuideIntervalDays();
		if (!IntentUtils2.isDefaultBrowser() && (currentTime >= time))
		{
			if ((currentTime - time) > (1000 * 60 * 60 * 24))
			{
				count = 1;
			}
			else
			{
				count++;
			}
			
			if (count >= maxCount)
			{
				// A loading web page postpones the guide by one hour and leaves the count
				// unchanged.
				if (canShowOverlay())
				{
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							showGuide();
						}
					}, 5000);

					time = getStartOfDayOffset(offset);
					count = 0;
				}
				else
				{
					time = getNextHourTime();
				}
			}
			else
			{
				time = getStartOfDayOffset(1);
			}
			BrowserEngineManager.getInstance().getAppConfig().setNextGuideTime(time);
			BrowserEngineManager.getInstance().getAppConfig().setGuideCount(count);
		}
	}

	/**
	 * Local midnight of today plus offset whole days of 86,400,000 ms; offset 1 gives the coming
	 * midnight.
	 */
	long getStartOfDayOffset(int offset)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis() + 86400000L * offset;
	}

	long getNextHourTime()
	{
		return System.currentTimeMillis() + 3600000;
	}

	/** The guide: the settings window opens on its default-browser page (13). */
	void showGuide()
	{
		Bundle args = new Bundle();
		args.putInt("ViewID", 1);
		args.putInt("showSecondView", 13);
		FunctionWindowManager.getInstance().startWindow(104, args);
	}

	/**
	 * False only while the current page is a web page container that is still loading; having no
	 * window or no page counts as showable.
	 */
	boolean canShowOverlay()
	{
		WebPageView window = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
		if (window != null && window.getCurrentPage() != null)
		{
			PageController currentPage = window.getCurrentPage();
			if (currentPage != null && currentPage instanceof WebPageContainer && currentPage.isLoading())
			{
				return false;
			}
		}

		return true;
	}
}
