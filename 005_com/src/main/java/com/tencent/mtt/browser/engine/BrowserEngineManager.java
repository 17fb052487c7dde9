/*
 * Acts as the browser's process-wide hub: one eagerly built singleton hands out lazily created
 * subsystems (window and tab managers, settings, caches, download, location and user-identity
 * records) and routes browser actions to the main thread. Most public post* and open* methods only
 * build a Message with an integer code and send it to MessageHandler, whose switch runs the
 * matching work on the main looper. Those posters silently drop the request until initHandler or
 * getHandler has created the handler, so one of them must run first. setWindowState keeps the
 * shared windowState and fullyStarted flags and fans each change out to registered StateListeners.
 * The key dispatchers give the overlay input handler first claim on a key, then the tab container
 * or the volume-key listeners.
 */
package com.tencent.mtt.browser.engine;

import MTT.CommUserBase;
import MTT.UserBase;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.http.PostDataBundle;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.utils.StringUtils;
import com.tencent.mobileqq.utils.UrlLauncher;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.lbs.LocationManager;
import com.tencent.mtt.base.memory.MemoryManager;
import com.tencent.mtt.base.network.OpenWifiChecker;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatScheduler;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.InvalidSidDialog;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.MemoryLimit;
import com.tencent.mtt.base.wup.WupManager;
import com.tencent.mtt.base.wup.WupNetworking;
import com.tencent.mtt.base.wup.WupRequester;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.PreloadQueue;
import com.tencent.mtt.browser.BrowserCallback;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.bookmark.engine.BookmarkStore;
import com.tencent.mtt.browser.input.DecorHelper;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadMessageHandler;
import com.tencent.mtt.browser.engine.cache.MemoryCache;
import com.tencent.mtt.browser.file.FileChooserHelper;
import com.tencent.mtt.browser.history.DataCache;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.menu.MenuCallback;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.libblur;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.FastPageController;
import com.tencent.mtt.browser.page.FullscreenManager;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.page.OverlayManager;
import com.tencent.mtt.browser.page.PageChangeDispatcher;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.ToolbarGate;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.push.cache.PushCacheManager;
import com.tencent.mtt.browser.security.SecurityManager;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.setting.prefs.ImageLoadController;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.setting.prefs.SettingPreferences;
import com.tencent.mtt.browser.setting.prefs.SettingsManager;
import com.tencent.mtt.browser.setting.prefs.SkinManager;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.shortcut.StatsHelper;
import com.tencent.mtt.browser.update.UpdateManager;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;
import com.tencent.mtt.browser.video.host2.VideoUrlUtils;
import com.tencent.mtt.browser.x5.ScreenWakeLock;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;
import com.tencent.mtt.external.celltick.callback.LanguageManager;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.resource.BlurProcessor;
import com.tencent.mtt.uifw2.base.resource.BlurProvider;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.qimage.cache.ImageCache;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Singleton built when the class loads; receives system broadcasts through BroadcastListener and
 * turns screen-off and package-change intents into engine calls.
 */
public class BrowserEngineManager implements BroadcastListener
{
	
    /**
     * Receives the new windowState each time setWindowState actually changes it; the callback runs
     * outside the listeners lock, on a snapshot taken at the time of the change.
     */
    public interface StateListener
    {

        public abstract void onWindowStateChanged(int i);
    }

    /**
     * Runs every posted browser action on the main looper, whichever thread sent it. Each case
     * reads obj, arg1, arg2 and the data bundle in the shape its sender wrote them, so a sender
     * and its case must change together.
     */
    private class MessageHandler extends Handler
    {

