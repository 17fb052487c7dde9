/*
 * Lists the device's launcher activities as AppEntry records without blocking the caller. loadApps
 * starts an AsyncTask: the background step asks the package manager for main/launcher activities,
 * and the post-execute step hands the list to setApps, which stores it in the apps field. Within
 * this code, apps is assigned only through setApps.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppListLoader {

	
	Context context;
	ArrayList<AppEntry> apps;
	
	public AppListLoader(Context context){
		this.context = context;
	}
	
	public void loadApps(){
		AsyncTask<Void, Void, ArrayList<AppEntry>> appQueryTask = new AsyncTask<Void, Void, ArrayList<AppEntry>>(){

			@Override
			protected ArrayList<AppEntry> doInBackground(Void... params) {
				return query(params);
			}
			
			@Override
			protected void onPostExecute(ArrayList<AppEntry> result) {
				handleResult(result);
			}
			
			// An exception during the query is swallowed, so the caller gets whatever was
			// collected before it, possibly an empty list. Entries whose package has no launch
			// intent are dropped.
			protected ArrayList<AppEntry> query(Void... params) {
				ArrayList<AppEntry> result = new ArrayList<AppEntry>();
				
				try {
					PackageManager pckManager = context.getPackageManager();
					
					Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					List<ResolveInfo> pckApps = pckManager.queryIntentActivities(mainIntent, 0);
	
					if (pckApps != null && pckApps.size() > 0) {
						ResolveInfo resolveInfo = null;
						int count = pckApps.size();
						for (int i =0; i<count; i++){
							AppEntry entry = new AppEntry();
							resolveInfo = pckApps.get(i);
							entry.label = resolveInfo.loadLabel(pckManager).toString();
							entry.packageName = resolveInfo.activityInfo.packageName;
							Intent intent = new Intent();
							
							// An empty package name keeps the blank Intent, which is non-null, so
							// that entry is still added.
							if (!TextUtils.isEmpty(entry.packageName)){
								intent = pckManager.getLaunchIntentForPackage(entry.packageName);
							}
							entry.launchIntent = intent;
							if (entry.launchIntent != null){
								result.add(entry);
							}
						}
					}
				} catch (Exception e) {
				}
				
				return result;
			}
			
			protected void handleResult(ArrayList<AppEntry> result) {
				super.onPostExecute(result);
				setApps(result);
			}
		};
		
		appQueryTask.execute();
	}
	
	void setApps(ArrayList<AppEntry> apps) {
		this.apps = apps;
	}
}
