/*
 * Collects statistics and hands them to a stat service. Inside the browser process that service is
 * an in-process StatRemoteService; elsewhere it is a StatCallbacks proxy bound through
 * BrowserService. Each report method sends at once when statService is set; otherwise it queues
 * the item in a list under that list's lock and calls bindService(). Once a service exists,
 * scheduleFlush() posts one task that drains every queue and then replays a deferred start or log
 * upload. Event-style reports go to StatBuffer or BeaconManager instead, and background
 * transitions from FunctionWindowManager send a background notice and save StatCache.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.STCommonAppInfo;
import MTT.STFlowData;
import MTT.StatMetrics;
import MTT.URLPV;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.BrowserService;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.AppState;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager.AppStateListener;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.browser.BrowserFlags;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.push.JceStructCodec;
import com.tencent.mtt.external.beacon.BeaconManager;
import com.tencent.mtt.external.beacon.BeaconEventQueue.CachedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatManager2 implements AppStateListener {

	private final String tag = "StatManager";
	private static StatManager2 instance;

	/**
	 * True once a bind to BrowserService succeeded or the connection arrived; bindService() skips
	 * binding again while it is set, and release() only unbinds when it is set.
	 */
	boolean serviceBound = false;
	ArrayList<CommContentPV> contentPvs;
	ArrayList<Integer> pendingIds;
	ArrayList<String> pendingUrls;
	/**
	 * Null until a service is created or connected; every report and flush method tests it to
	 * choose between sending now and queueing for scheduleFlush().
	 */
	StatCallbacks statService = null;
	private Context context = null;

	/* store stat items */
	ArrayList<CommStatData> statDatas;
	Map<Long, Integer> counters;
	/**
	 * Plain objects used only as monitors: metricsLock guards metrics, queueLock guards etpvs,
	 * videoPlays, pendingIds, pendingUrls and commStats, and pvLock guards userBehaviors,
	 * pageViews and appInfos.
	 */
	private Object metricsLock = new byte[0];
	ArrayList<StatMetrics> metrics;
	ArrayList<STCommonAppInfo> appInfos;
	private Object queueLock = new byte[0];
	ArrayList<ETPV> etpvs;
	ArrayList<VideoStatPlayInfo> videoPlays;
	private Object pvLock = new byte[0];
	ArrayList<UserBehaviorPV> userBehaviors;
	ArrayList<UserBehaviorPV> pageViews;
	private HashMap<String, String> fileExtMap = new HashMap<String, String>();
	/**
	 * Set when startReporting() or sendPendingLogs() ran before a service existed; scheduleFlush()
	 * replays the call once one does.
	 */
	boolean pendingStart = false;
	boolean pendingUpload = false;
	/**
	 * Filled on the first call to isTrackedUrl().
	 */
	private ArrayList<String> urlPrefixes = null;
	private ArrayList<Long> timestamps = null;
	private ArrayList<CommStatData> commStats = null;
	private int sessionId = 0;

	/**
	 * Created by the first queueBeaconEvent() that finds no service; guarded by beaconLock rather
	 * than the other locks.
	 */
	private ArrayList<CachedEvent> beaconEvents = null;
	private Object beaconLock = new Object();

	/**
	 * Takes its Context from BrowserEngineManager and registers for app state changes, so every
	 * new instance, such as one built after release(), adds its own listener.
	 */
	public StatManager2() {
		context = BrowserEngineManager.getInstance().getContext();
		videoPlays = new ArrayList<VideoStatPlayInfo>();
		synchronized (pvLock) {
			userBehaviors = new ArrayList<UserBehaviorPV>();
			pageViews = new ArrayList<UserBehaviorPV>();
		}
		contentPvs = new ArrayList<CommContentPV>();
		pendingIds = new ArrayList<Integer>();
		etpvs = new ArrayList<ETPV>();
		statDatas = new ArrayList<CommStatData>();
		counters = new HashMap<Long, Integer>();
		synchronized (metricsLock) {
			metrics = new ArrayList<StatMetrics>();
		}
		timestamps = new ArrayList<Long>();
		commStats = new ArrayList<CommStatData>();
		pendingUrls = new ArrayList<String>();
		
		// register window state
		FunctionWindowManager fwm = FunctionWindowManager.getInstance();
		fwm.addAppStateListener(this);
	}

	/**
	 * Creates the manager on first use; after release() has cleared it outside the browser
	 * process, the next call builds a fresh manager.
	 */
	public static StatManager2 getInstance() {
		if (instance == null) {
			instance = new StatManager2();
		}
		return instance;
	}

	/**
	 * <p>开始统计</p>
	 */
	public void startReporting() {
		// Outside the browser process the start needs a bound service, so it is remembered in
		// pendingStart and replayed by scheduleFlush() after the connection; inside, a
		// StatRemoteService is created on the spot.
		if (statService == null) {
			if (ThreadUtils.isQQBrowserProcess(context) == false) {
				pendingStart = true;
				bindService();
				return;
			}
			statService = new StatRemoteService();
		}
		// Cleared before starting so a later scheduleFlush() does not start reporting a second
		// time.
		pendingStart = false;
		try {
			statService.start();
		} catch (RemoteException e) {
		}
	}

	/**
	 * <p>flush counters: counterId, value</p>
	 */
	void flushCounters() {
		// Sends each counter as value then id, the argument order reportCounter takes, then clears
		// the map; a RemoteException skips the clear, so every pair is sent again on the next
		// flush.
		if (statService == null) {
			bindService();
			return;
		}
		if (counters == null || counters.isEmpty())
			return;
		try {
			for (Map.Entry<Long, Integer> entry : counters.entrySet()) {
				long key = entry.getKey();
				int value = entry.getValue();
				statService.reportCounter(value, key);
			}
			counters.clear();
		} catch (RemoteException e) {
		}
	}

	/**
	 * report summary of flow
	 *
	 * @param item
	 */
	public void reportFlow(STFlowData item) {
		// Only the item's URL is used, and it goes through getInstance(), which after release()
		// can be a different manager from this one.
		if (item != null) {
			String url = item.getUrl();
			StatManager2.getInstance().reportUrlVisit(url);
		}
	}

	/**
	 * @param type      - sub type - type
	 * @param eventName - event name
	 * @param note      - str parameter
	 */
	public void reportEvent(int type, int eventName, String note) {
		// Buffered with realTime false; reportEventWithFlag lets the caller choose that flag.
		StatBuffer.getInstance().addEvent(type, eventName, note, false);
	}

	/**
	 * @param type      - sub type - type
	 * @param eventName - event name
	 * @param note      - str parameter
	 */
	public void reportEventWithFlag(int type, int eventName, String note, boolean realTime) {
		StatBuffer.getInstance().addEvent(type, eventName, note, realTime);
	}

	/**
	 * report a stat event
	 */
	public void reportStatEvent(StatEvent event) {
		// Always passes true as addStatEvent's flag, as reportNetworkEvent does.
		StatBuffer.getInstance().addStatEvent(event, true);
	}

	/**
	 * <p>report url pv</p>
	 */
	public void reportUrl(String url, String predefUrl) {
		reportUrlPv(url, predefUrl, "");
	}

	/**
	 * report url pv with url param
	 *
	 * @param url      - url
	 * @param predef   - predefined url
	 * @param urlParam - url param
	 */
	public void reportUrlWithExtra(String url, String predef, String urlParam) {
		reportUrlPv(url, predef, urlParam);
	}

	private void reportUrlPv(String url, String predef, String extra) {
		if (TextUtils.isEmpty(url))
			return;
		int predef_id = UrlIdMapper.getInstance().getId(predef);
		if (predef_id == -1)
			return;
		if (isTrackedUrl(url, predef_id) == false)
			return;
		ETPV etpv = new ETPV();
		etpv.url = url;
		etpv.extra = extra;
		etpv.urlPvs = new ArrayList<URLPV>();
		URLPV urlPv = new URLPV();
		urlPv.type = getUrlPvType(predef_id);
		urlPv.id = predef_id;
		etpv.urlPvs.add(urlPv);
		// Without a service the ETPV is queued as an object and encoded only when flushEtpvs()
		// sends it.
		if (statService == null) {
			synchronized (queueLock) {
				etpvs.add(etpv);
			}
			bindService();
		} else {
			byte[] data = JceStructCodec.encodeStruct(etpv);
			try {
				statService.reportEtpv(data);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Encodes and sends every queued ETPV while holding queueLock, then clears the list; if a send
	 * throws, the clear is skipped and the whole list, including items already sent, stays queued
	 * for the next flush.
	 */
	void flushEtpvs() {
		if (statService == null) {
			bindService();
			return;
		}
		synchronized (queueLock) {
			if (etpvs == null || etpvs.isEmpty())
				return;

			try {
				for (ETPV item : etpvs) {
					byte[] data = JceStructCodec.encodeStruct(item);
					statService.reportEtpv(data);
				}
				etpvs.clear();
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Maps a predefined URL id to a page-view type: 2, 1 or 4 for the listed ids, 2 for any id
	 * from 700 to 799, and -1 for everything else. For example 14 gives 1, 12 gives 4, 750 gives 2
	 * and 10 gives -1.
	 */
	private int getUrlPvType(int predef_id) {
		int type = -1;
		switch (predef_id) {
			case 0:
			case 1:
			case 4:
			case 5:
			case 7:
			case 8:
			case 9:
			case 13:
			case 15:
			case 16:
			case 18:
			case 19:
			case 20:
				type = 2;
				break;
			case 2:
			case 3:
			case 6:
			case 14:
			case 17:
				type = 1;
				break;
			case 11:
			case 12:
				type = 4;
				break;
		}

		if (type == -1) {
			if (predef_id >= 700 && predef_id <= 799) {
				type = 2;
			}
		}
		return type;
	}

	private boolean isTrackedUrl(String testUrl, int predef_id) {
		if (urlPrefixes == null) {
			urlPrefixes = new ArrayList<String>();
			urlPrefixes.add("qb://home/");
			urlPrefixes.add("qb://app/");
			urlPrefixes.add("qb://addon/");
			urlPrefixes.add("qb://player/");
			urlPrefixes.add("qb://video/");
			urlPrefixes.add("qb://plugin/");
			urlPrefixes.add("qb://bookmark/");
			urlPrefixes.add("qb://history");
			urlPrefixes.add("qb://download");
			urlPrefixes.add("qb://filesystem");
			urlPrefixes.add("qb://desktopbookmark");
			urlPrefixes.add("qb://fastlink/");
			urlPrefixes.add("qb://setting");
			urlPrefixes.add("qb://sys-network-setting");
			urlPrefixes.add("qb://debug");
			urlPrefixes.add("qb://logcmd");
			urlPrefixes.add("qb://account");
		}

		if (TextUtils.isEmpty(testUrl))
			return false;
		if (predef_id == 20)
			return true;
		testUrl = testUrl.toLowerCase();
		for (String item : urlPrefixes) {
			if (testUrl.startsWith(item))
				return false;
		}
		return true;
	}

	public void reportFullEvent(String src, String appName, String eventName, byte eventType, boolean start, long duration, long flow, long mobileFlow, long wifiFlow,
								int mobileUsedTime, long directFlow, long directStart, long threeGFlow, long threeGStart, int wifiUsedTime, String extra1, String productVersion, String building) {
		StatBuffer.getInstance().addFullEvent(src, appName, eventName, eventType, start, duration, flow, mobileFlow, wifiFlow, mobileUsedTime, directFlow, directStart, threeGFlow, threeGStart, wifiUsedTime,
				extra1, productVersion, building);
	}

	public void reportShortEvent(String appName, String eventName, byte eventType, long flow, long mobileFlow, long wifiFlow, long mobileUsedTime, String extra) {
		StatBuffer.getInstance().addShortEvent(appName, eventName, eventType, flow, mobileFlow, wifiFlow, mobileUsedTime, extra);
	}

	public void reportMetrics(String moduleName, long duration, long occuredStartTime, int rspLength, String action, boolean direct, int responseCode, String deviceInfo, boolean reportImmediately,
							  int errType, int httpMethod, int attachType, String attachExt, byte[] reserved, String dnsTime, String netStrengthInfo, String reqInfo) {
		// The StatMetrics gets fixed values (-1 and four empty strings) for its last five fields;
		// attachType, attachExt, reserved, dnsTime, netStrengthInfo and reqInfo reach only
		// HijackReporter.
		StatMetrics metric = new StatMetrics(moduleName, duration, occuredStartTime, rspLength, action, direct, responseCode, deviceInfo, reportImmediately, errType, httpMethod, -1, "", "", "", "");

		// A queued metric is sent later by flushMetrics(), which does not call HijackReporter, so
		// that report happens only on the direct path.
		if (statService == null) {
			synchronized (metricsLock) {
				metrics.add(metric);
			}
			bindService();
			return;
		}
		byte[] data = JceStructCodec.encodeStruct(metric);
		try {
			statService.reportMetrics(data);
		} catch (Exception e) {
		}

		// HijackReporter runs only for a positive attachType and only after the metric itself was
		// handed to the service.
		if (attachType > 0) {
			HijackReporter.reportAsync(attachType, moduleName, responseCode, attachExt, reserved, dnsTime, netStrengthInfo, reqInfo);
		}
	}

	/**
	 * Same drain as flushEtpvs() but under metricsLock; a failed send keeps the whole list.
	 */
	void flushMetrics() {
		if (statService == null) {
			bindService();
			return;
		}
		synchronized (metricsLock) {
			if (metrics == null || metrics.isEmpty())
				return;

			try {
				for (StatMetrics item : metrics) {
					byte[] data = JceStructCodec.encodeStruct(item);
					statService.reportMetrics(data);
				}
				metrics.clear();
			} catch (RemoteException e) {
			}
		}
	}

	public void reportNetworkEvent(String moudle, boolean direct, boolean accessGprs, boolean succ, long occurTime) {
		// occurTime is narrowed to int, so a large value wraps: 5000000000 becomes 705032704. The
		// APN type is read at call time.
		StatEvent event = new StatEvent(moudle, direct, accessGprs, succ, (int) occurTime, Apn.getApnTypeS(), "");
		StatBuffer.getInstance().addStatEvent(event, true);
	}

	public void flushEvents() {
		StatBuffer.getInstance().flush();
	}

	public void configureWup(boolean autoMode, StatScheduler.WupListener listener) {
		StatScheduler.getInstance().setListener(listener);

		StatScheduler.getInstance().setAutoMode(autoMode);
	}

	/**
	 * @return boolean
	 */
	public boolean isWupReady() {
		return StatScheduler.getInstance().isReady();
	}

	public ArrayList<WUPRequest> takeWupRequests(boolean foreground) {
		// The foreground flag is passed as both arguments of StatScheduler.takeRequests.
		return StatScheduler.getInstance().takeRequests(foreground, foreground);
	}

	/**
	 * translate type to event name
	 *
	 * @param type - type
	 * @return String
	 */
	public String getEventName(byte type) {
		return StatBuffer.getInstance().getEventName(type);
	}

	/**
	 * In the browser process the service lives in-process: every call builds a new
	 * StatRemoteService in place of the old one and schedules a flush. Elsewhere it starts
	 * BrowserService with the stat action and binds with flags 0. serviceBound keeps later calls
	 * from binding again, and the flush runs from onServiceConnected once the binder arrives.
	 */
	public void bindService() {
		if (ThreadUtils.isQQBrowserProcess(context)) {
			statService = new StatRemoteService();
			this.scheduleFlush();
			return;
		}

		if (this.serviceBound)
			return;

		Intent serverIntent = new Intent(context, BrowserService.class);
		serverIntent.setAction("com.tencent.mtt.ACTION_STAT");
		try {
			context.startService(serverIntent);
			{
				// Takes bindService's result, so a failed bind leaves serviceBound false and the
				// next report tries again; an exception from startService or bindService leaves it
				// unchanged.
				this.serviceBound = context.bindService(serverIntent, serviceConnection, 0);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * report video play info
	 *
	 * @param info - VideoStatPlayInfo
	 */
	public void reportVideoPlay(VideoStatPlayInfo info) {
		// Queued under queueLock, the same lock flushVideoPlays() drains it with.
		if (statService == null) {
			synchronized (queueLock) {
				videoPlays.add(info);
			}
			bindService();
			return;
		}
		byte[] data = JceStructCodec.encodeStruct(info);
		try {
			statService.reportVideoPlay(data);
		} catch (RemoteException e) {
		}
	}

	/**
	 * Same drain as flushEtpvs(); a failed send keeps every queued play.
	 */
	void flushVideoPlays() {
		if (statService == null) {
			bindService();
			return;
		}
		synchronized (queueLock) {
			if (videoPlays == null || videoPlays.isEmpty())
				return;

			try {
				for (VideoStatPlayInfo item : videoPlays) {
					byte[] data = JceStructCodec.encodeStruct(item);
					statService.reportVideoPlay(data);
				}
				videoPlays.clear();
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * Replays queued session ids in the order they were set, skipping nulls, so the service ends
	 * with the most recent id.
	 */
	void flushPendingIds() {
		if (statService == null) {
			bindService();
			return;
		}
		synchronized (queueLock) {
			if (pendingIds == null || pendingIds.isEmpty())
				return;

			try {
				for (Integer id : pendingIds) {
					if (id != null)
						statService.setSessionId(id);
				}
				pendingIds.clear();
			} catch (RemoteException e) {
			}
		}
	}

	public void setSessionId(int id) {
		// Kept locally whether the id is sent now or queued.
		sessionId = id;
		if (statService == null) {
			synchronized (queueLock) {
				pendingIds.add(id);
			}
			bindService();
			return;
		}
		try {
			statService.setSessionId(id);
		} catch (RemoteException e) {
		}
	}

	/**
	 * Skips null entries; any Exception, not only RemoteException, stops the loop and leaves the
	 * list in place.
	 */
	void flushUserBehaviors() {
		if (statService == null) {
			bindService();
			return;
		}
		synchronized (pvLock) {
			if (userBehaviors == null || userBehaviors.isEmpty())
				return;
			try {
				for (UserBehaviorPV item : userBehaviors) {
					if (item != null) {
						byte[] data = JceStructCodec.encodeStruct(item);
						statService.reportUserBehavior(data);
					}
				}
				userBehaviors.clear();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * In the browser process it sends a background notice, drops the in-process service and
	 * returns, keeping the singleton. Elsewhere it unbinds only when bound, clearing serviceBound
	 * first, and then clears the singleton so the next getInstance() creates a new manager.
	 */
	public void release() {
		if (ThreadUtils.isQQBrowserProcess(context)) {
			if (statService != null) {
				notifyBackground(true);
				statService = null;
			}
			return;
		}

		if (context != null) {
			try {
				if (serviceBound == true && serviceConnection != null) {
					serviceBound = false;

					// Sent before unbindService while statService is still set; notifyBackground
					// also saves StatCache.
					notifyBackground(true);
					context.unbindService(serviceConnection);
					statService = null;
				}
			} catch (Exception e) {

			}
		}
		instance = null;
	}

	/**
	 * Callbacks arrive asynchronously after bindService(). On connect the binder is wrapped
	 * through StatCallbackStub.asInterface and all queues are drained; on disconnect both fields
	 * are reset so the next report binds again.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName componentname) {
			statService = null;
			serviceBound = false;
		}

		public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
			statService = StatCallbacks.StatCallbackStub.asInterface(ibinder);
			serviceBound = true;
			scheduleFlush();
		}
	};

	/**
	 * application notify if it's background
	 *
	 * @param background - true: it's background
	 */
	public void notifyBackground(boolean background) {
		// Without a service it only starts binding: the notice is not queued and StatCache is not
		// saved on this path.
		if (statService == null) {
			bindService();
			return;
		}
		try {
			statService.notifyBackground(background);
		} catch (RemoteException e) {
		}

		StatCache.getInstance().save();
	}

	/**
	 * Statistics are collected unless the platform runs the app as a test harness monkey.
	 */
	public boolean isStatEnabled() {
		return !android.app.ActivityManager.isUserAMonkey();
	}

	/**
	 * <p>report user behavior</p>
	 */
	public void reportUserBehavior(String item) {
		reportUserBehaviorEx(item, 1, true);
	}

	/**
	 * <p>report user behavior with counter</p>
	 */
	public void reportUserBehaviorWithType(String item, int count) {
		reportUserBehaviorEx(item, count, false);
	}

	/**
	 * <p>report user behavior</p>
	 */
	public void reportUserBehaviorEx(String url, int count, boolean uiCall) {
		addUserBehavior(url, count, uiCall, 2);
	}

	/**
	 * bEnabled ends up in the item's enabled field: reportUserBehavior passes count 1 and true,
	 * reportUserBehaviorWithType passes false, and reportUserBehaviorEx supplies mode 2.
	 */
	private void addUserBehavior(String key, int count, boolean bEnabled, int type) {
		UserBehaviorPV newItem = new UserBehaviorPV();
		newItem.url = key;
		newItem.count = count;
		newItem.enabled = bEnabled;
		newItem.mode = type;

		if (statService == null) {
			synchronized (pvLock) {
				userBehaviors.add(newItem);
			}
			bindService();
			return;
		}
		byte[] data = JceStructCodec.encodeStruct(newItem);
		try {
			statService.reportUserBehavior(data);
		} catch (RemoteException e) {
		}
	}

	@Override
	public void onApplicationState(AppState state) {
		// Only the background state triggers a notice; other states are ignored here.
		if (state == AppState.background) {
			notifyBackground(true);
		}
	}

	/**
	 * <p>report apk application info</p>
	 */
	public void reportAppInfo(String flags, ArrayList<String> facilities) {
		STCommonAppInfo item = new STCommonAppInfo();
		item.flags = flags;
		item.facilities = facilities;

		if (statService == null) {
			synchronized (pvLock) {
				// Created lazily under pvLock, so flushAppInfos() must accept a null list.
				if (appInfos == null) {
					appInfos = new ArrayList<STCommonAppInfo>();
				}
				appInfos.add(item);
			}
			bindService();
			return;
		}
		byte[] data = JceStructCodec.encodeStruct(item);
		try {
			statService.reportAppInfo(data);
		} catch (RemoteException e) {
		}
	}

	/**
	 * Same drain as flushEtpvs() under pvLock; appInfos stays null until the first queued item.
	 */
	void flushAppInfos() {
		if (statService == null) {
			bindService();
			return;
		}
		synchronized (pvLock) {
			if (appInfos == null || appInfos.isEmpty())
				return;
			try {
				for (STCommonAppInfo item : appInfos) {
					byte[] data = JceStructCodec.encodeStruct(item);
					statService.reportAppInfo(data);
				}
				appInfos.clear();
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * @param succ - true: downloading success, false: downloading start
	 */
	public void reportDownload(String path, boolean succ) {
		// Reports a per-type key and then an all-files key. If getFileExt yields "APK" and succ is
		// true, it sends "loadsuss_apk" then "loadsuss_all"; an unknown extension gives "_other",
		// an empty one sends only the "_all" key, and an empty path sends nothing.
		if (!TextUtils.isEmpty(path)) {
			String downloadType = getFileExtKey(FileUtils.getFileExt(path));
			if (!TextUtils.isEmpty(downloadType))
				reportUserBehavior(succ ? "loadsuss_" + downloadType : "download_" + downloadType);
			reportUserBehavior(succ ? "loadsuss_all" : "download_all");
		}
	}

	/**
	 * Maps each known extension to itself. "torrent" is added only if
	 * BrowserFlags.torrentSupported is true when the map is first filled; otherwise it falls into
	 * "other".
	 */
	private void initFileExtMap() {
		fileExtMap.put("apk", "apk");
		fileExtMap.put("exe", "exe");
		fileExtMap.put("jar", "jar");
		fileExtMap.put("sisx", "sisx");
		fileExtMap.put("jad", "jad");
		fileExtMap.put("mp3", "mp3");
		fileExtMap.put("mp4", "mp4");
		fileExtMap.put("3gp", "3gp");
		fileExtMap.put("irc", "irc");
		fileExtMap.put("swf", "swf");
		fileExtMap.put("jpeg", "jpeg");
		fileExtMap.put("gif", "gif");
		fileExtMap.put("png", "png");
		fileExtMap.put("jpg", "jpg");
		fileExtMap.put("tmp", "tmp");
		fileExtMap.put("txt", "txt");
		fileExtMap.put("doc", "doc");
		fileExtMap.put("xls", "xls");
		fileExtMap.put("pdf", "pdf");
		fileExtMap.put("ppt", "ppt");
		fileExtMap.put("rar", "rar");
		fileExtMap.put("zip", "zip");
		fileExtMap.put("cab", "cab");
		fileExtMap.put("ssf", "ssf");
		fileExtMap.put("htm", "htm");
		if (true == BrowserFlags.torrentSupported) {
			fileExtMap.put("torrent", "torrent");
		}
		fileExtMap.put("umd", "umd");
		fileExtMap.put("jsp", "jsp");
		fileExtMap.put("qbs", "qbs");
	}

	/**
	 * Lowercases the extension, fills the map on the first non-empty lookup, and returns the
	 * extension if known or "other" if not; an empty or null input comes back unchanged.
	 */
	private String getFileExtKey(String ext) {
		if (!TextUtils.isEmpty(ext)) {
			ext = ext.toLowerCase();
			if (fileExtMap == null || fileExtMap.size() <= 0) {
				initFileExtMap();
			}
			if (fileExtMap.containsKey(ext)) {
				return ext;
			} else {
				return "other";
			}
		}
		return ext;
	}

	/**
	 * No lock guards this list; any Exception during sending leaves it in place.
	 */
	void flushContentPvs() {
		if (statService == null) {
			bindService();
			return;
		}
		try {
			if (contentPvs != null && contentPvs.size() > 0) {
				for (CommContentPV contentPV : contentPvs) {
					byte[] data = JceStructCodec.encodeStruct(contentPV);
					statService.reportContentPv(data);
				}
				contentPvs.clear();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Posts all draining as one task to RoutineDaemon instead of running it inline. Queues are
	 * sent before the deferred start and upload, and beacon events go last. If the service was
	 * lost before the task runs, each flush calls bindService() and keeps its data.
	 */
	void scheduleFlush() {
		RoutineDaemon daemon = RoutineDaemon.getInstance();
		daemon.post(new Runnable() {
			public void run() {
				flushVideoPlays();
				flushUserBehaviors();
				flushPendingIds();
				flushEtpvs();
				flushContentPvs();
				flushStatDatas();
				flushMetrics();
				flushCounters();
				flushTimestamps();
				flushCommStats();
				flushPageViews();
				flushAppInfos();
				flushPendingUrls();

				if (true == pendingStart)
					startReporting();

				if (true == pendingUpload)
					sendPendingLogs();

				flushBeaconEvents();
			}
		});
	}

	/**
	 * Same pattern as flushContentPvs(): unlocked, and any Exception keeps the list.
	 */
	void flushStatDatas() {
		if (statService == null) {
			bindService();
			return;
		}
		try {
			if (statDatas != null && statDatas.size() > 0) {
				for (CommStatData statData : statDatas) {
					byte[] data = JceStructCodec.encodeStruct(statData);
					statService.reportStatData(data);
				}
				statDatas.clear();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Unlocked; a RemoteException skips the clear, so all timestamps are sent again later.
	 */
	void flushTimestamps() {
		if (statService == null) {
			bindService();
			return;
		}
		if (timestamps == null || timestamps.isEmpty())
			return;

		try {
			for (long item : timestamps)
				statService.reportTimestamp(item);
			timestamps.clear();
		} catch (RemoteException e) {
		}
	}

	/**
	 * Sends queued visits in arrival order under queueLock, matching reportUrlVisit().
	 */
	private void flushPendingUrls() {
		if (statService == null) {
			bindService();
			return;
		}
		synchronized (queueLock) {
			if (pendingUrls == null || pendingUrls.isEmpty())
				return;

			try {
				for (String url : pendingUrls)
					statService.reportUrlVisit(url);
				pendingUrls.clear();
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * The BeaconManager channel id is set on every call, before the service check. Only the queued
	 * path narrows stage to a byte (300 becomes 44); the direct path passes the int unchanged.
	 */
	public void reportCommStat(String contentId, int stage, String extra) {
		BeaconManager.getInstance().setChannelId(contentId);
		if (statService == null) {
			CommStatData item = new CommStatData();
			item.contentId = contentId;
			item.stage = (byte) stage;
			item.extra = extra;
			synchronized (queueLock) {
				commStats.add(item);
			}
			bindService();
			return;
		}
		try {
			statService.reportCommStat(contentId, stage, extra);
		} catch (RemoteException e) {
		}
	}

	/**
	 * Any Exception, not only RemoteException, stops the loop and keeps the list.
	 */
	void flushCommStats() {
		if (statService == null) {
			bindService();
			return;
		}
		synchronized (queueLock) {
			if (commStats == null || commStats.isEmpty())
				return;

			try {
				for (CommStatData item : commStats) {
					statService.reportCommStat(item.contentId, item.stage, item.extra);
				}
				commStats.clear();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * report page view
	 */
	public void reportPageView(String key) {
		reportPageViewWithType(key, 1, true);
	}

	/**
	 * @param key      - string url
	 * @param count    - counter for the url
	 */
	public void reportPageViewWithType(String key, int count, boolean realtime) {
		// realtime is stored in enabled only when queued, so flushPageViews() can pass it back;
		// the direct path passes it as an argument and leaves enabled unset.
		UserBehaviorPV newItem = new UserBehaviorPV();
		newItem.url = key;
		newItem.count = count;

		if (statService == null) {
			newItem.enabled = realtime;
			synchronized (pvLock) {
				pageViews.add(newItem);
			}
			bindService();
			return;
		}
		byte[] data = JceStructCodec.encodeStruct(newItem);
		try {
			statService.reportPageView(data, realtime);
		} catch (Exception e) {
		}
	}

	/**
	 * Replays each page view with the realtime flag saved in its enabled field.
	 */
	void flushPageViews() {
		if (statService == null) {
			bindService();
			return;
		}
		synchronized (pvLock) {
			if (pageViews == null || pageViews.isEmpty())
				return;

			try {
				for (UserBehaviorPV item : pageViews) {
					byte[] data = JceStructCodec.encodeStruct(item);
					statService.reportPageView(data, item.enabled);
				}
				pageViews.clear();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * report url visiting by the user
	 */
	public void reportUrlVisit(String key) {
		// The key is not checked: an empty or null key is queued or sent as given.
		if (statService == null) {
			synchronized (queueLock) {
				pendingUrls.add(key);
			}
			bindService();
			return;
		}

		try {
			statService.reportUrlVisit(key);
		} catch (RemoteException e) {
		}
	}

	/** A resource of a page failed to load. */
	public void reportResourceLoadError(String url, boolean isMainResource, boolean viaProxy, boolean timedOut, long elapsed) {
		// Every value becomes a string through String.valueOf, e.g. elapsed 1200 becomes "1200";
		// the event goes straight to BeaconManager and is never queued.
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("url", url);
		m.put("main", String.valueOf(isMainResource));
		m.put("proxy", String.valueOf(viaProxy));
		m.put("timeout", String.valueOf(timedOut));
		m.put("elapsed", String.valueOf(elapsed));
		reportBeaconEvent("MTT_RESOURCE_LOAD_ERROR", m);
	}

	/** A download failed. */
	public void reportFailure(int errorType, String reason, String url) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("type", String.valueOf(errorType));
		m.put("reason", reason);
		m.put("url", url);
		reportBeaconEvent("MTT_DOWNLOAD_FAILURE", m);
	}

	/**
	 * Bypasses statService entirely, so it works before any bind.
	 */
	public void reportBeaconEvent(String eventId, Map<String, String> m) {
		BeaconManager.getInstance().reportEvent(eventId, m);
	}

	public void reportBeaconTimed(String eventId, boolean isBegin, long begin, long end, Map<String, String> m, boolean isReal) {
		BeaconManager.getInstance().reportEvent(eventId, isBegin, begin, end, m, isReal);
	}

	public void queueBeaconEvent(String eventId, Map<String, String> m, boolean isTimed) {
		// Drops events with an empty id or a null map. The map is stored by reference, so changes
		// the caller makes before the flush are what gets sent.
		if (TextUtils.isEmpty(eventId) || m == null)
			return;

		if (statService == null) {
			synchronized (beaconLock) {
				if (beaconEvents == null) {
					beaconEvents = new ArrayList<CachedEvent>();
				}
				CachedEvent event = new CachedEvent();
				event.mEventName = eventId;
				event.mParams = m;
				event.mIsRealTime = isTimed;
				beaconEvents.add(event);
			}
			bindService();
			return;
		}

		try {
			statService.reportBeaconEvent(eventId, m, isTimed);
		} catch (RemoteException e) {
		}
	}

	/**
	 * A RemoteException is caught per item, so the remaining events are still sent and the list is
	 * then cleared, dropping the event that failed.
	 */
	void flushBeaconEvents() {
		if (statService == null) {
			bindService();
			return;
		}
		synchronized (beaconLock) {
			if (beaconEvents == null || beaconEvents.size() <= 0)
				return;
			for (CachedEvent item : beaconEvents) {
				if (item == null)
					continue;
				try {
					statService.reportBeaconEvent(item.mEventName, item.mParams, item.mIsRealTime);
				} catch (RemoteException e) {
				}
			}
			beaconEvents.clear();
		}
	}
	
	/**
	 * Deferred like startReporting(): pendingUpload is set and later replayed by scheduleFlush(),
	 * then cleared before the send.
	 */
	public void sendPendingLogs() {
		if (statService == null) {
			pendingUpload = true;
			bindService();
			return;
		}
		try {
			pendingUpload = false;
			statService.sendPendingLogs();
		} catch (RemoteException e) {

		}
	}

}
