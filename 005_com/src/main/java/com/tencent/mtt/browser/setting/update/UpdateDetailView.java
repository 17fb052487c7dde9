/*
 * Builds the body of the update dialog on top of UpdateDialog: a top block with the logo, app
 * name, optional APK size and release-time rows, an action button and a link-colored message, then
 * a release-notes block placed under it through versionBlockId. While building, the action button
 * gets a statusCode chosen from loadLocalX5, whether the X5 core is enabled, APK readiness, an
 * active download or the task status, and onClick later dispatches on that code. Codes 1000, 1004
 * and 1005 call startDownload with getCurrentUrl(), 1001 opens the downloaded APK, and 1009 and
 * 1010 open dialogs that change BrowserSettings and exit the app. Layout reads inherited state
 * such as contentLayout, updateType, apkSize and featureText, so that state must be in place
 * before the section methods run.
 */
package com.tencent.mtt.browser.setting.update;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.update.upgrade.ShineView;
import com.tencent.mtt.browser.update.upgrade.UpdateDialogHelper;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.browser.update.upgrade.UpdateUrlHelper;

import java.util.regex.Pattern;

public class UpdateDetailView extends UpdateDialog
{
	/**
	 * Created with the view, so it posts to the Looper of the thread that constructs it;
	 * showRestartDialog uses it to defer building the restart dialog to a later pass of that
	 * queue.
	 */
	Handler handler2 = new Handler();
	
	public UpdateDetailView(Bundle arg)
	{
		super(arg);
	}
	
