/*
 * Makes sure the "com.tencent.qb.plugin.screencut" plugin is present and then runs it, showing a
 * spinner page while it downloads. onCreate copies the main window's fullscreen flags, sets the
 * local plugin service, registers a PluginListener that closes the activity on any plugin change,
 * and binds the plugin service. On a successful bind it registers download and install callbacks,
 * then either starts a download or launches the plugin at once, depending on checkNeedUpdate and
 * isPluginExist. A finished download triggers an install, and a finished install launches the
 * plugin. Download and install failures show a failure message on the spinner, while a failed bind
 * or a RemoteException in the check or launch closes the activity.
 */
package com.tencent.mtt.boot.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.widget.FrameLayout;

import com.tencent.common.plugin.IPluginDownInstallCallback;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.plugin2.PluginListener;
import com.tencent.mtt.browser.plugin2.PluginManager2;
import com.tencent.mtt.external.loading.SpinnerLoadingPage;
import com.tencent.mtt.intl.R;

import java.io.File;

public class FuncLoadingActivity extends QbActivityBase {
	
	SpinnerLoadingPage mLoadingView;
	FrameLayout mFrame;
	PluginListener pluginListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtils.applyWindowFlags(this);
		MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
		if (activity != null) {
			// The flags are copied only when a main activity exists, so this window matches its
			// fullscreen state.
			BrowserEngineManager.getInstance().getWidgetManager().copyFullscreenFlag(activity.getWindow(), this.getWindow());
		}
		// The local service is set before bindPluginService is called below.
		BrowserEngineManager.getInstance().getPluginFactory().setLocalPluginServiceImpl(PluginService.getInstance());

        pluginListener = new PluginListener()
        {
            @Override
            public void onPluginChanged(String name)
            {
                // Any plugin change closes the activity, whatever the name.
                finish();
            }
        };

        PluginManager2.getInstance().addListener(pluginListener);
        
