package com.tencent.mtt.browser.setting;

import MTT.UpgradeRsp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.update.upgrade.UpdateManager;
import com.tencent.mtt.browser.x5.engine.X5CoreManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * Receives update-check results through the UpdateListener callbacks, so any check started from
 * this page reports back here.
 */
public class AboutBrowserPage extends SettingPage implements View.OnClickListener, com.tencent.mtt.browser.update.UpdateManager.UpdateListener {
	SettingItemView versionItem;
	SettingItemView coreVersionItem;
	SettingItemView coreItem;
	SettingItemView wifiAutoUpdateItem;	
	SettingItemView introItem;
	SettingItemView helpItem;
	SettingItemView shareItem;
	SettingItemView qbDownloadItem;
	StateTextView copyrightView;
	
	private DrawableHost logoView;
	private ThemeLinearLayout aboutContainer;
	
	/**
	 * Logo tap state. firstClickTime is overwritten on every tap below the fifth, so the 2-second
	 * limit applies between consecutive taps, not across the whole sequence.
	 */
	int clickCount = 0;
	long firstClickTime = 0;
	BroadcastReceiver updateReceiver = null;
	private long firstTapTime = 0;
	private int tapCount = 0;
	
	// 引用基础框架
	private FunctionWindow2 functionWindow;
	
	/**
	 * Shared row style used by every row except the version row, which builds its own style
	 * without an arrow.
	 */
	private SettingItemStyle itemData;
	
	public AboutBrowserPage(Context context, FunctionWindow2 parentWindow) {
		super(context);
		functionWindow = parentWindow;
		itemData = new SettingItemStyle();
		initViews();
	}
	private void initViews() {
		if(logoView == null){
			logoView = new DrawableHost(getContext());
			// Five taps, each within 2 s of the previous one, open the log dialog. For example,
			// taps at 0, 1, 2.5, 4 and 5.5 s reach count 5 and fire. A tap at 8 s after a tap at 5
			// s restarts the count at 1.
			logoView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					clickCount++;
					final long curTime = System.currentTimeMillis();
					if(firstClickTime > 0 && curTime-firstClickTime > 2*1000){
						clickCount = 1;
						firstClickTime = curTime;
						return;
					}
					if(clickCount < 5){
						firstClickTime = curTime;
						return;
					}
					// Both counters reset before the dialog opens, so the next sequence starts
					// from zero.
					clickCount = 0;
					firstClickTime = 0;
					
					showLogDialog();
					
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					SkinUtils.getDimensionPixelOffset2(R.dimen.setting_browser_update_dialog_about_browser_logo_height));
			logoView.setLayoutParams(lp);
			logoView.setThemeEnabled(true);
			logoView.setImageIds(com.tencent.mtt.R.drawable.logo_icon_qb);
			this.addView(logoView);
		}
		