	/**
	 * Builds the top block of the dialog; the id versionBlockId set on versionLayout is what the
	 * BELOW rule in addNewFeatureSection anchors to, so that id must stay on this layout.
	 */
	@Override
	protected void addVersionSection()
    {
		
		// The skin background is set once at creation and again on every theme change, so a skin
		// switch while the dialog is open repaints the block.
		ThemeLinearLayout versionLayout = new ThemeLinearLayout(getContext()){
			@Override
			public void onThemeChanged(){
				setBackgroundDrawable(SkinUtils.getDrawable(R.drawable.theme_item_bg_normal));
			}
		};
    	versionLayout.setOrientation(LinearLayout.VERTICAL);
    	RelativeLayout.LayoutParams versionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	versionLayoutParams.setMargins(versionAreaLeftMargin, versionTopMargin, versionAreaLeftMargin, versionBottomMargin);
    	versionLayout.setBackgroundDrawable(SkinUtils.getDrawable(R.drawable.theme_item_bg_normal));
		versionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		versionLayout.setId(versionBlockId);
		
    	//配置第二区域布局,主要包括图标，名称，进度条.
		contentLayout.addView(versionLayout,versionLayoutParams);
		
		// Horizontal row holding the logo on the left and the text column on the right, sized by
		// fixed dimension resources and centered in the block.
		ThemeLinearLayout imageAndTextWrapper = new ThemeLinearLayout(getContext());
    	
    	LinearLayout.LayoutParams contentOfVersionCommentLayoutParams = new LinearLayout.LayoutParams(
	    	SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_version_logo_text_wrapper_width), SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_version_logo_text_wrapper_height));
    	
    	contentOfVersionCommentLayoutParams.topMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_version_logo_text_wrapper_top_margin);
    	contentOfVersionCommentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    	imageAndTextWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
		
    	imageAndTextWrapper.setOrientation(LinearLayout.HORIZONTAL);
    	versionLayout.addView(imageAndTextWrapper,contentOfVersionCommentLayoutParams);
    	
    	// On theme change the logo reloads its bitmap from getLogoBitmap and applies the skin's
    	// alpha, so the icon chosen by loadLocalX5 and updateType also follows the current skin.
    	DrawableHost logoImageView = new DrawableHost(getContext()) {
			
			@Override
			public void onThemeChanged() {
				setImageBitmap(getLogoBitmap());
				setScaleType(ImageView.ScaleType.FIT_XY);
				setAlpha(SkinUtils.getColorAlpha(R.color.theme_common_128_alpha));
				
				super.onThemeChanged();
			}
		};
    	LinearLayout.LayoutParams versionLogoLayoutParams = new LinearLayout.LayoutParams(
    			SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_logo_width),
    			SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_logo_height));
    	logoImageView.setImageBitmap(getLogoBitmap());
    	logoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	logoImageView.setAdjustViewBounds(true);
    	imageAndTextWrapper.addView(logoImageView,versionLogoLayoutParams);
    		
    	int textRightMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_item_margin);
    	
    	ThemeLinearLayout titleTextLayout = new ThemeLinearLayout(getContext()); 
    	titleTextLayout.setOrientation(LinearLayout.VERTICAL);
    	LinearLayout.LayoutParams textTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
    	textTextLayoutParams.gravity = Gravity.CENTER;
    	textTextLayoutParams.leftMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_text_wrapper_left_margin);
    	
    	imageAndTextWrapper.addView(titleTextLayout,textTextLayoutParams);
    	
    	StateTextView browserLabel = createLabel(StringUtils.getWrapString(appName, titleTextSize, SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_browser_title_width)), R.color.setting_browser_update_dialog_about_label_text, titleTextSize);
    	// The params are read back from the label and cast to LinearLayout.LayoutParams, so
    	// createLabel has to attach that type or the cast throws.
    	LinearLayout.LayoutParams browserLabelParams = (LinearLayout.LayoutParams)browserLabel.getLayoutParams();
    	// Only local X5 mode adds a top margin to the name; that mode also leaves out the
    	// release-time row below it.
    	if(loadLocalX5)
    		browserLabelParams.topMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_line_left_margin);
    	
		titleTextLayout.addView(browserLabel,browserLabelParams);
		
		// updateType 3 is the only type that gets the APK size row under the name.
		if(updateType == 3)
		{
			titleTextLayout.addView(createApkSizeRow());
		}
		
		if(!loadLocalX5){
		  	StateTextView releaseTimeLabel = createLabel(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_release_time) + releaseTime, R.color.setting_browser_update_dialog_about_label_text, SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.textsize_12));	
        	// The top margin is written into the label's own params object; the addView call below
        	// passes no params, so ViewGroup reuses that object and the margin takes effect.
        	LinearLayout.LayoutParams sizeInfoLabelParams = (LinearLayout.LayoutParams)releaseTimeLabel.getLayoutParams();
        	sizeInfoLabelParams.topMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.core_update_detail_margin_btn_top);
        	
        	titleTextLayout.addView(releaseTimeLabel);
        	
		}
    	
	    // The statusCode assigned below is what onClick dispatches on, while setState picks what
	    // the button displays.
	    updateButton = new UpdateProgressButton();
	    updateButton.setOwner(this);
	    updateButton.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_update_now));
	    
	    updateButton.setUpdateType(updateType);
	    updateButton.setTipArgument(apkSize);
	    
	    // statusCode 1009 starts the X5 core, 1010 stops it (see onClick)
	    if(loadLocalX5)
	    {
	    	if(!EngineConfig.getInstance().isX5CoreEnabled())
	    	{
		    	updateButton.statusCode = 1009;
	    		updateButton.setState(108);
	    	}
	    	else
	    	{
	    		updateButton.statusCode = 1010;
	    		updateButton.setState(109);
	    	}
	    }
	    else
	    {
		    // An APK already on disk takes priority over a running download or the task status and
		    // gives code 1001, which installs the file on click.
		    if(isApkReady())
			{
		    	updateButton.statusCode = 1001;
		    	updateButton.setState(102);
			}
			else if(isDownloading())
			{
				// While downloading, the button listens to the download manager; onClick has no
				// case for 1003, so taps do nothing in this state.
				updateButton.statusCode = 1003;
				updateButton.setState(101);
		    	BrowserEngineManager.getInstance().getDownloadManager().addListener(updateButton);
			}
			else {
				// Otherwise the task status decides: 1006 and any status not listed give code
				// 1000, which downloads and closes the dialog on click; 5 gives 1004 and 6 or 7
				// give 1005, both of which only call startDownload on click.
				switch(getTaskStatus()){
				case 1006:
					updateButton.setState(110);
					updateButton.statusCode = 1000;
					break;
				case 5:
					if(loadLocalX5)
					{
						updateButton.setNewVersion(UpdateUrlHelper.formatSize(patchId));
						updateButton.setState(106);
					}
					else
						updateButton.setState(103);
					updateButton.statusCode = 1004;
					break;
				case 6:
				case 7:
					updateButton.setState(104);
					updateButton.statusCode = 1005;
					break;
				default:
					updateButton.setState(110);
					updateButton.statusCode = 1000;
				}
			}
	    }
	    	
	    // onClick casts its argument to UpdateProgressButton, so any other view given this
	    // listener would make the cast throw.
	    updateButton.setOnClickListener(this);
	    // The task name is the same current URL that onClick passes to startDownload.
	    updateButton.setTaskName(getCurrentUrl());
	    updateButton.setTextSize(titleTextSize);
		final LinearLayout.LayoutParams updateLayoutParams = new LinearLayout.LayoutParams(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_update_button_width),
	    			SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_update_button_height));
	    
	    updateLayoutParams.topMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_update_button_top_margin);
	    updateLayoutParams.bottomMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_update_button_bottom_margin);
	    updateLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
	    versionLayout.addView(updateButton,updateLayoutParams);
	    
	    // The message under the button is recolored with the link color; its params come from
	    // createLabel and are changed in place before the addView call without params.
	    StateTextView x5ModifyLabel = createLabel(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_disable_x5_core_msg), R.color.setting_browser_update_dialog_about_label_text,SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.textsize_14));
		x5ModifyLabel.setTextColor(SkinUtils.getColor(R.color.share_ctrl_link_text));
 	   	
		LinearLayout.LayoutParams disableBoxParams = (LinearLayout.LayoutParams)x5ModifyLabel.getLayoutParams();
	    disableBoxParams.gravity = Gravity.CENTER_HORIZONTAL;
	    // Half of the button's bottom margin by integer division: a 21px margin gives 10px here.
	    disableBoxParams.bottomMargin = updateLayoutParams.bottomMargin / 2;
	    versionLayout.addView(x5ModifyLabel);
    }
	
	/**
	 * Local X5 mode and updateType 4 both show the X5 core icon; every other case shows the
	 * generic update icon. Called at build time and again on each theme change of the logo.
	 */
	@Override
	protected Bitmap getLogoBitmap(){
		if(loadLocalX5)
			return SkinUtils.getBitmap(R.drawable.core_update_x5_available);
		else if(updateType == 4)
			return SkinUtils.getBitmap(R.drawable.core_update_x5_available);
		else
			return SkinUtils.getBitmap(R.drawable.setting_update_dialog_icon);
	}
	
    /**
     * Asks the user to confirm stopping the core: confirming stores smart mode as enabled and
     * exits the app, and the other button only closes the dialog.
     */
    protected void showStopCoreDialog()
    {
    	final DialogBuilder builder = new DialogBuilder();
    	builder.setPositiveText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_stopcore_button));
    	builder.setNegativeText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.cancel));
    	final ConfigurableAlertDialog dialog = builder.create();
    	
    	dialog.addTextLine(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_stopcore_dialog_content));
    	dialog.setButtonTextSize(TypedValue.COMPLEX_UNIT_SP, 0);

    	dialog.setClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				// Id 100 performs the stop; the setting is written before exitApp is called so the
				// new value is stored ahead of the exit.
				case 100:
					BrowserSettings.getInstance().setSmartEnabled(true);
					BrowserEngineManager.getInstance().exitApp();
					dialog.dismiss();
					break;
				case 101:
					dialog.dismiss();
					break;
				}
				
			}
		});
    	dialog.show();
    }
	
	/**
	 * Dispatches on the statusCode that addVersionSection assigned, not on the view id. A null
	 * view is ignored.
	 */
	@Override
	public void onClick(View v) {
		if(v == null)
		{
			return;
		}
		
        UpdateProgressButton btn = (UpdateProgressButton)v;
		switch(btn.statusCode)
		{
		case 1010:
			showStopCoreDialog();
			break;
		case 1009:
			showRestartDialog();
			break;
		// The APK is checked again because the state was chosen when the dialog was built; if the
		// file is no longer ready, the button falls back to code 1000 so the next tap downloads
		// again.
		case 1001:
			if(isApkReady())
			{
				FileUtils2.openFile(apkDirectory, apkFileName, 3);
			}
			else
			{
		    	updateButton.setState(100);
		    	updateButton.statusCode = 1000;
			}
			break;
		// A first download also closes this dialog right after the button is switched to the
		// downloading state.
		case 1000:
			startDownload(getCurrentUrl());
			updateButton.setState(101);
			dismissDialog();
			break;
		case 1004:
		case 1005:
			startDownload(getCurrentUrl());
			break;
		}
		
	}
	
	/**
	 * Enables the X5 core by storing smart mode off and X5 on at once, then posts the restart
	 * prompt to handler2 so it is built on a later turn of that thread's queue.
	 */
	private void showRestartDialog()
	{	
		BrowserSettings.getInstance().setSmartEnabled(false);
		BrowserSettings.getInstance().setX5Enabled(true);
		handler2.post(new Runnable() {
			
			// dialog is a field of the Runnable rather than a local because the shine listener
			// passed into buildUpdateDialog refers to it inside the very expression that assigns
			// it; the listener reads it only when the shine ends.
			ConfigurableAlertDialog dialog = null;
			UpdateDialogHelper helper = new UpdateDialogHelper();
			
			@Override
			public void run() {
		    	final String title = SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_startcore_dialog_title);
		    	final String message = SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_startcore_prom);
		    	final String negText = SkinUtils.getString2(com.tencent.mtt.intl.R.string.core_update_accelerate);
		    	dialog = helper.buildUpdateDialog(title, message, negText, null, false, new ShineView.ShineEndListener() {
			    	@Override
					public void onShineEnd() {
						// When the shine ends, the left button is relabelled to reboot, switched
						// to button theme 1 and enabled.
						final StyledButton btn = dialog.getLeftButton();
						if(btn != null){
							btn.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.core_update_reboot));
							dialog.applyButtonTheme(1, btn);
							btn.setEnabled(true);
						}
					}
				});
		    	// The dialog cannot be cancelled, and the left button starts disabled with theme
		    	// 3, so the user must wait for the shine to end before tapping it.
		    	dialog.setCancelable(false);
		    	
				final StyledButton btn = dialog.getLeftButton();
				if(btn != null){
					dialog.applyButtonTheme(3, btn);
					btn.setEnabled(false);
				}
		    	
		    	// Only id 100 is handled; it exits the app and then dismisses the dialog.
		    	dialog.setClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch(v.getId())
						{
						case 100:
							BrowserEngineManager.getInstance().exitApp();
							dialog.dismiss();
							break;
						}
						
					}
				});
		    	dialog.show();
		    	// The shine starts last, after dialog is assigned and shown, so onShineEnd finds a
		    	// non-null dialog.
		    	helper.startBannerShine();
		    
			}
		});
	}

	
	/**
	 * Places the release notes under the version block through the BELOW rule on versionBlockId.
	 * In local X5 mode the title and divider are left out and only the text is shown.
	 */
	@Override
	protected void addNewFeatureSection() {
		
	    ThemeLinearLayout featureLayout = new ThemeLinearLayout(getContext());
	    
	    featureLayout.setOrientation(LinearLayout.VERTICAL);
	    RelativeLayout.LayoutParams featureLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	    featureLayoutParam.addRule(RelativeLayout.BELOW,versionBlockId);
	    contentLayout.addView(featureLayout,featureLayoutParam);

	    if(!loadLocalX5){
			StateTextView newFeatureTitle = createLabel(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_new_feature), R.color.setting_browser_update_dialog_about_label_text, titleTextSize);
			LinearLayout.LayoutParams newFeatureTitleParams = (LinearLayout.LayoutParams)newFeatureTitle.getLayoutParams();
	    	newFeatureTitleParams.setMargins(featureTitleLeftMargin, 0, 0, featureTitleBottomMargin);
	    	featureLayout.addView(newFeatureTitle,newFeatureTitleParams);
	    	
	    	// The divider reuses the shared dividerDrawable; its alpha is set at build time and
	    	// again on theme change, since a skin switch can change that alpha color.
	    	ThemeView dividerView = new ThemeView(getContext()){
				@Override
				public void onThemeChanged() {
					dividerDrawable.setAlpha(SkinUtils.getColorAlpha(R.color.setting_browser_update_dialog_line_alpha));
					setBackgroundDrawable(dividerDrawable);
					
			    	super.onThemeChanged();
				}
	    	};
	    	// Height is the drawable's intrinsic height, so the line is as thick as the drawable
	    	// asset.
	    	LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerDrawable.getIntrinsicHeight());
	    	dividerDrawable.setAlpha(SkinUtils.getColorAlpha(R.color.setting_browser_update_dialog_line_alpha));
	    	dividerLayoutParams.leftMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_line_left_margin);
	    	dividerLayoutParams.rightMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_version_comment_line_right_margin);
	    	dividerView.setBackgroundDrawable(dividerDrawable);
	    	featureLayout.addView(dividerView,dividerLayoutParams);			
	    }
    	
		// The text color is set at build time and reapplied on each theme change.
		StateTextView featureContentTextView = new StateTextView(getContext()){
			@Override
			public void onThemeChanged() {
				setTextColor(SkinUtils.getColor(R.color.setting_browser_update_dialog_title_text));
				
				super.onThemeChanged();
			}
		};
    	LinearLayout.LayoutParams featureContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	
    	featureContentTextView.setTextColor(SkinUtils.getColor(R.color.setting_browser_update_dialog_title_text));
    	featureContentLayoutParams.setMargins(featureTitleLeftMargin,featureTopMargin,featureTitleLeftMargin,0);
    	featureContentTextView.setTextSize(titleTextSize);
    	// Every "\n" becomes "\r\n", so "a\nb" turns into "a\r\nb". A text that already holds
    	// "\r\n" ends up with "\r\r\n". A null featureText shows as empty.
    	Pattern p= Pattern.compile("\n");
    	String ttt = p.matcher(featureText == null ? "" : featureText).replaceAll("\r\n");
    	
    	featureContentTextView.setText(ttt);
    	// Extra spacing in pixels comes from a dimension, with multiplier 1 so the normal line
    	// height is kept.
    	featureContentTextView.setLineSpacing(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_browser_update_dialog_text_area_text_line_space), 1);
    	featureLayout.addView(featureContentTextView,featureContentLayoutParams);

	}
	
	
}
