/*
 * Controls whether web pages load images and refreshes open pages when that choice or the network
 * changes. Switching on stores the setting and posts message 21 to the engine handler. Switching
 * off first asks the user through a bottom sheet, then stores one of two no-image modes and posts
 * the same message. reloadImages syncs the engine config, clears every open page's state, reloads
 * the home start page and can show a toast. As a broadcast listener it also reloads on each
 * connectivity change.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ItemSelectListener;
import com.tencent.mtt.base.ui.dialog.ListBottomSheetDialog;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.intl.R;

import java.util.ArrayList;

public class ImageLoadController implements BroadcastListener {
	private static ImageLoadController sInstance = null;
	
	/**
	 * Registering in the constructor means broadcasts start arriving as soon as getInstance first
	 * runs.
	 */
	private ImageLoadController(){
		BrowserEngineManager.getInstance().getEngineHelper().addBroadcastListener(this);
	}
	
	public static ImageLoadController getInstance(){
		if(sInstance == null)
			sInstance = new ImageLoadController();
		return sInstance;
	}
	
	/**
	 * syncSettings runs first so the engine has the current image setting when pages are cleared
	 * and the start page reloads.
	 */
	public void reloadImages(boolean notifyUser) {
        EngineConfig.getInstance().syncSettings();
        ArrayList<WebPageView> pages = BrowserEngineManager.getInstance().getWindowManager().getWindowList();
        for (WebPageView view : pages) {
            view.clearPageState();
        }

        HomePageView view = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();        
        if (view != null){
        	StartPage start = view.getHomeView();
        	if (start != null){
        		start.reload();
        	}
        }
        
        // The toast reports the state just applied: images off shows start_noimage_succ, images on
        // shows end_noimage_succ.
        if(notifyUser){
	        //提示是否关闭图片
	        if (!BrowserEngineManager.getInstance().getAppConfig().isLoadImage()) {
	        	ToastUtils.show(R.string.start_noimage_succ, Toast.LENGTH_SHORT);
	        } 
	        else {
	        	ToastUtils.show(R.string.end_noimage_succ, Toast.LENGTH_SHORT);
	        }
        }
		
	}
	
	public void sendImageLoadMessage(boolean notifyUser){
        Message msg = BrowserEngineManager.getInstance().getHandler().obtainMessage(21);
        // The encoding is inverted: arg1 is 0 when the user should be notified and 1 when not.
        msg.arg1 = notifyUser ? 0 : 1;
        msg.sendToTarget();
	}
	
	@Override
	public void onBroadcastReceiver(Intent intent) {
		// Network changes reload silently, and any exception is swallowed so a failed reload
		// cannot escape the broadcast callback.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			try {
				reloadImages(false);	
			} catch (Exception e) {

			}
		}
	}

	public boolean isImageLoadEnabled() {
		// && binds before ||, so this reads as (Wi-Fi and Wi-Fi loading on) or loading always on;
		// on mobile data with only the Wi-Fi flag set it returns false.
		return Apn.isWifiMode()&&BrowserEngineManager.getInstance().getAppConfig().isLoadWifiImage()
				|| BrowserEngineManager.getInstance().getAppConfig().isLoadImage();
	}
	
	public void switchImageLoad(boolean isOn, final boolean bShowCloseToast){
		if(isOn){
			BrowserEngineManager.getInstance().getAppConfig().setLoadImageEnabled(true);
			sendImageLoadMessage(bShowCloseToast);
		}
		else if (FunctionWindowManager.getInstance().getCurrentActivity() != null) {
			final String[] title = SkinUtils.getStringArray2(R.array.image_load_dialog_options);
			final ListBottomSheetDialog dlg = new ListBottomSheetDialog(
					FunctionWindowManager.getInstance().getCurrentActivity());
			dlg.addTitle(SkinUtils.getString2(R.string.load_image_dialog_title));
			for (int i = 0; i < title.length; ++i) {
				dlg.addItem(title[i], 19);
			}
			dlg.setListener(new ItemSelectListener() {
				@Override
				public void onItemSelected(int index) {
					// Option 0 disables images everywhere, and option 1 disables them except on
					// Wi-Fi; any other index just closes the dialog.
					switch (index) {
					case 0:
						BrowserEngineManager.getInstance().getAppConfig().setLoadImageEnabled(false);
						BrowserEngineManager.getInstance().getAppConfig().setLoadImageOnWifi(false);
						sendImageLoadMessage(bShowCloseToast);
						break;
					case 1:
						BrowserEngineManager.getInstance().getAppConfig().setLoadImageEnabled(false);
						BrowserEngineManager.getInstance().getAppConfig().setLoadImageOnWifi(true);
						sendImageLoadMessage(bShowCloseToast);
						break;							
					default:
						break;
					}
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}
	
}