		BrowserEngineManager.getInstance().getPluginFactory().bindPluginService(new QBPluginFactory.IBindPluginCallback() {
			
			// Holds the first bound proxy, which launchPlugin uses; the two flags make the
			// download and install success callbacks act only once each.
			QBPluginProxy proxy;
			boolean downloadHandled = false;
			boolean installHandled = false;
			
			@Override
			public void onBindPluignFailed() {
				finish();
			}
			
			@Override
			public void onBindPluginSuccess(final QBPluginProxy plugin) {
				// A later bind success finds proxy set and does nothing, so callbacks are not
				// registered twice.
				if (proxy == null) {
					proxy = plugin;
					plugin.addPluginListener("com.tencent.qb.plugin.screencut", new IPluginDownInstallCallback() {
						@Override
						public void onPluginDownloadSuccessed(String pName,
								String saveDir, String name, String md5, int fileSize, int ranColumn,
								int superId) {
							if (downloadHandled) {
								return;
							}
							downloadHandled = true;
							// The file path is saveDir joined to name, and it is installed with
							// the same type 2 used in the checks below.
							String localFile = saveDir + File.separatorChar + name;
							try {
								plugin.installPlugin(pName, localFile, 2);
							} catch (RemoteException e) {
								// A failed install call leaves the activity open and shows the
								// failure on the spinner, if one exists.
								if( mLoadingView != null ) {
									mLoadingView.setMessage(SkinUtils.getString2(R.string.mtt_app_loading_failed));
									mLoadingView.stopLoading();
								}
							}
							
						}
						
						@Override
						public void onPluginInstallSuccessed(String pName, int pType) {
							if (installHandled) {
								return;
							}
							installHandled = true;
							// The plugin starts first, and the loading frame is emptied 200 ms
							// later.
							launchPlugin("com.tencent.qb.plugin.screencut");
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if (mFrame != null) {
										mFrame.removeAllViews();
									}
									
								}
							}, 200);
						}
						
						@Override
						public void onPluginInstallFailed(String pName, int pType) {
							if( mLoadingView != null ) {
								mLoadingView.setMessage(SkinUtils.getString2(R.string.mtt_app_loading_failed));
								mLoadingView.stopLoading();
							}
						}
						
						@Override
						public void onPluginDownloadStarted(String name, String url, int Size, int hasDownload, int status) {
							
						}
						
						@Override
						public void onPluginDownloadProgress(String name,
								String url, int totalSize, int hasDownload, int status) {
							if( mLoadingView != null ) {
								// Progress is passed the raw hasDownload value.
								mLoadingView.setProgress(hasDownload);
							}
						}
						
						@Override
						public void onPluginDownloadFailed(String name, String url,
								int errorCode, int status) {
							if( mLoadingView != null ) {
								mLoadingView.setMessage(SkinUtils.getString2(R.string.mtt_app_loading_failed));
								mLoadingView.stopLoading();
							}						
						}
						
						@Override
						public void onPluginDownloadCreated(String name, String url,
								int fileSize) {
							
						}
						
						@Override
						public void onGetPluginListSucc() {
							
						}
						
						@Override
						public void onGetPluginListFailed() {
							
						}
						
						@Override
						public void onPackageRemove(String pName, int pType) {
							
							
						}
						
						@Override
						public void onPackageAdd(String pName, int pType) {
							
						}
					});
					try {
						// Status 0 starts a download with the spinner's message hidden. Any other
						// status starts a download with the message visible only if the plugin is
						// missing, and otherwise launches it at once.
						int status = plugin.checkNeedUpdate("com.tencent.qb.plugin.screencut", 2);
						if (status == 0) {
							BrowserEngineManager.getInstance().getSettingsStore();
							mFrame = new FrameLayout(FuncLoadingActivity.this);
							mFrame.setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.transparent));
						     
							mLoadingView = new SpinnerLoadingPage(FuncLoadingActivity.this, mFrame);
							mLoadingView.setMessage(SkinUtils.getString2(R.string.plugin_downloading));
							mLoadingView.setMessageVisible(false);
							mLoadingView.startLoading();
						    
						    
						    // The frame becomes the content before the download starts, so the
						    // progress and failure callbacks have a spinner to update.
						    setContentView(mFrame);
							
							plugin.startDownloadPlugin("com.tencent.qb.plugin.screencut", false);
							StatManager2.getInstance().reportUserBehavior("AWNJ099");
						} else {
							if (!plugin.isPluginExist("com.tencent.qb.plugin.screencut", 2)) {
								BrowserEngineManager.getInstance().getSettingsStore();
								mFrame = new FrameLayout(FuncLoadingActivity.this);
								mFrame.setBackgroundColor(SkinUtils.getColor(com.tencent.mtt.R.color.transparent));
							     
								mLoadingView = new SpinnerLoadingPage(FuncLoadingActivity.this, mFrame);
								mLoadingView.setMessage(SkinUtils.getString2(R.string.plugin_downloading));
								mLoadingView.setMessageVisible(true);
								mLoadingView.startLoading();
							    
							    
							    setContentView(mFrame);
								
								plugin.startDownloadPlugin("com.tencent.qb.plugin.screencut", false);
								StatManager2.getInstance().reportUserBehavior("AWNJ099");						
							} else {
								launchPlugin("com.tencent.qb.plugin.screencut");
							}
						}
					} catch (RemoteException e) {
						finish();
					}
				}
				 
			}
			
			void launchPlugin(String name) {
				try {
					// The launching intent's extras go to the plugin with "notcache" set to true.
					Intent intent = FuncLoadingActivity.this.getIntent();
					Bundle extras = intent.getExtras();
					extras.putBoolean("notcache", true);
					proxy.runPlugin(name, extras);
					StatManager2.getInstance().reportUserBehavior("AWNJ100");
				} catch (RemoteException e) {
					// A failed run call closes the activity.
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes the listener registered in onCreate so plugin changes no longer reach this
		// finished activity.
		PluginManager2.getInstance().removeListener(pluginListener);
		super.onDestroy();
	}
}
