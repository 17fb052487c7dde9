/*
 * Sends the page's URL, title, description, app name and thumbnail path to an app that handles the
 * given webpage share action. The intent is started from the current activity. With no activity,
 * nothing starts, and a missing handler is caught and ignored, so no result is reported in either
 * case.
 */
package com.tencent.mtt.browser.share.export.channel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.external.R;

class QuanShare extends BaseShareChannel {

	@Override
	public int getType() {
		return 12;
	}

	@Override
	public String getTitle() {
		return ResourceUtils.getString(R.string.share_quan);
	}

	@Override
	public Bitmap getIcon() {
		return ResourceUtils.getBitmap(R.drawable.toolbar_menu_share_quan);
	}

	@Override
	public boolean handleIntent(Intent intent) {
		return false;
	}
	
	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void share() {
		super.share();
		// share() runs the base setup and then prepareShare. onPrepare is empty.
		prepareShare();
	}
	
	@Override
	public void onPrepare() {
	}

	@Override
	protected void doShare(int shareTarget, String title, String url, Bitmap picture, String filename, Bitmap thumb, Bitmap bitmap, byte[] thumbdata) {	
		Intent intent = new Intent("com.dw.quan.action.ACTION_SHARE_WEBPAGE");
		intent.putExtra("url", url);
		intent.putExtra("title", getShareInfo().getTitle());
		intent.putExtra("summary", getShareInfo().getDescription());
		intent.putExtra("appname", ResourceUtils.getString(R.string.app_name));
        intent.putExtra("thumbimagepath", filename);
     	try{   
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if(activity != null)
            	activity.startActivity(intent);
     	} catch(ActivityNotFoundException ee) {
        }
	}
	
	@Override
	public String getShareId() {
		return String.valueOf(14);
	}
}
