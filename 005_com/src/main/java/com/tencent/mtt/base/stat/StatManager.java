/*
 * Buffers browser usage statistics in memory and reports them as named events through
 * BeaconManager.getInstance().reportEvent, keeping whatever fails to send for a later attempt. The
 * public add methods fill per-category buffers, each guarded by its own lock object. Most of them
 * also bump the shared pendingCount, which posts doFlush onto RoutineDaemon once it passes 5000;
 * addStatItem, addEntryPv and addLoginTime do not. doFlush drains the categories in a fixed order
 * and stops at the first category that fails, so later categories wait for the next flush. Page
 * visits are held in pendingItems until setLoginTime and addEntryPv have supplied loginTime and
 * entryType, and domain stay time is tracked through one open visit, currentItem.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.STCommonAppInfo;
import MTT.UserBehaviorPV;

import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.boot.browser.StartupCallback;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.appdownload.DownloadStatManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.external.beacon.BeaconManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton: the constructor is private, so callers reach the shared buffers through getInstance.
 */
public class StatManager implements StartupCallback
{
	public static StatManager instance = null;
	/**
	 * A zero-length array used only as the monitor for getInstance; the other lock objects below
	 * are built the same way, one per buffer.
	 */
	private static final Object instanceLock = new byte[0];

	/**
	 * Adds since the last doFlush. Callers test the old value before incrementing, so the 5001st
	 * add requests a flush, and every later add requests another until doFlush resets the count to
	 * 0.
	 */
	int pendingCount = 0;
	/**
	 * Counts per url from recordBehavior; flushBehaviors sends and clears them under actionLock.
	 */
	private HashMap<String, Integer> behaviorCounts = null;
	private ArrayList<String> actionLogs = null;
	private Object actionLock = new byte[0];

	/**
	 * Counts for every behaviour type except 1, drained by flushBehaviorMap(2); pvCountsAlt holds
	 * type 1 and is drained by flushBehaviorMap(1).
	 */
	private HashMap<String, Integer> pvCounts = null;
	private HashMap<String, Integer> pvCountsAlt = null;
	private Object pvLock = new byte[0];

	/**
	 * App protocol lists from addAppInfo, sent by flushAppInfos in chunks of at least 512
	 * characters.
	 */
	private ArrayList<STCommonAppInfo> appInfos = null;
	private Object appInfoLock = new byte[0];

	/**
	 * Content page views keyed by seven joined fields, so repeats of the same view are merged into
	 * one count.
	 */
	private HashMap<String, CommContentPV> contentPvs = null;
	private Object contentLock = new byte[0];

	/**
	 * Login-time records that failed to send; only addLoginTime retries them, because doFlush
	 * never reads this list.
	 */
	private ArrayList<HashMap<String, String>> loginRecords = null;
	private Object loginLock = new byte[0];

	private ArrayList<HashMap<String, String>> appUseRecords = null;
	private Object appUseLock = new byte[0];

	private ArrayList<HashMap<String, String>> fileRecords = null;
	private Object fileLock = new byte[0];

	/**
	 * Set once sendProtocolMap(2) or sendProtocolMap(1) succeeds inside doFlush, so doFlush sends
	 * each map at most until it gets through once per instance.
	 */
	private boolean typeTwoSent = false;
	private boolean typeOneSent = false;
	/**
	 * Empty until setLoginTime and addEntryPv fill them; hasLoginInfo needs both to be non-empty.
	 */
	String loginTime = "";
	String entryType = "";
	/**
	 * StatItems that arrived before login info existed; flushPendingItems stamps and reports them.
	 */
	private ArrayList<StatItem> pendingItems = null;
	private Object statLock = new Object();

	/**
	 * PV events whose immediate report failed; flushPvAndEntries retries them.
	 */
	private ArrayList<StatItem> pvItems = null;
	/**
	 * Entry events whose report in addEntryPv failed, also retried by flushPvAndEntries.
	 */
	ArrayList<ETPV> entryPvs = null;
	/**
	 * Traffic summed per StatItem.getKey(), that is per domain and login time.
	 */
	private HashMap<String, StatItem> trafficItems = null;

	/**
	 * The open visit for stay-time tracking; closed copies of it go to domainTimeItems.
	 */
	private StatItem currentItem = null;
	private ArrayList<StatItem> domainTimeItems = null;

	/**
	 * Lazy creation under instanceLock; every call takes the lock, so at most one instance is
	 * built through this method.
	 */
	public static StatManager getInstance()
	{
		synchronized (instanceLock)
		{
			if (instance == null)
			{
				instance = new StatManager();
			}
			return instance;
		}
	}

	/**
	 * Only the action and content containers are created here; every other buffer is created
	 * lazily by its first add.
	 */
	private StatManager()
	{
		synchronized (actionLock)
		{
			behaviorCounts = new HashMap<String, Integer>();
			actionLogs = new ArrayList<String>();
		}

		synchronized (contentLock)
		{
			contentPvs = new HashMap<String, CommContentPV>();
		}
		// Runs each time an instance is constructed; addLoginTime later reads the same counter as
		// userCount.
		BrowserSettings.getInstance().incrementUserInfo();
	}