        public void handleMessage(Message msg)
        {
            boolean bOn;
            switch(msg.what)
            {
            default:
                break;

            // Loads obj in the current window. arg1 holds the byte flag that sendMessage widened
            // to int, and casting it back restores the byte: a flag of -1 becomes arg1 -1 and then
            // (byte)-1 again.
            case 1: // '\001'
            {
                String url = (String)msg.obj;
                byte flag = (byte)msg.arg1;
                getWindowManager().loadUrlInCurrentWindow(url, flag, msg.getData());
                break;
            }

            // Opens obj in a new window with both boolean options true; case 59 below does exactly
            // the same.
            case 15: // '\017'
            {
                String url = (String)msg.obj;
                byte flag = (byte)msg.arg1;
                getWindowManager().openUrlInNewWindow(url, flag, true, true, msg.getData());
                break;
            }

            // Opens a new window with the first option false and the second taken from arg2 == 1.
            // sendMessage never sets arg2, so a message built there leaves it at 0 and passes
            // false.
            case 2: // '\002'
            {
                String url = (String)msg.obj;
                byte flag = (byte)msg.arg1;
                bOn = msg.arg2 == 1;
                getWindowManager().openUrlInNewWindow(url, flag, false, bOn, msg.getData());
                break;
            }

            // Reuses the current window only when a tab container exists and reports its current
            // tab busy; in every other case, including a missing container, the url goes to a new
            // window.
            case 60: // '<'
            {
                String url = (String)msg.obj;
                byte flag = (byte)msg.arg1;
                BrowserTabManager pageContainer = getWindowManager();
                Bundle bundle = msg.getData();
                if(pageContainer.getTabContainer() != null && pageContainer.getTabContainer().isCurrentTabBusy())
                    pageContainer.loadUrlInCurrentWindow(url, flag, bundle);
                else
                    pageContainer.openUrlInNewWindow(url, flag, false, true, bundle);
                break;
            }

            // Opens the url for an app id read from KEY_PID, which postMessageWithPid stores; arg2
            // == 1 selects the boolean, and an empty string stands in when no bundle is present.
            case 12: // '\f'
            {
                BrowserTabManager pageContainer = getWindowManager();
                String url = (String)msg.obj;
                byte flag = (byte)msg.arg1;
                bOn = msg.arg2 == 1;
                Bundle bundle = msg.getData();
                String appid = bundle != null ? bundle.getString("KEY_PID") : "";
                pageContainer.openUrlForAppId(url, flag, bOn, appid);
                break;
            }

            case 59: // ';'
            {
                String url = (String)msg.obj;
                byte flag = (byte)msg.arg1;
                getWindowManager().openUrlInNewWindow(url, flag, true, true, msg.getData());
                break;
            }

            // obj must be a PostDataBundle; a null obj is skipped. Its window id, url, post body
            // and background flag go to loadPostData unchanged.
            case 3: // '\003'
            {
                PostDataBundle pdb = (PostDataBundle)msg.obj;
                if(pdb != null)
                {
                    String url = pdb.url;
                    IPostDataBuf postData = pdb.data;
                    int windowId = pdb.windowId;
                    boolean bInBkg = pdb.isBackground;
                    getWindowManager().loadPostData(windowId, url, postData, bInBkg);
                }
                break;
            }

            // obj is the boxed Byte that postByteMessage sends; unboxing it needs that exact type.
            case 4: // '\004'
            {
                byte action = ((Byte)msg.obj).byteValue();
                BrowserEngineManager.this.handleByteAction(action);
                break;
            }

            // Cases 5, 6, 55, 8 and 7 call helpers that return at once while windowManager is
            // still null, so these messages never force the tab manager into existence.
            case 5: // '\005'
                BrowserEngineManager.this.setWindowFocus(false);
                break;

            case 6: // '\006'
                BrowserEngineManager.this.resetWindowStateInternal();
                break;

            case 55: // '7'
                BrowserEngineManager.this.ensureWindowReady();
                break;

            case 8: // '\b'
                BrowserEngineManager.this.dismissMenuAndReset();
                break;

            case 132: 
                BrowserWindowManager.getInstance().refreshWindows(1, true, false);
                break;

            // arg1 is 1 for on and 0 for off, as written by postLayoutChange.
            case 9: // '\t'
            {
                bOn = msg.arg1 == 1;
                switchMultiWindow(bOn);
                break;
            }

            case 133: 
                setTitleBarVisible(true);
                break;

            case 118: 
                setTitleBarVisible(false);
                break;

            // arg1 carries the window id that setWindowStateChanged stored.
            case 53: // '5'
                getWindowManager().moveCurrentWindow(msg.arg1);
                break;

            case 54: // '6'
                getQqUtils().openExternal((String)msg.obj);
                break;

            // Shows obj as text in a dialog with a single positive button; clicks on ids 100 and
            // 101 both dismiss it, and clicks on any other id leave it open.
            case 38: // '&'
            {
                String info = (String)msg.obj;
                DialogBuilder dBuilder = new DialogBuilder();
                dBuilder.setPositiveButton(SkinUtils.getString2(com.tencent.mtt.intl.R.string.ok), 1);
                final ConfigurableAlertDialog dialog = dBuilder.create();
                dialog.addTextLine(info);
                dialog.setClickListener(new View.OnClickListener() {
                	
                    public void onClick(View view)
                    {
                        switch(view.getId())
                        {
                        default:
                            return;

                        case 100: 
                            dialog.dismiss();
                            return;

                        case 101: 
                            dialog.dismiss();
                            break;
                        }
                    }
                });
                dialog.show();
                break;
            }

            // Parses obj with flag 1 (Intent.URI_INTENT_SCHEME) and clears the component and
            // selector, so the system resolves the intent by its action, data and categories
            // alone. A malformed URI is ignored silently, no current activity means nothing
            // starts, and a missing handler activity shows a long toast.
            case 40: // '('
            {
                String url = (String)msg.obj;
                try {
					Activity mainActivity;
					Intent intent = Intent.parseUri(url, 1);
					intent.setComponent(null);
					intent.setSelector(null);
					mainActivity = FunctionWindowManager.getInstance().getCurrentActivity();
					if(mainActivity != null) {
						try {
							mainActivity.startActivity(intent);
						}
						catch(ActivityNotFoundException e) {
							ToastUtils.show(com.tencent.mtt.intl.R.string.share_by_sms_failed, Toast.LENGTH_LONG);
						}
					}
				}
				catch(URISyntaxException urisyntaxexception) {

				}
				break;
            }

            // Only the current window gets updateScroll, and since non-current windows are skipped
            // its first argument is always true; arg1 comes from postActiveWindow.
            case 131: 
                for(WebPageView web : getWindowManager().getWindowList())
                {
                    boolean isCurrent;
                    if(web == getWindowManager().getCurrentWindow())
                        isCurrent = true;
                    else
                        isCurrent = false;
                    if(isCurrent)
                        web.updateScroll(isCurrent, msg.arg1);
                }
                break;

            // Sent by postTitleChange; each window's zoom switch is set to the prefs value
            // returned by isPreLoad.
            case 19: // '\023'
                boolean bNoImage = BrowserEngineManager.this.getPrefsStore().isPreLoad();
                for(WebPageView w : getWindowManager().getWindowList())
                {
                    w.setZoomEnabled(bNoImage);
                }
                break;

            case 7: // '\007'
                BrowserEngineManager.this.stopWindow();
                break;

            // obj must be a Boolean; it and both args pass straight through to applySettings.
            case 20: // '\024'
                boolean bSave = ((Boolean)msg.obj).booleanValue();
                getAppSettings().applySettings(bSave, msg.arg1, msg.arg2);
                break;

            // arg1 of 0 means save = true; any other value means false.
            case 21: // '\025'
            {
                boolean save = msg.arg1 == 0;
                getUiSettings().reloadImages(save);
                break;
            }

            // Starts function window 102 only when it isn't already the current one, so repeated
            // messages don't stack it.
            case 37: // '%'
                if(!FunctionWindowManager.getInstance().isCurrentWindow(102))
                    FunctionWindowManager.getInstance().startWindow(102);
                break;

            // Opens function window 112 with the message data only when the video manager has
            // loaded; otherwise a short toast reports the failure.
            case 64: // '@'
                if(VideoPlayerManager.getInstance().getQbVideoManager() != null)
                    FunctionWindowManager.getInstance().startWindow(112, msg.getData());
                else
                    ToastUtils.show(com.tencent.mtt.intl.R.string.video_loadingdex_failed, Toast.LENGTH_SHORT);
                break;
            // Sent by showUrlDelayed two seconds after the request; an obj that isn't a String
            // reaches handleUrl as null.
            case 65: 
            	String url = null;
            	if (msg.obj instanceof String)
            		url = (String)msg.obj;
            	BrowserEngineManager.this.handleUrl(url);
                break;

            case 66: // 'B'
                BrowserEngineManager.this.postDelayedRefresh();
                break;

            // Puts every window in background mode, passing true only to the current one, then
            // frees caches without a toast (tip 0) and requests a GC.
            case 130: 
                System.currentTimeMillis();
                for(WebPageView w : getWindowManager().getWindowList())
                {
                    w.setBackgroundMode(w == getWindowManager().getCurrentWindow());
                }
                releaseMemory(0);
                System.gc();
                break;

            // Each window's night mode is set true unless the prefs save-password mode equals 3;
            // the value is read again for every window.
            case 113: 
                for(WebPageView w : getWindowManager().getWindowList())
                {
                    boolean enabled = BrowserEngineManager.this.getPrefsStore().getSavePasswordMode() != 3;
                    w.setNightModeEnabled(enabled);
                }
                break;
            // The bundle always reaches loadUrlInCurrentWindow with opentype 33, and one is
            // created when the sender supplied none.
            case 33:
                String targetUrl = (String)msg.obj;
                byte flag = (byte)msg.arg1;
                BrowserTabManager container = getWindowManager();
                Bundle bundle = msg.getData();
                if(bundle == null)
                    bundle = new Bundle();
                bundle.putInt("opentype", 33);
                container.loadUrlInCurrentWindow(targetUrl, flag, bundle);
                break;
            // Only pages that are WebPageContainers receive the underline setting, which comes
            // from isDefaultDisabled.
            case 22: // '\026'
                for(WebPageView w : getWindowManager().getWindowList())
                {
                    PageController pagecontroller = w.getCurrentPage();
                    boolean enableUnderLine = BrowserEngineManager.this.getPrefsStore().isDefaultDisabled();
                    if(pagecontroller instanceof WebPageContainer) {
                        WebPageContainer webpagecontainer = (WebPageContainer)pagecontroller;
                        webpagecontainer.setEnableUnderLine(enableUnderLine);
                    }
                }
                break;
            // Posted by postRefreshWindowFlags; pauses the timers of every open window.
            case 114:
            	for(WebPageView webpageview : getWindowManager().getWindowList()) {
                    webpageview.pauseTimers();
                }
                break;
            // Reached through postRunnableDelayed, 50 ms after the request.
            case 50: // '2'
                InvalidSidDialog.show();
                break;
            
            // Posted by postBundleMessage; the bundle goes to the stats helper through
            // handleShareBundle.
            case 115:
                BrowserEngineManager.this.handleShareBundle((Bundle)msg.obj);
                break;

            // The whole Message goes to the share implementation; obj is the ShareInfo2 or Intent
            // set by postShareInfo or postShareIntent.
            case 57:
                com.tencent.mtt.browser.share.export.ShareImpl.getInstance().doShare(msg);
                break;

            case 116:
                String actionString = ((Intent)msg.obj).getAction();
                if("android.intent.action.MEDIA_EJECT".equals(actionString) || "android.intent.action.MEDIA_REMOVED".equals(actionString))
                    ;
                else if("android.intent.action.MEDIA_MOUNTED".equals(actionString)) {
                }
                break;
                
            // Scheduled by scheduleLogCheck. It turns logging off, dumps the display tree of the
            // active web view when there is one, clears the upload-bug-fixed flag and uploads the
            // logs, the same order as the upload branch of showLogDialog.
            case 300:
            	EngineConfig.getLogController().setLogEnabled(false);
            	Object obj = BrowserEngineManager.getInstance().getActiveVideoWindow();
            	if(obj != null)
            	{
            		IX5WebView ix5webview = ((WebPageContainer) (obj)).getActiveWebView();
            		if(ix5webview != null)
            			ix5webview.dumpDisplayTree();
            	}
            	BrowserEngineManager.this.getAppConfig().setUploadBugFixedLog(false);
            	EngineConfig.getLogController().uploadLogs();
            	break;

            // Sent by postIntentUri; an obj that isn't a String is reported as null.
            case 301:
            	String logText = null;
            	if (msg.obj instanceof String)
                	logText = (String)msg.obj;
                EngineConfig.getLogController().reportLog(logText);
                break;

            // Sent by postRefreshSettings; every window takes the simple-webpage pref, and pages
            // that are WebPageContainers also take prefetch from isPreLoad.
            case 240:
            	boolean simpleWebpage = BrowserEngineManager.this.getPrefsStore().isSimpleWebpageEnabled();
            	for(WebPageView w : BrowserEngineManager.this.getWindowManager().getWindowList())
            	{
            		w.setSimpleWebpageEnabled(simpleWebpage);
            		if(w.getCurrentPage() instanceof WebPageContainer)
            			((WebPageContainer) w.getCurrentPage()).setPrefetchEnabled(BrowserEngineManager.this.getPrefsStore().isPreLoad());
            	}
                break;
                
            // Sent by the memory check when total PSS exceeds the limit; desktop mode is set true
            // only on the current window and false on the rest.
            case 233:
                for(WebPageView wpage : BrowserEngineManager.this.getWindowManager().getWindowList())
                {
                    wpage.setDesktopMode(wpage == BrowserEngineManager.this.getWindowManager().getCurrentWindow());
                }
                break;

            // The value comes from the prefs read here, not from the message, and the extension is
            // written only when its current fit-screen state differs. Nothing happens before
            // windowManager exists or when the current page has no active web view.
            case 234:
                if(windowManager != null)
                {
                    PageController pagecontroller = BrowserEngineManager.this.windowManager.getCurrentPage();
                    if(pagecontroller instanceof WebPageContainer)
                    {
                        WebPageContainer webpagecontainer = (WebPageContainer)pagecontroller;
                        boolean fitScreen = BrowserEngineManager.this.getPrefsStore().isFitScreen();
                        IX5WebView webview = webpagecontainer.getActiveWebView();
                        if(webview != null)
                        {
                            IX5WebSettingsExtension x5websettingsextension = webview.getSettingsExtension();
                            if(x5websettingsextension.isFitScreen() != fitScreen)
                                x5websettingsextension.setFitScreen(fitScreen);
                        }
                    }
                }
                break;

            // obj is the stat string passed to the stats helper.
            case 51: // '3'
            	String stat = (String)msg.obj;
        		BrowserEngineManager.this.getStatsHelper().report(stat);
                break;

            // Every window gets setZoom(arg1) through notifyWindowState.
            case 260: 
                int mode = msg.arg1;
                BrowserEngineManager.this.notifyWindowState(mode);
                break;

            case 250: 
                BrowserEngineManager.this.showLogDialog();
                break;

            // Cases 997 and 998 are posted by postDelayedHeavyTask and postDelayedTask after their
            // given delay and kill or restart the app.
            case 997: 
                AppShutManager.killSelf();
                break;

            case 998: 
                AppShutManager.restartApp();
                break;

            // Runs the check that scheduleStartup set ten seconds after it first ran.
            case 251:
                BrowserEngineManager.this.startupCheck();
                break;
            }
        }
        
