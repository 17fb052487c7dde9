/*
 * Bottom-sheet grid of share channels for one ShareInfo2. setShareInfo fills the grid, so it must
 * be called before the dialog is used. Source 18 gets four app channels, and every other source
 * gets only the chooser. A click creates the channel through ShareItemFactory, passes it the share
 * info, starts the share and dismisses the dialog. The system UI visibility saved at construction
 * is restored on dismiss.
 */
package com.tencent.mtt.browser.share.export.channel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mtt.base.container.PageContainer;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.dialog.GridBottomSheetDialog;
import com.tencent.mtt.base.ui.dialog.GridItemView;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.overlay.WebPage;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.external.R;

class ShareMenuDialog extends GridBottomSheetDialog implements GridBottomSheetDialog.GridClickListener {

	/** 打开前的系统UI可见性，关闭时恢复 */
	private int savedUiVisibility = -1;

	private void saveUiVisibility(){
		if(mContext == null || !(mContext instanceof Activity)){
			return;
		}
		Activity activity = (Activity) mContext;
		if(DeviceUtils.supportsSystemUiVisibility())
		{
			savedUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
		}
	}

	private void restoreUiVisibility(){
		
		if(mContext == null || !(mContext instanceof Activity) || (savedUiVisibility == -1)){
			return;
		}
		Activity activity = (Activity) mContext;
		if(DeviceUtils.supportsSystemUiVisibility())
		{
			activity.getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
		}
	}

	public ShareMenuDialog(Context context) {
		super(context, ResourceUtils.getString(R.string.share_to));
		saveUiVisibility();
		// Grid clicks come back to onItemClick on this same object.
		mRecycleAtOnce = true;
		setGridClickListener(this);
	}
	
	/**
	 * A null argument is ignored, leaving the previous info and menu as they were.
	 */
	public void setShareInfo(ShareInfo2 shareInfo){
		if(shareInfo != null){
			this.shareInfo = shareInfo;
			initMenu();
			if(shareInfo.getFromWhere() == 18)
				changeBackgroundNormalIds(R.color.toolbar_menu_bg,false);
		}
	}
	
	private ShareInfo2 shareInfo;
	
	@Override
	protected boolean needWatchPageChangeStatus() {
		// Page-change watching is turned off only for source 17. It stays on while no info is set.
		return shareInfo == null || (shareInfo.getFromWhere() != 17);
	}
	
	private void initMenu(){
		UrlUtils2.fixUrl(shareInfo.getUrl());
		if(shareInfo.getFromWhere() != 18)
		{
			// Every source other than 18 shows only the chooser entry, channel 5.
			addMenuItem(5, 0);
		}
		else
		{
			// The game player's share (source 18): the apps its clicks check for (QQ, QZone, WeChat, timeline).
			addMenuItem(4, 0);
			addMenuItem(3, 0);
			addMenuItem(1, 0);
			addMenuItem(8, 0);
		}

		GRID_TYPE = 1;
	}
	
	private void addMenuItem(int shareChannelId, int resId){
		ShareChannel channel = ShareItemFactory.create(shareChannelId);
		GridItemView item = new GridItemView(getContext(), shareChannelId, 
				channel.getTitle(),channel.getIcon());
		

		// Channel 10 is left out of the grid for content type 10 unless the source is 7, and
		// always for source 11. A disabled item returns before addItem, so it is never shown.
		if(shareChannelId == 10){
			if (shareInfo.getContentType() == 10 && shareInfo.getFromWhere() != 7) {
				item.setEnabled(false);
				return;
			}
			if (shareInfo.getFromWhere() == 11) {
				item.setEnabled(false);
				return;
			}
		}
		if((shareChannelId == 10 || shareChannelId == 7) && shareInfo != null && shareInfo.getFromWhere() != 7)
		{
			// 单机模式且没有分享文本时，不能复制和发送邮件链接
			PageController page = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
			// Source 12 checks the page carried in the share info instead of the browser's current
			// page.
			if (shareInfo.getFromWhere() == 12)
				page = shareInfo.getPage();
			
			if (page instanceof PageContainer && ((PageContainer)page).isStandaloneMode()
					&& TextUtils.isEmpty(shareInfo.getShareText())){
				item.setEnabled(false);
				return; 
			}
		}
		
		if(shareChannelId == 5)
		{
			item.setContentDescription(ResourceUtils.getString(R.string.share_chooser_description));
		}

		addItem(resId,item);
	}

	@Override
	public void onItemClick(int id) {
		// For source 18, each app click is counted first and then checked for an installed client.
		// A missing client shows an install prompt, reports -2 with the info's report type, and
		// returns with the dialog still open.
		if(shareInfo.getFromWhere() == 18)
		{
			if(id == 4)
			{
				StatManager2.getInstance().reportUserBehavior("ASCD11");
			}
			else if(id == 3)
			{
				StatManager2.getInstance().reportUserBehavior("ASCD13");
			}
			else if(id == 1)
			{
				StatManager2.getInstance().reportUserBehavior("ASCD12");
			}
			else if(id == 8)
			{
				StatManager2.getInstance().reportUserBehavior("ASCD10");
			}

			if(id == 3 && !ShareManager.getInstance().isSupportQZone(shareInfo.getFromWhere()))
			{
				Toast.makeText(mContext, "请先安装QQ或者QQ空间客户端！", Toast.LENGTH_SHORT).show();
				ShareResultReporter.getInstance().report(-2, shareInfo.getReportType());
				return;
			}
			if(id == 4 && IntentUtils2.getPackageInfo("com.tencent.mobileqq", mContext) == null)
			{
				Toast.makeText(mContext, "请先安装QQ客户端！", Toast.LENGTH_SHORT).show();
				ShareResultReporter.getInstance().report(-2, shareInfo.getReportType());
				return;
			}
			if((id == 1 || id == 8) && !ShareManager.getInstance().isSupporWx())
			{
				Toast.makeText(mContext, "请先安装微信客户端！", Toast.LENGTH_SHORT).show();
				ShareResultReporter.getInstance().report(-2, shareInfo.getReportType());
				return;
			}
		}
				
		ShareChannel channel = ShareItemFactory.create(id);
		if(channel instanceof ChooserShare){
		}

		channel.setShareInfo(shareInfo);
		channel.share();
		// Dismissed after share() returns, so the channel must already hold the share info.
		this.dismiss();
	}

	@Override
	public void onButtonCancel() {
		// Cancelling the sheet reports -1, the same code the SDK listeners use for a cancel.
		ShareResultReporter.getInstance().report(-1, shareInfo.getReportType());
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing the items together with restoring the UI state means a reused dialog needs
		// setShareInfo again before it shows any entries.
		mMenuItems.clear();

		restoreUiVisibility();
	}
}
