package com.tencent.mtt.browser.urlhandle;

import MTT.AppDetail;
import MTT.AppDetailRsp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.boot.function.FuncLoadingActivity;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.findinpage.FindInPageDialog;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.popup.WebViewPopMenu;
import com.tencent.mtt.browser.page.BrowserTabManager;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.browser.page.HomePageView;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.plugin3.PluginEngine;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * All entry points are static, and the only static field is the WUP callback, so callers need no
 * instance and no setup order.
 */
public class UrlDispatcher {
	/**
	 * Default entry with both flags false and no intent, so no branch reached from here adds a
	 * start_mode value.
	 */
	public static boolean handleUrl(String url) {
		return handleUrlWithFlags(url, false, false);
	}

	/**
	 * No intent is passed, so branches that read extras get null and take their no-extras path.
	 */
	public static boolean handleUrlWithFlags(String url, boolean currentTab, boolean justForeground) {
		return handleUrlWithIntent(url, null, currentTab, justForeground);
	}

	public static boolean handleUrlWithIntent(String url, Intent intent, boolean currentTab, boolean justForeground) {
		Bundle bundle = null;
		if (TextUtils.isEmpty(url))
			return false;

		if (intent != null)
			bundle = intent.getExtras();

		String qbUrl = UrlPathUtils.getQbUrlPart(url);
		if (TextUtils.isEmpty(qbUrl))
			return false;

		String mode = UrlUtils.getHost(qbUrl);
		String command = UrlPathUtils.getFirstPathSegment(qbUrl);
		String param = UrlPathUtils.getSecondPathSegment(qbUrl);
		if (TextUtils.isEmpty(mode))
			return false;

		// Acts only when the current window's main page is loading; that page is then used as a
		// StartPage and loads the whole qb URL. Any other state returns false.
		if (mode.equalsIgnoreCase("home")) {
			WebPageView wm = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow();
			if (wm == null)
				return false;

			PageController pc = wm.getMainPage();
			if (pc != null && pc.isLoading()) {
				StartPage sp = (StartPage) pc;
				sp.loadUrl(qbUrl);
				return true;
			}
			return false;
		} else if (mode.equalsIgnoreCase("app")) {
			if (TextUtils.isEmpty(command))
				return false;

			if (command.equalsIgnoreCase("id")) {
				int appId = -1;
				if (!TextUtils.isEmpty(param)) {
					appId = StringUtils.parseInt(param, -1);
					notifyResultCode(appId);
					return true;
				} else {
					return false;
				}
			} else {
				// Any other app command goes down the plugin path, where the first path segment
				// becomes the MIME type. That path works asynchronously, so true only means the
				// request was started.
				handlePluginUrl(qbUrl);
				return true;
			}
		} else if (mode.equalsIgnoreCase("addon") || mode.equalsIgnoreCase("player")) {
			// addon and player need a command because it becomes the plugin MIME type.
			if (!TextUtils.isEmpty(command)) {
				handlePluginUrl(qbUrl);
				return true;
			}
			return false;
		} else if (mode.equalsIgnoreCase("ext")) {
			// The ext command is read again from qbUrl inside handleExtUrl; the index passed is
			// -1.
			return handleExtUrl(qbUrl, param, -1, currentTab);
		} else if (mode.equalsIgnoreCase("plugin")) {
			return handlePluginCommand(command, param);
		} else if (qbUrl.startsWith("qb://sys-network-setting")) {
			Intent mIntent = new Intent();
			mIntent.setAction("android.settings.WIRELESS_SETTINGS");
			// Android needs NEW_TASK to start an activity from a non-Activity context. A failure
			// to start is swallowed and the URL is still claimed.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				BrowserEngineManager.getInstance().getContext()
						.startActivity(mIntent);
			} catch (Exception e) {
			}
			return true;
		} else if (qbUrl.startsWith("qb://sys-wifi-setting")) {
			Intent mIntent = new Intent();
			mIntent.setAction("android.settings.WIFI_SETTINGS");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				BrowserEngineManager.getInstance().getContext()
						.startActivity(mIntent);
			} catch (Exception e) {
			}
			return true;
		} else if (mode.equals("bookmark")) {
			if (TextUtils.isEmpty(command)) {
				// With no command, the bookmark window 101 opens, carrying the intent's extras
				// when an intent exists.
				if (intent != null)
					FunctionWindowManager.getInstance().startWindow(101,
							intent.getExtras());
				else
					FunctionWindowManager.getInstance().startWindow(101);
				return true;
			} else if (command.equalsIgnoreCase("add")) {

				// add needs a tab container whose current tab is not busy, plus a current window
				// and page. If any of these is missing, the branch ends at the final return false.
				HomePageView view = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
				if (view != null) {
					if (!view.isCurrentTabBusy()
							&& BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow() != null) {
						PageController mContentView = BrowserEngineManager.getInstance().getWindowManager()
								.getCurrentWindow().getCurrentPage();
						if (mContentView != null) {
							bundle = null;
							if (intent != null)
								bundle = intent.getExtras();
							if (bundle == null)
								bundle = new Bundle();
							// The bundle adds the page URL and title, with bm_key_from_where 1, on
							// top of any intent extras.
							bundle.putString("key_url", mContentView.getUrl());
							bundle.putString("key_title", mContentView.getTitle());
							bundle.putInt("bm_key_from_where", 1);
							FunctionWindowManager.getInstance().startWindow(101,
									bundle);
							return true;
						}
					}
				}
			}
		} else if (mode.equals("history")) {
			// The history window 103 opens with or without extras, and this branch always claims
			// the URL.
			if (intent != null)
				FunctionWindowManager.getInstance().startWindow(103,
						intent.getExtras());
			else
				FunctionWindowManager.getInstance().startWindow(103);

			return true;
		} else if (mode.equals("personal")) {
			if (TextUtils.isEmpty(command)) {
				bundle = new Bundle();
				bundle.putInt(SkinUtils.getString2(R.string.KEY_CENTER),
						SkinUtils.getInteger2(R.integer.ACCOUNT_FROME_MENU));
				return true;
			} else if (command.equalsIgnoreCase("multidevice")) {
			}

		} else if (mode.equals("downlaod")) {
			FunctionWindowManager.getInstance().startWindow(102);
			return true;
		} else if (mode.equals("video")) {
			if ("multivideocache".equals(command)) {
				bundle = null;
				if (!TextUtils.isEmpty(qbUrl)) {
					bundle = new Bundle();
					bundle.putString("url", qbUrl);
					// start_mode 1 is added only when currentTab and justForeground are both true;
					// the myvideo branch uses the same pairing.
					if (currentTab && justForeground) {
						bundle.putInt("start_mode", 1);
					}
				}
				FunctionWindowManager.getInstance().startWindow(118,
						bundle);
				return true;
			} else if ("myvideo".equals(command)) {
				// A missing video data manager shows a toast and refuses the URL before any window
				// opens.
				if (VideoPlayerManager.getInstance().getDataManager() == null) {
					ToastUtils.show(R.string.video_loadingdex_failed, Toast.LENGTH_SHORT);
					return false;
				}
				// Window 112 receives param as subpath and the full URL. A null parameter map ends
				// the branch at the final return false.
				HashMap<String, String> uriParam = UrlUtils.getUrlParam(qbUrl);
				if (uriParam != null) {
					if ("desktop".equalsIgnoreCase(uriParam.get("fromwhere"))) {
						bundle = new Bundle();
						bundle.putString("subpath", param);
						bundle.putString("url", qbUrl);
						if (currentTab && justForeground) {
							bundle.putInt("start_mode", 1);
						}
						FunctionWindowManager.getInstance().startWindow(112,
								bundle);
						return true;
					} else {
						bundle = new Bundle();
						bundle.putString("subpath", param);
						bundle.putString("url", qbUrl);
						if (currentTab && justForeground) {
							bundle.putInt("start_mode", 1);
						}
						FunctionWindowManager.getInstance().startWindow(112,
								bundle);
						return true;
					}
				}

			} else if ("play".equals(command) || "cache".equals(command)) {
				HashMap<String, String> uriParam = UrlUtils.getUrlParam(qbUrl);
				if (uriParam == null)
					return false;

				// The readiness flag chooses between opening the player directly and posting the
				// webUrl value as a message with arguments 0 and 2.
				boolean isInHome = EngineConfig.getInstance().isVideoPlayerReady();
				if ("play".equals(command)) {
					if (isInHome) {
						H5VideoInfo info = new H5VideoInfo();
						info.mWebUrl = uriParam.get("webUrl");
						info.mVideoUrl = uriParam.get("videoUrl");
						// vid is parsed with 0 as the fallback argument, so vid=42 gives mVideoId
						// 42.
						info.mVideoId = StringUtils.parseInt(uriParam.get("vid"), 0);
						BrowserEngineManager.getInstance().openVideoInfo(info);
					} else {
						BrowserEngineManager.getInstance().postMessageWithArg(uriParam.get("webUrl"),
								(byte) 0, 2);
					}
				} else {
					// For cache, nothing happens when the player is ready; the message is posted
					// only when it is not ready.
					if (!isInHome) {
						BrowserEngineManager.getInstance().postMessageWithArg(uriParam.get("webUrl"),
								(byte) 0, 2);
					}
				}
				return true;
			}
		} else if (mode.equals("setting")) {
			bundle = new Bundle();

			// A self_request extra of true turns this flag off, which blocks start_mode even when
			// both tab flags are true.
			boolean isReportMenu = true;
			if (intent != null)
				isReportMenu = intent.getBooleanExtra("self_request", false) == false;

			if (isReportMenu && currentTab && justForeground) {
				bundle.putInt("start_mode", 1);
			}

			// Any open settings fragment 104 is closed first, so the window reopens with the new
			// bundle.
			FunctionWindowHost.getInstance().closeFragment(104);

			// Each command below maps to a ViewID and, for sub pages, a showSecondView number read
			// by the settings window. An empty command opens ViewID 1 alone.
			if (TextUtils.isEmpty(command)) {
				bundle.putInt("ViewID", 1);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("account")) {
				return true;
			} else if (command.equalsIgnoreCase("font")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 3);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("search")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 6);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("preload")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 12);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("skin")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 28);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("skin_center")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 29);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("skindynamic")) {
				// param has the form name@rest; for example, dark@abc applies the skin dark. With
				// fewer than two parts nothing is applied, and true is returned either way.
				if (!TextUtils.isEmpty(param) && !TextUtils.isEmpty(param)) {
					try {
						String values[] = param.split("@");
						if (values != null && values.length >= 2) {
							String name = values[0];
							String md5 = values[1];
							BrowserEngineManager.getInstance().getSettingsStore().applySkin(name);
						}
					} catch (Exception e) {
					}
				}
				return true;
			} else if (command.equalsIgnoreCase("cardstoredetail")) {
				bundle.putInt("ViewID", 35);
				String type = "";
				String id = "";
				String name = "";
				// param is URL-decoded as GB2312 and split on @ into type@id@name. For example,
				// gather@12@Cards gives the gatherid=12 store page and the name Cards. With fewer
				// than three parts, or a decoding error, all three stay empty and no store URL is
				// added.
				if (!TextUtils.isEmpty(param)) {
					try {
						String decodeParam = URLDecoder.decode(param, "gb2312");
						String values[] = decodeParam.split("@");
						if (values != null && values.length >= 3) {
							type = values[0];
							id = values[1];
							name = values[2];
						}
					} catch (Exception e) {
					}
				}
				if (!TextUtils.isEmpty(id)) {
					// Any type other than gather, including an empty one, selects the detail page
					// keyed by skinid.
					if (!TextUtils.isEmpty(type) && type.equals("gather")) {
						String storeUrl = "http://skinstore.example/skin/gather.html?gatherid=" + id;
						bundle.putString("card_store_url", storeUrl);
					} else {
						String storeUrl = "http://skinstore.example/skin/detail.html?skinid=" + id;
						bundle.putString("card_store_url", storeUrl);
					}
				}

				if (!TextUtils.isEmpty(name)) {
					bundle.putString("card_store_name", name);
				}

				// cache_flag is set for every card store request, whether or not a store URL was
				// added.
				bundle.putBoolean("cache_flag", true);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("switchpad")) {// 平板模式的功能入口
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 36);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;

			} else if (command.equalsIgnoreCase("superflow")) {// 超值流量包
				bundle.putInt("ViewID", 7);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;

			} else if (command.equalsIgnoreCase("ua")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 9);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("push")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 10);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("clear")) {// 清除
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 2);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("default")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 13);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("plugin")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 4);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.equalsIgnoreCase("about")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 5);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.startsWith("notification")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 33);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.startsWith("keepreading")) {
				bundle.putInt("ViewID", 1);
				bundle.putInt("showSecondView", 40);
				FunctionWindowManager.getInstance().startWindow(104, bundle);
				return true;
			} else if (command.startsWith("anim")) {
				// anim needs param. volumeKey and gestureMove open the window and then fall to the
				// final return false. push returns true, and any other value opens nothing.
				if (TextUtils.isEmpty(param))
					return false;

				if (param.equalsIgnoreCase("volumeKey")) {
					bundle.putInt("button", 2);
					bundle.putInt("ViewID", 1);
					FunctionWindowManager.getInstance().startWindow(104, bundle);
				} else if (param.equalsIgnoreCase("gestureMove")) {
					bundle.putInt("button", 9);
					bundle.putInt("ViewID", 1);
					FunctionWindowManager.getInstance().startWindow(104, bundle);
				} else if (param.equalsIgnoreCase("push")) {
					bundle.putInt("button", 13);
					bundle.putInt("ViewID", 1);
					FunctionWindowManager.getInstance().startWindow(104, bundle);
					return true;
				}
			}
		} else if (mode.equals("compareprice")) {
			return true;
		} else if (mode.equals("account")) {
			bundle = new Bundle();
			bundle.putInt(SkinUtils.getString2(R.string.KEY_FROM_WHERE),
					SkinUtils.getInteger2(R.integer.ACCOUNT_FROME_BUSINESS));
			return true;
		} else if (mode.equals("image")) {
			// Intent extras get start_mode 1 and open window 115 through startWindowInternal; with
			// no intent the bundle is null. The branch then reaches the final return false.
			bundle = null;
			if (intent != null) {
				bundle = intent.getExtras();
				if (bundle != null) {
					bundle.putInt("start_mode", 1);
				}
			}
			FunctionWindowManager.getInstance().startWindowInternal(115, bundle, true,
					true);
		} else if (mode.equals("filereader")) {
			if (intent != null) {
				// The file path and the from value are both read from the intent extras.
				Bundle extras = intent.getExtras();
				FileUtils2.openFile(extras.getString("path"), extras.getInt("from"));
			}
		} else if (mode.equals("share")) {
			BrowserEngineManager.getInstance().handleShareBundle(intent != null ? intent.getExtras() : null);
		} else if (mode.equals("pluginitem")) {
			// Only screencut with an intent acts: the intent is redirected to FuncLoadingActivity
			// with CLEAR_TASK and then started.
			if ("screencut".equals(command) && intent != null) {
				intent.setClass(BrowserEngineManager.getInstance().getContext(), FuncLoadingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				FunctionWindowManager.getInstance().startIntent(false, intent);
			}
		} else if (mode.equals("filereader_controller")) {
			if (intent != null)
				FileUtils2.controlFileReader(intent.getExtras());
		} else {
			// Unmatched modes go to the system command table as mode or mode/command. For example,
			// mode abc with command def is hashed as abc/def.
			return handleSystemCommand(mode + (TextUtils.isEmpty(command) ? "" : "/" + command));
		}

		// Matched branches that did not return true end here. This includes image, filereader,
		// share, pluginitem and filereader_controller after they act.
		return false;
	}

	/**
	 * Each step returns silently unless request and response exist, the return code is 0, the rsp
	 * entry is present and the bound object is a Bundle. The app id is then read from the detail.
	 * A message with arguments 11 and 33 is posted only for a non-empty download source. Failures
	 * are ignored, and asBinder returns null.
	 */
	private static IWUPRequestCallBack appDetailCallback = new IWUPRequestCallBack() {
		public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
			if (request == null || response == null)
				return;

			Integer retCode = response.getReturnCode();
			if (retCode == null || retCode.intValue() != 0)
				return;

			AppDetailRsp reponseData = (AppDetailRsp) response.get("rsp");
			if (reponseData == null)
				return;

			Object requestData = request.getBindObject();
			if (requestData == null || !(requestData instanceof Bundle))
				return;

			Bundle extData = (Bundle) requestData;
			AppDetail appDetail = reponseData.appDetail;
			String downloadSrc = null;
			int appID = 0;
			if (appDetail != null) {
				appID = appDetail.appId;
			}

			if (!TextUtils.isEmpty(downloadSrc)) {
				BrowserEngineManager.getInstance().postMessageWithArg(downloadSrc, (byte) 11, 33);
			}
		}

		public void onWUPTaskFail(WUPRequestBase request) {
		}

		public IBinder asBinder() {
			return null;
		}
	};

	private static void notifyResultCode(int appId) {
	}

	private static void handlePluginUrl(String url) {
		// The first path segment serves as the MIME type; nothing runs when it or the URL is
		// empty.
		String mime = UrlPathUtils.getFirstPathSegment(url);
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mime)) {
			UrlDispatcher.runPluginForUrl(url, mime);
		}
	}

	/**
	 * Binds the plugin service on a new thread and returns at once. On success, the proxy is
	 * posted to a handler on the main looper. That handler runs the URL through the proxy when the
	 * plugin for mimeType is loaded; when it is not loaded, it does so only for x-shockwave-flash.
	 * Bind failures and run exceptions are dropped without notice.
	 */
	public static void runPluginForUrl(final String url, final String mimeType) {
		// Built on the caller's thread but bound to the main looper, so handleMessage runs on the
		// UI thread whichever thread sends the message.
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.obj instanceof QBPluginProxy) {
					QBPluginProxy pProxy = (QBPluginProxy) msg.obj;
					boolean isPlugInstalled = PluginEngine.getInstance().isPluginLoaded(mimeType);
					try {
						if (isPlugInstalled && url != null) {
							if (pProxy != null) {
								pProxy.runApk(url, mimeType);
							}
						} else if (mimeType.equalsIgnoreCase("x-shockwave-flash") && url != null && pProxy != null) {

							pProxy.runApk(url, mimeType);
						}
					} catch (Exception e) {
					}
				}

			}
		};

		Runnable task = new Runnable() {
			@Override
			public void run() {
				QBPluginFactory.IBindPluginCallback callback = new QBPluginFactory.IBindPluginCallback() {
					@Override
					public void onBindPluignFailed() {

					}

					@Override
					public void onBindPluginSuccess(QBPluginProxy pProxy) {
						Message msg = h.obtainMessage();
						msg.obj = pProxy;
						msg.sendToTarget();
					}
				};
				// The local plugin service is set on the factory before bindPluginService is
				// called.
				BrowserEngineManager.getInstance().getPluginFactory()
						.setLocalPluginServiceImpl(PluginService.getInstance());
				BrowserEngineManager.getInstance().getPluginFactory().bindPluginService(callback);

			}
		};

		Thread t = new Thread(task, "dohandleQbUrlByPara");
		t.start();
	}

	// sdbm-style hash of the lower-cased command, matched against the switch cases below
	private static int hashCommand(String command) {
		// Lower-casing makes the hash case-insensitive, and null or empty input gives 0. Each step
		// computes h = c + h*64 + h*65536 - h with int wraparound, so results can be negative. For
		// example, ab gives 97 after a, then 98 + 6208 + 6356992 - 97 = 6363201. Different strings
		// can share a value and would then hit the same case.
		int h = 0;
		if (command != null) {
			command = command.toLowerCase();
			for (int i = 0; i < command.length(); i++) {
				h = command.charAt(i) + (h << 6) + (h << 16) - h;
			}
		}
		return h;
	}

	private static boolean handleExtUrl(String url, String param, int index, boolean currentTab) {
		if (TextUtils.isEmpty(url))
			return false;

		// Only the first path segment is checked: qrcode posts a bundle message with a null
		// bundle, db calls onEmptyHook on the window manager, and anything else returns false.
		String command = UrlPathUtils.getFirstPathSegment(url);
		if (command.equalsIgnoreCase("qrcode")) {
			BrowserEngineManager.getInstance().postBundleMessage(null);
		} else if (command.equalsIgnoreCase("db")) {
			BrowserEngineManager.getInstance().getWindowManager().onEmptyHook();
		} else {
			return false;
		}

		return true;
	}

	static private boolean handlePluginCommand(String command, String param) {
		if (TextUtils.isEmpty(command))
			return false;

		int hash = hashCommand(command);

		switch (hash) {
			case -863474231:
			case 848749622: {
				// find in page
				HomePageView view = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
				if (view != null) {
					PageController pc = view.getCurrentTab().getCurrentPage();
					if (pc instanceof WebPageView) {
						WebPageView wp = (WebPageView) pc;
						// A visible, loading web page gets a toast instead of the dialog; other
						// pages go on to the find dialog.
						if (wp.isVisible() && wp.isLoading()) {
							ToastUtils.show(SkinUtils.getString2(R.string.find_within_not_support_homepage), Toast.LENGTH_SHORT);
							return true;
						}
					}
				}

				// The dialog is created for the current activity and then shown through its static
				// instance, when one exists.
				QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
				if (activity != null) {
					FindInPageDialog.showDialog(activity);
					if (FindInPageDialog.getInstance() != null)
						FindInPageDialog.getInstance().show();
				}

				return true;
			}
			case -1735453989:
			case -177369348: {
				return true;
			}
			case 832513724: {
				// Switches to night mode only; nothing changes when night mode is already on.
				if (!BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
					BrowserEngineManager.getInstance().getSettingsStore().applySkin("night_mode");
					BrowserEngineManager.getInstance().getWindowManager()
							.applyThemeMode(true);
				}
				return true;
			}
			case 2134210586:
				// The mode is toggled, and the toast appears only when no-image mode starts.
				boolean isNoPic = !BrowserEngineManager.getInstance().getAppConfig().isLoadImage();
				// Example: with images loading, isNoPic is false, so loading is turned off and the
				// toast shows. A second call turns loading back on with no toast.
				BrowserEngineManager.getInstance().getAppConfig().setLoadImageEnabled(isNoPic);
				BrowserEngineManager.getInstance().getUiSettings().sendImageLoadMessage(false);
				if (!isNoPic) {
					ToastUtils.show(R.string.start_noimage_succ, Toast.LENGTH_SHORT);
				}
				return true;
			case -1842494725:
				boolean isNightMode = BrowserEngineManager.getInstance().getSettingsStore().isNightMode();
				// Toggle: restores the engine skin when night mode is on, otherwise applies
				// night_mode, then passes the new state to applyThemeMode.
				if (isNightMode) BrowserEngineManager.getInstance().getSettingsStore().restoreEngineSkin(); else BrowserEngineManager.getInstance().getSettingsStore().applySkin("night_mode");
				BrowserTabManager wm = BrowserEngineManager.getInstance().getWindowManager();
				wm.applyThemeMode(!isNightMode);
				return true;
			case 807926003:
				// The state is read before it is flipped. Enabling shows a dialog whose button
				// with view id 100 dismisses it; disabling shows only a toast.
				boolean isDetect = BrowserEngineManager.getInstance().getPrefsStore().isAdBlockEnabled();
				BrowserEngineManager.getInstance().getPrefsStore().setAdBlockEnabled(!isDetect);
				if (!isDetect) {
					DialogBuilder builder = new DialogBuilder();
					builder.setPositiveText(SkinUtils.getString2(R.string.i_know));
					final ConfigurableAlertDialog dialog = builder.create();
					dialog.addTextLine(SkinUtils.getString2(R.string.start_enable_auto_remove_ads_succ));
					dialog.setClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							switch (v.getId()) {
								case 100:
									dialog.dismiss();
							}
						}

					});
					dialog.show();
				} else {
					ToastUtils.show(R.string.start_disable_auto_remove_ads_succ, Toast.LENGTH_SHORT);
				}
				return true;
			case -1500291986:
				// The proxy flag is flipped and window settings are reapplied before the toast,
				// which is chosen from the old value.
				boolean isProxy = BrowserEngineManager.getInstance().getPrefsStore().getProxyEnabled();
				BrowserEngineManager.getInstance().getPrefsStore().setProxyEnabled(!isProxy);
				BrowserEngineManager.getInstance().applyWindowSettings(true, false);
				if (isProxy) {
					ToastUtils.show(R.string.stop_proxy_succ, Toast.LENGTH_SHORT);
				} else {
					ToastUtils.show(R.string.start_proxy_succ, Toast.LENGTH_SHORT);
				}
				return true;

			case -1564300766:
				// This local is declared at switch scope, so later cases assign activity without
				// declaring it again; the same holds for pc.
				QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
				if (activity != null) {

				}
				return true;

			case 1623261014:
				activity = FunctionWindowManager.getInstance().getCurrentActivity();
				if (activity != null) {

				}
				return true;

			case 1049973168:
				// font size
				PageController pc = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow()
						.getCurrentPage();
				// This assumes a current window and page exist. The menu shows only if the page
				// allows function 8.
				if (pc.isFunctionAllowed(8)) {
					activity = FunctionWindowManager.getInstance().getCurrentActivity();
					if (activity != null) {
						// The menu is built with width 200 and animation off, then filled with
						// font size options from the app settings.
						WebViewPopMenu popMenu = new WebViewPopMenu(activity, pc, 0, null, true);
						popMenu.setAnimationEnabled(false);
						popMenu.setMenuWidth(200);
						popMenu.addFontSizeOptions(BrowserEngineManager.getInstance().getAppSettings());
						popMenu.show();
					}
				}
				return true;

			case 893095637:
				// enter text selection mode
				pc = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().getCurrentPage();
				if (pc instanceof WebPageView) {
					// Selection mode starts only if the web page allows function 3.
					if (pc.isFunctionAllowed(3))
						((WebPageView) pc).enterSelectionMode2(false);
				}
				return true;

			case 1835757435:
				// Flag 16 is added to the widget manager when the bottom bar is not hidden, and
				// removed when it is.
				if (!BrowserSettings.getInstance().isHideBottom()) {
					BrowserEngineManager.getInstance().getWidgetManager().addFlag(null, 16);
				} else {
					BrowserEngineManager.getInstance().getWidgetManager().removeFlag(null, 16);
				}
				return true;

			case -1708558497: {
				PageController page = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow()
						.getCurrentPage();
				// Page data is handed over only when the page allows function 9 and has extra
				// data.
				if (page != null && page.isFunctionAllowed(9) && page.getExtraData() != null) {
					BrowserEngineManager.getInstance().handlePageData(page.getExtraData());
				}
				return true;
			}

			case 2013054904: {
				// Leaves night mode only; when night mode is off, nothing changes.
				boolean isNight = BrowserEngineManager.getInstance().getSettingsStore().isNightMode();
				if (isNight) {
					BrowserEngineManager.getInstance().getSettingsStore().restoreEngineSkin();
					BrowserEngineManager.getInstance().getWindowManager().applyThemeMode(false);
				}
				return true;
			}

			default:
				return false;

		}
	}

	/**
	 * Uses the same hash lookup as plugin commands, but over mode or mode/command strings; unknown
	 * hashes return false. Matched cases open window 102, 103 or 101, add the current page as a
	 * bookmark, or warn when the current page is loading.
	 */
	static private boolean handleSystemCommand(String command) {
		if (TextUtils.isEmpty(command))
			return false;

		int hash = hashCommand(command);
		switch (hash) {
			case -442318584:
				FunctionWindowManager.getInstance().startWindow(102);
				return true;
			case 880035944:
				BrowserTabManager manager = BrowserEngineManager.getInstance().getWindowManager();
				if (manager.getCurrentWindow() != null) {
					// The bookmark bundle matches the bookmark add branch, but here a missing
					// window or page still returns true.
					PageController contentView = BrowserEngineManager.getInstance().getWindowManager()
							.getCurrentWindow().getCurrentPage();
					if (contentView != null) {
						Bundle bundle = new Bundle();
						bundle.putString("key_url", contentView.getUrl());
						bundle.putString("key_title", contentView.getTitle());
						bundle.putInt("bm_key_from_where", 1);
						FunctionWindowManager.getInstance().startWindow(101,
								bundle);
					}
				}
				return true;

			case -773706716:
			case -1285666136: {
				// Both hashes share this block, and true is returned whether or not the toast
				// shows.
				if (BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().getCurrentPage()
						.isLoading())
					ToastUtils.show(R.string.can_not_execute_at_home, Toast.LENGTH_SHORT);
			}
			return true;
			case -385556300:
				FunctionWindowManager.getInstance().startWindow(103);
				return true;
			case 1242182262:
				FunctionWindowManager.getInstance().startWindow(101);
				return true;
			default:
				return false;
		}
	}
}