	/**
	 * Stores p.count for a new url. For a known url the new count is added when needAccumulate is
	 * true and replaces the old one otherwise: with 3 stored and p.count 2, the result is 5 or 2.
	 */
	public void recordBehavior(UserBehaviorPV p, boolean needAccumulate)
	{
		synchronized (actionLock)
		{
			if (behaviorCounts == null)
				behaviorCounts = new HashMap<String, Integer>();

			Integer prvCount = behaviorCounts.get(p.url);
			if (prvCount == null)
				behaviorCounts.put(p.url, p.count);
			else
			{
				Integer cur = p.count;
				if (needAccumulate)
					cur = prvCount.intValue() + p.count;
				behaviorCounts.put(p.url, cur);
			}
		}

		if (pendingCount++ >= 5000)
			requestFlush();
	}

	public void addActionLog(String actionLog)
	{
		synchronized (actionLock)
		{
			if (actionLogs == null)
				actionLogs = new ArrayList<String>();
			actionLogs.add(actionLog);
		}

		if (pendingCount++ >= 5000)
			requestFlush();
	}

	/**
	 * Sends all action logs as one DEBUG_ACTION event, then the behaviour counts as a second one.
	 * A failure returns false before clear(), so the whole list is resent on the next flush.
	 */
	private boolean flushBehaviors()
	{
		synchronized (actionLock)
		{
			if (actionLogs != null && actionLogs.size() > 0)
			{
				// l numbers only the non-empty logs: ["a", "", "b"] gives BEACON_DKEY_0=a and
				// BEACON_DKEY_1=b.
				long l = 0;
				HashMap<String, String> p = new HashMap<String, String>();

				for (String s : actionLogs)
				{
					if (TextUtils.isEmpty(s) == false)
					{
						p.put("BEACON_DKEY_" + l, s);
						l++;
					}
				}

				// loginTime is "" until setLoginTime runs; the count event below carries no
				// loginTime at all.
				p.put("loginTime", loginTime);
				boolean succ = BeaconManager.getInstance().reportEvent("DEBUG_ACTION", p);
				if (succ == false)
					return false;
				actionLogs.clear();
			}

			// Each map entry becomes url to count as a decimal string.
			if (behaviorCounts != null && behaviorCounts.size() > 0)
			{
				HashMap<String, String> p = new HashMap<String, String>();
				for (Map.Entry<String, Integer> action : behaviorCounts.entrySet())
					p.put(action.getKey(), action.getValue().toString());
				boolean succ = BeaconManager.getInstance().reportEvent("DEBUG_ACTION", p);
				if (succ == false)
					return false;
				behaviorCounts.clear();
			}
		}
		return true;
	}

	/**
	 * The flush runs on RoutineDaemon, so the thread that adds data never waits on reporting.
	 */
	public void requestFlush()
	{
		RoutineDaemon.getInstance().post(new Runnable()
		{
			@Override
			public void run()
			{
				doFlush();
			}
		});
	}

	/**
	 * The do/while(false) lets each failed step break straight to the return, so a failing
	 * category leaves every later category unsent. The result is DownloadStatManager's when all
	 * earlier steps succeed.
	 */
	boolean doFlush()
	{
		// Reset first, so adds that arrive during the flush count toward the next threshold.
		pendingCount = 0;
		boolean succ = false;

		do
		{
			succ = flushBehaviorMap(2);
			if (succ == false)
				break;
			succ = flushBehaviorMap(1);
			if (succ == false)
				break;
			succ = flushAppInfos();
			if (succ == false)
				break;
			succ = flushContentPvs();
			if (succ == false)
				break;
			succ = flushAppUse();
			if (succ == false)
				break;
			succ = flushFileStats();
			if (succ == false)
				break;
			succ = flushBehaviors();
			if (succ == false)
				break;

			// These two calls never break the chain; their results only update the sent flags.
			if (!typeTwoSent)
				typeTwoSent = sendProtocolMap(2);

			if (!typeOneSent)
				typeOneSent = sendProtocolMap(1);

			succ = flushTraffic();
			if (succ == false)
				break;
			// Returns nothing, so a failure here does not stop the domain-time and download
			// flushes.
			flushPvAndEntries();
			succ = flushDomainTimes();
			if (succ == false)
				break;
			succ = DownloadStatManager.getInstance().flushStats();

		} while (false);

		return succ;
	}

