/*
 * Builds the About page of the settings: a logo, app name and version line, a column of setting
 * rows, and bottom links, all inside a frame of fixed height. Every click lands in one onClick
 * that is debounced and dispatches by view id. Tapping the version opens a loading UpgradeDialog
 * and starts an update check. Results come back through mHandler on the main looper, which either
 * turns the dialog into a short tip or closes it and passes the response to the host. Hidden tap
 * gestures open a debug dialog offering cache clearing and a packet capture package install, or
 * switch the server environment.
 */
package com.tencent.mtt.external.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.base.functionwindow.WindowController;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.UpgradeDialog;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WupUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.fastlink.icon.BookmarkDatabase;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.controller.LogFileStore;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.setting.view.SettingItemStyle;
import com.tencent.mtt.browser.setting.view.SettingItemView;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.update.UpdateManager;
import com.tencent.mtt.browser.update.model.UpgradeRsp;
import com.tencent.mtt.browser.video.engine.VideoEngine;
import com.tencent.mtt.browser.overlay.DistortionRequest;
import com.tencent.mtt.external.celltick.config.LocaleManager;
import com.tencent.mtt.external.setting.base.SettingBaseView;
import com.tencent.mtt.external.setting.inhost.R;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * Serves as the click listener for every row and link it builds, as the update listener it
 * registers on a version tap, and as the switch listener for the packet capture row; the
 * constructor builds the view tree once.
 */
