/*
 * Shares to QZone through whichever app ShareManager.qzonePackageName names. For the QQ app it
 * calls the Tencent SDK, and for the QZone app it sends an intent through ShareHelper. It extends
 * ChooserShare, so share() runs ChooserShare.share() as well, and the chooser's counters are
 * collected alongside its own. One listener, qqListener, is created in doShare before either SDK
 * helper runs, and both helpers pass it on. isQQInstalled sets qzonePackageName when QQ is found,
 * which decides the branch a later doShare takes.
 */
package com.tencent.mtt.browser.share.export.channel;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.external.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QZoneShare extends ChooserShare {
	/**
	 * Rebuilt on each QQ-path doShare. Its results are always reported under type 3, matching
	 * getType.
	 */
	private IUiListener qqListener;

	public QZoneShare(){
	}

	@Override
	public String getTitle() {
		return ResourceUtils.getString(R.string.share_qzone);
	}

	@Override
	public Bitmap getIcon() {
		return ResourceUtils.getBitmap(R.drawable.toolbar_menu_share_qqzone);
	}

	@Override
	public String getShareId() {
		return String.valueOf(6);
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public void share() {
		StatCollector2.getInstance().collect(266);
		if(getShareInfo().getFromWhere() == 13)
		{
			StatManager2.getInstance().reportUserBehavior("AWNJ106");
		}
		super.share();
	}
	
	@Override
	protected void doShare(int target, String title, String url, Bitmap picture, String filename, Bitmap thumb, Bitmap bitmap,
			byte[] imagedata) {
		try{
			// When ShareManager refuses QZone for this source, doShare returns without reporting
			// any result.
			if(!ShareManager.getInstance().isSupportQZone(getShareInfo().getFromWhere())){
				return;
			}
			
			// A package name other than the two checked here also falls through silently, with
			// nothing started and nothing reported.
			if("com.tencent.mobileqq".equals(ShareManager.qzonePackageName)){
				QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
				if(activity == null) {
					// A missing activity is reported as -1, the cancel code, rather than as a
					// failure.
					ShareResultReporter.getInstance().report(-1, 3);
					return;							
				}
				
				qqListener = new IUiListener(){
					public void onError(UiError uiError) {
						ShareResultReporter.getInstance().report(-2, 3);
						ShareUtil.showResultToast(false);
					}					
					public void onComplete(Object o) {
						ShareResultReporter.getInstance().report(0, 3);
						StatManager2.getInstance().reportUserBehavior("N133");
					}					
					public void onCancel() {
						ShareResultReporter.getInstance().report(-1, 3);
					}
				};

				String shareUrl = UrlUtils2.fixUrl(url);
				
				// A link share is made when the fixed URL is non-empty. Otherwise only the local
				// image file is sent.
				if(!TextUtils.isEmpty(shareUrl)){
					shareToQzoneWithUrl(activity, shareUrl, filename);
				}
				else{
					shareToQQWithImage(activity, filename);
				}
			}
			else if("com.qzone".equals(ShareManager.qzonePackageName)){
				new ShareHelper(BrowserEngineManager.getInstance().getContext()).share(target, title, url, filename, null, null, "com.qzone", null);
				
				// Success is reported as soon as the intent is handed off, without waiting for the
				// QZone app to confirm.
				ShareResultReporter.getInstance().report(0, 3);
			}	
		}
		catch(Exception e) {
			// Any exception from either branch ends in a failure toast only. No result code is
			// reported for it.
			ToastUtils.show(ResourceUtils.getString(R.string.qq_share_fail_hint), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Returns true only when the package manager finds QQ, and in that case also points
	 * qzonePackageName at it. A NameNotFoundException returns false and leaves the field
	 * unchanged.
	 */
	public static boolean isQQInstalled() {
		boolean bIsQQInstalled = false;
        try {
            PackageManager ppam = BrowserEngineManager.getInstance().getContext().getPackageManager();
            ppam.getApplicationInfo("com.tencent.mobileqq", 0);
            ShareManager.qzonePackageName = "com.tencent.mobileqq"; // 同时设置包名，后续发分享时要用这个
            bIsQQInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return bIsQQInstalled;
    }

	private void shareToQzoneWithUrl(Activity activity, String shareUrl, String filename){
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		if(mTencent == null){
			notifyShareResult(false);
			return ;
		}	
		
		String summer = getShareInfo().getDescription();
		String strTitle = getShareInfo().getTitle();
		
        Bundle params = new Bundle();
        params.putString("appName", ""+ResourceUtils.getString(R.string.app_name));
        params.putInt("req_type", 1);
        params.putString("title", ""+strTitle);
        if(strTitle != null && !strTitle.equals(summer)){
        	params.putString("summary", ""+summer);
        }
        params.putString("targetUrl", ""+shareUrl);
        // QZone takes imageUrl as a list. The network image is preferred, the local file is the
        // fallback, and with neither the key is left out.
        ArrayList<String> imgUrlList = new ArrayList<String>();
        //imageUrl为图片的网络地址，没有时使用本地图片
		if(!TextUtils.isEmpty(getShareInfo().getImageUrl())){
        	imgUrlList.add(getShareInfo().getImageUrl());
            params.putStringArrayList("imageUrl",imgUrlList);
        }
		else if(!StringUtils.isEmpty(filename)){
			imgUrlList.add(filename);
			params.putStringArrayList("imageUrl",imgUrlList);
		}
		mTencent.shareToQzone(activity, params, qqListener);
	}
	
	private void shareToQQWithImage(Activity activity, String filename){
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		if(mTencent == null){
			notifyShareResult(false);
			return;
		}			
		
		String summer = getShareInfo().getDescription();
		String strTitle = getShareInfo().getTitle();
		Bundle params = new Bundle();
		params.putString("appName", ""+ResourceUtils.getString(R.string.app_name));
		// Type 5 is the image-only request, sent through shareToQQ rather than shareToQzone.
		params.putInt("req_type", 5);
		params.putString("summary", summer);
		params.putString("title", strTitle);
		
		params.putString("imageLocalUrl", filename);
        //标记分享类型为分享到空间
        params.putInt("cflag", 1);
        mTencent.shareToQQ(activity, params, qqListener);
	}

}
