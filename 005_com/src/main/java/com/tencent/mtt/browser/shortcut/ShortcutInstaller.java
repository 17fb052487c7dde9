/*
 * Creates, removes and inspects home-screen shortcuts for the browser by broadcasting launcher
 * install and uninstall intents and by reading the launcher's favorites table. Every query and
 * install first finds the launcher package: the default home activity from
 * getDefaultLauncherPackage, or else the home package owning the most recent running task.
 * getFavoritesUri then turns that package into a content URI, through AppMsgStatReporter or the
 * package's own providers. The public add methods all end in installShortcut, which scales the
 * icon and hands the install intent on. Static state is limited to the cached icon size.
 */
package com.tencent.mtt.browser.shortcut;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.base.utils.device.FeatureFlags;
import com.tencent.mtt.base.utils.device.ShortcutPermissionHelper;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.BrowserConfig;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.browser.video.host2.VideoUrlUtils;
import com.tencent.mtt.intl.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShortcutInstaller 
{
	
	/**************************Add shortcut to launcher *******************************/
	private static int iconWidth = -1;
	private static String tag = "ShortcutInstaller"; 

	/**
	 * Adds the scan shortcut, returning early when the feature flag is on and a shortcut with the
	 * scan title already exists. It passes an empty url to installShortcut, so that call takes the
	 * normal install branch rather than calling back here.
	 */
	public static void addScanShortcut()
	{
		Context context = BrowserEngineManager.getInstance().getContext();
		if(FeatureFlags.isEnabled && ShortcutPermissionHelper.getInstance().hasShortcut(context, SkinUtils.getString2(R.string.shortcut_scan_barcode_name)))
			return;
		
		Intent intent = new Intent("com.tencent.mtt.zxing.SCAN");
		intent.putExtra("ChannelID", "shotcut");
		intent.putExtra("PosID", "5");
		intent.putExtra("loginType", 10);
		// The byte value 23 marks a scan started straight from the desktop; -1 as appid below
		// keeps the app-specific extras out of the shortcut.
		intent.putExtra("fromWhere", (byte) 23);  //scan from desktop directly
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		installShortcut("", SkinUtils.getString2(R.string.shortcut_scan_barcode_name), SkinUtils.getBitmap(com.tencent.mtt.R.drawable.app_icon_barcode), -1, intent, false);
	}
	
	/**
	 * Builds a view intent for the video page URI with the same channel extras as the scan
	 * shortcut, using PosID 4; removeVideoShortcut rebuilds these extras so the uninstall
	 * broadcast can describe this shortcut.
	 */
	public static void addVideoShortcut()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage("com.tencent.mtt.intl");
		intent.putExtra("ChannelID", "shotcut");
		intent.putExtra("PosID", "4");
		intent.putExtra("loginType", 10);
		intent.setData(Uri.parse("qb://video/myvideo?start_mode=thirdcallmode&fromwhere=desktop"));
		installShortcut("", SkinUtils.getString2(R.string.video_home), SkinUtils.getBitmap(com.tencent.mtt.R.drawable.vdieo_icon), -1, intent, false);
		
	}
	
	/**
	 * Returns true only when the launcher's favorites table has at least one row whose title
	 * equals the float-window setting label. No launcher URI, a null cursor or any query exception
	 * all give false.
	 */
	public static boolean hasFloatWindowShortcut()
	{
		Cursor cursor = null;
		
		final String title = SkinUtils.getString2(R.string.setting_item_float_window);
		final Context context = MttApplication.sContext;
		String dalauncherPackageName = getDefaultLauncherPackage(context);
		if(TextUtils.isEmpty(dalauncherPackageName))
			dalauncherPackageName = getForegroundLauncherPackage(context);
		final Uri uri = getFavoritesUri(context, dalauncherPackageName);
		if(uri == null)
			return false;
		
		try {
			cursor = context.getContentResolver().query(uri, null, "title=?", new String[]{title}, null);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					cursor.close();
					return true;
				}
				else
					return false;
			}
				
		}catch (Exception e) {
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
		
		return false;
	}
	
	/**
	 * Returns an array parallel to intents, where result[i] is true if any favorites row's intent
	 * string contains intents[i] as a substring. Null or empty input returns null; a missing URI
	 * or failed query leaves every entry false.
	 */
	public static boolean[] matchShortcutIntents(String[] intents) {
		
		Cursor cursor = null;
		boolean[] result = null;
	    if(intents == null || intents.length == 0)
	    	return null;
	    
	    result = new boolean[intents.length];
	    Context context = BrowserEngineManager.getInstance().getContext();
	    String dalauncherPackageName = getDefaultLauncherPackage(context);
		if(TextUtils.isEmpty(dalauncherPackageName))
			dalauncherPackageName = getForegroundLauncherPackage(context);
		
		// The launcher is reported before the query, so the statistic is set even when no URI can
		// be built.
		StatReport.getInstance().setLauncher(dalauncherPackageName);
		
	    try {
			Uri uri = getFavoritesUri(context, dalauncherPackageName);
			if(uri == null)
			{
			    recordError(dalauncherPackageName, " uri is null");
				// This return still runs the finally block, but it skips the 702 code below, so
				// code 702 marks only runs that reached the query.
				return result;
			}
			
			// Code 701 is recorded before the query and code 703 on an exception. Code 702 follows
			// even after an exception, so a failed run records 701, 703 and 702.
			StatReport.getInstance().recordCode(701);
			cursor = context.getContentResolver().query(uri, new String[]{"intent"}, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String intent = cursor.getString(0);
					for (int i = 0; i < intents.length; i++)
					{
						if (intent != null && intent.contains(intents[i]))
							result[i] = true;
					}
				}
			}
			else
			    recordError(dalauncherPackageName, " cursor is null");
		} catch (Exception e) {
		    StatReport.getInstance().recordCode(703);
		    recordError(dalauncherPackageName, e != null ? e.getMessage() : "Exception is null");
		}  finally {
			if (cursor != null)
	            cursor.close();
		}
		
		StatReport.getInstance().recordCode(702);
		return result;   
		
	}
	
	/**
	 * Collects an id for each favorites row whose intent string holds both the shortcut action and
	 * createWhere=1, the marker addShortcutForCommand sets for app shortcuts. A row whose text has
	 * appid=12; gives "12", and with cmdID=3; as well gives "12_3".
	 */
	public static ArrayList<String> getShortcutAppIds() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = null;
		String[] intents = new String[2];
		intents[0] = "com.tencent.mtt.intl.action.SHORTCUT";
		intents[1] = "createWhere=1";
		Context context = BrowserEngineManager.getInstance().getContext();
		String dalauncherPackageName = getDefaultLauncherPackage(context);
		if(TextUtils.isEmpty(dalauncherPackageName))
			dalauncherPackageName = getForegroundLauncherPackage(context);
		
		StatReport.getInstance().setLauncher(dalauncherPackageName);
		
		try {
			Uri uri = getFavoritesUri(context, dalauncherPackageName);
			if(uri == null)
			{
			    recordError(dalauncherPackageName, " uri is null");
				return list;
			}
			
			StatReport.getInstance().recordCode(701);
			cursor = context.getContentResolver().query(uri, new String[]{"intent"}, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String intent = cursor.getString(0);
					if (intent != null && intent.contains(intents[0]) && intent.contains(intents[1])) {
					    // The offset 6 skips the five letters of "appid" plus the following
					    // separator; the id ends at the next semicolon. Malformed text can throw
					    // here, and the catch below then ends the whole scan.
					    String appid = intent.substring(intent.indexOf("appid") + 6, intent.indexOf(";", intent.indexOf("appid") + 6));
					    if (intent.indexOf("cmdID") != -1)
					        appid += "_" + intent.substring(intent.indexOf("cmdID") + 6, intent.indexOf(";", intent.indexOf("cmdID") + 6));
					    list.add(appid);
					}
				}
			}
			else
			    recordError(dalauncherPackageName, " cursor is null");
		} catch (Exception e) {
		    StatReport.getInstance().recordCode(703);
		    recordError(dalauncherPackageName, e != null ? e.getMessage() : "Exception is null");
		}  finally {
			if (cursor != null)
	            cursor.close();
		}
		
		StatReport.getInstance().recordCode(702);
		return list;   
		
	}

	/**
	 * Stores a launcher and error summary in the settings at most once: nothing happens if the
	 * launcher is empty, if a report was already made, or if a value is already stored. Equals
	 * signs become spaces, so "a=b" is saved as "pkg a b".
	 */
	private static void recordError(String launcher, String e) {
	    if(TextUtils.isEmpty(launcher))
	        return;
	    
	    PublicSettings settings = BrowserEngineManager.getInstance().getAppConfig();
	    if (settings.hasReportLauncherPkgName() || !TextUtils.isEmpty(settings.getLauncherPkgName()))
	        return;
	    
	    String error = TextUtils.isEmpty(e) ? e : e.replaceAll("=", " ");
	    settings.setLauncherPkgName(launcher + " " + error);
	}
	
	private static Uri getFavoritesUri(Context context, String destLauncher) {
		try {
			Uri uri = AppMsgStatReporter.queryFavoritesUri(context, destLauncher);
			if(uri != null) {
				return uri;
			}

			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(destLauncher, PackageManager.GET_PROVIDERS);
			ProviderInfo pinfo = findLauncherProvider(info);
			if(pinfo != null)
			{
				uri = getNdFavoritesUri(destLauncher, pinfo.authority);
				if(uri == null)
					uri = Uri.parse("content://" + pinfo.authority + "/favorites?notify=true");
			}
			else
				uri = null;
			return uri;
		} catch (Exception e) {
		}
		
		return null;
	}

	/**
	 * For two specific package names, returns the provider whose authority is exactly the package
	 * name; for any other package, or when no such provider exists, returns null.
	 */
	private static ProviderInfo findProviderByPackage(String pkName, ProviderInfo[] providers)
	{
		ProviderInfo targetProvider = null;
		if(pkName.equals("com.baidu.launcher"))
		{
			String target = "com.baidu.launcher";

			int len = providers.length;
			for (int k = 0; k < len; k++) {
				ProviderInfo pinfo = providers[k];
				if (pinfo.authority.equals(target)) {
					targetProvider = pinfo;
					break;
				}
			}
		}
		else if(pkName.equals("com.baidu.home2"))
		{
			String target = "com.baidu.home2";
			
			for(ProviderInfo provider : providers)
			{
				if(provider.authority.equals(target))
				{
					targetProvider = provider;
					break;
				}
			}
		}
		return targetProvider;
	}
	
	/**
	 * Looks for a provider in three steps: the package-specific match, then the first exported
	 * provider whose read permission mentions READ_SETTINGS and whose write permission is empty or
	 * mentions WRITE_SETTINGS, and finally the package's first provider. It therefore returns null
	 * only when the package declares no providers.
	 */
	private static ProviderInfo findLauncherProvider(PackageInfo info)
	{
		ProviderInfo targetProvider = null;
        if (info == null || info.providers == null || info.providers.length <= 0) {
            return null;
        }

        targetProvider = findProviderByPackage(info.packageName, info.providers);
        if(targetProvider != null)
        	return targetProvider;
        
        for(ProviderInfo provider : info.providers)
        {
        	if(!TextUtils.isEmpty(provider.readPermission)
        			&& provider.exported 
        			&& provider.readPermission.contains("READ_SETTINGS")
        			&& (TextUtils.isEmpty(provider.writePermission) || provider.writePermission.contains("WRITE_SETTINGS")))
        	{
        		targetProvider = provider;
        		break;
        	}
        }
        
        if(targetProvider == null)
        	targetProvider = info.providers[0];
        return targetProvider;
	}

	/**
	 * Returns the nested favorites1 URI only for the two listed package names, so getFavoritesUri
	 * falls back to its default path for every other launcher.
	 */
	private static Uri getNdFavoritesUri(String destLauncher, String authority)
	{
		if(TextUtils.isEmpty(destLauncher))
			return null;
		
		
		if(!TextUtils.equals(destLauncher, "com.nd.android.pandahome2") 
				&& !TextUtils.equals(destLauncher, "com.nd.android.smarthome"))
			return null;
		
		return Uri.parse("content://" + authority + "/favorites1/favorites/?notify=true");
	}
	
	/**
	 * Adds a regular, non-app-default shortcut; the same as addShortcutDefault with forAppDefalut
	 * false.
	 */
	public static void addShortcut(String url, String mTitle,
			final Bitmap mIcon, final int appid, final boolean shouldToast) {
		addShortcutDefault(url, mTitle, mIcon, appid, shouldToast, false);
	}
	
	public static void addShortcutDefault(String url, String mTitle,
			final Bitmap mIcon, final int appid, final boolean shouldToast,
			final boolean forAppDefalut) {

		addShortcutForCommand(url, mTitle, mIcon, appid, shouldToast,
				forAppDefalut, -1);
	}
	
	/**
	 * Wraps the url in the browser's shortcut action. A positive appid adds the fromWhere and
	 * appid extras. forAppDefalut sets createWhere to 1 and PosID to "10" plus the appid, so appid
	 * 7 gives "107"; otherwise createWhere is 0 and PosID is "6". cmdID is stored only for
	 * app-default shortcuts and only when it is not -1.
	 */
	public static void addShortcutForCommand(String url, String mTitle,
			final Bitmap mIcon, final int appid, final boolean shouldToast,
			final boolean forAppDefalut, int cmdID) {

		Uri uri = Uri.parse(buildShortcutUrl(url, mTitle, appid));
		Intent intent = new Intent("com.tencent.mtt.intl.action.SHORTCUT", uri);
		intent.setPackage("com.tencent.mtt.intl");

		if (appid > 0) {
			intent.putExtra("fromWhere", (byte) 9);
			intent.putExtra("appid", appid);
		}

		if (forAppDefalut) {
			if (cmdID != -1)
				intent.putExtra("cmdID", cmdID);
			intent.putExtra("createWhere", 1);
		} else
			intent.putExtra("createWhere", 0);

		if (forAppDefalut)
			intent.putExtra("PosID", "10" + appid);
		else
			intent.putExtra("PosID", "6");

		intent.putExtra("ChannelID", "shotcut");

		installShortcut(url, mTitle, mIcon, appid, intent, shouldToast);
	}
	
	/**
	 * An empty title makes this a no-op. The qrcode url is redirected to addScanShortcut, which
	 * builds its own intent. Any other url becomes an install broadcast aimed at the detected
	 * launcher package, carrying the scaled icon and duplicate=false.
	 */
	public static void installShortcut(final String url,final String mTitle,final Bitmap mIcon,final int appid,final Intent intent, boolean shouldToast)
	{
		if(!StringUtils.isEmpty(mTitle))
		{
			if("qb://ext/qrcode".equalsIgnoreCase(url))
			{
				addScanShortcut();
                if(shouldToast)
                    ToastUtils.show(R.string.has_add_to_desktop, Toast.LENGTH_SHORT);
			}
			else
			{
				Bitmap btmp = scaleIconBitmap(mIcon);
				Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                Context context = BrowserEngineManager.getInstance().getContext();
				String dalauncherPackageName = getDefaultLauncherPackage(context);
				if(TextUtils.isEmpty(dalauncherPackageName))
					dalauncherPackageName = getForegroundLauncherPackage(context);
				// An empty default package is replaced by the foreground lookup, which may return
				// null. In that case the broadcast stays untargeted so any receiver can handle it.
				if(dalauncherPackageName != null)
					installIntent.setPackage(dalauncherPackageName);
				
				if (intent != null) {
					intent.setPackage("com.tencent.mtt.intl");
				}

				installIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
				installIntent.putExtra("android.intent.extra.shortcut.NAME", mTitle);
				installIntent.putExtra("android.intent.extra.shortcut.ICON", btmp);
				installIntent.putExtra("duplicate", false);
				
				// The install and the toast are skipped only when the feature flag is on and a
				// shortcut with this title already exists. The plain broadcast is sent only if
				// AppMsgStatReporter.sendInstallShortcut returns false.
				if(!FeatureFlags.isEnabled || !ShortcutPermissionHelper.getInstance().hasShortcut(context, mTitle))
                {
					if (!AppMsgStatReporter.sendInstallShortcut(context, installIntent, appid))
						context.sendBroadcast(installIntent);

					if (shouldToast)
						ToastUtils.show(SkinUtils.getString2(R.string.has_add_to_desktop), Toast.LENGTH_SHORT);
				}
			}
		}
	}
	
	/**
	 * 检查URI中是否包含协议头，没有的话添加上
	 */
	private static String buildShortcutUrl(String url, String mTitle, int appid) {
		String srcUrl = new String(url);
		String keyStr = "//";
		if ((srcUrl.indexOf(keyStr) != -1) || (srcUrl.indexOf("://") != -1))
			;
		else
			srcUrl = "http://" + srcUrl.trim();
		return srcUrl;
	}
	
	/**
	 * Uses a default desktop icon when the input is null or recycled, and releases memory and
	 * returns null if that also fails. Otherwise it scales the bitmap to a square of the cached
	 * width when either side differs: a 96x96 icon with width 72 becomes 72x72. An
	 * OutOfMemoryError during scaling returns null.
	 */
	private static Bitmap scaleIconBitmap(Bitmap iconBitmap) {
		if (iconBitmap == null || iconBitmap.isRecycled()) {
			iconBitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.common_desktop_icon);
			if (iconBitmap == null) {
				BrowserEngineManager.getInstance().releaseMemory(R.string.oom_tip);
				return null;
			}
		}
		if (iconWidth == -1) {
			// On Honeycomb and later the width comes from the browser config. Older systems read a
			// dimension resource, choosing the pad or phone size.
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) // 3.0系统
				iconWidth = BrowserConfig.getDesktopIconWidth();
			else if (DeviceUtils.isPad()) // pad
				iconWidth = SkinUtils.getDimensionPixelSize2(R.dimen.desktop_bookmark_width_on_pad);
			else
				// phone
				iconWidth = SkinUtils.getDimensionPixelSize2(R.dimen.desktop_bookmark_width);
		}
		if (iconWidth > 0
				&& (iconBitmap.getWidth() != iconWidth || iconBitmap
						.getHeight() != iconWidth)) {
			try {
				iconBitmap = Bitmap.createScaledBitmap(iconBitmap, iconWidth,
						iconWidth, true);
			} catch (OutOfMemoryError e) {
				iconBitmap = null;
			}
		}
		return iconBitmap;
	}
	
	/**
	 * @return Package Name for application's launcher, or an empty string if it have not found
	 */
	public static String getDefaultLauncherPackage(Context context) {
		String packageName = "";
		if (context == null)
			return packageName;
		
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm;
		
		try {

			pm = context.getPackageManager();
			
	        ResolveInfo info = pm.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
	        // A result whose package is "android" means a system activity resolved the home intent
	        // rather than a chosen launcher, so it is treated as not found and the empty string is
	        // kept.
	        if (info != null && info.activityInfo != null && !TextUtils.isEmpty(info.activityInfo.packageName) && !TextUtils.equals("android", info.activityInfo.packageName)) {
	            packageName = info.activityInfo.packageName;
	        }
	        
		}catch (Exception e) {
		}
		

		return packageName;
	}

	/**
	 * @return Package Name for current foreground launcher, or null if it have not found
	 */
	public static String getForegroundLauncherPackage(Context context) {
		
		// Only packages that can handle the home intent count as launchers. With none found, the
		// running tasks are never read.
		ArrayList<String> launcherList = getHomeLauncherPackages(context);
		if(launcherList.size() == 0)
			return null;
		
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> activityList = null;
		try {
			// Up to 50 recent tasks, most recent first, so the first task whose top activity
			// belongs to a home package is the launcher most recently in use. A failure here is
			// swallowed and gives null.
			activityList = activityManager.getRunningTasks(50);
		} catch (Throwable t) {
		}
			
		if (activityList == null || activityList.isEmpty())
			return null;
		
		Iterator<ActivityManager.RunningTaskInfo> activityIterator = activityList
				.iterator();
		while(activityIterator.hasNext())
		{
			String packageName = activityIterator.next().topActivity.getPackageName();
			if(launcherList.contains(packageName))
				return packageName;
		}
		
		return null;
	}
	
	/**
	 * Lists the package of every activity that handles the main home intent; duplicates are
	 * possible when a package has several such activities, and any exception leaves the list empty
	 * or partial.
	 */
	private static ArrayList<String> getHomeLauncherPackages(Context context)
	{
		ArrayList<String> launcherPackageList = new ArrayList<String>();
		
		try {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : list) {
            	launcherPackageList.add(info.activityInfo.packageName);
	        }
		}catch (Exception e) {
        }

		return launcherPackageList;
	}
	


	/**
	 * Runs only while the settings flag asks for the check, the package checked by
	 * isUcMobileVersionAtLeast is at version code 169 or higher, and video is enabled in either
	 * setting. It then removes and re-adds the video shortcut and clears the flag, so later calls
	 * return early.
	 */
	public static void addStartupShortcuts()
	{
		PublicSettings settings = PublicSettings.getInstance(BrowserEngineManager.getInstance().getContext());
		if (!settings.isNeedCheckUcInterceptVideo()
				|| !isUcMobileVersionAtLeast(169)
				|| (!VideoUrlUtils.isMyVideoEnabled()
					&& !BrowserEngineManager.getInstance().getAppConfig().isVideoSendToLauncher()))
			return;
			
			
		removeVideoShortcut();
		addVideoShortcut();
		BrowserEngineManager.getInstance().getAppConfig().setNeedCheckUcInterceptVideo(false);
	}
	
	/**
	 * Describes the video shortcut with the same action, extras and data as addVideoShortcut, but
	 * without setting a target package.
	 */
	private static void removeVideoShortcut()
	{
		Intent videoElf = new Intent(Intent.ACTION_VIEW);
		videoElf.putExtra("ChannelID", "shotcut");
		videoElf.putExtra("PosID", "4");
		videoElf.putExtra("loginType", 10);
		videoElf.setData(Uri.parse("qb://video/myvideo?start_mode=thirdcallmode&fromwhere=desktop"));
		removeShortcut(SkinUtils.getString2(R.string.video_home), videoElf);
	}
	
	/**
	 * False when the package info lookup returns null, for example when the package is not
	 * installed; otherwise compares versionCode with the given minimum.
	 */
	public static boolean isUcMobileVersionAtLeast(int minVersionCode) {
		PackageInfo pi = IntentUtils2.getPackageInfo("com.UCMobile", BrowserEngineManager.getInstance().getContext());
		return pi != null ? pi.versionCode >= minVersionCode : false;
	}
	
	public static boolean canInstall(String appName) {
		return true;
	}
	
	/**
	 * Sends an untargeted uninstall broadcast; the name and intent given here must describe the
	 * shortcut to be removed.
	 */
	public static void removeShortcut(String name, Intent intent) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		BrowserEngineManager.getInstance().getContext().sendBroadcast(shortcut);
	}
}