final class AboutSettingPage extends SettingBaseView implements View.OnClickListener,
		UpdateManager.UpdateListener, SwitchButton.ClickListenerCompat
{
	/**
	 * Container for the setting rows; initLayout creates it only when it is still null, so a later
	 * call reuses the same container.
	 */
	private ThemeLinearLayout mItemLayout;

	private Context mContext;
	private DrawableHost mLogoView;
	QBTextView mTitleView , mVersionView;
	SettingItemView mCacheItem, mFeedbackItem , mDeviceItem , mGpuItem,mPacketCaptureItem;
	ThemeLinearLayout mBottomBar;
	QBTextView mUserAgreementView , mPrivacyView , mDebugView ;

	/**
	 * Logo tap counter and the time of the last counted tap; after the fifth quick tap opens the
	 * debug dialog, both go back to zero.
	 */
	int mClickCount = 0;
	long mLastClickTime = 0;
	private SettingItemStyle mItemHost;
	/**
	 * Non-null only while the package-added receiver is registered; installPacketCapturePlugin
	 * checks it so it never registers a second receiver, and the receiver clears it after
	 * unregistering itself.
	 */
	BroadcastReceiver mPackageReceiver = null;
	/**
	 * Decides whether initLayout adds the packet capture switch row; it is read only there, so a
	 * change shows only when initLayout runs again.
	 */
	boolean mShowPacketCapture = false;

	/**
	 * Message codes for mHandler: the first two show a fixed icon and text in the update dialog,
	 * and the third carries an UpgradeRsp in msg.obj.
	 */
	final int MSG_LOGO = 1;
	final int MSG_VERSION = 2;
	final int MSG_UPGRADE = 3;
	
	int mState = 0;
	
	/**
	 * The loading dialog of the current update check, or null once it is dismissed; showDialogTip,
	 * dismissUpgradeDialog and the delayed close all test it before use.
	 */
	UpgradeDialog mUpgradeDialog;

	/**
	 * Bound to the main looper, so the send methods below can be called from any thread while the
	 * dialog work in handleMessage runs on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_LOGO:
                {
                    showDialogTip(ResourceUtils.getDrawable(R.drawable.update_tip_logo_icon), ResourceUtils.getString(R.string.update_tip_logo_text));
                    break;
                }
                case MSG_VERSION:
                {
                    showDialogTip(ResourceUtils.getDrawable(R.drawable.update_tip_version_icon), ResourceUtils.getString(R.string.update_tip_version_text));
                    break;
                }
                case MSG_UPGRADE:
                {
                    // The cast holds for messages from sendUpgradeRsp, which always puts an
                    // UpgradeRsp, possibly null, in obj.
                    UpgradeRsp data = (UpgradeRsp) msg.obj;
                    handleUpgradeRsp(data);
                    break;
                }
            }
        }
    };

	/**
	 * The controller argument is not kept; initLayout must run before setupLogoClickListener
	 * because the listener is attached to mLogoView, which initLayout creates.
	 */
	public AboutSettingPage(Context context , WindowController controller)
	{
		super(context);
		mContext = context;
		mItemHost = new SettingItemStyle();
		initLayout();
		setupLogoClickListener();
	}
	
	public void initLayout()
	{
		// Taking the larger screen dimension makes the height use the long side in either
		// orientation; for a 1080 by 1920 screen with a 144 px title bar and a 72 px status bar, h
		// is 1920 - 144 - 72 = 1704.
		int screenHeight = Math.max(
			GdiMeasureImpl.getScreenWidth(BrowserEngineManager.getInstance().getContext()), 
        	GdiMeasureImpl.getScreenHeight(BrowserEngineManager.getInstance().getContext()));
		int h = screenHeight - ResourceUtils.getDimension(R.dimen.setting_title_bar_height) - DeviceUtils.getStatusBarHeight();
		

		// The frame holds two overlapping children, the top column with logo, texts and rows and a
		// bottom-aligned column with the links and debug text, so the links sit at the bottom of
		// height h.
		ThemedFrameLayout mContentFrame = new ThemedFrameLayout(getContext());
		addView(mContentFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));

		LinearLayout.LayoutParams lParams;
		ThemeLinearLayout Layout = new ThemeLinearLayout(getContext());
		Layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Layout.setOrientation(LinearLayout.VERTICAL);
		mContentFrame.addView(Layout);

		int iconWH = ResourceUtils.getDimensionPixelSize(R.dimen.about_logo_size);

		lParams = new LinearLayout.LayoutParams(iconWH, iconWH);
		lParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.about_logo_margin_top);
		lParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.about_logo_margin_bottom);
		lParams.gravity = Gravity.CENTER_HORIZONTAL;
        
		mLogoView = new DrawableHost(getContext());
		mLogoView.setImageIds(R.drawable.about_logo);
		mLogoView.setUseMaskForNightMode(true);
		mLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
		Layout.addView(mLogoView, lParams);

		lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER_HORIZONTAL;
		mTitleView = new QBTextView(getContext());
		mTitleView.setText(ResourceUtils.getString(R.string.about_app_name));
		mTitleView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.text_size_large));
		mTitleView.setTextColorId(R.color.about_title_text);

		Layout.addView(mTitleView, lParams);

		lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.about_margin_medium);
		lParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.about_version_margin_bottom);
		lParams.gravity = Gravity.CENTER_HORIZONTAL;

		mVersionView = new QBTextView(getContext());
		mVersionView.setText(ResourceUtils.getString(R.string.about_version_label) + ":" + ResourceUtils.getString(R.string.about_version_value));
		mVersionView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.text_size_small));
		mVersionView.setTextColorId(R.color.about_version_text);
		// This id routes taps on the version text to the update check branch of onClick; the other
		// clickable views follow the same scheme with their own ids.
		mVersionView.setId(1000);
		mVersionView.setOnClickListener(this);
		// The red dot marks a pending new-version tip, and onClick clears it when the version text
		// is tapped.
		mVersionView.setRedDot(SettingsHelper.hasNewVersionTip(), null);
		Layout.addView(mVersionView, lParams);
		
		if (mItemLayout == null)
		{
			mItemLayout = createItemContainer(4);
		}
		Layout.addView(mItemLayout);
		
		// Despite the field name, this row has id 1010, and onClick answers that id by showing the
		// user agent string in a dialog.
		mCacheItem = new SettingItemView(getContext(), 100, mItemHost);
		mCacheItem.setId(1010);
	    mCacheItem.setTitle(ResourceUtils.getString(R.string.about_ua_item_title));
	    mCacheItem.setOnClickListener(this);
	    mItemLayout.addView(mCacheItem);

	    // The feedback row is added only when the system locale string does not contain zh_CN;
	    // otherwise mFeedbackItem stays null.
	    boolean isCnPlatform = LocaleManager.getInstance().getSystemLocale().contains("zh_CN");
	    if (!isCnPlatform) {
		    mFeedbackItem = new SettingItemView(getContext(), 101, mItemHost);
		    mFeedbackItem.setId(1014);
		    mFeedbackItem.setTitle(ResourceUtils.getString(R.string.about_feedback_title));
		    mFeedbackItem.setOnClickListener(this);
		    mItemLayout.addView(mFeedbackItem);
	    }

		// When enabled, adds a row with a switch whose checked state comes from the stored packet
		// capture setting; changes to it arrive in onCheckedChanged.
		if(mShowPacketCapture)
		{
			if(mPacketCaptureItem == null)
			{
				mPacketCaptureItem = new SettingItemView(getContext(), 101, mItemListener);
				mPacketCaptureItem.setId(1099);
				mPacketCaptureItem.setOnClickListener(this);
				mPacketCaptureItem.setTitle(ResourceUtils.getString(R.string.packet_capture_title));
				mPacketCaptureItem.setSwitch(true , this);
				mPacketCaptureItem.setChecked(SettingsHelper.getPacketCaptureSwitch());
				mItemLayout.addView(mPacketCaptureItem);
			}
		}
        
        // In debug mode this adds the GPU row, and the non-debug branch below adds the device row,
        // so normally only one of the two appears.
        if(LogFileStore.getInstance().isDebugEnabled())
        {
			if(mGpuItem == null)
			{
		        mGpuItem = new SettingItemView(getContext(), 102, mItemHost);
				mGpuItem.setId(1001);
			    mGpuItem.setTitle(ResourceUtils.getString(R.string.about_gpu_title));
			    // The description is the device id, then GPU when GPU rendering is enabled, then
			    // the player core info, joined with no separators.
			    StringBuffer sb = new StringBuffer();
			    if(BrowserSettings.getInstance().isGpuEnabled())
			    {
			        sb.append("GPU");
			    }
			    sb.append(VideoEngine.getInstance().getPlayerCoreInfo());
			    mGpuItem.setDescription(getDeviceId() + sb.toString());
			    mGpuItem.disableArrow();
			    mItemLayout.addView(mGpuItem);
			}
        }
        
        if(!LogFileStore.getInstance().isDebugEnabled())
        {
			if(mDeviceItem == null)
			{		        
				mDeviceItem = new SettingItemView(getContext(), 102, mItemHost);
		    	mDeviceItem.setId(1006);
		    	mDeviceItem.setTitle(ResourceUtils.getString(R.string.about_device_title));
		    	
		    	String desc = getDeviceId();
		    	String tempStr = "";
		    	// With an empty device id the row gets no description, and an id with neither
		    	// prefix is shown unchanged.
		    	if(!TextUtils.isEmpty(desc))
		    	{
                    // the id prefix decides how the description is shown
                    if(desc.startsWith("03"))
                    {
                        // The 03 prefix keeps the id and puts the GPU title text in front of it,
                        // while the 01 prefix below replaces the id entirely with the legacy
                        // description text.
                        tempStr = ResourceUtils.getString(R.string.about_gpu_title);
                        desc = tempStr + desc;
                    }
                    else if(desc.startsWith("01"))
                    {
                        tempStr = ResourceUtils.getString(R.string.about_device_legacy_desc);
                        desc = tempStr;
                    }
                    mDeviceItem.setDescription(desc);
		    	}
		    	mDeviceItem.disableArrow();
		    	mItemLayout.addView(mDeviceItem);
			}	    	
        }

		// Gravity BOTTOM in the frame params pins this column to the bottom edge of the content
		// frame.
		ThemeLinearLayout contentLayout = new ThemeLinearLayout(getContext());
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameParams.gravity = Gravity.BOTTOM;
		mContentFrame.addView(contentLayout, frameParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		mBottomBar = new ThemeLinearLayout(getContext());
		mBottomBar.setGravity(Gravity.CENTER);
		mBottomBar.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llParams.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.about_bottom_bar_margin_bottom);
		mBottomBar.setLayoutParams(llParams);
		contentLayout.addView(mBottomBar);

		mUserAgreementView = new QBTextView(getContext());
		mUserAgreementView.setText(ResourceUtils.getString(R.string.about_user_agreement));
		mUserAgreementView.setTextSize(ResourceUtils.getDimension(R.dimen.about_link_text_size));
		mUserAgreementView.setTextColorId(R.color.about_link_text);
		mUserAgreementView.setId(1013);
		mUserAgreementView.setOnClickListener(this);
		LinearLayout.LayoutParams lParams0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		mUserAgreementView.setLayoutParams(lParams0);
		mBottomBar.addView(mUserAgreementView);
		
        mPrivacyView = new QBTextView(getContext());
        mPrivacyView.setText(ResourceUtils.getString(R.string.about_privacy));
        mPrivacyView.setTextSize(ResourceUtils.getDimension(R.dimen.about_link_text_size));
        mPrivacyView.setTextColorId(R.color.about_link_text);
		mPrivacyView.setId(1012);
		mPrivacyView.setOnClickListener(this);
		lParams0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The left margin separates the privacy link from the user agreement link in the
		// horizontal bar.
		lParams0.leftMargin = ResourceUtils.getDimension(R.dimen.about_link_spacing);

		mPrivacyView.setLayoutParams(lParams0);
        mBottomBar.addView(mPrivacyView);

        mDebugView = new QBTextView(getContext());
        mDebugView.setText(ResourceUtils.getString(R.string.about_debug_text));
        mDebugView.setTextSize(ResourceUtils.getDimension(R.dimen.about_debug_text_size));
        mDebugView.setTextColorId(R.color.about_debug_text);
        mDebugView.setGravity(Gravity.CENTER_HORIZONTAL);
		// Taps on this text feed the three-tap counter in the 1009 branch of onClick.
		mDebugView.setId(1009);
		mDebugView.setOnClickListener(this);
		lParams0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lParams0.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.about_margin_medium);
		
		mDebugView.setLayoutParams(lParams0);
        
        contentLayout.addView(mDebugView);
        
	}

	   // five quick taps on the logo open the debug dialog
	   private void setupLogoClickListener() {
	        mLogoView.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                mClickCount++;
	                long currentMillis = System.currentTimeMillis();
	                // Each tap within 2000 ms of the previous one keeps the count growing, and a
	                // longer gap restarts it at 1; taps at 0, 1, 2, 3 and 4 s reach 5 on the last
	                // one, reset both fields and open the dialog, while taps at 0, 1 and 4 s leave
	                // the count at 1.
	                if (mLastClickTime > 0 
	                        && currentMillis - mLastClickTime > 2000)
	                {
	                    mClickCount = 1;
	                    mLastClickTime = currentMillis;
	                }
	                else
	                {
	                    if ( mClickCount < 5) 
	                    {
	                        mLastClickTime = currentMillis;
	                    }
	                    else
	                    {
	                        mClickCount = 0;
	                        mLastClickTime = 0;
	                        showClearCacheDialog();
	                    }
	                    
	                }
	            }
	            
	        });
	    }
	   
		/**
		 * Handles only the packet capture switch row with id 1099; other ids are ignored.
		 */
		public void onCheckedChanged(View tab , boolean isChecked)
		{
			switch (tab.getId()) 
			{
				case 1099:
						// The statistic depends on the stored value before it is overwritten: a
						// stored true records 376 and a stored false records 377, and only then is
						// the new checked state saved.
						boolean isClose = SettingsHelper.getPacketCaptureSwitch();
						if(isClose)
						{
							StatCollector2.getInstance().collect(376);
						}
						else
						{
							StatCollector2.getInstance().collect(377);
						}
						SettingsHelper.setPacketCaptureSwitch(isChecked);							
				    break;
				default:
				    break;
			}				
		}

	@Override
	public void onClick(View v)
	{
		// A click less than 300 ms after the last handled click on any view of this page is
		// dropped, so a double tap cannot start two checks or open two dialogs.
		long now = System.currentTimeMillis();  
        if (now - mLastClick > 300)  
        {  
            mLastClick = now;  
	             
            switch (v.getId())
            {
            case 1000:
            	{
	            	StatCollector2.getInstance().collect(374);
	            	// The loading dialog is shown before the check starts, because showDialogTip
	            	// does nothing unless mUpgradeDialog is set when a result arrives.
	            	showLoadingDialog();
	            	BrowserEngineManager.getInstance().getUpdateManager().checkUpdate();
	            	// Registers this page through the UpdateListener interface the class
	            	// implements.
	            	BrowserEngineManager.getInstance().getUpdateManager().addListener(this);
	            	StatManager2.getInstance().reportUserBehavior("N71");	
	            	
	            	if(mVersionView != null)
	            	{
	            		mVersionView.setRedDot(false, null);
	            	}
            	}
                break;
                case 1002:
                {
                    StatCollector2.getInstance().collect(379);
                    // In debug mode the debug link opens and the branch ends early without calling
                    // hideMenu; otherwise the menu is hidden before the regular link opens.
                    if (LogFileStore.getInstance().isDebugEnabled())
                    {
                        new DistortionRequest(ResourceUtils.getString(R.string.about_debug_link_url)).setWindowType(1)
                                .setFromWhere((byte) 13).open();
                        break;
                    }
                    BrowserEngineManager.getInstance().hideMenu();
                    new DistortionRequest(ResourceUtils.getString(R.string.about_link_url)).setWindowType(1)
                            .setFromWhere((byte) 13).open();
                }
                    break;
                case 1004:
                {
                    StatCollector2.getInstance().collect(380);
                    String title = ResourceUtils.getString(R.string.share_title);
                    String desc = ResourceUtils.getString(R.string.share_desc);
                    String url = ResourceUtils.getString(R.string.share_url);
                    // The share bundle is built from string resources and a bitmap resource and
                    // handed to postShareInfo.
                    ShareInfo2 bundle = new ShareInfo2(0);
                    bundle.setTitle(title).setSummary(desc).setUrl(url).setFromWhere(10);
                    bundle.setThumbnail(ResourceUtils.getBitmap(R.drawable.share_app_icon));
                    bundle.setShareType(9);
                    if (bundle != null)
                    {
                        BrowserEngineManager.getInstance().postShareInfo(bundle);
                        break;
                    }
                    ToastUtils.show(R.string.share_failed, Toast.LENGTH_SHORT);
                }
                    break;
                case 1009:
                {
                    // three taps within 20 seconds trigger the debug action
                    if(mDebugFirstClickTime == 0)
                    {
                        mDebugFirstClickTime = System.currentTimeMillis();
                    }
                    ++mDebugClickCount;
                    // The 20 s window counts from the first tap. Taps at 0, 5 and 10 s switch the
                    // environment on the third. With taps at 0, 5 and 25 s, the third tap falls
                    // into the reset branch, which zeroes the count, so that tap does not count
                    // toward the next round.
                    if(System.currentTimeMillis() - mDebugFirstClickTime <= 20 * 1000
                            && mDebugClickCount >= 3)
                    {
                        // After the switch, the toast shows the server address now in use, and
                        // both counters restart, so three more taps are needed to switch again.
                        ChannelInfo.switchDebugEnv();
                        ToastUtils.show(ResourceUtils.getString(R.string.debug_server_toast) + WupUtils.getServerAddress(), Toast.LENGTH_SHORT);
                        mDebugFirstClickTime = 0;
                        mDebugClickCount = 0;
                    }
                    else if(System.currentTimeMillis() - mDebugFirstClickTime > 20 * 1000)
                    {
                        mDebugFirstClickTime = 0;
                        mDebugClickCount = 0;
                    }
                }
                    break;
                case 1014:
                {   
                    String content = ResourceUtils.getString(R.string.about_feedback_content);
                    DialogBuilder builder = new DialogBuilder();
                    builder.setTitle(R.string.about_feedback_title);
                    builder.setPositiveButton(R.string.about_dialog_ok, 1);
                    builder.setMessage("" + content);
                    // Marked not cancelable, unlike the user agent dialog below.
                    builder.setCancelable(false);
                    (builder.create()).show();
                }
                break;
                case 1010:
                	{
	                    String content = UserAgentUtils.getUserAgentByType(-1);
	                    DialogBuilder builder = new DialogBuilder();
	                
	                    builder.setTitle(R.string.about_ua_dialog_title);
	                    builder.setPositiveButton(R.string.about_dialog_ok, 1);
	                    builder.setMessage(content);
	                    (builder.create()).show();
                	}
                    break;
                case 1013:
                    {
                        // The user agreement and privacy links open their URL resources with the
                        // same window type and source value as the other links on this page.
                        DistortionRequest didistortion = new DistortionRequest(ResourceUtils.getString(R.string.about_user_agreement_url));
                        didistortion.setWindowType(1);
                        didistortion.setFromWhere((byte) 13);
                        didistortion.open();
                    }
                    break;
                case 1012 :
                    {
                        DistortionRequest didistortion = new DistortionRequest(ResourceUtils.getString(R.string.about_privacy_url));
                        didistortion.setWindowType(1);
                        didistortion.setFromWhere((byte) 13);
                        didistortion.open();
                    }
                    break;
				case 1099:
					// Tapping anywhere on the packet capture row toggles its switch.
					mPacketCaptureItem.toggle();
					break;

                default:
                    break; 
            } 
        } 
	}

    /**
     * Each call creates a new dialog and overwrites mUpgradeDialog; the tip and dismiss paths act
     * only on the dialog stored there.
     */
    public void showLoadingDialog()
    {
		String mParamTip = ResourceUtils.getString(R.string.update_checking);

		mUpgradeDialog = new UpgradeDialog(mContext);

		mUpgradeDialog.setTip(null, mParamTip);

		mUpgradeDialog.setCancelable(true);

		DrawableHost cancelView = new DrawableHost(mContext);
		cancelView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mUpgradeDialog != null)
				{
					mUpgradeDialog.hide();
					mUpgradeDialog.dismiss();
				}
			}
		});
		// Clears the field only when the dismissed dialog is still the current one, so dismissing
		// an older dialog cannot drop the reference to a newer one.
		mUpgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (mUpgradeDialog == dialog)
				{
					mUpgradeDialog = null;
				}
			}

		});
    	mUpgradeDialog.show();
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

    public void showClearCacheDialog()
    {
		DialogBuilder builder = new DialogBuilder();
		builder.setPositiveButton(ResourceUtils.getString(R.string.debug_clear_cache) , 3);
		builder.setNegativeButton(ResourceUtils.getString(R.string.debug_packet_capture),3);
		final ConfigurableAlertDialog dlg = builder.create();

		dlg.addMessageView(ResourceUtils.getString(R.string.debug_dialog_message), ResourceUtils.getColor(R.color.dialog_message_text), ResourceUtils.getDimension(R.dimen.text_size_large));
		dlg.setShowCloseButton(true);
		dlg.setButtonClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View sender)
			{
				// Both buttons were set with the same value 3, so the listener tells them apart by
				// sender id: 100 clears the cache, 101 starts the packet capture install, and 2
				// only closes the dialog.
				switch (sender.getId())
				{
					case 2:
					{
						dlg.dismiss();
						break;
					}
					case 100:
					{
						BrowserEngineManager.getInstance().clearCache();
						dlg.dismiss();
						break;
					}
					case 101:
                        installPacketCapturePlugin();
                        dlg.dismiss();

                        break;
				}

			}
		});

		dlg.show();

		// After the dialog shows, LogFileStore is told about it, but only when debug logging is
		// already enabled.
		if (LogFileStore.getInstance().isDebugEnabled())
		{
			LogFileStore.getInstance().onDebugDialogShown();
		}
    }

	/**
	 * If the package is already installed, the open dialog shows at once. Otherwise the plugin
	 * info is looked up and, when it names a package, a receiver is registered before the download
	 * starts so the install can be detected. Null info or an empty package name does nothing.
	 */
	public void installPacketCapturePlugin()
	{
		// Its startPluginDownload starts the download below, and a null return from it is shown to
		// the user as an install failure toast.
		BookmarkDatabase bookMadk = BrowserEngineManager.getInstance().getBookmarkDatabase();
		if (IntentUtils2.getPackageInfo("com.tencent.mttpacketcapture", BrowserEngineManager.getInstance().getContext()) != null)
		{
			showPacketCaptureDialog(false);
		}
		else
		{
			PluginService pluginMgr = PluginService.getInstance();
			try
			{
				QBPluginItemInfo info = pluginMgr.getPluginInfo("com.tencent.mttpacketcapture");
				if (info != null && !TextUtils.isEmpty(info.mPackageName))
				{
					if (mPackageReceiver == null)
					{
						// once the plugin package is installed, offer to open it
						mPackageReceiver = new BroadcastReceiver()
						{
							@Override
							public void onReceive(Context context, Intent intent)
							{
								if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction()))
								{
									// The data string of a package-added broadcast has the form
									// package:<name>, and substring(8) drops the eight-character
									// package: prefix.
									String packageName = intent.getDataString().substring(8);

									// Other packages leave the receiver registered; only the
									// target package shows the dialog, unregisters the receiver
									// and clears the field so a later install attempt can register
									// again.
									if (packageName.equals("com.tencent.mttpacketcapture"))
									{
										showPacketCaptureDialog(true);
										BrowserEngineManager.getInstance().getContext().unregisterReceiver(mPackageReceiver);
										mPackageReceiver = null;
									}
								}

							}
						};
						IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
						filter.addDataScheme("package");
						BrowserEngineManager.getInstance().getContext().registerReceiver(mPackageReceiver, filter);
					}
					if (bookMadk.startPluginDownload(info.mUrl, info.mPackageName) == null)
					{
						Toast.makeText(BrowserEngineManager.getInstance().getContext(),
								ResourceUtils.getString(R.string.packet_capture_install_failed), Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch (RemoteException e1)
			{
			}
		}
	}

    /**
     * Delegates to LogFileStore; the GPU and device rows both build their descriptions from this
     * value.
     */
    String getDeviceId()
    {
    	return LogFileStore.getInstance().getDeviceId();
    }

	/**
	 * packageAdded picks the message: the install receiver passes true, and the path where the
	 * package was already present passes false.
	 */
	public void showPacketCaptureDialog(boolean packageAdded)
	{
		String msg = ResourceUtils.getString(R.string.packet_capture_open_tip);

		if (packageAdded)
		{
			msg = ResourceUtils.getString(R.string.packet_capture_installed_tip);
		}

		DialogBuilder builder = new DialogBuilder();
		builder.setPositiveButton(ResourceUtils.getString(R.string.packet_capture_open), 1);

		builder.setNegativeButton(ResourceUtils.getString(R.string.packet_capture_cancel), 3);

		final ConfigurableAlertDialog dlg = builder.create();

		dlg.addMessageView(msg,ResourceUtils.getColor(R.color.dialog_message_text),ResourceUtils.getDimension(R.dimen.text_size_large));
		dlg.setButtonClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case 100:
					{
						// Starts the capture activity by action string, with the QUA string and
						// the GUID from the WUP requester as the extras qua and qguid.
						Intent intent = new Intent();
						intent.setAction("com.tencent.mttpacketcapture.mttCaptureService");
					    intent.putExtra("qua",AppInfoUtils.getQUA(false, null,null));
					    intent.putExtra("qguid", BrowserEngineManager.getInstance().getWupRequester().getGuid());
					    BrowserEngineManager.getInstance().getContext().startActivity(intent);
						
						dlg.dismiss();
						break;
					}
					case 101:
					{

						dlg.dismiss();
						break;
					}
				}

			}
		});

		dlg.show();
	}

	/**
	 * Hides and dismisses the current dialog; the dismiss listener then sets mUpgradeDialog to
	 * null, so later tips and delayed closes skip it.
	 */
	public void dismissUpgradeDialog()
	{
	    if (mUpgradeDialog != null)
		{
			mUpgradeDialog.hide();
			mUpgradeDialog.dismiss();
		}

	}
	
	/**
	 * Posts the response to mHandler, so handleUpgradeRsp runs on the main thread whatever thread
	 * calls this.
	 */
	public void sendUpgradeRsp(UpgradeRsp rsp)
	{
	    mHandler.sendMessage(mHandler.obtainMessage(MSG_UPGRADE, rsp));
	}

	/**
	 * These queue the logo and version tips; each shows only if the loading dialog is still open
	 * when the message is handled.
	 */
	public void sendLoadLogoMessage()
	{
	    mHandler.sendEmptyMessage(MSG_LOGO);
	}

	public void sendLoadVersionMessage()
	{
	    mHandler.sendEmptyMessage(MSG_VERSION);
	}

	/**
	 * Does nothing once the loading dialog is gone. Otherwise it stops the loading state, switches
	 * to the tip layout with the given icon and text, and closes the dialog 1000 ms later unless
	 * it was already dismissed.
	 */
	public void showDialogTip(final Drawable icon, final String tip)
	{
	    if (mUpgradeDialog != null)
        {
	        mUpgradeDialog.stopLoading();
	        mUpgradeDialog.showTipLayout();
	        mUpgradeDialog.setTip(icon, tip);
	        // The no-argument Handler uses the calling thread's looper, which is the main thread
	        // when this runs from mHandler.
	        new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mUpgradeDialog != null)
                    {
                        mUpgradeDialog.hide();
                        mUpgradeDialog.dismiss();
                    }
                }
            }, 1000);
        }
	}
	/**
	 * State for the debug text taps: the time of the first tap in the current round, 0 when no
	 * round is running, and the number of taps so far.
	 */
	private long mDebugFirstClickTime = 0;
	private int mDebugClickCount = 0;
	/**
	 * Closes the loading dialog first, then passes the response to the host in a Bundle under the
	 * key upgradeRsp with message code 16.
	 */
	void handleUpgradeRsp(UpgradeRsp rsp)
    {
        dismissUpgradeDialog();

        Bundle data = new Bundle();
        data.putSerializable("upgradeRsp", rsp);

        sendHostMessage(16, data);
    }

}
