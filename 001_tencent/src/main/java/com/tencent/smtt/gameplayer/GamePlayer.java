/*
 * Starts and stops a game inside an activity that hosts a WebView, either as a native engine
 * obtained through GameEngineDownloader or, for the "x5GamePlayer" engine name, as an H5 page
 * loaded into that same WebView. run parses the launch JSON into static GameInfo fields, picks the
 * engine and then either loads runUrl or asks the downloader to load the engine; the install
 * result comes back as a Handler message, and startGameEngine puts the engine view into a
 * GameViewContainer that is shown through the chrome client's custom-view API. Login, pay and
 * share requests are posted to the UI thread and forwarded to shared singletons, and lifecycle and
 * menu events reach the game as JSON messages. onStop tears all of this down and clears the static
 * state, and exit also finishes the activity and kills the process after a delay.
 */
package com.tencent.smtt.gameplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.gameengine.IGameEngine;
import com.tencent.smtt.gameplayer.gamepay.GamePayProxy;
import com.tencent.smtt.gameplayer.gamepay.ProcessUtils;
import com.tencent.smtt.gameplayer.login.GameLoginProxy;
import com.tencent.smtt.gameplayer.menu.GamePlayerMenu;
import com.tencent.smtt.gameplayer.menu.IGamePlayerMenuClickListener;
import com.tencent.smtt.gameplayer.sharemanager.ShareInfo;
import com.tencent.smtt.gameplayer.sharemanager.ShareManager;
import com.tencent.smtt.webkit.ContextHolder;
import com.tencent.smtt.webkit.CookieManager;
import com.tencent.smtt.webkit.WebView;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending Handler binds this object to the Looper of the thread that constructs it, so the
 * constructor must run on a thread that has a Looper, and every message posted through
 * dispatchMessage is handled on that thread.
 */
public class GamePlayer extends Handler implements IGamePlayerMenuClickListener {

    private static final String TAG = "GamePlayer";

    // X5 GamePlayer
    public static final String QB_PKG_NAME = "com.tencent.mtt.intl";

    /**
     * Holds the active player from the moment run accepts a launch until onStop clears it, so code
     * without a reference can reach the running game.
     */
    public static GamePlayer sGamePlayer = null;

    private Context mContext = null;
    private WebView mWebView = null;
    private GameEngineDownloader mLoader = null;
    /**
     * Guards run and preInit against a second launch. It is set in run before the engine loads and
     * cleared on an install-failure message, a startGameEngine error, or onStop.
     */
    private boolean isGameRunning = false;
    /**
     * Set by onPause and cleared by onResume; onResume only resumes a native engine when this is
     * true.
     */
    private boolean isPaused = false;
    private boolean isLocalDebug = false;
    /**
     * Also ensures prepareH5GameView swaps the views only once per game, whichever of the
     * page-finished, load-error or 20-second timeout paths gets there first; onStop resets it.
     */
    private boolean isH5GameHasStarted = false; // 如果是h5启动的，则检测游戏是否真的启动了

    /**
     * WebView history index recorded at launch, -1 before that. startGameEngine compares it with
     * the current index to detect that the page changed while the engine was loading, and onStop
     * on the H5 path removes every history entry above it.
     */
    private int mHistoryIndex = -1;
    private IX5WebChromeClient mWebChromeClient = null;
    /**
     * Original parent of the WebView, captured when an H5 game moves the WebView into the game
     * container, so that onStop can put it back.
     */
    private FrameLayout mWebViewParent = null;

    // 以下成员变量与运行游戏相关
    private View mView = null;
    /**
     * Full-screen FrameLayout holding the game view (or the WebView) with the floating menu above
     * it; it is shown and hidden through the chrome client's custom-view calls.
     */
    private GameViewContainer mGameViewContainer = null;
    private HashMap<String, String> mOptionHashMap = null;

    private GamePlayerMenu mGamePlayerMenu = null;

    /**
     * Created lazily in run for native engines and reused across launches, with only the engine
     * name updated.
     */
    private GameEngineProxy mGameEngineProxy = null;
    /**
     * Arrives in the MSG_INSTALL_GAME_ENGINE_FINISH message. It is null until then and after
     * onStop, and methods that have a native and an H5 branch test it first.
     */
    private IGameEngine mGameEngine = null;
    
    /**
     * Portal page opened by exit when the game was launched from a desktop shortcut.
     */
    public static final String GAME_PORTAL_URL = "http://game.html5.qq.com/h5Index.html";
    /**
     * Game-center page opened by exit when the game was launched from a splash screen.
     */
    public static final String GAME_CENTER_URL = "http://game.html5.qq.com/?ch=001600#p=index";

    /*
	 * 此成员变量用于给全屏播放接口提交一个“隐藏完成”回调
	 */
	public final IX5WebChromeClient.CustomViewCallback hiddenCallback = new IX5WebChromeClient.CustomViewCallback() {
		// Only logs. It satisfies the callback argument required by the onShowCustomView
		// overloads.
		@Override
		public void onCustomViewHidden() {
			Log.d(TAG, "GamePlayer IX5WebChromeClient.CustomViewCallback");
		}
	};
	
    /**
     * Builds a downloader right away; onStop sets mLoader to null, so run and preInit recreate it
     * with the three-argument constructor that also takes the local-debug flag.
     */
    public GamePlayer(Context ctx, WebView wv) {
        mContext = ctx;
        mWebView = wv;

        mLoader = new GameEngineDownloader(mContext, this);
    }

