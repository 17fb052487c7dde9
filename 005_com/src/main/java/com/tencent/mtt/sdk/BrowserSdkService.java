/*
 * Android service that gives out a binder chosen by the bind intent's action and, when started,
 * sends push-scheduling and tips intents to their handlers. onStartCommand hands every start to
 * onStart. The download and WUP binders are created lazily on the first bind and kept in fields
 * until unbind or destroy, while the reader and plugin binders come from shared singletons.
 */
package com.tencent.mtt.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.browser.WupBinder;
import com.tencent.mtt.browser.download.task.DownloadBinder;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.push.service.TbsTipsHandler;
import com.tencent.mtt.external.reader.ReaderSdkClient;

public class BrowserSdkService extends Service
{
	private WupBinder wupBinder;
	private DownloadBinder downloadBinder;

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		onStart(intent, startId);
		// START_NOT_STICKY means the system does not recreate the service after killing it, unless
		// another start request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		if (intent != null)
		{
			// The active-push action passes mode 0, which schedules a delayed alarm; the daemon
			// action passes mode 1, which starts the push service at once on a background thread.
			if ("com.tencent.mtt.intl.action.ACTION_ACTIVE_PUSH".equals(intent.getAction()))
			{
				PushAlarmScheduler.schedulePush(this, 0);
			}
			else if ("com.tencent.mtt.intl.action.ACTION_DAEMON_ACTIVE_PUSH".equals(intent.getAction()))
			{
				PushAlarmScheduler.schedulePush(this, 1);
			}
			else if ("com.tencent.mtt.intl.action.ACTION_TBS_TIPS".equals(intent.getAction()))
			{
				try
				{
					// Any exception from the tips handler is caught and dropped, so a bad intent
					// does not crash the service.
					TbsTipsHandler.getInstance().handleIntent(intent);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Binder action = null;
		// Any action not listed here returns null, so such a bind gets no interface.
		if ("com.tencent.mtt.intl.action.ACTION_DOWNLOAD".equals(intent.getAction()))
		{
			if (downloadBinder == null)
			{
				downloadBinder = new DownloadBinder();
			}

			action = downloadBinder;
		}
		else if ("com.tencent.mtt.intl.action.ACTION_WUP".equals(intent.getAction()))
		{
			if (wupBinder == null)
			{
				wupBinder = new WupBinder();
			}
			action = wupBinder;
		}
		else if ("com.tencent.mtt.intl.action.reader.ACTION_SDK_CLIENT".equals(intent.getAction()))
		{
			action = ReaderSdkClient.getInstance();
		}
		else if ("com.tencent.mtt.intl.action.ACTION_PLUGIN_SERV".equals(intent.getAction()))
		{
			long currentTime = SystemClock.elapsedRealtime();

			// The report joins a fixed prefix, the caller's "time" extra (0 when absent) and the
			// current milliseconds since boot.
			StringBuilder report = new StringBuilder();
			report.append("SDKServiceStatBehavior:");
			report.append("%s");
			report.append("end");
			report.append("Time:");
			report.append(intent.getLongExtra("time", 0L));
			report.append(", now:");
			report.append(currentTime);

			StatManager2.getInstance().reportUserBehavior(report.toString());
			action = PluginService.getInstance();
		}
		return action;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Clearing the download and WUP fields makes the next bind create fresh binders; the
		// plugin binder needs no cleanup here.
		if ("com.tencent.mtt.intl.action.ACTION_DOWNLOAD".equals(intent.getAction()))
		{
			downloadBinder = null;
		}
		else if ("com.tencent.mtt.intl.action.ACTION_WUP".equals(intent.getAction()))
		{
			wupBinder = null;
		}
		else if ("com.tencent.mtt.intl.action.reader.ACTION_SDK_CLIENT".equals(intent.getAction()))
		{
			ReaderSdkClient.getInstance().onClientUnbind();
		}

		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		if (downloadBinder != null)
		{
			downloadBinder = null;
		}

		if (wupBinder != null)
		{
			wupBinder = null;
		}

		super.onDestroy();
	}
}
