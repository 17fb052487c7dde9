/*
 * Holds market settings as a lazily created singleton with fixed state codes, a retry limit and a
 * concurrent map of rules keyed by byte id. Both rule queries return fixed values, false and 0,
 * whatever id is passed.
 */
package com.tencent.mtt.external.a;

import com.tencent.mtt.external.autodownload.AutoDownloadManager;

import java.util.concurrent.ConcurrentHashMap;

public class MarketConfig
{
	public static final Byte STATUS_DISABLED = 0;
	public static final Byte STATUS_ENABLED = 1;
	/** The app centre page; tasks it started carry it as their source address. */
	public static final String APP_CENTER_URL = "http://apps.example/s?aid=index&g_f=494";
	/**
	 * These are mutable statics shared by every caller and start empty.
	 */
	public static String referrer = "";
	public static String channel = "";
	private static MarketConfig instance = null;

	final String prefName = "MARKETPREF";
	String downloadUrl = "";
	String packageName = "";
	final String configMd5 = "6443d73e107c8cbc85a9878f67f583e0";

	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized MarketConfig getInstance()
	{
		if (instance == null)
			instance = new MarketConfig();
		return instance;
	}

	final int stateIdle = 0;
	final int statePending = 1;
	final int stateDownloading = 2;
	final int stateInstalling = 3;
	final int stateDone = 4;
	final int stateFailed = 5;
	final int stateCancelled = 6;
	final int stateExpired = 7;

	final int maxRetry = 2;

	/**
	 * Sized for two entries at first. A ConcurrentHashMap rejects null keys and null values.
	 */
	ConcurrentHashMap<Byte, AutoDownloadManager.Rule> rules = new ConcurrentHashMap<Byte, AutoDownloadManager.Rule>(2);
	boolean enabled = false;
	int version = 1;
	private final String separatorPattern = "\\$";

	private MarketConfig()
	{
	}

	public boolean isRuleEnabled(Byte ruleId)
	{
		return false;
	}

	public byte getRuleState(Byte ruleId)
	{
		return 0;
	}
}