    /**
     * Message codes handled in handleMessage; senders post them through dispatchMessage with the
     * payload in obj.
     */
    static final int MSG_INSTALL_GAME_ENGINE_FINISH = 100;
    static final int MSG_DOWNLOAD_GAME_ENGINE_FAILED = 101;
    static final int MSG_INSTALL_GAME_ENGINE_FAILED = 102;

    /**
     * FINISH carries the loaded engine in msg.obj and starts it. A download failure reissues the
     * load for the engine name stored in GameInfo. An install failure only clears the running
     * flag, so a later run call is accepted again.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INSTALL_GAME_ENGINE_FINISH: {
                Log.d(TAG, "GamePlayer.handleMessage MSG_INSTALL_GAME_ENGINE_FINISH");
                mGameEngine = (IGameEngine) msg.obj;
                startGameEngine();
                break;
            }
            case MSG_DOWNLOAD_GAME_ENGINE_FAILED: {
                Log.d(TAG, "GamePlayer.handleMessage MSG_DOWNLOAD_GAME_ENGINE_FAILED");
                if (mLoader != null) {
                    mLoader.LoadGameEngine(GameInfo.gameEngineName);
                }
                break;
            }
            case MSG_INSTALL_GAME_ENGINE_FAILED: {
                isGameRunning = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts rather than calls handleMessage directly, so the handling always happens on this
     * Handler's Looper thread no matter which thread reports the result.
     */
    public void dispatchMessage(int msg_what, Object obj) {
        Message msg = this.obtainMessage(msg_what);
        msg.obj = obj;
        this.sendMessage(msg);
    }

    /**
     * Get the engine instance. return null if the game has not been started.
     * @return the engine instance.
     */
    public IGameEngine getGameEngine() {
        return mGameEngine;
    }

