/*
 * Shares to QQ in one of two ways: as plain text through an intent aimed at the QQ app, or as a
 * link or image through the Tencent SDK. share() records usage, runs the base setup, then calls
 * prepareShare. In doShare, target 4 sends the share text through createShareIntent, and any other
 * target builds an SDK parameter bundle. The SDK listener reports 0 on completion, -1 on cancel
 * and -2 on error.
 */
package com.tencent.mtt.browser.share.export.channel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.external.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

class QQShare extends BaseShareChannel {

	public QQShare() {		
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public String getTitle() {
		return ResourceUtils.getString(R.string.share_qq);
	}

	@Override
	public Bitmap getIcon() {
		return ResourceUtils.getBitmap(R.drawable.toolbar_menu_share_qq);
	}

	@Override
	public boolean handleIntent(Intent intent) {
		return false;
	}
	
	@Override
	public boolean isReady() {
		return false;
	}
	
	@Override
	public void onPrepare() {
		
	}

	@Override
	public void share() { 
		StatCollector2.getInstance().collect(269);
		if(getShareInfo().getFromWhere() == 13)
		{
			StatManager2.getInstance().reportUserBehavior("AWNJ109");
		}
		super.share();
		prepareShare();
	}

	@Override
	protected void doShare(int shareTarget, String title, String url, Bitmap icon, String thumb, Bitmap bitmap, Bitmap thumbBitmaMap, byte[] thumbByte) {			
		
		// The SDK and the result callbacks need a live activity. Without one, the text path and
		// the SDK path are both skipped and nothing is reported.
		QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
		if(activity == null)
			return;
		
		if (shareTarget == 4)
		{
			// createShareIntent takes an address array, so the single share text rides in as its
			// only element.
			String[] phoneNumbers = new String[1];
			phoneNumbers[0] = getShareInfo().getShareText();
			createShareIntent(phoneNumbers);
		}
		else
		{				
			String shareUrl = UrlUtils2.fixUrl(url);
			String strTitle = getShareInfo().getTitle();
			
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("appName", ""+ResourceUtils.getString(R.string.app_name));
			params.putString("title", ""+strTitle);
			String summer = getShareInfo().getDescription();
			// The summary is sent only when it differs from the title, so identical strings are
			// not shown twice.
			if(strTitle != null && !strTitle.equals(summer)){
				params.putString("summary", ""+summer);
			}
			params.putString("targetUrl", ""+shareUrl);
			//imageUrl为图片的网络地址, imageLocalUrl为分享图片的本地地址
			if(!TextUtils.isEmpty(getShareInfo().getImageUrl()))
				params.putString("imageUrl",""+getShareInfo().getImageUrl());
	        // A local thumbnail path is always passed as imageLocalUrl. Only when the fixed URL is
	        // empty does the request switch from type 1 to type 5.
	        if(!StringUtils.isEmpty(thumb))
	        {
	            params.putString("imageLocalUrl", "" + thumb);
	            if(TextUtils.isEmpty(shareUrl)){
	            	//没有网络url时按纯图片分享
	               	params.putInt("req_type", 5);
	            }
	        }

	        
			// A null SDK instance is reported through notifyShareResult(false) rather than the
			// listener, since no request was made.
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
			if(mTencent == null){
				notifyShareResult(false);
				return ;
			}
			
			
			// Each callback reports with getType(), 4, so results are credited to this channel.
			mTencent.shareToQQ(activity, params, new IUiListener() {
				public void onCancel() {
					ShareResultReporter.getInstance().report(-1, getType());
				}
				public void onComplete(Object o) {
					StatManager2.getInstance().reportUserBehavior("N132");
					if(getShareInfo().getFromWhere() == 13)
					{
						StatManager2.getInstance().reportUserBehavior("AWNJ113");
					}
					ShareResultReporter.getInstance().report(0, getType());
				}
				public void onError(UiError uiError) {

					ShareUtil.showResultToast(false);
					ShareResultReporter.getInstance().report(-2, getType());
				}
			});
		}
	
	}

	@Override
	public String getShareId() {
		return String.valueOf(3);
	}

	@Override
	protected void createShareIntent(String [] addrs) {
		// super builds shareIntent, which is then pointed at QQ's JumpActivity. NEW_TASK is
		// required because the start uses the application context, not an activity. Any exception,
		// such as the activity being absent, is reported as a failed share once doShare makes the
		// call (prepared is set); the call BaseShareChannel.prepareShare makes first stays silent.
		super.createShareIntent(addrs);
		
		try{
		/** 由QQ的JumpActivity接收分享内容 */
		shareIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MttApplication.sContext.startActivity(shareIntent);
		}catch(Exception e){
			if (prepared) {
				ShareUtil.showResultToast(false);
				ShareResultReporter.getInstance().report(-2, getType());
			}
		}
	}
}