        /**
         * Binds to the main looper explicitly, so a handler created on a background thread still
         * runs its messages on the UI thread.
         */
        public MessageHandler()
        {
        	super(Looper.getMainLooper());
        }
    }

    /**
     * Never null, because the instance is created by the static field initializer.
     */
    public static BrowserEngineManager getInstance()
    {
        return instance;
    }
    
    /**
     * windowState starts at -1, outside the values setWindowState handles, so the first real state
     * always passes the equality check and is broadcast.
     */
    private BrowserEngineManager()
    {
        startupScheduled = false;
        lock = new Object();
        memoryCache = null;
        videoDataManager = null;
        updateManager = null;
        windowState = -1;
        suspended = false;
        visible = false;
        menuItems = new ArrayList<MenuCallback>();
        blocked = false;
        userBase = null;
        lastUserBase = null;
        commUserBase = null;
        fullyStarted = false;
        sessionManager = null;
        pluginFactory = null;
        stateListener = new DefaultEngineListener();
        listeners = new HashSet<StateListener>();
        exiting = false;
        memoryCheckTask = null;
    }
    
    /**
     * A null listener is ignored, leaving the DefaultEngineListener set by the constructor in
     * place.
     */
    public void setStateListener(EngineListener engineListener)
    {
        if(engineListener != null)
        	stateListener = engineListener;
    }

    public EngineListener getStateListener()
    {
        return stateListener;
    }

    /**
     * Sets the UI engine's context only once. The provider builds a single BlurProcessor on first
     * request, keeps it in the static blurProcessor and shares it afterwards; blur(bitmap, i) runs
     * libblur's stack blur in place with radius i.
     */
    public static void initAppContext(Application context) {
        if(QBUIAppEngine.getInstance().getApplicationContext() == null)
        	QBUIAppEngine.getInstance().setApplicationContext(
					        			context.getApplicationContext(),
					        			new BlurProvider() {
					        				@Override
					        				public BlurProcessor getBlurProcessor() {
					        					if (blurProcessor == null)
					        						blurProcessor = new BlurProcessor() {
					        							@Override
					        							public void blur(Bitmap bitmap, int i)
					        							{
					        								libblur.getInstance().stackBlur(bitmap, i);
					        							}
					        	        			};
					        					return blurProcessor;
					        				}
					        			});
    }

    @Deprecated
    public Context getContext()
    {
        return MttApplication.sContext;
    }

    /**
     * Null is ignored; the HashSet stores a listener once, so registering the same object twice
     * still gives one callback per change.
     */
    public void addListener(StateListener listener)
    {
        if(listener == null)
        	return;
        synchronized(listeners) {
        	listeners.add(listener);
        }
    }

    /**
     * Repeating the current state does nothing. State 0 starts stat reporting even before a main
     * activity exists, and without a main activity nothing further runs, listeners included. The
     * first move to state 1 with encryption enabled requests a stat flush now and another five
     * seconds later; every move to 1 then sets fullyStarted and the WUP pending flag, and pauses
     * all windows when the app isn't the top task.
     */
    public void setWindowState(int state)
    {
    	if(windowState == state)
    		return;
    	windowState = state;
    	FunctionWindowManager.getInstance().getCurrentActivity();
    	
    	if (windowState == 0) {
    		StatManager2.getInstance().startReporting();
        }
    	
    	if (FunctionWindowManager.getInstance().getMainActivity() == null)
            return;
    	
        if (windowState == 0)
        {
            if (fullyStarted)
            {
            }
        }
        else if(windowState == 1)
        {
            if(WupManager.isEncryptEnabled() && !fullyStarted)
            {
                RoutineDaemon.getInstance().postDelayed(new Runnable() {
                	
                    public void run()
                    {
                        StatScheduler.getInstance().flush(false, true);
                    }
                }, 5000L);
                StatManager.getInstance().requestFlush();
            }
            fullyStarted = true;
            getWupConfig().mPending = true;
            if(!FunctionWindowManager.getInstance().isTopTask())
                BrowserEngineManager.getInstance().getWindowManager().pauseAllWindows();
        }
        
        if (windowState == 0) {
        }
        
        // isSettingsLoaded is checked first so that a pending query is submitted only when the
        // search engine manager already exists, rather than creating it here.
        if(windowState == 1 && isSettingsLoaded())
        	getBrowserSettings().submitPendingQuery();
        // Listeners are copied under the lock and called outside it, so a callback may add
        // listeners without a ConcurrentModificationException and without holding the lock.
        StateListener snapshot[];
        synchronized(listeners) {
        	snapshot = listeners.toArray(new StateListener[listeners.size()]);
        }
        int i = snapshot.length;
        for(int j = 0; j < i; j++) {
        	StateListener listener = snapshot[j];
        	listener.onWindowStateChanged(windowState);
        }
    }
    
    public int getWindowState()
    {
        return windowState;
    }

    /**
     * Most post* methods drop their request while messageHandler is null; this or getHandler must
     * run before them. Both only create the handler once.
     */
    public void initHandler()
    {
        if(messageHandler == null)
        	messageHandler = new MessageHandler();
    }

    public Handler getHandler()
    {
        if(messageHandler == null)
        	messageHandler = new MessageHandler();
        return messageHandler;
    }

    public FileChooserHelper getFileManager()
    {
        if(fileManager == null)
        	fileManager = new FileChooserHelper();
        return fileManager;
    }

    public UrlLauncher getQqUtils()
    {
        if(qqUtils == null)
        	qqUtils = UrlLauncher.getInstance();
        return qqUtils;
    }