    public GameEngineProxy getGameEngineProxy() {
        return mGameEngineProxy;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 读取的参数：
     * "engineName", "gameId", "localDebug", "orientation",
     * "gameName", "gameIconUrl", "gameUrl", "runUrl"
     */
    public void run(String jsonStr) {
        // The whole body is skipped while a game is running or in the main process. In both cases
        // the call returns silently.
        Log.d(TAG, "run:" + jsonStr);

        try {
            if (false == isGameRunning) {
                // 主进程中不处理GamePlayer启动
                if (ProcessUtils.isMainProcess()) {
                    Log.d(TAG, "run in MainProcess");
                } else {
                    String schemeUrl = mWebView.getUrl();
                    int pos = schemeUrl.indexOf("://");
                    if (pos >= 0) {
                        schemeUrl = schemeUrl.substring(pos + 3);
                    }
                    GameInfo.gameSchemeUrl = schemeUrl;

                    JSONObject json = new JSONObject(jsonStr);
                    // engineName is required. If it is missing, getString throws, the catch at the
                    // end only prints the trace, and run returns with only gameSchemeUrl changed.
                    GameInfo.gameEngineName = json.getString("engineName");
                    GameInfo.gameId = json.optString("gameId");
                    // One specific gameId with engine "egret" is redirected to "egretInternal".
                    // The next check turns it back to "egret" when the external egret engine is
                    // already present, so the internal engine is used only when it is not.
                    if (GameInfo.gameEngineName.equals("egret") &&
                            "5321452048".equals(GameInfo.gameId)) {
                        GameInfo.gameEngineName = "egretInternal";
                    }

                    // 已存在外置egret引擎时改用egret
                    if (GameInfo.gameEngineName.equals("egretInternal")
                            && GameEngineDownloader.egretEngineExits(mContext)) {
                        GameInfo.gameEngineName = "egret";
                    }

                    // Returns before any flag or player state is set, so an unsupported engine
                    // leaves the player idle.
                    if (!GameEngineInfo.isSupport(GameInfo.gameEngineName)) {
                        Log.d(TAG, "not support :" + GameInfo.gameEngineName);
                        return;
                    }

                    GamePlayerDatabase.getInstance().init(mContext);

                    isLocalDebug = json.optBoolean("localDebug");
                    // Only the exact strings "portrait" and "landscape" change screenOrientation.
                    // Any other value, including a missing one, keeps whatever the static field
                    // already held.
                    GameInfo.screenOrientationStr = json.optString("orientation");
                    if (GameInfo.screenOrientationStr.equals("portrait")) {
                        GameInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else if (GameInfo.screenOrientationStr.equals("landscape")) {
                        GameInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                    // gameName, gameIconUrl and gameUrl are required. A missing one throws after
                    // isLocalDebug and the orientation were already stored, and the launch is
                    // abandoned before isGameRunning is set.
                    GameInfo.gameName = json.getString("gameName");
                    GameInfo.gameIconUrl = json.getString("gameIconUrl");
                    GameInfo.gameUrl = json.getString("gameUrl");

                    // runUrl is optional and becomes an empty string when absent; the H5 path
                    // loads it and onPageFinish compares against it.
                    GameInfo.runUrl = json.optString("runUrl");
                    
                    // Requires mContext to be an Activity. A launch from a desktop shortcut is
                    // reported with the bookmark source code, and every other launch with the
                    // portal code.
                    if (ACTION_SHORT_CUT_PROCESS.equals(((Activity) mContext).getIntent().getAction())) {
                        GamePlayerStatistics.gameStartStatStatistics(mWebView, mContext, URL_FROM_DESKTOP_BOOKMARK, "");
                    } else {
                        GamePlayerStatistics.gameStartStatStatistics(mWebView, mContext, URL_FROM_PORTAL, "");
                    }
                    GamePlayerStatistics.gameResume();

                    // The player is published and marked running only after every required field
                    // has parsed, so a malformed JSON never leaves a half-started game flagged as
                    // running.
                    sGamePlayer = this;
                    isGameRunning = true;

                    GameInfo.runJsonString = jsonStr;

                    // mLoader is null here after an earlier onStop, so it is rebuilt with the
                    // current debug flag.
                    if (mLoader == null) {
                        mLoader = new GameEngineDownloader(mContext, this, isLocalDebug);
                    } else {
                        mLoader.setLocalDebug(isLocalDebug);
                    }
                    mLoader.setLoadingViewOrientation(GameInfo.screenOrientation);

                    // A fresh container for each launch; onStop discards the old one after
                    // removing its children.
                    mGameViewContainer = new GameViewContainer(mContext);

                    // The H5 path touches the WebView, so it is moved to the UI thread. It needs
                    // neither the engine proxy nor the downloader's engine load.
                    if (GameInfo.gameEngineName.equalsIgnoreCase("x5GamePlayer")) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startX5Player();
                            }
                        });
                    } else {
                    	if (mGameEngineProxy == null) {
                    		mGameEngineProxy = new GameEngineProxy(this, mWebView, mContext, GameInfo.gameEngineName);
                    	} else {
                    		mGameEngineProxy.setGameEngineName(GameInfo.gameEngineName);
                    	}
                        // Recorded before the asynchronous engine load so startGameEngine can tell
                        // whether the user navigated away in the meantime.
                        mHistoryIndex = mWebView.getCurrentHistoryItemIndex();

                        // 如果外置加载失败，就转为现有egret引擎
                        if (GameInfo.gameEngineName.equals("egretInternal")) {
                            if (mLoader.installEgretInternal()) {
                                return;
                            }

                            GameInfo.gameEngineName = "egret";
                            mGameEngineProxy.setGameEngineName(GameInfo.gameEngineName);
                        }

                        // The load result arrives later as a message to handleMessage, which calls
                        // startGameEngine on success.
                        mLoader.refreshPluginList(GameInfo.gameEngineName);
                        mLoader.LoadGameEngine(GameInfo.gameEngineName);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the game page into the existing WebView instead of a separate engine, then shows the
     * loading view while the page loads.
     */
    private void startX5Player() {
        Log.d(TAG, "startX5Player url" + GameInfo.runUrl);
        mHistoryIndex = mWebView.getCurrentHistoryItemIndex();
        mWebView.loadUrl(GameInfo.runUrl);
        if (mLoader != null) {
        	Log.d(TAG, "showLoadingViewForX5Player");
            mLoader.showLoadingView();
            // 超时处理，20秒后仍未显示则强制显示游戏画面
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The 20-second fallback swaps the views even if onPageFinish never matches.
                    // prepareH5GameView returns false when the swap already happened or the game
                    // was stopped, so in those cases the loading view is left alone.
                    if (prepareH5GameView()) {
                        mLoader.hiddenLoadingView();
                    }
                }
            }, 20000);
        }
        // The icon is fetched in the background for later use as the desktop-shortcut icon.
        downLoadGameIconBitmap();
    }

    /**
     * Moves the WebView out of its current parent, which must be a FrameLayout for the cast, into
     * the game container. Returns true only on the first successful call of a running game.
     */
    private boolean prepareH5GameView() {
        if (false == isGameRunning) {
            return false;
        }

        if (isH5GameHasStarted) {
            return false;
        }
        isH5GameHasStarted = true;

        // The parent is saved before removal because onStop re-adds the WebView to it.
        mWebViewParent = (FrameLayout) mWebView.getParent();
        mWebViewParent.removeView(mWebView);

        if (mGameViewContainer == null) {
            mGameViewContainer = new GameViewContainer(mContext);
        }

        // The menu and then the WebView are both inserted at index 0, so the WebView ends up as
        // the bottom child and the menu is drawn above it.
        mGamePlayerMenu = new GamePlayerMenu(mContext, this);
        mGameViewContainer.addView(mGamePlayerMenu, 0);

        mGameViewContainer.addView(mWebView, 0);

        return true;
    }

    /**
     * Runs the show directly when already on the main thread; otherwise it posts the work to the
     * UI thread.
     */
    private void onShowCustomView() {
    	if (Looper.myLooper() == Looper.getMainLooper()) {
        	onShowCustomViewImpl();
            return;
        }
    	ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	onShowCustomViewImpl();
            }
        });
    }

    private void onShowCustomViewImpl() {
    	try {
    		if (null != mWebChromeClient) {
                Log.d(TAG, "onShowCustomViewImpl...");
                // In SDK develop mode the two-argument overload is used, which passes no
                // orientation. Otherwise the launch orientation from GameInfo is requested.
                if (ContextHolder.getInstance().isSdkDevelopMode()) {
                	mWebChromeClient.onShowCustomView(mGameViewContainer, hiddenCallback);
                } else {
                	mWebChromeClient.onShowCustomView(mGameViewContainer, GameInfo.screenOrientation, hiddenCallback);
                }
            } else {
                Log.d(TAG, "mWebChromeClient is null");
            }
        } catch (Exception e) {
            Log.d(TAG, "game engine Exception:" + e.getMessage());
            if (mLoader != null) {
                mLoader.hiddenLoadingView();
            }
            e.printStackTrace();
        }
    }

    /**
     * Same thread rule as onShowCustomView: direct call on the main thread, posted otherwise.
     */
    private void onHideCustomView() {
    	if (Looper.myLooper() == Looper.getMainLooper()) {
        	onHideCustomViewImpl();
            return;
        }
    	ThreadUtils.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			onHideCustomViewImpl();
    		}
    	});
    }

    private void onHideCustomViewImpl() {
        if (null != mWebChromeClient) {
            Log.d(TAG, "onHideCustomViewImpl...");

            mWebChromeClient.onHideCustomView();
        } else {
            Log.d(TAG, "mWebChromeClient is null");
        }
    }

    /**
     * Must be set before the container can be shown or hidden; without it both custom-view calls
     * only log.
     */
    public void setWebChromeClient(IX5WebChromeClient webChromeClient) {
        mWebChromeClient = webChromeClient;
    }

    /**
     * Adds the view only if it has no parent yet. The first time, while the container itself is
     * not attached, this also triggers showing the container full screen.
     */
    public void showLoadingView(View view) {
        if (mGameViewContainer != null && view != null && view.getParent() == null) {
            mGameViewContainer.addView(view);
            if (mGameViewContainer.getParent() == null) {
                onShowCustomView();
            }
        }
    }

    /**
     * Removes the view only if it is currently attached, so repeated hide calls do nothing.
     */
    public void hideLoadingView(View view) {
        if (mGameViewContainer != null && view != null && view.getParent() != null) {
            mGameViewContainer.removeView(view);
        }
    }

    /**
     * Each of these bridge methods posts to the UI thread and reassigns the WebView (and usually
     * the Context) on the shared singleton before each call, because the singletons keep no
     * per-game state of their own.
     */
    public void h5Login(final String loginStr) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameLoginProxy proxy = GameLoginProxy.getInstance();
                proxy.setWebView(mWebView);
                proxy.setContext(mContext);
                proxy.login(loginStr);
            }
        });
    }

    public void logout(final String jsonStr) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameLoginProxy proxy = GameLoginProxy.getInstance();
                proxy.setWebView(mWebView);
                proxy.setContext(mContext);
                proxy.logout(jsonStr);
            }
        });
    }

    public void refreshToken(final String jsonStr) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameLoginProxy proxy = GameLoginProxy.getInstance();
                proxy.setWebView(mWebView);
                proxy.setContext(mContext);
                proxy.refreshToken(jsonStr);
            }
        });
    }

    /**
     * Unlike login, only the WebView is set on the proxy before asking for friends.
     */
    public void h5GetGameFriends(final String jsonStr) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameLoginProxy proxy = GameLoginProxy.getInstance();
                proxy.setWebView(mWebView);
                proxy.getGameFriends(jsonStr);
            }
        });
    }

    /**
     * Order creation goes through the shared pay proxy after it is pointed at this WebView and
     * Context.
     */
    public void pay(final String jsonStr) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GamePayProxy.getInstance().setWebView(mWebView);
                GamePayProxy.getInstance().setContext(mContext);
                GamePayProxy.getInstance().createOrder(jsonStr);
            }
        });
    }

    /**
     * The JSON is passed as is to the share manager once its WebView is updated.
     */
    public void share(final String jsonStr) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareManager.getInstance().setWebView(mWebView);
                ShareManager.getInstance().share(jsonStr);
            }
        });
    }

    /**
     * Builds a javascript: URL that calls the page's postX5GamePlayerMessage only if that function
     * exists, with the JSON inlined as an object literal. The JavaScript try/catch swallows
     * page-side errors, and the load is posted to the UI thread.
     */
    private void H5GameSendMsg(JSONObject json) {
        final String url = "javascript: try {" +
                "if(typeof(window.browser.execWebFn)!='undefined'" +
                " && typeof(eval(window.browser.execWebFn.postX5GamePlayerMessage)) == 'function')" +
                " {window.browser.execWebFn.postX5GamePlayerMessage(" +
                json.toString() + ");}" +
                "}catch(e){}";
        Log.d(TAG, "QBPay.h5game_send_msg url:" + url);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Runs on the Handler thread after the engine is installed. If the WebView history index
     * differs from the one recorded in run, the user left the game page during the load, so the
     * player exits instead of starting.
     */
    private void startGameEngine() {
        boolean error = true;
        // 如果外置引擎装载的时候，webView跳转了，则不用加载游戏，直接退出
        if (mHistoryIndex != mWebView.getCurrentHistoryItemIndex()) {
            Log.d(TAG, "current page is not  game page");
            exit();
            return;
        }

        try {
            // The runtime proxy is set before init so the engine can use it during initialization;
            // init receives the original launch JSON unchanged.
            mGameEngine.game_engine_set_runtime_proxy(mGameEngineProxy);
            Log.d(TAG, "init str:" + GameInfo.runJsonString);
            mGameEngine.game_engine_init(GameInfo.runJsonString);

            // add view
            if (mGameViewContainer == null) {
                mGameViewContainer = new GameViewContainer(mContext);
            }

            // Same layering as the H5 path: the menu and then the engine view are inserted at
            // index 0, leaving the engine view at the bottom under the menu.
            mGamePlayerMenu = new GamePlayerMenu(mContext, this);
            mGameViewContainer.addView(mGamePlayerMenu, 0);

            mView = mGameEngine.game_engine_get_view();
            mGameViewContainer.addView(mView, 0);

            Log.d(TAG, "game_engine_get_view");

            downLoadGameIconBitmap();

            error = false;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, or a native library failing to link, leaves the game marked as not
        // running, so a new run call is accepted.
        if (error) {
            isGameRunning = false;
        }
    }

    /**
     * When the launching intent carries the splash extra, the loading view is hidden 500 ms later
     * through this Handler; otherwise it is hidden at once.
     */
    public void showGameView() {
        boolean useStaticCover = false;
        if (mContext instanceof Activity) {
            Activity curActivity = (Activity) mContext;
            useStaticCover = curActivity.getIntent().hasExtra(SPLASH_EXTRAS);
        }
        if (useStaticCover) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLoader != null) {
                        mLoader.hiddenLoadingView();
                    }
                }
            }, 500);
        } else if (mLoader != null) {
            mLoader.hiddenLoadingView();
        }
    }

    public void showNetworkErrForLoadingGame() {
        if (mLoader != null) {
            mLoader.showNetworkErrForRuntimeLoadingGame();
        }
    }

    /**
     * Forwards the expected download length to the downloader's loading view while the engine is
     * loading the game.
     */
    public void showLoadingViewForRuntimeLoadGame(int length) {
        if (mLoader != null) {
            mLoader.showLoadingViewForRuntimeLoadGame(length);
        }
    }

    /**
     * A back request while the loading view is up counts as a user cancel: it is reported and the
     * player exits. Once the game is showing, the floating menu is opened instead.
     */
    public void requestExit() {
        Log.d(TAG, "requestExit");
        if (mLoader != null && mLoader.isLoadingViewShowing()) {
            GamePlayerStatistics.gameStartStatStatistics(null, mContext, "", "adr_1_user_cancel");
            exit();
            return;
        }

        if (mGamePlayerMenu != null) {
            mGamePlayerMenu.requestShowMenu(true);
        }
    }

    private static final String ACTION_VIEW_IN_CURRENT = "com.tencent.mtt.intl.action.VIEW_IN_CURRENT";
    public static final String ACTION_CALL_DONOTHING = "com.tencent.mtt.intl.action.DONOTHING";
    /**
     * Intent action of shortcut launches; run and exit compare the activity's action with it, and
     * createGameShortCut puts it into the shortcut.
     */
    private static final String ACTION_SHORT_CUT_PROCESS = "com.tencent.x5gameplayer.action.SHORTCUT";
    private static final String OUTSIDE_EXTRAS = "com.tentent.mtt.external.gameplayer.EXTRA_FROM_OUTSIDE";
    private static final String SPLASH_EXTRAS = "com.tentent.mtt.external.gameplayer.EXTRA_FROM_SPLASH";
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Source codes reported to the start statistics, telling a portal launch apart from a
     * desktop-bookmark launch.
     */
    private static final String URL_FROM_PORTAL = "999999";
    private static final String URL_FROM_DESKTOP_BOOKMARK = "000500";

    /**
     * Only in a non-main process it chooses where to return: a shortcut launch opens the portal, a
     * splash launch opens the game center, and any other launch not flagged as from outside sends
     * the do-nothing action to the package in QB_PKG_NAME. A launch from outside opens nothing.
     * Statistics are uploaded in every case.
     */
    public void exit() {
        Log.d(TAG, "GamePlayer.exit");
        // 仅在非主进程中处理跳转和退出
        if (!ProcessUtils.isMainProcess()) {
            Intent i = ((Activity) mContext).getIntent();
            boolean splash_game = false;
            boolean from_outside = false;
            if (i != null) {
                splash_game = i.getBooleanExtra(SPLASH_EXTRAS, false);
            }
            if (i != null) {
                from_outside = i.getBooleanExtra(OUTSIDE_EXTRAS, false);
            }

            if (ACTION_SHORT_CUT_PROCESS.equals(((Activity) mContext).getIntent().getAction())) {
                Intent intent = new Intent(ACTION_VIEW_IN_CURRENT);
                intent.setPackage(QB_PKG_NAME);
                intent.setData(Uri.parse(GAME_PORTAL_URL));
                intent.putExtra("ChannelID", "X5GamePlayer");
                intent.putExtra("PosID", "0");
                Activity activity = (Activity) mContext;
                activity.startActivity(intent);
            } else if (splash_game) {
                // 来自开机画面时返回游戏中心
                Intent intent = new Intent(ACTION_VIEW_IN_CURRENT);
                intent.setPackage(QB_PKG_NAME);
                Activity activity = (Activity) mContext;
                intent.setData(Uri.parse(GAME_CENTER_URL));
                intent.putExtra("ChannelID", "X5GamePlayer");
                intent.putExtra("PosID", "0");
                intent.putExtra("fromWhere", (byte) 5);
                activity.startActivity(intent);
            } else if (from_outside == false) {
                Intent intent = new Intent(ACTION_CALL_DONOTHING);
                intent.setPackage(QB_PKG_NAME);
                Activity activity = (Activity) mContext;
                intent.putExtra("ChannelID", "X5GamePlayer");
                intent.putExtra("PosID", "0");
                activity.startActivity(intent);
            }

            // Cookies are synced before the delayed teardown, because the process is killed one
            // second later.
            CookieManager.getInstance().sync();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GamePlayerDatabase.getInstance().close();
                    // onStop runs before finish and the process kill, so the engine is stopped and
                    // GameInfo cleared first.
                    onStop();
                    Activity activity = (Activity) mContext;
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1000);
        }

        GamePlayerStatistics.setContext(mContext);
        GamePlayerStatistics.enforceUploadGameDuration();
    }

    /**
     * Both branches end the same way: the custom view is hidden, the flags reset and the static
     * GameInfo fields cleared. runUrl, gameName and the screen orientation keep their values.
     */
    public void onStop() {
        Log.d(TAG, "GameEngineProxy.onStop engineName:" + GameInfo.gameEngineName);

        if (mOptionHashMap != null) {
            mOptionHashMap.clear();
        }

        if (GameInfo.gameEngineName.equalsIgnoreCase("x5GamePlayer")) {
            if (mLoader != null) {
                mLoader.hiddenLoadingView();
                mLoader = null;
            }

            // Removes the history entries the game page added. For example, with a recorded index
            // of 3 and a current index of 5, entries 5 and then 4 are removed, leaving the page
            // that started the game as the newest entry.
            int nowHistoryIndex = mWebView.getCurrentHistoryItemIndex();
            while (nowHistoryIndex > mHistoryIndex) {
                mWebView.removeHistoryItem(nowHistoryIndex);
                nowHistoryIndex--;
            }

            // The container's children are removed before the WebView is re-added to its saved
            // parent, because a view can have only one parent at a time.
            if (mGameViewContainer != null) {
                mGameViewContainer.removeAllViews();
                mGameViewContainer = null;
            }

            if (mWebView != null && mWebView.getParent() != null) {
                ViewGroup p = (ViewGroup) mWebView.getParent();
                p.removeView(mWebView);
            }
            if (mWebViewParent != null) {
                mWebViewParent.addView(mWebView);
            }


        } else {
            // On the native path the download is also stopped and the engine's own stop is called;
            // an exception from the engine is only printed so the teardown continues.
            if (mLoader != null) {
                mLoader.hiddenLoadingView();
                mLoader.stopDownloadPlugin();
                mLoader = null;
            }

            if (mGameEngine != null) {
                try {
                    mGameEngine.game_engine_onStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mGameEngine = null;
            }

            if (mGameViewContainer != null) {
                mGameViewContainer.removeAllViews();
                mGameViewContainer = null;
            }
        }

        onHideCustomView();

        isGameRunning = false;
        isH5GameHasStarted = false;
        mView = null;
        sGamePlayer = null;
        GameInfo.gameIconBitmap = null;

        GameInfo.runJsonString = "";
        GameInfo.gameEngineName = "";
        GameInfo.gameUrl = "";
        GameInfo.gameIconUrl = "";
        GameInfo.gameCommunityUrl = "";
        GameInfo.gameId = "";
        GameInfo.gameSchemeUrl = "";
    }

    /**
     * A native engine is paused directly. For an H5 game the page is told through an
     * app_enter_background message instead.
     */
    public void onPause() {
        Log.d(TAG, "GameEngineProxy.onPause");

        if (mGameEngine != null) {
            mGameEngine.game_engine_onPause();
        } else if (GameInfo.gameEngineName.equals("x5GamePlayer")) {
            try {
                JSONObject json = new JSONObject();
                json.put("type", "app_enter_background");
                H5GameSendMsg(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        isPaused = true;

        GamePlayerStatistics.setContext(mContext);
        GamePlayerStatistics.gamePause();
    }

    /**
     * A native engine is resumed only after a recorded pause. Otherwise an H5 game gets
     * app_enter_foreground, and isPaused is cleared either way.
     */
    public void onResume() {
        Log.d(TAG, "GameEngineProxy.onResume");

        if (mGameEngine != null && isPaused) {
            mGameEngine.game_engine_onResume();
        } else if (GameInfo.gameEngineName.equals("x5GamePlayer")) {
            try {
                JSONObject json = new JSONObject();
                json.put("type", "app_enter_foreground");
                H5GameSendMsg(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        isPaused = false;

        GamePlayerStatistics.gameResume();
    }

    /**
     * Downloads the icon on a new thread and assigns the decoded bitmap on the UI thread. A
     * malformed URL leaves myFileUrl null, so openConnection throws, the generic catch handles it
     * and the bitmap stays unchanged.
     */
    private void downLoadGameIconBitmap() {
        Thread thread = new Thread() {
            public void run() {
                URL myFileUrl = null;

                try {
                    myFileUrl = new URL(GameInfo.gameIconUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    conn = (HttpURLConnection) myFileUrl
                            .openConnection();
                    conn.setDoInput(true);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.connect();
                    is = conn.getInputStream();

                    // BitmapFactory returns null for data it cannot decode, and that null is then
                    // stored as the icon.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameInfo.gameIconBitmap = bitmap;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Stream and connection are released in finally, whether the download
                    // succeeded or failed.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Asks the user to confirm before creating a shortcut. On confirm, the result is sent to the
     * page's JavaScript callback as result 0 or -1 with a message; on cancel, the callback always
     * gets -1.
     */
    public void sendToDesktop(final String jsonStr) {
        Log.d(TAG, "sendToDeskTop jsonStr =" + jsonStr);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle("发送桌面")
                        .setMessage("您确定要发送快捷方式到桌面？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String ext = "";
                                        String H5CallBack = "";
                                        try {
                                            JSONObject json = new JSONObject(jsonStr);
                                            ext = json.optString("ext");
                                            // The callback is required. If it is missing,
                                            // getString throws, H5CallBack stays empty and the
                                            // result is not reported to the page, although the
                                            // shortcut is still attempted.
                                            H5CallBack = json.getString("callback");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        boolean success = createGameShortCut(ext);

                                        if (H5CallBack != null && !TextUtils.isEmpty(H5CallBack)) {
                                            JSONObject json = new JSONObject();
                                            try {
                                                if (success) {
                                                    json.put("result", 0);
                                                    json.put("msg", "发送成功");
                                                } else {
                                                    json.put("result", -1);
                                                    json.put("msg", "发送失败，游戏地址为空");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            Log.d(TAG, "sendToDeskTop h5callback json: " + json);

                                            // Calls the page function with this bound, passing the
                                            // result object, for example result 0 with the success
                                            // message.
                                            final String url = "javascript:(" + H5CallBack + ").call(this, " + json.toString() + ")";
                                            if (mWebView != null) {
                                                mWebView.loadUrl(url);
                                            }

                                        }
                                    }
                                }
                        )
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The cancel branch builds its reply without checking the
                                        // callback name.
                                        String H5CallBack = "";
                                        try {
                                            JSONObject json = new JSONObject(jsonStr);
                                            H5CallBack = json.getString("callback");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("result", -1);
                                            json.put("msg", "取消发送");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        Log.d(TAG, "sendToDeskTop cancel h5callback json: " + json);

                                        final String url = "javascript:(" + H5CallBack + ").call(this, " + json.toString() + ")";
                                        if (mWebView != null) {
                                            mWebView.loadUrl(url);
                                        }
                                    }
                                }
                        )
                        .show();
            }
        });
    }

    /**
     * 创建桌面快捷方式，并通过callback返回结果
     */
    public void sendToDeskTop(final String ext, ValueCallback<JSONObject> callback) {
        // Same result object as the dialog path, but delivered straight to the ValueCallback on
        // the caller's thread, with no confirmation dialog.
        Log.d(TAG, "sendToDeskTop ext =" + ext + " callback= " + callback);

        boolean success = createGameShortCut(ext);

        if (callback != null) {
            JSONObject json = new JSONObject();
            try {
                if (success) {
                    json.put("result", 0);
                    json.put("msg", "发送成功");
                } else {
                    json.put("result", -1);
                    json.put("msg", "发送失败，游戏地址为空");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "sendToDeskTop runtimecallback json: " + json);

            callback.onReceiveValue(json);
        }
    }

    private boolean createGameShortCut(String ext) {
        boolean success = false;

        if (GameInfo.gameSchemeUrl != null && !TextUtils.isEmpty(GameInfo.gameSchemeUrl)) {
            Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, GameInfo.gameName);

            // The icon is attached only if the background download has already finished.
            if (GameInfo.gameIconBitmap != null) {
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, GameInfo.gameIconBitmap);
            }
            shortcut.putExtra("duplicate", false);

            Log.d(TAG, "createGameShortCut mGameName: " + GameInfo.gameName +
                    " schemeUrl: " + GameInfo.gameSchemeUrl + " ext: " + ext);

            String url = "x5gameplayer://" + GameInfo.gameSchemeUrl;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(ACTION_SHORT_CUT_PROCESS, uri);
            intent.setPackage(QB_PKG_NAME);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

            // The shortcut is registered through the service proxy with the game name, the
            // downloaded icon (possibly null) and the launch intent.
            SmttServiceProxy.getInstance().createShortcut(GameInfo.gameName, null, GameInfo.gameIconBitmap, intent);

            success = true;
        } else {
            // Without a scheme URL, which run sets at launch and onStop clears, the user sees a
            // toast and false is returned.
            Toast.makeText(mContext, "创建桌面快捷方式失败，游戏地址为空", Toast.LENGTH_SHORT).show();
        }

        return success;
    }

    public boolean isGameRunning() {
        return isGameRunning;
    }

    public boolean isGamePaused() {
        return isPaused;
    }

    /**
     * An empty URL only shows a toast, posted to the UI thread. Otherwise the URL is cached in
     * GameInfo, so later menu clicks open it directly, and it is opened through QB_PKG_NAME.
     */
    public void openGameTopicCircleUrl(final String url) {
        if (url.length() == 0) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "论坛打开失败，地址为空", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            GameInfo.gameCommunityUrl = url;
            Intent i = new Intent(ACTION_VIEW_IN_CURRENT);
            i.setPackage(QB_PKG_NAME);
            i.setData(Uri.parse(url));
            i.putExtra("ChannelID", "X5GamePlayer");
            i.putExtra("PosID", "0");
            Activity activity = (Activity) mContext;
            activity.startActivity(i);
        }
    }

    /**
     * Uses the cached community URL when there is one. Otherwise GameTopicCircle is given this
     * player and the game id and asked for the circle configuration.
     */
    public void openGameTopicCircle() {
        if (GameInfo.gameCommunityUrl != null && !TextUtils.isEmpty(GameInfo.gameCommunityUrl)) {
            Intent i = new Intent(ACTION_VIEW_IN_CURRENT);
            i.setPackage(QB_PKG_NAME);
            i.setData(Uri.parse(GameInfo.gameCommunityUrl));
            i.putExtra("ChannelID", "X5GamePlayer");
            i.putExtra("PosID", "0");
            Activity activity = (Activity) mContext;
            activity.startActivity(i);
        } else {
            GameTopicCircle.getInstance().setGamePlayer(this);
            GameTopicCircle.getInstance().setGameId(GameInfo.gameId);
            GameTopicCircle.getInstance().getCircleConfig();
        }
    }

    /**
     * Acts only when the finished URL equals runUrl after both are URL-decoded, so "a%20b" matches
     * "a b". It then swaps in the game view and hides the loading view 500 ms later.
     */
    public void onPageFinish(String url) {

        Log.d(TAG, "onPageFinish:" + url);
        Log.d(TAG, "onPageFinish.gameurl:" + GameInfo.runUrl);

        if (url != null && GameInfo.gameUrl != null) {
            try {
                String decodeUrl = URLDecoder.decode(url, "utf-8");
                String decodeGameUrl = URLDecoder.decode(GameInfo.runUrl, "utf-8");
                if (false == decodeUrl.equals(decodeGameUrl)) {
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            return;
        }

        Log.d(TAG, "H5Game start:" + url);

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (prepareH5GameView()) {
                    // The delay is a second UI-thread post nested inside the first one, so it
                    // starts only after the view swap.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoader.hiddenLoadingView();
                        }
                    }, 500);
                }
            }
        });
    }

    // 执行到这里说明页面加载错误（常见于网络错误），不必等到加载页面超时退出
    public void onReceivedError(String failingUrl) {
        // Uses the same decoded comparison with runUrl as onPageFinish, but hides the loading view
        // immediately instead of after a delay.
        Log.d(TAG, "onReceivedError:" + failingUrl);
        if (failingUrl != null && GameInfo.gameUrl != null) {
            try {
                String decodeUrl = URLDecoder.decode(failingUrl, "utf-8");
                String decodeGameUrl = URLDecoder.decode(GameInfo.runUrl, "utf-8");
                if (false == decodeUrl.equals(decodeGameUrl)) {
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            return;
        }

        if (prepareH5GameView()) {
            mLoader.hiddenLoadingView();
        }
    }

    /**
     * Builds the share content from the current GameInfo: the name, the icon URL as image, and the
     * game URL as the link.
     */
    @Override
    public void OnShareOfMenuClick() {
        ShareManager.getInstance().setWebView(mWebView);
        ShareInfo info = new ShareInfo();
        info.setShareTitle(GameInfo.gameName);
        info.setShareDes("我正在玩" + GameInfo.gameName + "快来和我一块玩吧!");
        info.setShareImgTitle(GameInfo.gameName);
        info.setShareImgUrl(GameInfo.gameIconUrl);
        info.setShareUrl(GameInfo.gameUrl);
        ShareManager.getInstance().share(info.getShareJsonString());
    }

    /**
     * Closes the game database in every process. Only outside the main process it opens the URL
     * through QB_PKG_NAME and, after one second, stops the game, finishes the activity and kills
     * the process, like exit but without the statistics upload.
     */
    @Override
    public void OnOpenUrlOfMenuClick(final String url) {
        GamePlayerDatabase.getInstance().close();

        // 仅在非主进程中处理跳转和退出
        if (!ProcessUtils.isMainProcess()) {
            Intent i = new Intent(ACTION_VIEW_IN_CURRENT);
            i.setPackage(QB_PKG_NAME);
            i.setData(Uri.parse(url));
            i.putExtra("ChannelID", "X5GamePlayer");
            i.putExtra("PosID", "0");
            Activity activity = (Activity) mContext;
            activity.startActivity(i);

            CookieManager.getInstance().sync();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onStop();
                    Activity activity = (Activity) mContext;
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1000);
        }
    }

    @Override
    public void OnCommunityOfMenuClick() {
        openGameTopicCircle();
    }

    @Override
    public void OnExitOfMenuClick() {
        exit();
    }

    /**
     * Tells the game that the floating menu opened, preferring the native engine and falling back
     * to the H5 page bridge.
     */
    @Override
    public void OnMenuShow() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "hover_menu_show");
            if (mGameEngine != null) {
                mGameEngine.game_engine_send_msg(json);
            } else if (GameInfo.gameEngineName.equals("x5GamePlayer")) {
                H5GameSendMsg(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of OnMenuShow, sending hover_menu_hide through the same native-or-H5 choice.
     */
    @Override
    public void OnMenuClose() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "hover_menu_hide");
            if (mGameEngine != null) {
                mGameEngine.game_engine_send_msg(json);
            } else if (GameInfo.gameEngineName.equals("x5GamePlayer")) {
                H5GameSendMsg(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts loading an engine ahead of a launch. It returns true only when preLoadGameEngine was
     * called, and it sets no running flag and no GameInfo fields. H5 engines, unsupported names,
     * the main process and an already running game all return false.
     */
    public boolean preInit(String gameEngineName, Object obj) {
        boolean preloaded = false;
        Log.d(TAG, "preInit:" + gameEngineName);

        if (false == isGameRunning) {
            // 主进程中不处理GamePlayer预加载
            if (ProcessUtils.isMainProcess()) {
                Log.d(TAG, "run in MainProcess");
            } else {
                if (false == GameEngineInfo.isSupport(gameEngineName)) {
                    Log.d(TAG, "not support :" + gameEngineName);
                    return false;
                }

                if (gameEngineName.equalsIgnoreCase("x5GamePlayer")) {
                    return false;
                }

                GamePlayerDatabase.getInstance().init(mContext);

                if (mLoader == null) {
                    mLoader = new GameEngineDownloader(mContext, this, isLocalDebug);
                } else {
                    mLoader.setLocalDebug(isLocalDebug);
                }

                // 如果外置加载失败，就转为现有egret引擎
                if (gameEngineName.equals("egretInternal")) {
                    // Same egretInternal fallback as in run. When the internal install is handled,
                    // no preload is issued and false is returned.
                    if (mLoader.installEgretInternal()) {
                        return false;
                    }
                    gameEngineName = "egret";
                }

                mLoader.preLoadGameEngine(gameEngineName, obj);
                preloaded = true;
            }
        }
        return preloaded;
    }

    /**
     * Container for the game view and menu; it routes back-key events to the downloader while the
     * loading view shows.
     */
    class GameViewContainer extends FrameLayout {

        public GameViewContainer(Context context) {
            super(context);
        }

        /**
         * Only while the loading view is showing does the back key go to the downloader, which
         * decides whether it is consumed. All other keys, and back during play, use normal
         * dispatch.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mLoader != null && mLoader.isLoadingViewShowing()) {
                    return mLoader.dispatchKeyEvent(event);
                }
            }

            return super.dispatchKeyEvent(event);
        }
    }

}