		if(aboutContainer == null){
			aboutContainer = createItemContainer(2);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) aboutContainer.getLayoutParams();
			// Removes the gap above the card so it sits directly under the logo.
			lp.topMargin = 0;
		}
		
		if(versionItem == null){
			// This local variable shadows the shared itemData field, so only the version row loses
			// its arrow icon.
			SettingItemStyle itemData = new SettingItemStyle();
			itemData.arrowIcon = null;
			versionItem = new SettingItemView(getContext(), 100, itemData);
			versionItem.setId(1000);
			versionItem.setTitle(SkinUtils.getString2(R.string.browser_update_version_name));
			versionItem.setSubtitle(AppInfoUtils.getVersionName());
			versionItem.setOnClickListener(this);
			aboutContainer.addView(versionItem);
		}
		// This test and the one below are exact complements, so exactly one of coreVersionItem and
		// coreItem is built.
		if (EngineConfig.getInstance().isFullVersion()
				&& !BrowserSettings.getInstance().isX5Enabled()) {
			if (coreVersionItem == null) {
				coreVersionItem = new SettingItemView(getContext(),
						101, itemData);
				coreVersionItem.setId(1001);
				coreVersionItem.setTitle(SkinUtils.getString2(R.string.browser_update_core_version_name));
				// The subtitle gets "GPU" appended when the boot launch state applies full screen.
				String corePrompt = BootController.getInstance().launchState.applyFullScreen ? "GPU" : "";
				coreVersionItem.setSubtitle(getCoreVersion() + corePrompt);
			}
			// The update bubble is refreshed outside the null check, so it reflects hasUpdate()
			// each time initViews runs.
			coreVersionItem.showBubble(BrowserEngineManager.getInstance()
					.getAppConfig().hasUpdate(), null);
		}
		if (!EngineConfig.getInstance().isFullVersion()
				|| BrowserSettings.getInstance().isX5Enabled()) {
			if (coreItem == null) {
				coreItem = new SettingItemView(getContext(), 101, itemData);
				coreItem.setId(1006);
				coreItem.setTitle(SkinUtils.getString2(R.string.browser_update_coreversion_title));
				String coreText = getCoreVersion();
				// Version strings starting with "02" get the core-version label prefixed. Strings
				// starting with "01" are replaced by the system-core label. Other non-empty
				// strings are shown as they are, and an empty string leaves the subtitle unset.
				if(!TextUtils.isEmpty(coreText)){
					if (coreText.startsWith("02")) {
						coreText = SkinUtils.getString2(R.string.browser_update_core_version_name) + coreText;
					} else if (coreText.startsWith("01")) {
						coreText = SkinUtils.getString2(R.string.browser_update_system_core);
					}
					coreItem.setSubtitle(coreText);
				}
				coreItem.setOnClickListener(this);
			}
			coreItem.showBubble(BrowserEngineManager.getInstance()
					.getAppConfig().hasUpdate(), null);
		}
		if(wifiAutoUpdateItem == null){
			wifiAutoUpdateItem = new SettingItemView(getContext(), 101, itemData);
			wifiAutoUpdateItem.setId(1099);
			wifiAutoUpdateItem.setOnClickListener(this);
			wifiAutoUpdateItem.setAccessoryView(true, new SwitchButton.ClickListenerCompat() {
				@Override
				public void onCheckedChanged(View view, boolean isChecked) {
					// Each change records a stat code, clears any pending update and then stores
					// the new preference.
					if(isChecked){
						StatReport.getInstance().recordCode(376);
					}else{
						StatReport.getInstance().recordCode(377);
					}
					UpdateManager.getInstance().clearUpdate();
					BrowserEngineManager.getInstance().getAppConfig().setWifiAutoUpdate(isChecked);
				}
			});
			// The switch starts from the stored Wi-Fi auto-update setting.
			wifiAutoUpdateItem.setAccessoryState(BrowserEngineManager.getInstance().getAppConfig().isWifiAutoUpdate());
			wifiAutoUpdateItem.setTitle(SkinUtils.getString2(R.string.setting_wifi_auto_update));
		}
		if (introItem == null) {
			introItem = new SettingItemView(getContext(),
					101, itemData);
			introItem.setId(1002);
			introItem.setTitle(SkinUtils.getString2(R.string.browser_update_product_introduce));
			introItem.setOnClickListener(this);
			aboutContainer.addView(introItem);
		}
		
		if(helpItem == null){
			helpItem = new SettingItemView(getContext(), 101, itemData);
			helpItem.setId(1007);
			helpItem.setTitle(SkinUtils.getString2(R.string.setting_help));
			helpItem.setOnClickListener(this);
		}
		if (shareItem == null) {
			shareItem = new SettingItemView(getContext(),
					101, itemData);
			shareItem.setId(1004);
			shareItem.setTitle(SkinUtils.getString2(R.string.browser_update_share_browser));
			shareItem.setOnClickListener(this);
		}
		
		qbDownloadItem = new SettingItemView(getContext() , 102, itemData);
		qbDownloadItem.setId(1008);
		qbDownloadItem.setOnClickListener(this);
		
		boolean isXiaoMi = DeviceUtils.isMiui();
		if(!isXiaoMi){
		}
		
		// The card is added once, after the logo, so it sits below it. Adding a View that already
		// has a parent would throw.
		if(aboutContainer.getParent() == null){
			this.addView(aboutContainer);
		}
		
		if (copyrightView == null) {
			copyrightView = new StateTextView(getContext());
			copyrightView.setTextSize(SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_8));
			copyrightView.setGravity(Gravity.CENTER);
			copyrightView.setText(SkinUtils.getString2(R.string.mtt_app_copyleft));
			copyrightView.setId(1009);
			copyrightView.setOnClickListener(this);
			copyrightView.setPressedColorRes(com.tencent.mtt.R.color.setting_browser_update_copyright_text);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.setting_copyright_margin_vertical);
			lp.bottomMargin = SkinUtils.getDimensionPixelSize2(R.dimen.setting_copyright_margin_vertical);
			copyrightView.setLayoutParams(lp);
			// Added last, so it follows the card. onLayout then pushes it down to the bottom
			// margin.
			this.addView(copyrightView);
		}
	}
	String getCoreVersion(){
        return EngineConfig.getInstance().getCoreVersion();
	}
	@Override
	public void onClick(View v) {
		long curTime = System.currentTimeMillis();
		if(curTime-lastActionTime <= 300){
			return;
		}
		lastActionTime = curTime;
		
		switch(v.getId()){
		case 1002:{
			StatReport.getInstance().recordCode(379);
			// Full builds open the full product-introduction URL, and other builds open the lite
			// one.
			if(EngineConfig.getInstance().isFullVersion()){
				// 进入产品介绍页
				BrowserEngineManager.getInstance().getWindowManager().openUrl(SkinUtils.getString2(R.string.help_url), (byte) 13);
			}else{
				// 进入轻版产品介绍页
				BrowserEngineManager.getInstance().getWindowManager().openUrl(SkinUtils.getString2(R.string.help_url_lite), (byte) 13);
			}
			break;
		}
		case 1000:{
			StatReport.getInstance().recordCode(374);
			// Replies to the update check arrive in onUpgradeAvailable or onUpgradeForced.
			BrowserEngineManager.getInstance().getUpdateManager().checkUpdate();
			BrowserEngineManager.getInstance().getUpdateManager().setListener(this);
			StatManager2.getInstance().reportUserBehavior("N71");
			break;
		}
		case 1001:{
			StatReport.getInstance().recordCode(375);
			BrowserEngineManager.getInstance().getUpdateManager().checkUpdate();
			BrowserEngineManager.getInstance().getUpdateManager().setListener(this);
			break;
		}
		case 1006:{
			// 直接打开本地X5
			if(X5CoreManager.getInstance(BrowserEngineManager.getInstance().getContext()).isCoreAvailable()){
				UpgradeRsp rsp = new UpgradeRsp();
				rsp.upgradeType = 4;
				rsp.upgradeMethod = 1;
				rsp.versionText = SkinUtils.getString2(R.string.browser_update_core_version_name) + getCoreVersion();
				
				Bundle eventData = new Bundle();
				eventData.putSerializable("upgradeRsp", rsp);
				eventData.putBoolean("loadLoaclX5", true);	
				
				dispatchAction(15, eventData);
			}else{
				BrowserEngineManager.getInstance().getUpdateManager().checkX5Core();
				BrowserEngineManager.getInstance().getUpdateManager().setListener(this);
			}
			
			break;
		}
		case 1004:{
			StatReport.getInstance().recordCode(380);
			ShareInfo2 shareInfo = null;
			// Share info is taken only when a current window exists. With none, a "share disabled"
			// toast is shown.
			if(BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow() != null){
				shareInfo = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage().getShareInfo();
				shareInfo.setQuality(9);
			}
			if(shareInfo != null){
				BrowserEngineManager.getInstance().postShareInfo(shareInfo);
			}else{
				ToastUtils.show(R.string.share_disable, Toast.LENGTH_SHORT);
			}
			break;
		}
		case 1007:{
			StatReport.getInstance().recordCode(378);
			StatManager2.getInstance().reportUserBehavior("N72");
			String url = SkinUtils.getString2(R.string.help_feedback);
			BrowserEngineManager.getInstance().getWindowManager().openUrl(url, (byte) 13);
			break;
		}
		case 1099:{
			// Tapping anywhere on the row flips its switch, so the whole row acts as the toggle.
			wifiAutoUpdateItem.toggleAccessory();
			break;
		}
		case 1008:{
			BrowserEngineManager.getInstance().getWindowManager().openUrlInNewWindow("http://pms.example/index?aid=act13&cid=qbdownload", (byte) 13, false,true);
			break;
		}
		case 1009:{
			// Ten counted taps within 20 s of the first tap request the channel id and toast it.
			// Because of the 300 ms debounce, the taps must be at least that far apart.
			if(firstTapTime == 0){
				firstTapTime = System.currentTimeMillis();
			}
			++tapCount;
			if(System.currentTimeMillis()- firstTapTime <= 20*1000 && tapCount >= 10){
				AppInfoUtils.onChannelIdRequested();
				ToastUtils.show(SkinUtils
						.getString2(R.string.bd_channelid_tips_pre)
						+ AppInfoUtils.getChannel(), Toast.LENGTH_SHORT);
				firstTapTime = 0;
				tapCount = 0;
			}else if(System.currentTimeMillis()- firstTapTime > 20*1000){
				firstTapTime = 0;
				tapCount = 0;
			}
			break;
		}
		}
	}
	
	@Override
	public void onUpgradeAvailable(UpgradeRsp rsp) {
		// loadLoaclX5 false tells the receiver of action 15 that this reply came from a remote
		// check, not from the local-core path in onClick.
		Bundle eventData = new Bundle();
		eventData.putSerializable("upgradeRsp", rsp);
		eventData.putBoolean("loadLoaclX5", false);	
		
		dispatchAction(15, eventData);
	}
	@Override
	public void onUpgradeForced(UpgradeRsp rsp) {
		// Forced upgrades use action 16, and their bundle carries no loadLoaclX5 flag.
		Bundle eventData = new Bundle();
		eventData.putSerializable("upgradeRsp", rsp);
		
		dispatchAction(16, eventData);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		
		// 将版权文字移到页面底部，保留底部边距
		if(copyrightView.getBottom() < (this.getHeight()- SkinUtils.getDimensionPixelSize2(R.dimen.setting_copyright_margin_vertical))){
			copyrightView.layout(
			copyrightView.getLeft(), this.getHeight()- SkinUtils.getDimensionPixelSize2(R.dimen.setting_copyright_margin_vertical)-copyrightView.getHeight(),
			copyrightView.getRight(), this.getHeight()- SkinUtils.getDimensionPixelSize2(R.dimen.setting_copyright_margin_vertical));
		}
	}
	
	// 统一日志入口.
	public void showLogDialog() {
		
		// Flag 0 opens the engine log dialog directly. Otherwise a two-button chooser is shown
		// first.
		if(getSupportFlag()==0){
			
			BrowserEngineManager.getInstance().showLogDialog();
			
		}else{
			final DialogBuilder dg = new DialogBuilder();
			dg.setPositiveButton(SkinUtils.getString2(R.string.mttpacket_log_upload_btn_text),
					3);
			dg.setNegativeButton(SkinUtils.getString2(R.string.mttpacket_net_capture_btn_text),
					3);

			final ConfigurableAlertDialog dialog = dg.create();
			dialog.addMessageView(SkinUtils.getString2(R.string.mttpacket_select_info_text),
					SkinUtils.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal),
					SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_18));
			dialog.setCancelable(true);
			dialog.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The view with id 100 opens the engine log dialog. Ids 101 and 2 only dismiss
					// the chooser.
					switch (v.getId()) {
					case 100:
						BrowserEngineManager.getInstance().showLogDialog();
						dialog.dismiss();
						break;
							
					case 101:
						if(getSupportFlag()==1){
							
						}
						
							
						dialog.dismiss();
						break;

					case 2:
						dialog.dismiss();
						break;
					}
				}
			});
			dialog.show();
		}
	}
	
	int getSupportFlag(){
		
		// Returns 0 when the release string is "4.4.3" or "4.4.4", ignoring case. On any other
		// release it returns 1 from ICE_CREAM_SANDWICH upward and 0 below that.
		if(Build.VERSION.RELEASE.equalsIgnoreCase("4.4.3")||Build.VERSION.RELEASE.equalsIgnoreCase("4.4.4")){
			return 0;
		}else{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) return 1;
		}
		return 0;
	}
	
}