    /**
     * The overlay handler may consume any key, which returns true. Otherwise only volume up (24)
     * and down (25) are considered: they go back to the system (false) while the active video is
     * in screen mode 102 or playing, a player is active or a plugin is full screen, and reach the
     * volume listeners only after those checks.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent)
    {
        if(!getInstance().getInputHandler().dispatchKey(keyEvent))
            switch(keyEvent.getKeyCode())
            {
            default:
                return false;

            case 24: // '\030'
	        		case 25: // '\031'
	        			WebPageContainer activeWindow = getActiveVideoWindow();
	        			if (activeWindow != null) {
		        					IX5WebView webview = activeWindow.getWebView();
		        					if (webview != null) {
				    					IH5VideoProxy ivideoproxy = webview.getActiveVideoProxy();
				    					if (ivideoproxy != null && (ivideoproxy.getScreenMode() == 102 || ivideoproxy.isVideoPlaying())) {
				    						return false;
				    					}
		        					}
	        				}
	        			if (VideoPlayerManager.isCreated()) {
	        					VideoPlayerManager manager = VideoPlayerManager.getInstance();
	        					if (manager.hasActivePlayer()) {
	        						return false;
	        					}
	        			}
	        			if (activeWindow != null && activeWindow.getWebView() != null) {
		        					if (activeWindow.getWebView().isPluginFullScreen()) {
		        						return false;
		        					}
	        			}
	        			if (dispatchVolumeKey(keyEvent)) {
	        				return true;
	        			}
	        			return false;

            }
        return true;
    }

    /**
     * Counts only ACTION_DOWN. Every non-null listener is called even after one has handled the
     * key, and the result is true if any of them returned true; with no list yet it is false.
     */
    public boolean dispatchVolumeKey(KeyEvent keyEvent)
    {
        boolean result;
        result = false;
        if(keyListeners == null)
        	return false;
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN)
        {
            for(VolumeKeyListener listener : keyListeners)
            {
                if(listener != null)
                {
                    if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                    {
                        if(listener.onVolumeUpKeyDown())
                            result = true;
                    } else
                    if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && listener.onVolumeDownKeyDown())
                        result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns true when the overlay handler or, failing that, the tab container handled the key; a
     * missing container counts as not handled.
     */
    public boolean dispatchKeyDown(int keyCode, KeyEvent keyEvent)
    {
        boolean result = true;
        if(!getInstance().getInputHandler().keyDown(keyCode, keyEvent))
        {
            HomePageView homeView = getWindowManager().getTabContainer();
            if(homeView == null || !homeView.onKeyDown(keyCode, keyEvent))
                result = false;
        }
        return result;
    }

    /**
     * Same order as dispatchKeyDown, for key-up events.
     */
    public boolean dispatchKeyUp(int keyCode, KeyEvent keyEvent)
    {
        boolean result = true;
        if(!getInstance().getInputHandler().keyUp(keyCode, keyEvent))
        {
            HomePageView homeView = getWindowManager().getTabContainer();
            if(homeView == null || !homeView.onKeyUp(keyCode, keyEvent))
                result = false;
        }
        return result;
    }

    @Deprecated
    public BrowserTabManager getWindowManager()
    {
        // Creates the tab manager on first call. Internal helpers read the field directly and
        // hasWindowManager tests it, so they can act without creating it.
        if(windowManager == null)
        	windowManager = new BrowserTabManager(MttApplication.sContext);
        return windowManager;
    }

    public boolean hasWindowManager()
    {
        return windowManager != null;
    }

    public WupManager getWupConfig()
    {
        return WupManager.getInstance();
    }

    /**
     * Null until boot is initialized or when there is no current window; the window's main page is
     * preferred and its current page used only when the main page is null.
     */
    public PageController getActiveTab()
    {
        PageController pageController = null;
        if(BootController.getInstance().isInitialized())
        {
            WebPageView windowView = getWindowManager().getCurrentWindow();
            if(windowView != null)
            {
                pageController = windowView.getMainPage();
                if(pageController == null)
                    pageController = windowView.getCurrentPage();
            }
        }
        return pageController;
    }

    /**
     * Binds the skin manager to the application context once; later calls do nothing while the
     * field is set.
     */
    public void initSettings()
    {
        if(settingsStore == null)
        {
            settingsStore = SkinManager.getInstance();
            settingsStore.init(MttApplication.sContext);
        }
    }

    public SkinManager getSettingsStore()
    {
        if(settingsStore == null)
        {
            initSettings();
        }
        return settingsStore;
    }

    public EngineHelper getEngineHelper()
    {
        if(engineHelper == null)
        	engineHelper = new EngineHelper();
        return engineHelper;
    }

    public StatsHelper getStatsHelper()
    {
        if(statsHelper == null)
        	statsHelper = new StatsHelper(MttApplication.sContext);
        return statsHelper;
    }

    /**
     * Rebinds the decor view of the current activity on every call, so the helper follows activity
     * changes; when no activity exists it keeps the view it had.
     */
    public DecorHelper getDecorHelper()
    {
        if(decorHelper == null)
        	decorHelper = new DecorHelper();
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if(activity != null)
        {
            View view = activity.getWindow().getDecorView();
            decorHelper.setDecorView(view);
        }
        return decorHelper;
    }

    public WupRequester getWupRequester()
    {
        return WupRequester.getInstance();
    }

    public MemoryCache getMemoryCache()
    {
        if(memoryCache == null)
        	memoryCache = new MemoryCache(MttApplication.sContext);
        return memoryCache;
    }

    /**
     * Tells whether the search engine manager exists without creating it, as setWindowState
     * requires.
     */
    public boolean isSettingsLoaded()
    {
        return browserSettings != null;
    }

    public SearchEngineManager getBrowserSettings()
    {
        if(browserSettings == null)
        	browserSettings = new SearchEngineManager();
        return browserSettings;
    }

    public DataCache getDataCache()
    {
        if(dataCache == null)
        	dataCache = new DataCache();
        return dataCache;
    }

    /**
     * load runs only once, when the manager is first created.
     */
    public BookmarkManager getBookmarkManager()
    {
        if(bookmarkManager == null)
        {
        	bookmarkManager = new BookmarkManager();
        	bookmarkManager.load();
        }
        return bookmarkManager;
    }

    public BookmarkStore getBookmarkStore()
    {
        if (bookmarkStore == null)
        	bookmarkStore = new BookmarkStore();
        return bookmarkStore;
    }

    /**
     * Double-checked creation under lock; while MttApplication.sContext is still null it returns
     * null and creates nothing.
     */
    public BrowserPrefs getPrefsStore()
    {
        if(prefsStore == null && MttApplication.sContext != null)
        	synchronized(lock) {
	            if(prefsStore == null)
	            {
	            	prefsStore = new BrowserPrefs(MttApplication.sContext);
	            }
	        }
        return prefsStore;
    }

    public PublicSettings getAppConfig()
    {
        return PublicSettings.getInstance(MttApplication.sContext);
    }

    /**
     * Returns the same instance as getAppConfig; the passed context is not used.
     */
    public PublicSettings getAppConfigFor(Context context)
    {
        return PublicSettings.getInstance(MttApplication.sContext);
    }

    public ImageCache getImageCache()
    {
        if(imageCache == null)
        	imageCache = new ImageCache(MttApplication.sContext, "qimage");
        return imageCache;
    }

    public PushCacheManager getPushManager()
    {
        if(pushManager == null)
        	pushManager = new PushCacheManager();
        return pushManager;
    }

    /**
     * Synchronized so two threads can't create two download managers; creation also creates the
     * engine helper and plugin factory when they don't exist yet.
     */
    public synchronized DownloadManager2 getDownloadManager()
    {
        if(downloadManager == null)
        	downloadManager = DownloadManager2.create(getEngineHelper(), getPluginFactory(), PluginService.getInstance(), DownloadMessageHandler.getInstance(),
                        MttApplication.sContext);
        return downloadManager;
    }

    public SecurityManager getSecurityManager()
    {
        if(securityManager == null)
        	securityManager = new SecurityManager();
        return securityManager;
    }

    public synchronized LocationManager getLocationManager()
    {
        if(locationManager == null)
        	locationManager = new LocationManager();
        return locationManager;
    }

    public RotateScreenManager getFeatureSettings()
    {
        if(featureSettings == null)
        	featureSettings = RotateScreenManager.getInstance();
        return featureSettings;
    }

    /** The list of display languages the user can switch to (loaded on request). */
    public LanguageManager getLanguageManager()
    {
        if(languageManager == null)
        	languageManager = new LanguageManager();
        return languageManager;
    }

    /** A short toast with the string resource. */
    public void showToast(int resId)
    {
        ToastUtils.show(resId, Toast.LENGTH_SHORT);
    }

    /** True on a device driven by keys (no touch screen): focus then moves between views by key. */
    public boolean isKeyNavigationMode()
    {
        return getContext().getResources().getConfiguration().touchscreen
                == android.content.res.Configuration.TOUCHSCREEN_NOTOUCH;
    }

    /** Loads the skin, so views built now (before the first page) read their themed resources. */
    public void initResources()
    {
        getSettingsStore();
    }

    /** Installs the web engine in use; EngineConfig.getInstance() returns it from now on. */
    public void setConfig(EngineConfig config)
    {
        // The write is made under the EngineConfig class lock, replacing any earlier config.
        synchronized(EngineConfig.class) {
            EngineConfig.sInstance = config;
        }
    }

    /** The split-screen (multi-window mode) watcher; MttApplication starts and stops it. */
    public com.tencent.mtt.base.window.MultiWindowManager getMultiWindowManager()
    {
        if(multiWindowManager == null)
        	multiWindowManager = new com.tencent.mtt.base.window.MultiWindowManager();
        return multiWindowManager;
    }

    /** The user's setting preferences. */
    public SettingPreferences getPrefs()
    {
        return SettingPreferences.getInstance();
    }

    public FocusHelper getFocusHelper()
    {
        if(focusHelper == null)
            focusHelper = new FocusHelper();
        return focusHelper;
    }

    /** Wallpaper drawing; keepRatio comes from the app settings (on unless turned off). */
    public DisplayConfig getDisplayConfig()
    {
        // The wallpaper ratio pref is read only when the object is first created; a later change
        // of the pref is not seen by the cached DisplayConfig.
        if(displayConfig == null)
            displayConfig = new DisplayConfig(getAppConfig().getPrefs().getBoolean("key_wallpaper_keep_ratio", true));
        return displayConfig;
    }

    public FormManager getFormManager()
    {
        if(formManager == null)
            formManager = new FormManager();
        return formManager;
    }

    public com.tencent.mtt.browser.page.ScreenModeController getScreenModeController()
    {
        if(screenModeController == null)
            screenModeController = new com.tencent.mtt.browser.page.ScreenModeController();
        return screenModeController;
    }

    public PageEntryManager getPageEntryManager()
    {
        if(pageEntryManager == null)
            pageEntryManager = new PageEntryManager();
        return pageEntryManager;
    }

    /** Shows url in the address bar of the window with windowId (flag and openType as the caller had them). */
    public void updateAddressBar(String url, byte flag, int openType, int windowId)
    {
        // An unknown window id is ignored. The page state's url is always updated, the address bar
        // copy only when an address bar state exists, and refreshPageState then redraws from that
        // state.
        WebPageView page = getWindowManager().getWindowById(windowId);
        if(page == null)
            return;
        page.getPageState().currentUrl = url;
        if(page.getPageState().addressBar != null)
            page.getPageState().addressBar.url = url;
        page.refreshPageState();
    }

    /** The settings changed: the web pages take them again (all windows, or the current one). */
    public void applyWindowSettings(boolean all, boolean reload)
    {
        // Settings are reapplied only to WebPageContainer pages, while reload applies to any
        // non-null page of the selected windows.
        for(WebPageView w : getWindowManager().getWindowList())
        {
            if(!all && w != getWindowManager().getCurrentWindow())
                continue;
            PageController page = w.getCurrentPage();
            if(page instanceof WebPageContainer)
                ((WebPageContainer) page).reloadSettings();
            if(reload && page != null)
                page.reload();
        }
    }

    /** Data a page handed over (function 9): a Bundle goes to the share sheet. */
    public void handlePageData(Object data)
    {
        // Data of any other type is ignored.
        if(data instanceof Bundle)
            handleShareBundle((Bundle) data);
    }

    public DeviceIdentity getDeviceIdentity()
    {
        if(deviceIdentity == null)
            deviceIdentity = new DeviceIdentity(getContext());
        return deviceIdentity;
    }

    /** The view shown full screen over the pages (inside a SlideLayout), or null. */
    public View getFullScreenView()
    {
        return fullScreenView;
    }

    public FullscreenManager getWidgetManager()
    {
        if(widgetManager == null)
        	widgetManager = FullscreenManager.getInstance();
        return widgetManager;
    }

    public GestureManager getGestureManager()
    {
        if(gestureManager == null)
        	gestureManager = new GestureManager();
        return gestureManager;
    }

    private GestureManager gestureManager;

    public ToolbarGate getMenuManager()
    {
        if(menuManager == null)
        	menuManager = ToolbarGate.getInstance();
        return menuManager;
    }

    public OverlayManager getInputHandler()
    {
        if(inputHandler == null)
        	inputHandler = new OverlayManager(MttApplication.sContext);
        return inputHandler;
    }

    public ScreenWakeLock getX5Controller()
    {
        if(x5Controller == null)
        	x5Controller = ScreenWakeLock.getInstance();
        return x5Controller;
    }

    public SettingsManager getAppSettings()
    {
        if(appSettings == null)
        	appSettings = SettingsManager.getInstance();
        return appSettings;
    }

    public ImageLoadController getUiSettings()
    {
        if(uiSettings == null)
        	uiSettings = ImageLoadController.getInstance();
        return uiSettings;
    }

    /**
     * With a handler present, the menu is hidden at once without animation and the current
     * window's handleBack(false) runs later through message 5; without a handler neither step
     * happens.
     */
    public void postHideMenu()
    {
        if(messageHandler != null)
        {
            if(BrowserMenu.isShowing())
                BrowserMenu.getInstance().hide(false);
            messageHandler.obtainMessage(5).sendToTarget();
        }
    }

    public void dismissBrowserMenu()
    {
        dismissMenuAndReset();
    }

    /**
     * Any share still waiting (code 57) is removed first, so only the latest share request runs.
     */
    public void postShareInfo(ShareInfo2 info)
    {
        releaseMemoryNotify(57);
        Message message = getHandler().obtainMessage(57);
        message.obj = info;
        message.sendToTarget();
    }

    public void postShareIntent(Intent intent)
    {
        releaseMemoryNotify(57);
        Message message = getHandler().obtainMessage(57);
        message.obj = intent;
        message.sendToTarget();
    }

    /**
     * Same pattern as postHideMenu, but message 6 makes the current window active again.
     */
    public void postUpdateMenu()
    {
        if(messageHandler != null)
        {
            if(BrowserMenu.isShowing())
                BrowserMenu.getInstance().hide(false);
            messageHandler.obtainMessage(6).sendToTarget();
        }
    }
    
    /**
     * The list is created on first use; the add below runs on every call despite its indentation.
     * The list accepts duplicates, so one listener added twice is called twice per key.
     */
    public void addKeyListener(VolumeKeyListener listener)
    {
        if(keyListeners == null)
        	keyListeners = new ArrayList<VolumeKeyListener>();
        	keyListeners.add(listener);
    }

    public void removeKeyListener(VolumeKeyListener listener)
    {
        if(keyListeners != null)
        	keyListeners.remove(listener);
    }

    public void addMenuItem(MenuCallback callback)
    {
        menuItems.add(callback);
    }

    /** Tells the menu buttons that the main menu was shown (true) or hidden. */
    public void notifyMenuState(boolean bEnabled)
    {
        // Every registered callback is told, in the order it was added.
        for(MenuCallback callback : menuItems)
        {
            if(bEnabled)
                callback.onMenuShown();
            else
                callback.onMenuHidden();
        }
    }

    public void setToolbarVisible(boolean bVisible) {
        setTitleBarVisible(bVisible);
    }

    /**
     * The boot controller hears of a user action only when the message was actually sent.
     */
    public void postByteMessage(byte action)
    {
        if(messageHandler != null)
        {
            messageHandler.obtainMessage(4, Byte.valueOf(action)).sendToTarget();
            BootController.getInstance().notifyUserAction();
        }
    }

    /**
     * Encodes on as arg1 1 and off as 0, matching case 9.
     */
    public void postLayoutChange(boolean on)
    {
        if(messageHandler != null)
            messageHandler.obtainMessage(9, !on ? 0 : 1, 0).sendToTarget();
    }

    public void postMenuChange()
    {
        if(messageHandler != null)
            messageHandler.obtainMessage(7).sendToTarget();
    }

    /**
     * Package-private helpers from here to setTitleBarVisible run from MessageHandler on the main
     * thread and return early while windowManager is null.
     */
    void notifyWindowState(int mode)
    {
    	if(windowManager == null)
    		return;
        for(WebPageView windowView : windowManager.getWindowList())
            windowView.setZoom(mode);
    }

    void setWindowFocus(boolean focused)
    {
    	if(windowManager == null)
    		return;
        WebPageView windowView = windowManager.getCurrentWindow();
        if(windowView != null)
            windowView.handleBack(focused);
    }

    void resetWindowStateInternal()
    {
    	if(windowManager == null)
    		return;
        WebPageView windowView = windowManager.getCurrentWindow();
        if(windowView != null)
            windowView.onActive();
    }

    /**
     * The menu is hidden before the current window loads its home page with the given flag.
     */
    void handleByteAction(byte flag)
    {
        if(BrowserMenu.isShowing())
            getInstance().setToolbarVisible(false);
        if(windowManager == null)
        	return;
        WebPageView windowView = windowManager.getCurrentWindow();
        if(windowView != null)
            windowView.loadHome(flag);
    }

    /**
     * Does nothing while the multi-window view has content or the menu is animating. When the menu
     * is open it is hidden first and the switch runs 200 ms later on a Handler of the calling
     * thread's looper, which is the main looper when called from MessageHandler.
     */
    void switchMultiWindow(final boolean on)
    {
        if(!MultiWindowManager.getInstance().hasWindowContent() && !BrowserMenu.getIsAnimation())
        {
            if(BrowserMenu.isShowing())
            {
            	getInstance().setToolbarVisible(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    public void run()
                    {
                        MultiWindowManager.getInstance().show(on);
                    }
                }, 200L);
            } else
            {
                MultiWindowManager.getInstance().show(on);
            }
        }
    }

    /**
     * Hides an open menu even when no window manager exists; the current window is stopped and
     * cleared only after that check.
     */
    void dismissMenuAndReset()
    {
        if(BrowserMenu.isShowing())
            getInstance().setToolbarVisible(false);
        
        if(windowManager == null)
        	return;
        
        WebPageView windowView = windowManager.getCurrentWindow();
        if(windowView != null)
            windowView.stopAndClear();
    }

    /**
     * Posted by postMenuChange; calls reload(false) on the current window.
     */
    void stopWindow()
    {
    	if(windowManager == null)
    		return;
        WebPageView w = windowManager.getCurrentWindow();
        if(w != null)
            w.reload(false);
    }

    /**
     * Needs both the tab manager and its tab container; toggleMenu then shows or hides the bar.
     */
    void setTitleBarVisible(boolean on)
    {
        if(windowManager != null && windowManager.getTabContainer() != null)
        	windowManager.getTabContainer().toggleMenu(on);
    }

    /**
     * Both paths pass true and 0 to the window manager, and bUseAnim picks animated or instant
     * change.
     */
    public void setToolbarVisibleAndNotify(boolean visible, boolean bUseAnim)
    {
        if(visible)
            BrowserWindowManager.getInstance().updateToolbars(bUseAnim, true, 0);
        else
            BrowserWindowManager.getInstance().hideToolbars(bUseAnim, true, 0);
    }

    /**
     * Only removes queued messages with code what; nothing else is released.
     */
    public void releaseMemoryNotify(int what)
    {
        if(messageHandler != null)
        	messageHandler.removeMessages(what);
    }

    public void postTitleChange()
    {
        if(messageHandler != null)
            messageHandler.obtainMessage(19).sendToTarget();
    }

    public void postRefreshSettings()
    {
        if(messageHandler != null)
            messageHandler.obtainMessage(240).sendToTarget();
    }

    /**
     * An empty url is ignored. Uses getHandler, so unlike most posters it creates the handler when
     * missing; the url arrives as message 65 after 2000 ms.
     */
    public void showUrlDelayed(String url)
    {
        if(StringUtils.isEmpty(url))
            return;
        Message message = getHandler().obtainMessage(65);
        message.obj = url;
        getHandler().sendMessageDelayed(message, 2000L);
    }

    void handleUrl(String url)
    {
    }

    public void postToggleFeature()
    {
        if(messageHandler != null)
            messageHandler.obtainMessage(113).sendToTarget();
    }

    /** Gives every open web page the user agent of the current setting. */
    public void postWindowReset()
    {
        // A Runnable is posted instead of a message code, so releaseMemoryNotify can't cancel it.
        if(messageHandler != null)
            messageHandler.post(new Runnable()
            {
                public void run()
                {
                    for(com.tencent.mtt.browser.page.WebPageView w : getWindowManager().getWindowList())
                    {
                        if(w.getCurrentPage() instanceof com.tencent.mtt.browser.x5.x5webview.WebPageContainer)
                            ((com.tencent.mtt.browser.x5.x5webview.WebPageContainer) w.getCurrentPage()).updateUserAgent();
                    }
                }
            });
    }

    public void postRefreshWindowFlags()
    {
        if(messageHandler != null)
            messageHandler.obtainMessage(114).sendToTarget();
    }

    /**
     * exiting is set only when a main activity exists, and it stops postActiveWindow from posting
     * further. Errors from moveTaskToBack are swallowed, and the exit is requested with a 1 ms
     * delay in every case.
     */
    public void moveAppToBackground()
    {
        FunctionWindowManager fw = FunctionWindowManager.getInstance();
        MainActivity activity = fw.getMainActivity();
        if(activity != null)
        {
            exiting = true;
            try
            {
                activity.moveTaskToBack(true);
            }
            catch(Exception exception) { }
        }
        AppShutManager.setDelayMs(1);
        BootController.getInstance().requestExit();
    }

    /**
     * Plays only when the info has a non-empty video url or, failing that, a non-empty web url;
     * the whole info object is passed on, not the url found by the check.
     */
    public void openVideoInfo(H5VideoInfo videoInfo)
    {
        if(videoInfo != null)
        {
            String videoUrl = null;
            videoUrl = videoInfo.mVideoUrl;
            if(TextUtils.isEmpty(videoUrl))
            {
                videoUrl = videoInfo.mWebUrl;
                if(TextUtils.isEmpty(videoUrl))
                	return;
            }
            VideoUrlUtils.playVideo(videoInfo);
        }
    }

    public void openVideoUrl(String videoUrl)
    {
        H5VideoInfo videoInfo = new H5VideoInfo();
        videoInfo.mVideoUrl = videoUrl;
        openVideoInfo(videoInfo);
    }

    public void exitApp()
    {
        // The restart mode must be set before moveAppToBackground requests the exit.
        AppShutManager.setRestartMode(1);
        moveAppToBackground();
    }

    /**
     * Posts code 997 (kill the process) after delayToPost milliseconds; nothing is sent without a
     * handler.
     */
    public void postDelayedHeavyTask(long delayToPost)
    {
        if(messageHandler != null)
        {
            Message message = messageHandler.obtainMessage(997);
            messageHandler.sendMessageDelayed(message, delayToPost);
        }
    }

    /**
     * Posts code 998 (restart the app) after delayToPost milliseconds.
     */
    public void postDelayedTask(long delayToPost)
    {
        if(messageHandler != null)
        {
            Message message = messageHandler.obtainMessage(998);
            messageHandler.sendMessageDelayed(message, delayToPost);
        }
    }

    public void postDelayedRefresh()
    {
        postRunnableDelayed(false);
    }

    public void postRunnableDelayed(boolean bReset)
    {
        // The runnable checks the handler again when it fires 50 ms later, then sends code 50,
        // which shows the invalid-session dialog.
        if(messageHandler != null)
        {
        	messageHandler.postDelayed( new Runnable()
            {

                public void run()
                {
                    if(messageHandler != null)
                    	messageHandler.sendEmptyMessage(50);
                }
            }, 50L);
        }
    }

    public void postFitScreen(boolean isFitScreen) {
    	// Sends code 234, which reads the fit-screen value from the prefs.
    	if(messageHandler != null)
    		messageHandler.sendEmptyMessage(234);
    }


    /**
     * Image and memory caches are cleared before the GC request; a tipResId of 0 means no toast.
     */
    public void releaseMemory(int tipResId) {
        MemoryManager.getInstance().releaseCaches();
        getImageCache().clear();
        System.gc();
        if(tipResId != 0)
            ToastUtils.show(tipResId, Toast.LENGTH_SHORT);
    }

    public void postMessageWithArg(String url, byte arg, int appid)
    {
        // The appid argument is used as the message code.
        sendMessage(url, appid, arg, null);
    }

    public void postMessageWithPid(String url, byte arg, String pid)
    {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PID", pid);
        sendMessage(url, 12, arg, bundle);
    }

    public void sendMessage(String url, int what, byte flag, Bundle bundle)
    {
        // An empty url or a missing handler drops the request. The byte flag is widened into arg1,
        // and the bundle may be null.
        if(StringUtils.isEmpty(url) || messageHandler == null)
            return;
        Message message = messageHandler.obtainMessage(what);
        message.obj = url;
        message.arg1 = flag;
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * Opens url through message what (60: into a new window unless the current tab is busy). The
     * app id goes with it as KEY_PID, and whether the current window may be reused as
     * KEY_USE_CURRENT.
     */
    public void openUrlWithFlags(String url, byte flag, int what, String pid, boolean canUseCurrentWindow)
    {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PID", pid);
        bundle.putBoolean("KEY_USE_CURRENT", canUseCurrentWindow);
        sendMessage(url, what, flag, bundle);
    }

    /**
     * Case 53 moves the current window using the id stored in arg1.
     */
    public void setWindowStateChanged(int windowId)
    {
        if(messageHandler != null)
        {
            Message msg = messageHandler.obtainMessage(53);
            msg.arg1 = windowId;
            messageHandler.sendMessage(msg);
        }
    }

    public void postDelayedRefreshStats()
    {
        // Case 130 puts the windows in background mode and frees memory.
        if(messageHandler != null)
            messageHandler.obtainMessage(130).sendToTarget();
    }
    
    public void postActiveWindow(int arg)
    {
        // Suppressed once moveAppToBackground has set exiting.
        if(messageHandler != null && !exiting)
        {
            Message message = messageHandler.obtainMessage(131);
            message.arg1 = arg;
            message.sendToTarget();
        }
    }

    /**
     * Needs both the handler and the routine daemon. A check still pending is cancelled so only
     * one runs; one second later total PSS is compared with the memory limit, and when it is
     * above, any queued 233 is replaced by a fresh one.
     */
    public void scheduleMemoryCheck()
    {
        if(messageHandler != null)
        {
            RoutineDaemon rd = RoutineDaemon.getInstance();
            if(rd != null)
            {
                if(memoryCheckTask != null)
                	rd.removeCallbacks(memoryCheckTask);
                memoryCheckTask = new Runnable() {

                    public void run()
                    {
                        long totalPss = IX5WebView.UtilitiesMem.getTotalPss();
                        if(totalPss > MemoryLimit.getInstance().getLimit())
                        {
                        	messageHandler.removeMessages(233);
                        	messageHandler.sendMessage( messageHandler.obtainMessage(233));
                        }
                    }
                };
                rd.postDelayed(memoryCheckTask, 1000L);
            }
        }
    }

    public void postLogFile(String filename)
    {
        if(messageHandler != null)
        {
            Message msg = messageHandler.obtainMessage(49);
            msg.obj = filename;
            msg.sendToTarget();
        }
    }

    public void postShowDialog()
    {
        if(messageHandler != null)
            messageHandler.obtainMessage(250).sendToTarget();
    }


    /**
     * time is a number of minutes: a parse failure keeps 5 and values above 10 become 10. For
     * example "30" gives 10 * 60 * 1000 = 600000 ms and "abc" gives 300000 ms; a negative number
     * yields a negative delay, which Handler treats as 0 and sends at once.
     */
    public void scheduleLogCheck(String time)
    {
        if(messageHandler != null)
        {
            int delay = 5;
            try
            {
                delay = Integer.parseInt(time);
            }
            catch(Exception ec) {
            	
            }
            if(delay > 10)
                delay = 10;
            Message message = messageHandler.obtainMessage(300);
            messageHandler.sendMessageDelayed(message, delay * 60 * 1000);
        }
    }

    public void postIntentUri(String uri)
    {
        // Case 301 reports obj through the log controller.
        if(messageHandler != null)
            messageHandler.obtainMessage(301, uri).sendToTarget();
    }


    /**
     * Does nothing without a log controller or while an upload runs. With logging off, a dialog
     * asks to turn it on: id 100 enables it, 101 disables it, and both dismiss. With logging on,
     * logging is turned off, the active web view's display tree is dumped and the logs are
     * uploaded.
     */
    public void showLogDialog()
    {
    	if(EngineConfig.getLogController() == null || EngineConfig.getLogController().isUploading())
    		return;
    	if(!EngineConfig.getLogController().isLogEnabled())
    	{
    	      DialogBuilder builder = new DialogBuilder();
    	      builder.setPositiveButton(SkinUtils.getString2(com.tencent.mtt.intl.R.string.open), 1);
    	      builder.setNegativeButton(SkinUtils.getString2(com.tencent.mtt.intl.R.string.cancel), 3);
    	      final ConfigurableAlertDialog dialog = builder.create();
    	      dialog.addMessageView("\u6253\u5F00\u65E5\u5FD7\u7CFB\u7EDF\uFF1F", SkinUtils.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal), SkinUtils.getDimension2(com.tencent.mtt.intl.R.dimen.textsize_18));
    	      dialog.setClickListener(new android.view.View.OnClickListener() {

    	          public void onClick(View view)
    	          {
    	              switch(view.getId())
    	              {
    	              default:
    	                  return;

    	              case 100: // 'd'
    	                  EngineConfig.getLogController().setLogEnabled(true);
    	                  dialog.dismiss();
    	                  return;

    	              case 101: // 'e'
    	                  EngineConfig.getLogController().setLogEnabled(false);
    	                  break;
    	              }
    	              dialog.dismiss();
    	          }
    	      });
    	      dialog.show();
    	} else
    	{
    	      EngineConfig.getLogController().setLogEnabled(false);
    	      Object obj = getInstance().getActiveVideoWindow();
    	      if(obj != null)
    	      {
    	          IX5WebView ix5webview = ((WebPageContainer) (obj)).getActiveWebView();
    	          if(ix5webview != null)
    	              ix5webview.dumpDisplayTree();
    	      }
    	      EngineConfig.getLogController().uploadLogs();
    	}
    }

    public void postWindowStateChange()
    {
        // Case 37 starts function window 102 unless it is already current.
        if(messageHandler != null)
            messageHandler.sendEmptyMessage(37);
    }

    public void onIdle()
    {
    }

    public void postShowFunctionWindow(String url, byte flag, int windowType, String eidString, boolean canSwipeBack)
    {
        // Incognito comes from the app config; openWindowUrl passes only url, flag and windowType
        // on to the message.
        openWindowUrl(url, flag, windowType, getInstance().getAppConfig().isIncognito(), eidString, canSwipeBack);
    }

    public void openUrlSimple(String url, byte flag, int windowType, boolean isIncognito)
    {
        openWindowUrl(url, flag, windowType, isIncognito, null, true);
    }

    public void openWindowUrl(String url, byte flag, int windowType, boolean isIncognito, String eidString, boolean canSwipeBack)
    {
        // windowType is the message code: 2 a new window, 33 the current one, 60 a valid one.
        sendMessage(url, windowType, flag, null);
    }

    public void postBundleMessage(Bundle bundle)
    {
        // Low-end devices receive the bundle 100 ms later; others get it at once.
        if(messageHandler != null)
        {
            Message message = messageHandler.obtainMessage(115);
            message.obj = bundle;
            if(DeviceUtils.isLowEndDevice())
                messageHandler.sendMessageDelayed(message, 100L);
            else
                messageHandler.sendMessage(message);
        }
    }

    public void postWebUrl(String url)
    {
        if(messageHandler != null)
        {
            // Case 40 parses the url as an intent URI and starts the matching activity.
            Message message = messageHandler.obtainMessage(40);
            message.obj = url;
            message.sendToTarget();
        }
    }

    public void handleShareBundle(Bundle bundle)
    {
        // Share bundles and page data all end in the stats helper's processBundle.
        getStatsHelper().processBundle(bundle);
    }

    public void ensureWindowReady()
    {
    	// When no window is current, a default window is created and shown first, so the refresh
    	// below has a window to act on.
    	WebPageView webpagewindow = getWindowManager().getCurrentWindow();
        if(webpagewindow == null)
            getWindowManager().showWindow(getWindowManager().createDefaultWindow(), false);
        if(getWindowManager().getTabContainer() != null)
            getWindowManager().getTabContainer().scheduleRefresh();
    }

    public PageChangeDispatcher getWindowData()
    {
        if(windowData == null)
        	windowData = new PageChangeDispatcher();
        return windowData;
    }

    public IVideoDataManager getVideoDataManager()
    {
        // Taken from the video player manager once and cached, even when that first call returns
        // null.
        if(videoDataManager == null)
        	videoDataManager = VideoPlayerManager.getInstance().getDataManager();
        return videoDataManager;
    }

    public UpdateManager getUpdateManager()
    {
        if(updateManager == null)
        	updateManager = new UpdateManager();
        return updateManager;
    }

    public WupNetworking getWupNetworking()
    {
        return WupNetworking.getInstance();
    }

    public void openLocalVideo(String targetDir, String targetFileName, com.tencent.mtt.video.browser.export.media.IMediaPlayer.VideoType videoType)
    {
        // For an M3U8 file, a hidden sibling cache file is preferred when it exists: dir /v with
        // a.m3u8 checks /v/.a.m3u8.lm3u8 and plays that path, otherwise /v/a.m3u8.
        java.io.File file = new File(targetDir, targetFileName);
        String filePath = file.getAbsolutePath();
        if(videoType == com.tencent.mtt.video.browser.export.media.IMediaPlayer.VideoType.M3U8 && targetFileName.endsWith(".m3u8"))
        {
            java.io.File cacheFile = new File(targetDir, (new StringBuilder()).append(".").append(targetFileName).append(".lm3u8").toString());
            if(cacheFile.exists())
                filePath = cacheFile.getAbsolutePath();
        }
        openVideoUrl(filePath);
    }

    public WebPageContainer getActiveVideoWindow()
    {
        // Null before the tab manager exists or when the current page isn't a WebPageContainer; it
        // never creates the manager.
        if(windowManager == null)
            return null;
        PageController controller = windowManager.getCurrentPage();
        return (controller instanceof WebPageContainer) ? (WebPageContainer)controller : null;
    }

    public boolean isBlocked()
    {
        return blocked;
    }

    public UserBase getUserBase()
    {
        // The same object is reused and updated on every call: qua is reset to empty and imei read
        // again. The guid is filled only while the stored one is empty and networking now has a
        // non-empty one, so a known guid is never replaced.
        if(userBase == null)
        	userBase = new UserBase();
        userBase.qua = "";
        userBase.imei = AppInfoUtils.getImei();
        if(getWupNetworking().isEmptyGuid(userBase.guid))
        {
            byte guid[] = getWupNetworking().getGuid();
            if(!getWupNetworking().isEmptyGuid(guid))
            	userBase.guid = guid;
        }
        // The persisted copy is loaded when missing and then compared. A difference saves the new value
        // and flags report state 2; a match flags state 3.
        if(lastUserBase == null)
        	lastUserBase = userBase.load(MttApplication.sContext);
        if(!userBase.equals(lastUserBase))
        {
        	// Clearing the cached copy makes the next call load the persisted record again before
        	// comparing.
        	lastUserBase = null;
            getAppConfig().setNeedReportUb(2, false);
            userBase.save();
        } else
        {
            getAppConfig().setNeedReportUb(3, false);
        }
        return userBase;
    }

    public UserBase getUserBaseWithLbs()
    {
        // getUserBase runs first, with its save and report-flag side effects.
        UserBase base = getUserBase();
        try
        {
            // fillLocation starts from these defaults, -1 codes and "N/A" names; the codes are
            // narrowed to short.
            int aiCode[] = {-1,-1};
            String aiCountry[] = {"N/A", "N/A"};
            // Location is filled only while boot is not yet initialized; otherwise the record
            // keeps its earlier location fields.
            if(!BootController.getInstance().isInitialized())
            {
                getInstance().getLocationManager().fillLocation(aiCode, aiCountry);
                base.lbsCode = (short)aiCode[0];
                base.lbsSubCode = (short)aiCode[1];
                base.lbsCountry = aiCountry[0];
                base.lbsProvince = aiCountry[1];
                base.city = LocationManager.getLastLocation();
            }
        }
        catch(Exception unused) {
        	
        }
        return base;
    }

    public CommUserBase getCommUserBase()
    {
        // Created once and reused. getUserBase runs on every call, with its side effects, and the
        // guid is copied only when the user base already holds a non-empty guid and networking
        // returns a non-empty one.
        CommUserBase base = commUserBase;
        if(base == null)
        {
        	commUserBase = new CommUserBase();
        	base = commUserBase;
        }
        if(!getWupNetworking().isEmptyGuid(getUserBase().guid))
        {
            byte guid[] = getWupNetworking().getGuid();
            if(!getWupNetworking().isEmptyGuid(guid))
            	base.setGuid(guid);
        }
        return base;
    }

    public void scheduleStartup()
    {
        // Runs once per process; the check message 251 is sent after ten seconds, replacing any
        // already queued.
        if(!startupScheduled)
        {
        	startupScheduled = true;
            Handler handler = getHandler();
            handler.removeMessages(251);
            handler.sendEmptyMessageDelayed(251, 10000L);
        }
    }

    public void startupCheck()
    {
        // While a start is still requested the check repeats every five seconds. After that,
        // background tasks start and a preload queue runs on the routine daemon; getWupConfig must
        // return a BrowserCallback for the cast to work.
        if(BootController.getInstance().isStartRequested())
        {
        	getHandler().removeMessages(251);
        	getHandler().sendEmptyMessageDelayed(251, 5000L);
        } else
        {
            TaskManager.getInstance().startBackground();
            PreloadQueue queue = new PreloadQueue();
            queue.setListener((BrowserCallback)getWupConfig());
            RoutineDaemon.getInstance().post(queue);
        }
    }

    public FastPageController getTabHolder()
    {
        if(tabHolder == null)
        	tabHolder = new FastPageController();
        return tabHolder;
    }

    public boolean isFunctionWindowNull()
    {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        return activity == null;
    }

    @Override
    public void onBroadcastReceiver(Intent intent)
    {
        // Screen off moves the engine to window state 1; package additions and removals go to the
        // engine config.
        if("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            setWindowState(1);
            return;
        }
        if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED") || intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
            EngineConfig.getInstance().onPackagesChanged();
    }

    public OpenWifiChecker getSessionManager()
    {
        if(sessionManager == null)
        	sessionManager = new OpenWifiChecker();
        return sessionManager;
    }

    public QBPluginFactory getPluginFactory()
    {
        if(pluginFactory == null)
        	pluginFactory = QBPluginFactory.getInstance(MttApplication.sContext);
        return pluginFactory;
    }

    /**
     * Created when the class loads; getInstance returns it.
     */
    private static BrowserEngineManager instance = new BrowserEngineManager();
    /**
     * Shared by every provider call, and created on first request.
     */
    private static BlurProcessor blurProcessor;
    private PushCacheManager pushManager;
    private BookmarkStore bookmarkStore;
    private BookmarkManager bookmarkManager;
    private DataCache dataCache;
    private SearchEngineManager browserSettings;
    private BrowserPrefs prefsStore;
    private StatsHelper statsHelper;
    private EngineHelper engineHelper;
    private FastPageController tabHolder;
    private SkinManager settingsStore;

    private PageChangeDispatcher windowData;

    private FileChooserHelper fileManager;
    private UrlLauncher qqUtils;
    private DownloadManager2 downloadManager;
    private SecurityManager securityManager;
    private LocationManager locationManager;


    private ToolbarGate menuManager;

    /**
     * Null until initHandler or getHandler runs; most posters test it and drop their request while
     * it is null.
     */
    MessageHandler messageHandler;

    private DecorHelper decorHelper;
    private SettingsManager appSettings;
    private ImageLoadController uiSettings;
    private ArrayList<VolumeKeyListener> keyListeners;
    
    /**
     * Null until getWindowManager runs; the package helpers test it so they never create it.
     */
    BrowserTabManager windowManager;
    public OverlayManager inputHandler;
    private boolean startupScheduled;
    private ImageCache imageCache;
    /**
     * Guards the creation of prefsStore.
     */
    private Object lock;
    private MemoryCache memoryCache;
    private IVideoDataManager videoDataManager;
    private UpdateManager updateManager;
    private RotateScreenManager featureSettings;
    private com.tencent.mtt.base.window.MultiWindowManager multiWindowManager;
    private LanguageManager languageManager;
    private FullscreenManager widgetManager;
    private View fullScreenView;
    private FocusHelper focusHelper;
    private DisplayConfig displayConfig;
    private FormManager formManager;
    private DeviceIdentity deviceIdentity;
    private PageEntryManager pageEntryManager;
    private com.tencent.mtt.browser.page.ScreenModeController screenModeController;
    private ScreenWakeLock x5Controller;
    /**
     * -1 until the first setWindowState; the code handles 0 and 1.
     */
    private int windowState;
    private boolean suspended;
    private boolean visible;
    private ArrayList<MenuCallback> menuItems;
    private boolean blocked;
    private UserBase userBase, lastUserBase;
    private CommUserBase commUserBase;
    /**
     * Set by the first move to state 1, so the encrypted stat flush there runs only once.
     */
    private boolean fullyStarted;
    private OpenWifiChecker sessionManager;
    private com.tencent.common.plugin.QBPluginFactory pluginFactory;
    private EngineListener stateListener;
    /**
     * Guarded by its own monitor; setWindowState calls a copy of it.
     */
    final HashSet<StateListener> listeners;
    /**
     * Once true, postActiveWindow stops posting.
     */
    private boolean exiting;
    /**
     * The memory check still pending, so scheduleMemoryCheck can cancel it before scheduling
     * another.
     */
    private Runnable memoryCheckTask;

}
