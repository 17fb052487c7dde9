/*
 * Shares the current page through a list of installed apps and through the system share chooser.
 * share() records usage and hands off to the base channel's preparation. A list selection arrives
 * through onItemSelected and goes to shareAt. shareAt either delegates to a header channel, sends
 * two specific packages to their own channel classes, or records the chosen package and activity
 * before preparing the share again. doShare then opens the system chooser, and getShareId turns
 * the recorded package into a report id.
 */
package com.tencent.mtt.browser.share.export.channel;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.base.ui.dialog.ListBottomSheetDialog;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.share.ContentExtractor;
import com.tencent.mtt.external.R;

import java.util.ArrayList;

class ChooserShare extends BaseShareChannel implements ItemSelectListener {
	private String packageName = "";
	private String activityName = "";
	/**
	 * Apps listed after the header entries. shareAt reaches them at position minus headerCount and
	 * does nothing at all while this list is null.
	 */
	private ArrayList<ResolveInfo> resolveInfos;
	ListBottomSheetDialog dialog;
	private boolean ready = false;
	/**
	 * Number of leading list positions served by shareItems rather than resolveInfos. With 2
	 * headers, position 3 selects resolveInfos entry 1.
	 */
	private int headerCount = 0;
	private int extraCount = 0;

	private ArrayList<ShareChannel> shareItems = new ArrayList();
	private ShareHelper shareHelper = new ShareHelper(BrowserEngineManager.getInstance().getContext());

	public ChooserShare(){
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public String getTitle() {
		return ResourceUtils.getString(R.string.share_chooser);
	}

	@Override
	public Bitmap getIcon() {
		return ResourceUtils.getBitmap(R.drawable.toolbar_menu_share_chooser);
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
	public void onPrepare() {
		
	}
	
	@Override
	public void share(){

		StatCollector2.getInstance().collect(272);
		if(getShareInfo().getFromWhere() == 13)
		{
			StatManager2.getInstance().reportUserBehavior("AWNJ112");
		}
		
		super.share();
		prepareShare();
	}
	
	/**
	 * Positions below headerCount are handed to a ready-made channel, which receives this
	 * channel's share info. Any other position picks an app. Each path that gets past the null
	 * check dismisses the dialog.
	 */
	void shareAt(int index){		
		if(resolveInfos == null)
			return;
		
		if(index < headerCount){
			ShareChannel channel = shareItems.get(index);
			channel.setShareInfo(getShareInfo());
			channel.share();
			dialog.dismiss();
		}
		else{
			try{
				ResolveInfo resolveInfo = resolveInfos.get(index - headerCount);
				if(resolveInfo == null)
					return;	
					
				// Entries that ShareHelper also lists, and whose package contains one of the two
				// names below, are sent through WeChatShare or QQShare instead of a plain intent.
				// The match is by substring, so a longer package name containing it also
				// qualifies.
				if(shareHelper != null && shareHelper.getResolveInfos() != null && shareHelper.getResolveInfos().contains(resolveInfo))
				{
					/**
					 *  对微信、QQ的需要转到我们分享的特殊处理方法
					 */
					if (resolveInfo.activityInfo.packageName.contains("com.tencent.mm"))
					{
						WeChatShare wxShareItem;
						wxShareItem = new WeChatShare(); 
						wxShareItem.setShareInfo(getShareInfo());
						wxShareItem.share();					
						dialog.dismiss();
						return;
					}
					else if(resolveInfo.activityInfo.packageName.contains("com.tencent.mobileqq"))
					{
						QQShare qqShareItem;
						qqShareItem = new QQShare();
						qqShareItem.setShareInfo(getShareInfo());
						qqShareItem.share();
						dialog.dismiss();
						return;
					}
				}
	
				// These fields must be set before prepareShare, because getShareId reads
				// packageName when results are reported.
				packageName = resolveInfo.activityInfo.packageName;
				activityName = resolveInfo.activityInfo.name;

				// The prefix records which name was kept. Activity "com.example.Send" gives
				// "Ccom.example.Send", and a null activity name gives "P" followed by the package.
				String stringValue = activityName == null ? "P" + packageName : "C" + activityName;
				ContentExtractor.addRecentValue("key_last_share_app_names", stringValue, 5);
				
				prepareShare();
			}
			catch(Exception e){
				
			}
			
			// Reached after success and after a swallowed exception alike, so the list closes even
			// when the chosen entry fails.
			dialog.dismiss();
		}
	}

	@Override
	protected void doShare(int target, String title, String url,
			Bitmap picture, String filename, Bitmap thumb, Bitmap bitmap,
			byte[] imagedata) {

		// The intent from ShareHelper is wrapped in the system chooser. NEW_TASK is needed because
		// the start goes through the application context rather than an activity.
		Intent share = Intent.createChooser(ShareHelper
				.createShareIntent(target, title, url, getShareInfo().getTitle(), 
						getShareInfo().getDescription(),
					 filename), 
					 ResourceUtils.getString(2131427603));
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MttApplication.sContext.startActivity(share);
	}

	@Override
	public String getShareId() {

			// Listed packages map to fixed numeric ids. Any other package yields its last dotted
			// segment.
			String packName = packageName;
			String shareId = "";
			if (packName.equals("com.android.mms")) {
				shareId = String.valueOf(5);
			} else if (packName.equals("com.tencent.WBlog")) {
				shareId = String.valueOf(1);
			} else if (packName.equals("com.sina.weibo")) {
				shareId = String.valueOf(2);
			} else if (packName.equals("com.tencent.qq")) {
				shareId = String.valueOf(3);
			} else if (packName.equals("com.android.email")) {
				shareId = String.valueOf(4);
			} else if (packName.equals("com.kaixin001.activity")) {
				shareId = String.valueOf(8);
			} else if (packName.equals("com.tencent.mm")) {
				shareId = String.valueOf(9);
			} else if (packName.equals("com.qzone")) {
				shareId = String.valueOf(6);
			} else if (packName.equals("com.renren.mobile.android")) {
				shareId = String.valueOf(7);
			} else if (packName.equals("com.meilishuo")) {
				shareId = String.valueOf(11);
			} else if (packName.equals("com.mogujie")) {
				shareId = String.valueOf(10);
			} else {
				// "com.example.notes" gives "notes". An empty packageName, or one ending in a dot,
				// leaves an empty segment, which becomes "0".
				shareId = packName.substring(packName.lastIndexOf(".") + 1);
				if (StringUtils.isEmpty(shareId)) {
					shareId = String.valueOf(0);
				}
			}
		return shareId;
	}
	
	@Override
	public void onItemSelected(int id) {
		shareAt(id);
	}
}