	/**
	 * Retries queued PV events, then queued entry events. Both loops walk backwards so remove(i)
	 * never shifts an index still to be visited, and a failure returns at once, so a PV failure
	 * also skips every entry retry. Any exception is swallowed and the remaining items wait for
	 * the next flush.
	 */
	private void flushPvAndEntries()
	{
		synchronized (statLock)
		{
			try
			{
				if (pvItems != null && pvItems.size() > 0)
				{
					for (int i = pvItems.size() - 1; i >= 0; i--)
					{
						StatItem item = pvItems.get(i);
						if (item == null)
						{
							pvItems.remove(i);
							continue;
						}

						boolean succ = BeaconManager.getInstance().reportEvent("MTT_STAT_PV", item.toPvMap());
						if (succ)
							pvItems.remove(i);
						else
							return;
					}
				}

				if (entryPvs != null && entryPvs.size() > 0)
				{
					for (int i = entryPvs.size() - 1; i >= 0; i--)
					{
						ETPV entryItem = entryPvs.get(i);
						if (entryItem == null)
						{
							entryPvs.remove(i);
							continue;
						}

						String url = entryItem.url;
						String appId = entryItem.appId;
						// An ETPV with an empty entryList throws here; the catch below ends this
						// pass, and that item stays queued.
						String type = "" + entryItem.entryList.get(0).entryType;
						HashMap<String, String> p = new HashMap<String, String>();
						if (TextUtils.isEmpty(appId) == false)
							p.put("appid", appId);
						p.put("entryType", type);
						p.put("url", url);

						boolean succ = BeaconManager.getInstance().reportEvent("MTT_STAT_ENTRY", p);
						if (succ)
							entryPvs.remove(i);
						else
							return;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Null input is ignored without counting. Otherwise this works like recordBehavior, but p.type
	 * picks the map and p.enabled decides whether counts are added or replaced.
	 */
	public void addBehaviorPv(UserBehaviorPV p)
	{
		if (p == null)
			return;
		synchronized (pvLock)
		{
			HashMap<String, Integer> pvMap = getBehaviorMap(p.type);
			Integer prvCount = pvMap.get(p.url);
			if (prvCount == null)
				pvMap.put(p.url, p.count);
			else
			{
				Integer cur = p.count;
				if (p.enabled)
					cur = prvCount.intValue() + p.count;
				pvMap.put(p.url, cur);
			}
		}

		if (pendingCount++ >= 5000)
			requestFlush();
	}

	// type 1 has its own map, every other type shares one
	private HashMap<String, Integer> getBehaviorMap(int type)
	{
		synchronized (pvLock)
		{
			if (type == 1)
			{
				if (pvCountsAlt == null)
					pvCountsAlt = new HashMap<String, Integer>();
				return pvCountsAlt;
			}
			if (pvCounts == null)
				pvCounts = new HashMap<String, Integer>();
			return pvCounts;
		}
	}

	/**
	 * The list is created even for a null appInfo, which then returns before counting.
	 */
	public void addAppInfo(STCommonAppInfo appInfo)
	{
		synchronized (appInfoLock)
		{
			if (appInfos == null)
				appInfos = new ArrayList<STCommonAppInfo>();
			// Nothing is buffered or counted for a null appInfo.
			if (appInfo == null)
				return;
			appInfos.add(appInfo);
		}

		if (pendingCount++ >= 5000)
			requestFlush();
	}

	/**
	 * Walks from the end, appending "appId,protocol,...;" for each info that has protocols. At 512
	 * characters, or at index 0, it sends one event and removes that chunk. With three
	 * 300-character infos, i=1 reaches 600 and sends indexes 2 and 1; i=0 then sends index 0.
	 */
	private boolean flushAppInfos()
	{
		synchronized (appInfoLock)
		{
			if (appInfos != null && appInfos.size() > 0)
			{
				int first = appInfos.size() - 1;
				StringBuilder sb = null;

				// A new builder starts after each sent chunk.
				for (int i = appInfos.size() - 1; i >= 0; i--)
				{
					if (sb == null)
						sb = new StringBuilder();

					STCommonAppInfo appInfo = appInfos.get(i);
					if (appInfo != null && appInfo.protocolList.size() > 0)
					{
						sb.append(appInfo.appId);
						for (int j = 0; j < appInfo.protocolList.size(); j++)
						{
							sb.append(",").append(appInfo.protocolList.get(j));
						}

						sb.append(";");
					}

					// Infos without protocols add nothing to the chunk but are removed with it; a
					// chunk with no text is dropped without a report.
					if (sb.length() >= 512 || i == 0)
					{
						if (sb.length() > 0)
						{
							HashMap<String, String> p = new HashMap<String, String>();
							p.put("protocal", sb.toString());
							p.put("loginTime", loginTime);
							boolean succ = BeaconManager.getInstance().reportEvent("MTT_STAT_PROTOCOL", p);

							if (succ == false)
								return false;
						}
						// Indexes from first down to i are the current tail, so removing from the
						// high end keeps the lower indexes valid.
						for (int j = first; j >= i; j--)
						{
							appInfos.remove(j);
						}

						// After removal the list size is i, so i - 1 is again the last index.
						first = i - 1;
						sb = null;
					}
				}

			}
		}
		return true;
	}

	/**
	 * Serializes the map as "url,count;" chunks and remembers each chunk's keys in pvsToDelete.
	 * When every chunk is sent the map is cleared; otherwise only the keys of sent chunks are
	 * removed and false is returned. With chunks [A,B] and [C], if the second send fails, A and B
	 * leave the map and C stays.
	 */
	private boolean flushBehaviorMap(int type)
	{
		boolean retValue = true;
		boolean succ = true;

		synchronized (pvLock)
		{
			HashMap<String, Integer> pvMap = getBehaviorMap(type);
			if (pvMap != null && pvMap.size() > 0)
			{
				ArrayList<String> pvStrList = new ArrayList<String>();
				ArrayList<HashMap<String, String>> pvsToDelete = new ArrayList<HashMap<String, String>>();
				StringBuilder sb = new StringBuilder();
				HashMap<String, String> pvActions = new HashMap<String, String>();
				int i = 0;
				for (Map.Entry<String, Integer> x : pvMap.entrySet())
				{
					i++;
					sb.append(x.getKey()).append(",");
					sb.append(x.getValue().toString()).append(";");
					pvActions.put(x.getKey(), x.getValue().toString());

					// The cut comes after the entry that crosses 512 characters, so a chunk can
					// exceed 512 by up to one entry.
					if (sb.length() >= 512)
					{
						pvStrList.add(sb.toString());
						sb.delete(0, sb.length());
						pvsToDelete.add(pvActions);
						pvActions = new HashMap<String, String>();
					}
					else if (i == pvMap.size())
					{
						pvStrList.add(sb.toString());
						sb.delete(0, sb.length());
						pvsToDelete.add(pvActions);
						pvActions = new HashMap<String, String>();
					}
				}
				// Only type 1 passes true as the third reportEvent argument.
				boolean needBcReport = false;
				if (type == 1)
					needBcReport = true;
				int sent = 0;
				// sent ends as the count of chunks sent before the first failure.
				for (sent = 0; sent < pvStrList.size(); sent++)
				{
					HashMap<String, String> p = new HashMap<String, String>();
					p.put("protocal", pvStrList.get(sent));
					p.put("loginTime", loginTime);
					succ = BeaconManager.getInstance().reportEvent("MTT_STAT_PROTOCOL", p, needBcReport);

					if (succ != true)
						break;
				}

				// 如果上报全部成功
				if (sent == pvStrList.size())
				{
					pvMap.clear();
					return true;
				}
				// 删除已经上报的
				for (int chunk = 0; chunk < sent; chunk++)
				{
					// Each element is the key map of one sent chunk, in send order.
					HashMap<String, String> thisMap = pvsToDelete.get(chunk);
					for (Map.Entry<String, String> x : thisMap.entrySet())
						pvMap.remove(x.getKey());
				}
				retValue = false;
			}
		}
		return retValue;
	}

	/**
	 * Only a heartbeat on a new thread; the buffered statistics are not flushed here.
	 */
	@Override
	public void onAppExit()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				BeaconManager.getInstance().onHeartBeat();
			}
		}).start();
	}

	/**
	 * Chunks PageStatParams.buildParams(type) the same way flushBehaviorMap chunks its map, but
	 * changes no buffer here. It returns true only when every chunk is sent. A null or empty map
	 * returns false, so doFlush keeps retrying that type.
	 */
	private boolean sendProtocolMap(int type)
	{
		boolean retValue = false;
		boolean succ = true;
		{
			HashMap<String, String> pvMap = PageStatParams.buildParams(type);
			// Each value is followed by toString(), so a null value here throws to the caller.
			if (pvMap != null && pvMap.size() > 0)
			{
				ArrayList<String> pvStrList = new ArrayList<String>();
				ArrayList<HashMap<String, String>> pvsToDelete = new ArrayList<HashMap<String, String>>();
				StringBuilder sb = new StringBuilder();
				HashMap<String, String> pvActions = new HashMap<String, String>();
				int i = 0;
				for (Map.Entry<String, String> x : pvMap.entrySet())
				{
					i++;
					sb.append(x.getKey()).append(",");
					sb.append(x.getValue().toString()).append(";");
					pvActions.put(x.getKey(), x.getValue());

					if (sb.length() >= 512)
					{
						pvStrList.add(sb.toString());
						sb.delete(0, sb.length());
						pvsToDelete.add(pvActions);
						pvActions.clear();
					}
					else if (i == pvMap.size())
					{
						pvStrList.add(sb.toString());
						sb.delete(0, sb.length());
						pvsToDelete.add(pvActions);
						pvActions.clear();
					}
				}
				// Types 0 and 1 pass true to reportEvent; type 2 passes false.
				boolean needBcReport = true;
				if (type == 2)
					needBcReport = false;
				int sent = 0;
				for (sent = 0; sent < pvStrList.size(); sent++)
				{
					HashMap<String, String> p = new HashMap<String, String>();
					p.put("protocal", pvStrList.get(sent));
					p.put("loginTime", loginTime);
					succ = BeaconManager.getInstance().reportEvent("MTT_STAT_PROTOCOL", p, needBcReport);

					if (succ != true)
						break;
				}

				// 如果上报全部成功
				if (sent == pvStrList.size())
					return true;

				return false;
			}
		}
		// Reached only when buildParams gave nothing to send.
		return retValue;
	}

	/**
	 * Rejects an empty login time, a negative type or a negative duration. The loginTime parameter
	 * shadows the field, which stays unchanged.
	 */
	public void addLoginTime(String loginTime, int type, long ms, String channelId, int posId, String action)
	{
		if (TextUtils.isEmpty(loginTime) || type < 0 || ms < 0)
			return;

		HashMap<String, String> p = new HashMap<String, String>();
		p.put("loginTime", loginTime);
		p.put("loginType", Integer.toString(type));
		// Whole seconds, truncated: 2500 ms becomes "2".
		p.put("useTime", Long.toString(ms / 1000));
		p.put("userCount", Long.toString(BrowserSettings.getInstance().getUserInfo()));
		p.put("ChannelID", channelId);
		p.put("PosID", Integer.toString(posId));
		p.put("action", action);

		// The new record is queued first, and then every queued record is retried.
		synchronized (loginLock)
		{
			if (loginRecords == null)
				loginRecords = new ArrayList<HashMap<String, String>>();
			loginRecords.add(p);

			// Newest first; the first failure returns, and the records still queued wait for the
			// next addLoginTime call.
			for (int i = loginRecords.size() - 1; i >= 0; i--)
			{
				HashMap<String, String> x = loginRecords.get(i);
				if (x == null)
				{
					loginRecords.remove(i);
					continue;
				}
				boolean succ = BeaconManager.getInstance().reportEvent("MTT_STAT_LOGIN_TIME", x, true);
				if (succ)
					loginRecords.remove(i);
				else
					return;
			}
		}
	}

	/**
	 * Merges page views that match on seven fields: the first object is stored as given, and later
	 * matches add their count to it, so 2 plus 3 leaves that stored object at 5.
	 */
	public void addContentPv(CommContentPV p)
	{
		if (p == null)
			return;
		// Fields joined with "_"; a null field becomes "null" in the key.
		String key = p.source + "_" + p.channel + "_" + p.contentType + "_" + p.contentId + "_" + p.position + "_" + p.action + "_" + p.extra;
		synchronized (contentLock)
		{
			CommContentPV x = contentPvs.get(key);
			if (x == null)
				contentPvs.put(key, p);
			else
				x.count += p.count;
		}

		if (pendingCount++ >= 5000)
			requestFlush();
	}

	/**
	 * Sends a snapshot of the views, newest index first, stopping at the first failure. The map is
	 * then cleared and refilled with only the unsent views under their original keys, and false is
	 * returned.
	 */
	private boolean flushContentPvs()
	{
		synchronized (contentLock)
		{
			if (contentPvs != null && contentPvs.size() > 0)
			{
				// A snapshot, so sent views can be removed from it without changing the map
				// mid-walk.
				ArrayList<CommContentPV> pvs = new ArrayList<CommContentPV>(contentPvs.values());
				if (pvs != null && pvs.size() > 0)
				{
					for (int i = pvs.size() - 1; i >= 0; i--)
					{
						CommContentPV p = pvs.get(i);
						if (p != null)
						{
							HashMap<String, String> statMap = p.toMap();
							statMap.put("loginTime", this.loginTime);
							boolean isSucc = BeaconManager.getInstance().reportEvent("MTT_STAT_NATIVE_CONTENT", statMap);
							String key = p.source + "_" + p.channel + "_" + p.contentType + "_" + p.contentId + "_" + p.position + "_" + p.action + "_" + p.extra;

							if (isSucc)
								pvs.remove(i);
							else
								break;
						}
					}
					// Clearing and refilling also drops every view that was sent before the
					// failure.
					contentPvs.clear();
					if (pvs.size() == 0)
					{
						return true;
					}
					// Only unsent views come back, each under the key addContentPv would build.
					for (int i = 0; i < pvs.size(); i++)
					{
						CommContentPV p = pvs.get(i);
						if (p != null)
						{
							String key = p.source + "_" + p.channel + "_" + p.contentType + "_" + p.contentId + "_" + p.position + "_" + p.action + "_" + p.extra;
							contentPvs.put(key, p);
						}
					}
					return false;
				}
				else
				{
					contentPvs.clear();
				}
			}
		}

		return true;
	}

	/**
	 * Sends each record, newest first, stopping at the first failure. Returns true only when the
	 * list ends up empty or was empty to begin with.
	 */
	private boolean flushAppUse()
	{
		synchronized (appUseLock)
		{
			if (appUseRecords != null && appUseRecords.size() > 0)
			{
				for (int i = appUseRecords.size() - 1; i >= 0; i--)
				{
					HashMap<String, String> p = appUseRecords.get(i);
					if (p == null)
					{
						appUseRecords.remove(i);
						continue;
					}

					// 发送
					for (Map.Entry<String, String> x : p.entrySet())
					{
					}
					// Written into the stored record itself, so a record that is retried carries
					// the latest loginTime.
					p.put("loginTime", loginTime);
					boolean succ = BeaconManager.getInstance().reportEvent("MTT_STAT_APP_USE", p);
					if (succ)
						appUseRecords.remove(i);
					else
						break;
				}
				// A break left records behind, so control falls through to return false.
				if (appUseRecords.size() == 0)
					return true;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Null stats and stats whose map is empty are dropped without counting.
	 */
	public void addFileStat(CommStatData stat)
	{
		if (stat == null)
			return;
		synchronized (fileLock)
		{
			if (fileRecords == null)
				fileRecords = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> m = stat.toMap();
			// The list has already been created by this point, even when nothing is added.
			if (m.size() <= 0)
				return;
			fileRecords.add(m);
		}

		if (pendingCount++ >= 5000)
			requestFlush();
	}

	/**
	 * Same retry pattern as flushAppUse, for the event MTT_STAT_FILE.
	 */
	private boolean flushFileStats()
	{
		synchronized (fileLock)
		{
			if (fileRecords != null && fileRecords.size() > 0)
			{
				for (int i = fileRecords.size() - 1; i >= 0; i--)
				{
					HashMap<String, String> p = fileRecords.get(i);
					if (p == null)
					{
						fileRecords.remove(i);
						continue;
					}

					// 发送
					for (Map.Entry<String, String> x : p.entrySet())
					{
					}
					p.put("loginTime", loginTime);
					boolean succ = BeaconManager.getInstance().reportEvent("MTT_STAT_FILE", p);
					if (succ)
						fileRecords.remove(i);
					else
						break;
				}
				if (fileRecords.size() == 0)
					return true;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * requestFlush only posts the flush, so the three sendProtocolMap calls run first on the
	 * caller's thread. They ignore the sent flags and discard their results.
	 */
	public void flushEverything()
	{
		requestFlush();
		// Type 0 is sent here and in flushProtocolZero; doFlush sends only types 1 and 2.
		sendProtocolMap(0);
		sendProtocolMap(1);
		sendProtocolMap(2);
	}

	/**
	 * Runs on the caller's thread, and its result is discarded.
	 */
	public void flushProtocolZero()
	{
		sendProtocolMap(0);
	}

	/**
	 * The Q-Refer id sent with a page request: the request type as six decimal digits, for
	 * example type 3 gives "000003".
	 */
	public String getReferId(byte requestType)
	{
		return String.format(java.util.Locale.ROOT, "%06d", requestType & 0xff);
	}

	/**
	 * Stores the time as a decimal string, releases pending items if entryType is also set, and
	 * restarts the open visit.
	 */
	public void setLoginTime(long currentTime)
	{
		synchronized (statLock)
		{
			loginTime = "" + currentTime;
			flushPendingItems();
			// Restarting the open visit keeps time spent before this login out of its stay time.
			updateCurrentItem();
		}
	}

	/**
	 * Does nothing until hasLoginInfo is true. Each waiting item is then stamped and sent for PV
	 * and traffic, and the list is cleared whether or not a PV send succeeded; failed sends are
	 * queued in pvItems.
	 */
	void flushPendingItems()
	{
		synchronized (statLock)
		{
			if (hasLoginInfo() && pendingItems != null && pendingItems.size() > 0)
			{
				for (int i = 0; i < pendingItems.size(); i++)
				{
					pendingItems.get(i).itemLoginTime = loginTime;
					pendingItems.get(i).itemEntryType = entryType;
					// Stay-time tracking is skipped for these items, and their startTime stays -1.
					addPvItem(pendingItems.get(i));
					addTrafficItem(pendingItems.get(i));
				}
				pendingItems.clear();
			}
		}
	}

	/**
	 * Null is ignored. The lock covers only posting, so the runnable runs later on RoutineDaemon
	 * and takes statLock only through flushPendingItems.
	 */
	public void addEntryPv(final ETPV item)
	{
		if (item == null)
			return;
		synchronized (statLock)
		{
			// This work runs later on RoutineDaemon; the caller returns without waiting for it.
			RoutineDaemon.getInstance().post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						String url = item.url;
						String appId = item.appId;
						// The first entry's type becomes the shared entryType, which can let
						// hasLoginInfo turn true.
						entryType = "" + item.entryList.get(0).entryType;
						if (TextUtils.isEmpty(entryType) == false)
						{
							HashMap<String, String> p = new HashMap<String, String>();
							if (TextUtils.isEmpty(appId) == false)
								p.put("appid", appId);
							p.put("entryType", entryType);
							p.put("url", url);
							p.put("loginTime", loginTime);

							boolean succ = BeaconManager.getInstance().reportEvent("MTT_STAT_ENTRY", p, true);
							// A failed report queues the item for flushPvAndEntries. Pending items
							// are released in either case.
							if (!succ)
							{
								if (entryPvs == null)
									entryPvs = new ArrayList<ETPV>();
								entryPvs.add(item);
							}
							flushPendingItems();
						}
					}
					catch (Exception e)
					{
					}
				}
			});
		}
	}

	/**
	 * An empty url, or a url with no host, is dropped before any work is posted.
	 */
	public void addWebStat(final String url, final long timeA, final long timeB, final int statusCode, final String contentType, final boolean encrypt,
			final int tag, final String from, final boolean wap, final int byCache, final int tag1)
	{
		if (TextUtils.isEmpty(url))
			return;
		// The host becomes both the traffic key and the stay-time key.
		final String domain = UrlUtils2.getHost(url);
		if (TextUtils.isEmpty(domain))
			return;

		RoutineDaemon.getInstance().post(new Runnable()
		{
			@Override
			public void run()
			{
				boolean firstPage = true;
				int traffic = 0;
				// The cast keeps only the low 32 bits of the sum.
				int totalTime = (int) (timeA + timeB);
				String pageType = "web";

				// isFirst false means the item is sent as a PV and tracked. Example: not wap,
				// status 200, "application/json", 300 + 500 ms with a threshold of 600 gives
				// isFirst false and pageType json. Any non-200 status leaves isFirst true.
				if (statusCode == 200 && !TextUtils.isEmpty(contentType))
				{
					if (wap)
					{
						if (contentType.contains("text/vnd.wap.wml") || contentType.contains("application/xhtml+xml")
								|| contentType.contains("application/vnd.wap.xhtml+xml") || contentType.contains("text/html"))
							firstPage = false;
					}
					else
					{
						if (contentType.contains("text/json") || contentType.contains("application/json"))
						{
							if (totalTime >= BrowserEngineManager.getInstance().getAppConfig().getStatTimeThreshold())
								firstPage = false;
						}
					}

					if (contentType.contains("text/json") || contentType.contains("application/json"))
						pageType = "json";
					else
						pageType = "web";
				}
				else
				{
					firstPage = true;
					pageType = "web";
				}

				// A cached page keeps traffic 0, so addTrafficItem ignores it; otherwise traffic
				// is the same sum as totalTime.
				if (byCache != 0)
				{
					pageType = "cache";
				}
				else
				{
					traffic = totalTime;
				}

				StatItem item = new StatItem();
				item.url = url;
				item.domain = domain;
				item.pageType = pageType;
				item.isFirst = firstPage;
				item.traffic = traffic;
				addStatItem(item);

				if (pendingCount++ >= 5000)
					requestFlush();
			}
		});
	}

	/**
	 * Null items and items with an empty url are ignored. Without login info the item waits in
	 * pendingItems; otherwise it is stamped, timed from now, and sent for PV, traffic and stay
	 * time.
	 */
	public void addStatItem(final StatItem item)
	{
		if (item == null || TextUtils.isEmpty(item.url))
			return;

		synchronized (statLock)
		{
			// 没有登录信息，暂存
			if (!hasLoginInfo())
			{
				// Queued unstamped; flushPendingItems fills in both fields later.
				if (pendingItems == null)
					pendingItems = new ArrayList<StatItem>();
				pendingItems.add(item);
			}
			else
			{
				item.itemLoginTime = loginTime;
				item.itemEntryType = entryType;
				// This becomes the visit start if trackDomainItem opens or switches to this item.
				item.startTime = System.currentTimeMillis();

				addPvItem(item);
				addTrafficItem(item);
				// Only this path feeds stay-time tracking.
				trackDomainItem(item);
			}
		}
	}

	/**
	 * Both strings must be non-empty.
	 */
	private boolean hasLoginInfo()
	{
		return !(TextUtils.isEmpty(loginTime) || TextUtils.isEmpty(entryType));
	}

	/**
	 * Only valid items with isFirst false are sent. A failed send queues the item in pvItems,
	 * whose list is created on first failure.
	 */
	private void addPvItem(StatItem item)
	{
		if (item != null && item.isValid() && item.isFirst == false)
		{
			boolean succ = BeaconManager.getInstance().reportEvent("MTT_STAT_PV", item.toPvMap(), true);
			if (succ == false)
			{
				if (pvItems == null)
					pvItems = new ArrayList<StatItem>();
				pvItems.add(item);
			}
		}
	}

	/**
	 * Merges by getKey. The first item for a key becomes the running total, so its own traffic
	 * field grows: 800 then 200 for the same key leaves 1000. Traffic of 0 or -1 is skipped.
	 */
	private void addTrafficItem(StatItem item)
	{
		if (item != null && item.isValid() && item.traffic > 0)
		{
			if (trafficItems == null)
				trafficItems = new HashMap<String, StatItem>();

			// getKey joins domain and itemLoginTime.
			String key = item.getKey();
			StatItem tItem = trafficItems.get(key);
			if (tItem == null)
				trafficItems.put(key, item);
			else
				tItem.traffic += item.traffic;
		}
	}

	/**
	 * Same snapshot, clear and refill pattern as flushContentPvs. Totals that were sent leave the
	 * map, so later traffic for that key starts again from zero.
	 */
	private boolean flushTraffic()
	{
		synchronized (statLock)
		{
			if (trafficItems != null && trafficItems.size() > 0)
			{
				// The snapshot lets sent totals be removed without changing the map mid-walk.
				ArrayList<StatItem> items = new ArrayList<StatItem>(trafficItems.values());

				for (int i = items.size() - 1; i >= 0; i--)
				{
					StatItem item = items.get(i);
					if (item == null)
					{
						items.remove(i);
						continue;
					}

					// 发送
					boolean succ = BeaconManager.getInstance().reportEvent("MTT_STAT_TRAF", item.toTrafficMap());
					if (succ)
						items.remove(i);
					else
						break;
				}
				// Clearing drops the sent totals; the loop below puts the unsent ones back.
				trafficItems.clear();
				if (items.size() == 0)
					return true;

				for (int i = 0; i < items.size(); i++)
				{
					StatItem item = items.get(i);
					if (item == null)
					{
						items.remove(i);
						continue;
					}
					trafficItems.put(item.getKey(), item);
				}
				return false;
			}
		}
		return true;
	}

	// //////////////用户停留//////////////////
	private void trackDomainItem(StatItem newItem)
	{
		// 初始：首个item为first时，不做跟踪
		do
		{
			// Only items with isFirst false are tracked. currentItem is the open visit. A null
			// newItem records a copy of that visit and restarts the open one from its end time. A new domain closes the
			// visit and starts tracking newItem. The same domain leaves the original start time in
			// place.
			if (currentItem == null && newItem == null)
				break;
			else if (newItem != null && newItem.isFirst)
				break;

			// 第一次发生jump，开始跟踪
			if (currentItem == null)
			{
				// The first tracked item opens the visit, using the startTime set in addStatItem.
				currentItem = newItem;
				break;
			}

			if (domainTimeItems == null)
				domainTimeItems = new ArrayList<StatItem>();

			// 结束当前跟踪
			if (newItem == null)
			{
				// Example: a visit opened at 10000 ms and flushed at 70000 ms records a copy with
				// useTime 60, and the open visit then restarts at 70000 ms.
				currentItem.endTime = System.currentTimeMillis();

				StatItem copyItem = currentItem.copy();

				domainTimeItems.add(copyItem);
				// Restarting from the end time keeps the next flush from counting the same seconds
				// again.
				currentItem.startTime = currentItem.endTime; // 更新内容
			}

			// 发生jump且下一个domain变化
			else if (!currentItem.isSameDomain(newItem))
			{
				// The closed visit ends when the new domain arrives; the new item's start was set
				// just before this, in addStatItem.
				currentItem.endTime = System.currentTimeMillis();
				StatItem copyItem = currentItem.copy();
				domainTimeItems.add(copyItem);
				currentItem = newItem;
			}
		} while (false);
	}

	/**
	 * Restamps the open visit with the new login time and restarts its clock, so time before login
	 * is not counted.
	 */
	private void updateCurrentItem()
	{
		if (currentItem == null)
			return;
		currentItem.itemLoginTime = loginTime;
		currentItem.startTime = System.currentTimeMillis();
		currentItem.endTime = -1;
	}

	/**
	 * Records the open visit up to now and keeps it running.
	 */
	public void flushCurrentItem()
	{
		synchronized (statLock)
		{
			trackDomainItem(null);
		}
	}

	/**
	 * Closes the open visit first, so its time up to now is included. Then it sends closed visits
	 * newest first, dropping null and invalid ones, and returns false at the first failed send.
	 */
	private boolean flushDomainTimes()
	{
		synchronized (statLock)
		{
			// Reentrant: statLock is already held here.
			flushCurrentItem();
			if (domainTimeItems != null && domainTimeItems.size() > 0)
			{
				for (int i = domainTimeItems.size() - 1; i >= 0; i--)
				{
					StatItem item = domainTimeItems.get(i);
					if (item == null)
					{
						domainTimeItems.remove(i);
						continue;
					}

					// Null when the item is invalid, for example when its login fields are empty.
					HashMap<String, String> p = item.toDomainTimeMap();
					if (p == null)
					{
						domainTimeItems.remove(i);
						continue;
					}

					boolean succ = BeaconManager.getInstance().reportEvent("MTT_STAT_DOMAIN_TIME", p);
					if (succ)
						domainTimeItems.remove(i);
					else
						return false;
				}
			}
		}
		return true;
	}

	// 封装一条访问记录
	class StatItem
	{
		/**
		 * Set by addWebStat; the login fields below are stamped only once login info exists.
		 */
		String url = "";
		String domain = "";
		String pageType = "";
		/**
		 * Defaults to true, so an item that is not marked otherwise is neither sent as a PV nor
		 * tracked.
		 */
		boolean isFirst = true;
		/**
		 * -1 keeps an item out of traffic totals until a positive value is set.
		 */
		int traffic = -1;

		String itemLoginTime = "";
		String itemEntryType = "";

		/**
		 * Starts at 1 and is sent as wappv; copy carries it over.
		 */
		int wapPv = 1;

		/**
		 * -1 means unset; updateCurrentItem also resets endTime to -1.
		 */
		long startTime = -1;
		long endTime = -1;

		/**
		 * Delegates to copy, which never throws, so Cloneable is not required.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException
		{
			return this.copy();
		}

		/**
		 * All five strings must be non-empty, so items straight from addWebStat stay invalid until
		 * they are stamped with login info.
		 */
		public boolean isValid()
		{
			if (TextUtils.isEmpty(url) ||

			TextUtils.isEmpty(domain) || TextUtils.isEmpty(pageType) || TextUtils.isEmpty(itemLoginTime) || TextUtils.isEmpty(itemEntryType))
			{
				return false;
			}

			return true;
		}

		/**
		 * No separator: domain "a.com" with login "123" gives "a.com123".
		 */
		public String getKey()
		{
			return domain + itemLoginTime;
		}

		public HashMap<String, String> toPvMap()
		{
			if (!isValid())
				return null;
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("loginTime", itemLoginTime);
			p.put("entryType", itemEntryType);
			p.put("domain", domain);
			p.put("wappv", "" + wapPv);
			p.put("pvtype", pageType);
			return p;
		}

		public HashMap<String, String> toTrafficMap()
		{
			if (!isValid())
				return null;
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("loginTime", itemLoginTime);
			p.put("domain", domain);
			p.put("traf", "" + traffic);
			return p;
		}

		/**
		 * Null for invalid items, which flushDomainTimes drops.
		 */
		public HashMap<String, String> toDomainTimeMap()
		{
			if (!isValid())
				return null;
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("loginTime", itemLoginTime);
			p.put("domain", domain);
			// Whole seconds, truncated: 65400 ms gives "65".
			p.put("useTime", Long.toString((endTime - startTime) / 1000));
			return p;
		}

		// ///////Domain 停留时间追踪///////
		public boolean isSameDomain(StatItem rhs)
		{
			// Compares without case; a null or empty domain on the other item counts as a
			// different domain.
			if (rhs == null || TextUtils.isEmpty(rhs.domain))
				return false;
			return StringUtils.isStringEqualsIgnoreCase(domain, rhs.domain);
		}

		/**
		 * Field by field, so later changes to the open visit do not alter the recorded copy.
		 */
		public StatItem copy()
		{
			StatItem c = new StatItem();
			c.url = this.url;
			c.domain = this.domain;
			c.pageType = this.pageType;
			c.isFirst = this.isFirst;
			c.traffic = this.traffic;

			c.itemLoginTime = this.itemLoginTime;
			c.itemEntryType = this.itemEntryType;

			c.wapPv = this.wapPv;

			c.startTime = this.startTime;
			c.endTime = this.endTime;
			return c;
		}
	}
}
