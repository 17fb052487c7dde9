/*
 * Watches app memory for debugging. A background HandlerThread samples used Dalvik heap and native
 * memory every five seconds, tracks peaks and a rolling average, and shows them in an ongoing
 * notification. On API 14 and later an activity lifecycle watcher forces GCs after each destroy
 * and compares live instance counts and heap size against expectations to flag likely leaks.
 * Warnings go through Notifier, which redraws notifications on the watch thread; tapping them
 * relaunches this activity to dump an HPROF or run a GC. The sampler, notifier and watch handler
 * are created lazily in start, so they must not be used before it has run.
 */
package com.tencent.mtt.debug;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.smtt.util.ReflectionUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.debug.ActivityLabel;
import com.tencent.mtt.browser.notification.NotificationBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class DbgMemWatch extends Activity {
	//-----------------------------------------------------------------------------------------------------------------
	static boolean autoHprof = false;

	/**
	 * Created once by start; sampling and notification redraws all run on this thread's looper
	 * through watchHandler.
	 */
	static HandlerThread watchThread = null;
	static Handler watchHandler = null;
	static boolean running = false;

	static MemorySampler sampler = null;
	static ActivityWatcher activityWatcher = null;
	static Notifier notifier = null;
	/**
	 * 2 means idle, 1 means a delayed start is pending, 0 means started; startMemWatch moves 2 to
	 * 1, the delayed runnable or a later call moves it to 0.
	 */
	static byte state = 2;

	static Time time = null;
	static File dumpDir = null;

	//-----------------------------------------------------------------------------------------------------------------
	public static boolean isEnabled() {
		// Below Honeycomb the watcher is always reported disabled, whatever the setting says.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return false;

		Notifier.class.getSimpleName().equals("Notifier");
		return BrowserSettings.getInstance().isDebugMem();
	}

	public static void enable(boolean enable) {
		BrowserSettings.getInstance().setDebugMem(enable);
	}

	public static boolean isAutoHprof() {
		return isEnabled() && autoHprof;
	}

	/**
	 * Returns false without touching the flag when debug memory is off; turning it on also takes
	 * an immediate dump.
	 */
	public static boolean enableAutoHprof(boolean enable) {
		boolean ret = isEnabled();
		if (!ret)
			return false;

		autoHprof = enable;
		if (enable)
			dumpHprofAuto();

		return ret;
	}

	public static boolean isRunning() {
		return running;
	}

	//-----------------------------------------------------------------------------------------------------------------
	static void start(Context context) {
		// Each lazy creation is reused on later calls, and the running flag keeps the sampler from
		// being posted twice or the lifecycle callbacks from being registered twice.
		if (watchThread == null) {
			watchThread = new HandlerThread("DbgMemWatch");
			watchThread.start();
			watchHandler = new Handler(watchThread.getLooper());
		}

		if (notifier == null)
			notifier = new Notifier(context);

		if (sampler == null)
			sampler = new MemorySampler();

		if (activityWatcher == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			activityWatcher = ActivityWatcher.create(context);

		if (!running) {
			sampler.start();

			if (activityWatcher != null)
				activityWatcher.register();

			running = true;
		}

		// With state 0, later startMemWatch calls start at once and stopMemWatch takes the full
		// teardown path.
		state = 0;
	}
	
	/**
	 * 启动内存监控。首次调用时延迟5秒后启动，启动后再次调用将立即启动。
	 */
	public static void startMemWatch(final Context context) {
		// Trace: the first call at state 2 posts a start for five seconds later and drops state to
		// 1; a call made while state is 1 matches no case and leaves that pending start in place.
		switch (state) {
		case 0:
			start(context);
			break;
			
		case 2: {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// If stopMemWatch ran during the delay, state is back at 2 and this runnable
					// does nothing.
					if (state == 1)
						start(context);
				}
			}, 5000);

			--state;
			break;
		}}
	}

	/**
	 * 停止内存监控。仅在已启动时停止采样、Activity监控和通知。
	 */
	public static void stopMemWatch() {
		// Only state 0 guarantees the sampler and notifier exist; state is left at 0, so the next
		// startMemWatch restarts immediately.
		if (state == 0) {
			sampler.stop();

			if (activityWatcher != null)
				activityWatcher.unregister();

			notifier.cancelAll();
		} else if (state == 1) {
			state = 2;
		}

		running = false;
	}

	//-----------------------------------------------------------------------------------------------------------------
	static void dumpHprofAuto() {
		// Falls back from the current activity to the main activity to the engine context, only to
		// have something to show the Toast with.
		Context context = FunctionWindowManager.getInstance().getCurrentActivity();
		if (context == null)
			context = FunctionWindowManager.getInstance().getMainActivity();
		
		if (context == null)
			context = BrowserEngineManager.getInstance().getContext();

		dumpHprof(context, true);
	}

	/**
	 * Synchronized so an automatic dump from the watch thread and a manual one from a tap do not
	 * interleave pruning and writing.
	 */
	static synchronized void dumpHprof(Context context, boolean auto) {
		try {
			if (dumpDir == null)
				dumpDir = new File(Environment.getExternalStorageDirectory(), FileUtils.DIR_EXT_MAIN +
						File.separator + ".MemWatch");

			if (time == null)
				time = new Time();

			time.set(System.currentTimeMillis());

			if (!dumpDir.exists()) {
				dumpDir.mkdirs();
			} else {
				// Deletes every entry whose first eight characters (the year, month and day of the
				// Time format) differ from today, counting the ones kept.
				String[] names = dumpDir.list();
				if (names != null) {
					int n = 0;
					String t = time.format2445().substring(0, 8);
					for (String name : names) {
						if (!name.substring(0, 8).equalsIgnoreCase(t))
							new File(dumpDir, name).delete();
						else
							++n;
					}

					// With 20 or more of today's dumps, the lexicographically smallest name, which
					// for these timestamp names is the oldest, is deleted; for example 20 files
					// become 19, then the new dump makes 20 again.
					if (n >= 20) {
						if (n < names.length)
							names = dumpDir.list();

						if (names != null && names.length >= 20)
							(new File(dumpDir, Collections.min(Arrays.asList(names)))).delete();
					}
				}
			}

			// Naming by timestamp keeps files sorting in time order, which the pruning above
			// depends on.
			String path = dumpDir.getAbsolutePath() + File.separator +
					time.format2445() + ".hprof";

			// Any failure, including an unwritable directory, lands in the catch and is reported
			// in a Toast rather than thrown.
			Debug.dumpHprofData(path);
			Toast.makeText(context, (auto ? "已自动生成" : "已生成") + path, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, (auto ? "自动" : "") + "生成HPROF失败\n" + e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Launched only by the notification intents; it handles one action and finishes at once
	 * without showing a UI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String actionName = getIntent().getAction();
		if ("com.tencent.mtt.debug.DbgMemWatch.action_dump_hprof".equalsIgnoreCase(actionName)) {
			// Clearing flags removes the hex leak marker from the next status title once the user
			// has asked for a dump.
			if (DbgMemWatch.notifier != null)
				DbgMemWatch.notifier.flags = 0;

			DbgMemWatch.dumpHprof(this, false);
		} else if ("com.tencent.mtt.debug.DbgMemWatch.action_cause_gc".equalsIgnoreCase(actionName)) {
			// Trace: 52000 KB used before, 48000 KB after releasing engine memory and a GC gives a
			// 4000KB message; zero or negative shows the plain message, as does a missing sampler,
			// since both reads then return 0.
			int dalvik = readDalvikKb();

			BrowserEngineManager.getInstance().releaseMemory(0);
			System.gc();

			dalvik -= readDalvikKb();

			if (dalvik > 0)
				Toast.makeText(this, "GC已回收" + dalvik + "KB内存", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "已完成一次GC", Toast.LENGTH_SHORT).show();
		}

		finish();
	}

	/**
	 * Holds the value from the last sample, 0 before the first one; sampler must already exist.
	 */
	static int getSampledDalvikKb() {
		return sampler.current[0];
	}

	/**
	 * Takes a fresh reading instead of the sampled one, and returns 0 when the sampler has not
	 * been created.
	 */
	static int readDalvikKb() {
		int[] values = { 0, 0 };
		if (DbgMemWatch.sampler != null)
			DbgMemWatch.sampler.readMemory(values);

		return values[0];
	}

	//=================================================================================================================
	static class Notifier {
		Context context = null;

		String header = null;
		/**
		 * Pending warning texts; each NotifyTask run takes off at most one.
		 */
		final LinkedList<String> messages = new LinkedList();
		/**
		 * Short labels of the three latest leaks, newest at index 0, shifted down as new ones
		 * arrive.
		 */
		final String[] recentMessages = new String[3];
		/**
		 * Bitwise OR of reasons, 1 for extra instances and 2 for unreclaimed heap; both together
		 * show as x3 in the title.
		 */
		int flags = 0;

		final NotifyTask notifyTask = new NotifyTask();

		public Notifier(Context context) {
			this.context = context;

			addMessage("内存监控已启动，可在DebugWindow中暂停", null, 0);
		}

		public void setHeader(String header) {
			this.header = header;
			scheduleUpdate();
		}

		/**
		 * A message equal to one still queued is dropped, so repeated detections do not pile up;
		 * an empty recentMessage leaves the recent list unchanged.
		 */
		public synchronized void addMessage(String message, String recentMessage, int flags) {
			Iterator<String> it = messages.iterator();
			while (it.hasNext()) {
				if (it.next().equals(message))
					return;
			}

			messages.add(message);
			this.flags |= flags;

			if (!StringUtils.isEmpty(recentMessage)) {
				recentMessages[2] = recentMessages[1];
				recentMessages[1] = recentMessages[0];
				recentMessages[0] = recentMessage;
			}

			scheduleUpdate();
		}

		/**
		 * The clearing is posted to the watch looper so it runs after any redraw already in
		 * progress instead of racing it.
		 */
		public void cancelAll() {
			DbgMemWatch.watchHandler.removeCallbacks(notifyTask);
			DbgMemWatch.watchHandler.post(new Runnable() {
				@Override
				public void run() {
					header = null;
					synchronized (Notifier.this) {
						messages.clear();
					}

					NotificationManager mNM = (NotificationManager) context.getSystemService(
							Context.NOTIFICATION_SERVICE);
					mNM.cancel(1);
					mNM.cancel(2);
				}
			});
		}

		//-----------------------------------------------------------------------------------------------------------------
		void scheduleUpdate() {
			DbgMemWatch.watchHandler.removeCallbacks(notifyTask);
			DbgMemWatch.watchHandler.post(notifyTask);
		}

		//=============================================================================================================
		class NotifyTask implements Runnable {
			NotificationBuilder builder = null;
			Bitmap icon = null;

			final int iconRes = R.drawable.application_icon;
			PendingIntent pendingIntent = null;

			void showNotification(int id, boolean ongoing, String contentTitle, String contentText, PendingIntent pendingIntent, float forceTextSize) {
				// The builder is made once: tapping the body fires the HPROF intent and the icon
				// the GC intent; both use request code 1 but differ by action, so they are
				// separate PendingIntents.
				if (builder == null) {
					icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.application_icon);
					Intent intent = new Intent(context, DbgMemWatch.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction("com.tencent.mtt.debug.DbgMemWatch.action_dump_hprof");

					PendingIntent pi = null;
					try {
						pi = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						this.pendingIntent = PendingIntent.getActivity(context, 1, (new Intent(context, DbgMemWatch.class))
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction("com.tencent.mtt.debug.DbgMemWatch" +
										".action_cause_gc"), PendingIntent.FLAG_UPDATE_CURRENT);
					} catch (SecurityException e) {}
					// On the first call the parameter is replaced with the GC intent just made,
					// because run passed the field while it was still null.
					pendingIntent = this.pendingIntent;

					builder = new NotificationBuilder(context)
						.setSmallIcon(R.drawable.application_icon)
						.setLargeIcon(icon)
						.setContentText((CharSequence) null)
						.setContentTitle((CharSequence) null)
						.setWhen(0)
						.setContentIntent(pi);
				}

				// On API 16 and later the text goes into the title view, on older versions into
				// the content text.
				if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN)
					builder.setContentTitle((CharSequence) contentTitle);
				else
					builder.setContentText((CharSequence) contentTitle);

				Notification notification = builder.setTicker(contentText).setOngoing(ongoing).setAutoCancel(!ongoing).build();

				// Non-positive sizes default to 13 sp; run passes 0 for the status and 11 for the
				// leak alert.
				if (forceTextSize <= 0)
					forceTextSize = 13;

				int titleId;
				// On API 16 and later RemoteViews text size and padding are changed through
				// reflection; older layouts hide the title and style the text view white instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					titleId = NotificationBuilder.getTitleViewId();
					ReflectionUtils.invokeInstance(notification.contentView, "setTextViewTextSize",
							new Class[] { int.class, int.class, float.class }, titleId,
							TypedValue.COMPLEX_UNIT_SP, forceTextSize);

					ReflectionUtils.invokeInstance(notification.contentView, "setViewPadding",
							new Class[] { int.class, int.class, int.class, int.class, int.class },
							titleId, 0, 0, 0, 0);
				} else {
					titleId = com.tencent.mtt.intl.R.id.text;
					
					notification.contentView.setViewVisibility(NotificationBuilder.getTitleViewId(), View.GONE);

					notification.contentView.setTextColor(com.tencent.mtt.intl.R.id.text, Color.WHITE);
					notification.contentView.setFloat(com.tencent.mtt.intl.R.id.text,
							"setTextSize", forceTextSize);
				}

				// Up to four lines let the two-line memory header and the hint line fit together.
				notification.contentView.setInt(titleId, "setMaxLines", 4);
				notification.contentView.setBoolean(titleId, "setSingleLine", false);

				if (pendingIntent != null)
					notification.contentView.setOnClickPendingIntent(NotificationBuilder.getIconViewId(), pendingIntent);

				// With a ticker present the old notification is cancelled first, so it is posted
				// anew rather than updated in place.
				if (!StringUtils.isEmpty(contentText)) {
					try {
						NotificationManager mNM = (NotificationManager) context.getSystemService(Context
								.NOTIFICATION_SERVICE);
						mNM.cancel(id);
					} catch (SecurityException e) {}
				}

				try {
					NotificationManager mNM = (NotificationManager) context.getSystemService(Context
							.NOTIFICATION_SERVICE);
					mNM.notify(id, notification);
				} catch (SecurityException e) {}
			}

			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				
				sb.append(header != null ? header : "").append("\n").append("点击左图GC｜点击文字生成HPROF");
				if (activityWatcher != null)
					sb.append("｜").append(activityWatcher.getInstanceCount());
				
				if (flags != 0)
					sb.append("｜x").append(Integer.toHexString(flags));
				
				String contentTitle = sb.toString();
				String leakInfo = null;

				String msg;
				String[] recent;
				synchronized (Notifier.this) {
					msg = messages.poll();
					recent = recentMessages.clone();
				}
				if (msg != null) {
					int c = 0;
					StringBuilder ld = new StringBuilder();
					for (String item : recent) {
						if (item != null) {
							ld.append("\n").append(item);
							++c;
						}
					}

					if (c > 0)
						leakInfo = ld.insert(0, "最近" + c + "次疑似泄漏，点击生成HPROF").toString();
				}

				if (leakInfo == null)
					showNotification(1, true, contentTitle, msg, pendingIntent, 0);
				else {
					showNotification(1, true, contentTitle, null, pendingIntent, 0);
					showNotification(2, false, leakInfo, msg, null, 11);
				}
			}
		}
	}

	/**
	 * Expects, per class, as many live instances as creates minus destroys, and treats any surplus
	 * found after a GC as a leak.
	 */
	static class ActivityWatcher {
		int instanceCount = 0;

		Application application  = null;

		/**
		 * Reset to the measured count once a leak is reported, so the same leftover instances are
		 * not reported again.
		 */
		final HashMap<Class, Long> createdCounts = new HashMap();
		/**
		 * Weak references to destroyed activities; the ones still reachable after a GC give the
		 * leak its names.
		 */
		final HashSet<WeakReference<Activity>> destroyedRefs = new HashSet();
		/**
		 * Newest first, each holding the heap size in KB when the activity was created.
		 */
		final LinkedList<ActivityRecord> records = new LinkedList();

		WatchHandler handler = new WatchHandler();

		static class ActivityRecord {
			public Activity activity = null;
			public int baselineKb = 0;

			public ActivityRecord(Activity activity) {
				this.activity = activity;
				int sampled = getSampledDalvikKb();
				// Uses the smaller of the last sampled and a fresh reading, or only the fresh
				// reading before any sample exists.
				baselineKb = sampled > 0 ? Math.min(sampled, readDalvikKb()) : readDalvikKb();
			}
		}

		public int getInstanceCount() {
			return instanceCount;
		}

		/**
		 * Calls the hidden Debug.countInstancesOfClass through reflection and leaves out this
		 * class's own transient instances; on failure the previous count stays.
		 */
		void countInstances() {
			try {
				Object obj = ReflectionUtils.invokeStatic(Debug.class, "countInstancesOfClass",
						new Class[] { Class.class }, Activity.class);

				long activityInstances = (Long) obj;

				obj = ReflectionUtils.invokeStatic(Debug.class, "countInstancesOfClass",
						new Class[] { Class.class }, DbgMemWatch.class);

				instanceCount = (int) (activityInstances - (Long) obj);
			} catch (Exception e) {}
		}

		/**
		 * Returns null below API 14 or when the constructor throws, and callers check for that.
		 */
		static ActivityWatcher create(Context context) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					return new ActivityWatcher(context);
			} catch (Exception e) {}

			return null;
		}

		ActivityWatcher(Context context) throws NoSuchMethodException {
			application = (Application) context.getApplicationContext();
		}

		/**
		 * The null-activity record never matches a destroyed activity, so it stays in the list and
		 * getFirst in onActivityDestroyed has an element.
		 */
		public void register() {
			try {
				Long count = createdCounts.get(MttFunctionActivity.class);
				createdCounts.put(MttFunctionActivity.class, count == null ? 0L : count);
				records.addFirst(new ActivityRecord(null));
				records.addFirst(new ActivityRecord(FunctionWindowManager.getInstance().getCurrentActivity()));
			} catch (Exception e) {}

			application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
			countInstances();
		}

		/**
		 * Also drops pending GC, instance and heap checks, and resets counts so a later register
		 * starts from scratch.
		 */
		public void unregister() {
			application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
			createdCounts.clear();
			records.clear();
			instanceCount = 0;
		}

		final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				try {
					Class clazz = activity.getClass();
					// This class is left out so the short-lived dump and GC activities do not
					// change the counts.
					if (!clazz.equals(DbgMemWatch.class)) {
						Long count = createdCounts.get(clazz);
						createdCounts.put(clazz, count == null ? 1 : count + 1);
					}
				} catch (Exception e) {}

				if (!DbgMemWatch.class.isInstance(activity))
					records.addFirst(new ActivityRecord(activity));

				// A new activity makes a pending heap comparison meaningless, since its own
				// allocations would count as unreclaimed memory.
				handler.removeMessages(3);
				countInstances();
			}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityResumed(Activity activity) {}

			@Override
			public void onActivityPaused(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

			@Override
			public void onActivityDestroyed(Activity currentActivity) {
				countInstances();

				if (currentActivity instanceof DbgMemWatch)
					return;

				try {
					Class clazz = currentActivity.getClass();
					Long count = createdCounts.get(clazz);
					if (count != null && count > 0)
						createdCounts.put(clazz, count - 1);

					destroyedRefs.add(new WeakReference(currentActivity));

					// Removing the pending check for the same class first collapses repeated
					// destroys into one check; GCs at 1000 and 1500 ms precede the instance count
					// at 2000 ms.
					handler.removeMessages(2, clazz);
					handler.sendEmptyMessageDelayed(1, 1000);
					handler.sendEmptyMessageDelayed(1, 1500);
					handler.sendMessageDelayed(handler.obtainMessage(2, clazz), 2000);
				} catch (Exception e) {}

				ActivityRecord item = records.getFirst();
				for (Iterator<ActivityRecord> iterator = records.iterator(); iterator.hasNext(); ) {
					ActivityRecord record = iterator.next();
					if (record.activity == currentActivity)
						iterator.remove();
				}

				// The heap check runs only when the destroyed activity was the newest record; for
				// example a 40000 KB baseline and 42000 KB after GC is a 2000 KB delta, above
				// 1024, and is reported.
				if (item.activity == currentActivity) {
					handler.removeMessages(3);
					handler.sendMessageDelayed(handler.obtainMessage(3, item.baselineKb, 0,
							ActivityLabel.getActivityName(currentActivity)), 2000);
				}
			}
		};

		/**
		 * Runs on the main looper, so it shares the lists with the lifecycle callbacks without
		 * locking.
		 */
		class WatchHandler extends Handler {
			public WatchHandler() {
				super(Looper.getMainLooper());
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						BrowserEngineManager.getInstance().releaseMemory(0);
						System.gc();
						break;

					case 2: {
						try {
							System.gc();

							Class clazz = (Class) msg.obj;
							Long count = createdCounts.get(clazz);
							Long instances = (Long) ReflectionUtils.invokeStatic(Debug.class, "countInstancesOfClass",
									new Class[] { Class.class }, clazz);
							// Trace: expected 1, measured 3, and two destroyed instances still
							// reachable names both joined by &; when the surplus differs from the
							// names found, the count and class name are used instead.
							if (instances > count) {
								StringBuilder sb = new StringBuilder();
								int n = 0;
								for (Iterator<WeakReference<Activity>> iterator = destroyedRefs.iterator();
									 iterator.hasNext(); ) {
									Activity activity = iterator.next().get();
									if (activity != null && clazz.isInstance(activity)) {
										if (n > 0)
											sb.append(" & ");

										++n;
										sb.append(ActivityLabel.getActivityName(activity));
									}

									// Every reference is dropped once looked at, reachable or not,
									// so the set is empty after each check.
									iterator.remove();
								}

								StringBuilder message = new StringBuilder().append("检测到");
								if (instances - count == n)
									message.append(" ").append(sb.toString()).append(" ");
								else
									message.append(instances - count).append("个").append(clazz.getSimpleName()).append(" " +
											"对象");

								message.append("疑似泄漏(onDestroy后引用未释放)，点击生成hprof分析详细情况");

								// The short label names the activity only when exactly one was
								// found, otherwise the class.
								String info = n == 1 ? sb.toString() : clazz.getSimpleName();

								createdCounts.put(clazz, instances);
								notifier.addMessage(message.toString(), info, 1);

								// The leak is already reported, so the pending heap check for it
								// is cancelled.
								removeMessages(3);
							} else {
								destroyedRefs.clear();
								break;
							}

							break;
						} catch (Exception e) {
							break;
						}
					}

					case 3: {
						System.gc();

						// arg1 is the baseline in KB and obj the activity label; only growth above
						// 1024 KB is reported.
						int delta = readDalvikKb() - msg.arg1;
						if (delta > 1 * 1024) {
							String message = "检测到 " + msg.obj.toString() + " 结束(onDestroy)后有" + delta + "KB内存疑" +
									"似未回收，点击生成hprof分析详细情况";
							String brief = msg.obj + " + " + delta + " KB";

							notifier.addMessage(message, brief, 2);
						}
					}
				}
			}
		}

	}

	//=================================================================================================================
	static class MemorySampler implements Runnable {
		/**
		 * Index 0 is Dalvik heap and index 1 native memory across every array here.
		 */
		final static byte[] memoryTypes = new byte[] { 0, 1 };

		static String[] growthMessages = new String[] {
			"检测到最近5秒内#TYPE#内存在迅速增长",
			"检测到最近5秒内#TYPE#内存在迅速增长"
		};

		static String[] peakMessages = new String[] {
			"检测到最近5秒内#TYPE#内存峰值在迅速刷新",
			"检测到最近5秒内#TYPE#内存峰值在迅速刷新"
		};

		static {
			// Fills the #TYPE# placeholder in each message with the memory name for its index,
			// once at class load.
			String[] memNames = new String[] { "Dalvik", "Native" };
			for (String[] messages : new String[][] { growthMessages, peakMessages }) {
				for (byte mtype : memoryTypes)
					messages[mtype] = messages[mtype].replace("#TYPE#", memNames[mtype]);
			}
		}

		final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();

		final int[] current = new int[] { 0, 0 };
		final int[] peak = new int[] { 0, 0 };

		final int[] sum = new int[] { 0, 0 };
		final LinkedList<int[]> history = new LinkedList();

		/**
		 * Example: a 40000 KB baseline with current 72000 KB is 32000 KB over, at least 30720, so
		 * it warns; baselines of 10 MB or less never warn.
		 */
		boolean checkAndNotify(int mtype, int baseline, int current, String[] messages) {
			if (baseline <= 10 * 1024)
				return false;

			if (current - baseline < 30 * 1024)
				return false;

			notifier.addMessage(messages[mtype], null, 0);
			return true;
		}

		/**
		 * Dalvik is used Java heap in KB (total minus free); native is nativePss plus otherPss,
		 * also in KB.
		 */
		void readMemory(int[] values) {
			Debug.getMemoryInfo(memoryInfo);

			values[0] = (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);
			values[1] = memoryInfo.nativePss + memoryInfo.otherPss;
		}

		@Override
		public void run() {
			// Reschedules itself every five seconds until stop removes the callback.
			sample();
			watchHandler.postDelayed(this, 5000);
		}

		void sample() {
			readMemory(current);

			final boolean outLimitPeak[] = new boolean[memoryTypes.length];
			for (byte mtype : memoryTypes) {
				// The peak is compared before it is updated; only if that gives no warning is
				// growth checked against the sample from five seconds earlier.
				if (!checkAndNotify(mtype, peak[mtype], current[mtype], peakMessages) && !history.isEmpty())
					checkAndNotify(mtype, history.getFirst()[mtype], current[mtype], growthMessages);

				int _peak = Math.max(peak[mtype], current[mtype]);
				outLimitPeak[mtype] = (_peak - peak[mtype]) >= 1 * 1024;
				peak[mtype] = _peak;
			}

			if (outLimitPeak[0] && peak[0] > 30 * 1024 && autoHprof)
				dumpHprofAuto();

			{
				int[] sample = null;
				// Keeps at most 24 samples, about two minutes, reusing the evicted array and
				// taking it out of the running sum.
				while (history.size() >= 24) {
					sample = history.pollLast();
					sum[0] -= sample[0];
					sum[1] -= sample[1];
				}

				if (sample == null) {
					sample = new int[current.length];
				}

				for (int i = 0; i < sample.length; ++i) {
					sample[i] = current[i];
					sum[i] += sample[i];
				}

				history.addFirst(sample);
			}

			// Values shown in MB with one decimal; history holds at least one sample here, so the
			// average never divides by zero.
			final String info =
					String.format( "dalvik"
							+ "当前: %5.1f  "
							+ "峰值: %5.1f  "
							+ "平均: %5.1f"
							+ "\n"
							+ "native"
							+ "当前: %5.1f  "
							+ "峰值: %5.1f  "
							+ "平均: %5.1f",

					current[0] / 1024.0f,
					peak[0] / 1024.0f,
					sum[0] / 1024.0f / history.size(),


					current[1] / 1024.0f,
					peak[1] / 1024.0f,
					sum[1] / 1024.0f / history.size()
			);

			notifier.setHeader(info);
		}

		public void start() {
			watchHandler.post(this);
		}

		/**
		 * Clears peaks, sums and history so the next start begins from fresh values.
		 */
		public void stop() {
			watchHandler.removeCallbacks(this);
			for (byte type : memoryTypes)
				current[type] = peak[type] = sum[type] = 0;
			history.clear();
		}
	}
}
