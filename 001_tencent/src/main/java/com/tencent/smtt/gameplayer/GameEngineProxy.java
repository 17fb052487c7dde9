/*
 * Serves as the host side of a game engine runtime. It answers the runtime's path queries from the
 * jar and so paths and the engine name, and forwards account, payment and share requests to shared
 * singletons on the UI thread. It turns status messages from the engine into GamePlayer loading
 * views, reload requests or toasts. Static helpers check for and delete per-game caches, which may
 * live under two roots: external storage and the app's data directory. setJarSoPath must run
 * before the runtime asks for "SoPath" or "jarPath", or those queries return null.
 */
package com.tencent.smtt.gameplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.smtt.gameengine.IGameEngineRuntimeProxy;
import com.tencent.smtt.gameplayer.gamepay.GamePayProxy;
import com.tencent.smtt.gameplayer.login.GameLoginProxy;
import com.tencent.smtt.gameplayer.sharemanager.ShareManager;
import com.tencent.smtt.os.FileUtils;
import com.tencent.smtt.webkit.WebView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEngineProxy implements IGameEngineRuntimeProxy {

	private boolean isGameRunning = false;
	private boolean isPaused = false;
	/**
	 * Zero means no network error is pending; otherwise it holds the time in milliseconds of the
	 * first error in the current retry window.
	 */
	private long mLastNetworkErrorTime = 0;
	private int mLastGameLoadingProgress = 0;

	private Context mContext = null;
	private WebView mWebView = null;
	private String mSoPath = null;
	private String mJarPath = null;
	private GamePlayer mGamePlayer = null;
	private String mGameEngineName = null;
	private static final String mTokenCacheDirIndata = "/data/data/com.tencent.mtt.intl/files/game_token/";
	private static final String mGameDexDir = "/data/data/com.tencent.mtt.intl/files/game_dex/";
	private static String Tag = "GameEngineProxy";
	/**
	 * Resolved once, when the class loads, from the external storage directory current at that
	 * moment.
	 */
	private static final String mGameCacheDirInSdcard = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "QQBrowser/game_cache/"; 
	private static final String mGameCacheDirInData = "/data/data/com.tencent.mtt.intl/files/game_cache/";
	private HashMap<String, String> mOptionHashMap = null;

	public GamePlayer getGamePlayer() {
		return this.mGamePlayer;
	}

	public GameEngineProxy(GamePlayer player, WebView x5webView, Context context, String gameEngineName) {
		mGamePlayer = player;
		mWebView = x5webView;
		mContext = context;
		setGameEngineName(gameEngineName);
	}

	/**
	 * egretInternal is folded into egret, so both share the same token and cache directories built
	 * from mGameEngineName.
	 */
	public void setGameEngineName(String name) {
		if ("egretInternal".equals(name)) {
			mGameEngineName = "egret";
		} else {
			mGameEngineName = name;
		}
	}

	/**
	 * The map is created on first use, and a repeated key overwrites the earlier value.
	 */
	public void setOption(String key, String value) {
		Log.d(Tag, "GameEngineProxy.setOption key=" + key + "  value=" + value);
		if (mOptionHashMap == null) {
			mOptionHashMap = new HashMap<String, String>();
		}
		mOptionHashMap.put(key, value);
	}

	/**
	 * Looks in external storage first and then in the data directory. A game counts as cached only
	 * when its directory exists and has at least one child, so an empty directory returns false.
	 */
	public static boolean cacheExist(String game, String gameUid) {
		Log.d(Tag, "GameEngineProxy.cacheExist name=" + game + "  dir=" + gameUid);
		File f = new File(mGameCacheDirInSdcard + game + File.separator + gameUid);
		if (f.exists() && f.isDirectory()) {
			File[] childFiles = f.listFiles();
			if (childFiles != null && childFiles.length != 0) {
				Log.d(Tag, "GameEngineProxy.cacheExist cache in sdcard");
				return true;
			}
		}
		f = new File(mGameCacheDirInData + game + File.separator + gameUid);
		if (f.exists() && f.isDirectory()) {
			File[] childFiles = f.listFiles();
			if (childFiles != null && childFiles.length != 0) {
				Log.d(Tag, "GameEngineProxy.cacheExist cache in data");
				return true;
			}
		}
		Log.d(Tag, "GameEngineProxy.cacheExist return false");
		return false;
	}

	/**
	 * Each root's directory is first renamed to its path with the current milliseconds appended,
	 * and only then emptied and removed. The original path is therefore gone before the slow
	 * recursive delete runs.
	 */
	private static void deleteCacheImpl(String nameGame, String gameUid) {
		Log.d(Tag, "GameEngineProxy.deleteCache engine name=" + nameGame + "  dir=" + gameUid);
		String path = mGameCacheDirInSdcard + nameGame + File.separator + gameUid;
		File f = new File(path);
		if (f.exists() && f.isDirectory()) {
			path = path + System.currentTimeMillis();
			File newFile = new File(path);
			f.renameTo(newFile);
			Log.d(Tag, "GameEngineProxy.deleteCache path:" + newFile.getAbsolutePath());
			FileUtils.delAllFile(newFile.getAbsolutePath());
			newFile.delete();
		}
		path = mGameCacheDirInData + nameGame + File.separator + gameUid;
		File cacheFile = new File(path);
		if (cacheFile.exists() && cacheFile.isDirectory()) {
			path = path + System.currentTimeMillis();
			File newFile = new File(path);
			cacheFile.renameTo(newFile);
			Log.d(Tag, "GameEngineProxy.deleteCache path:" + newFile.getAbsolutePath());
			FileUtils.delAllFile(newFile.getAbsolutePath());
			newFile.delete();
		}
	}

	/**
	 * Returns at once and does the work on a new thread named "deleteCache", so the cache may
	 * still exist when the caller continues.
	 */
	public static void deleteCache(final String nameGame, final String gameUid) {
		new Thread(new Runnable() {
			public void run() {
				deleteCacheImpl(nameGame, gameUid);
			}
		}, "deleteCache").start();
	}

	/**
	 * The renames happen on the caller's thread and the recursive deletes run on background
	 * threads. For the data root, the trailing separator is dropped before the milliseconds are
	 * appended: ".../game_cache/" becomes ".../game_cache" followed by the time.
	 */
	public static void deleteAllCache() {
		Log.d(Tag, "GameEngineProxy.deleteAllCache");
		File f = new File(mGameCacheDirInSdcard);
		if (f.exists() && f.isDirectory()) {
			String newPath = mGameCacheDirInSdcard.substring(0, mGameCacheDirInSdcard.length() - 2)
					+ System.currentTimeMillis() + File.separator;
			Log.d(Tag, "GameEngineProxy.deleteCache newFile path:" + newPath);
			final File newFile = new File(newPath);
			newFile.mkdir();
			if (!newFile.exists()) {
				Log.d(Tag, "GameEngineProxy.deleteCache newFile create failed path:" + newPath);
			}
			f.renameTo(newFile);
			Log.d(Tag, "GameEngineProxy.deleteCache path:" + newFile.getAbsolutePath());
			new Thread(new Runnable() {
				public void run() {
					FileUtils.delAllFile(newFile.getAbsolutePath());
					newFile.delete();
				}
			}, "deleteAllCache").start();
		}

		f = new File(mGameCacheDirInData);
		if (f.exists() && f.isDirectory()) {
			String path = mGameCacheDirInData.substring(0, mGameCacheDirInData.length() - 1)
					+ System.currentTimeMillis();
			final File newFile = new File(path);
			f.renameTo(newFile);
			Log.d(Tag, "GameEngineProxy.deleteCache path:" + f.getAbsolutePath());
			new Thread(new Runnable() {
				public void run() {
					FileUtils.delAllFile(newFile.getAbsolutePath());
					newFile.delete();
				}
			}, "deleteAllCache").start();
		}
	}

	public boolean isGameRunning() {
		return isGameRunning;
	}

	public boolean isGamePaused() {
		return isPaused;
	}

	@Override
	public Object x5GamePlayer_get_value(String name) {
		Log.d(Tag, "x5_get_value key=" + name);
		if (name.equalsIgnoreCase("SoPath") || name.equalsIgnoreCase("LibDir")) {
			return getSoPath();
		} else if (name.equalsIgnoreCase("TokenDir")) {
			return mTokenCacheDirIndata + mGameEngineName + File.separator;
		} else if (name.equalsIgnoreCase("CacheDirInSdcard")) {
			// mkdirs on this path also creates the external cache root and any missing parents.
			File file=new File(mGameCacheDirInSdcard + ".nomedia");
			if(!file.exists()){
				Log.d(Tag, "x5_get_value mkdirs for .nomedia");
				file.mkdirs();
			} 
			return mGameCacheDirInSdcard + mGameEngineName + File.separator;
		} else if (name.equalsIgnoreCase("CacheDir")) {
			return mGameCacheDirInData + mGameEngineName + File.separator;
		} else if (name.equals("jarPath")) {
			return getJarPath();
		} else if (name.equalsIgnoreCase("DexDir")) {
			// mkdir creates only the last level, and the path is returned whether or not creation
			// succeeded.
			String dexDir = mGameDexDir;
			File dexdirfiFile = new File(dexDir);
			if (!dexdirfiFile.exists()) {
				try {
					Log.d(Tag, "x5_get_value mkdir dir=" + dexDir);
					dexdirfiFile.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return dexDir;
		}

		return null;
	}

	private String getAll() {
		return "";
	}

	private String getJarPath() {
		return mJarPath;
	}

	private String getSoPath() {
		return mSoPath;
	}

	/**
	 * Shutting down the engine is handed entirely to the player's exit.
	 */
	@Override
	public void x5GamePlayer_stop_game_engine() {
		Log.d(Tag, "x5_stop_game_engine");
		mGamePlayer.exit();
	}

	public void setJarSoPath(String jarPath, String soPath) {
		mJarPath = jarPath;
		mSoPath = soPath;
	}

	@Override
	public Object x5GamePlayer_invoke_Method(String method, Bundle bundle) {		
		return null;
	}

	@Override
	public void x5GamePlayer_logout(JSONObject obj, ValueCallback<JSONObject> cb) {
		// obj must be non-null because it is logged. The login, logout, token, friends, pay and
		// share methods all rebind the shared singleton to this proxy's WebView and Context on the
		// UI thread just before the call. This lets the singleton act for whichever proxy called
		// last.
		Log.d(Tag, "x5GamePlayer_logout:" + obj.toString());
		final JSONObject jsonObj = obj;
		final ValueCallback<JSONObject> callback = cb;
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameLoginProxy gameLoginProxy = GameLoginProxy.getInstance();
				gameLoginProxy.setWebView(mWebView);
				gameLoginProxy.setContext(mContext);
				
				gameLoginProxy.logout(jsonObj, callback);
			}
		});		
	}

	@Override
	public void x5GamePlayer_login(JSONObject obj, ValueCallback<JSONObject> cb) {
		Log.d(Tag, "x5GamePlayer_login:" + obj.toString());
		final JSONObject jsonObj = obj;
		final ValueCallback<JSONObject> callback = cb;
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameLoginProxy gameLoginProxy = GameLoginProxy.getInstance();
				gameLoginProxy.setWebView(mWebView);
				gameLoginProxy.setContext(mContext);				
				gameLoginProxy.login(jsonObj, callback);
			}
		});				
	}

	@Override
	public void x5GamePlayer_refresh_token(JSONObject obj, ValueCallback<JSONObject> cb) {
		Log.d(Tag, "x5GamePlayer_refresh_token :" + obj.toString());
		final JSONObject jsonObj = obj;
		final ValueCallback<JSONObject> callback = cb;
		
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameLoginProxy gameLoginProxy = GameLoginProxy.getInstance();
				gameLoginProxy.setContext(mContext);
				gameLoginProxy.setWebView(mWebView);
				gameLoginProxy.refreshToken(jsonObj, callback);
			}
		});
	}

	@Override
	public void x5GamePlayer_get_game_friends(JSONObject obj, ValueCallback<JSONObject> cb) {
		Log.d(Tag, "x5GamePlayer_get_game_friends :" + obj.toString());
		final JSONObject jsonObj = obj;
		final ValueCallback<JSONObject> callback = cb;
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameLoginProxy gameLoginProxy = GameLoginProxy.getInstance();
				gameLoginProxy.setContext(mContext);
				gameLoginProxy.setWebView(mWebView);
				gameLoginProxy.getGameFriends(jsonObj, callback);
			}
		});
	}

	@Override
	public void x5GamePlayer_pay(JSONObject obj, ValueCallback<JSONObject> cb) {
		Log.d(Tag, "x5GamePlayer_pay :" + obj.toString());
		final JSONObject jsonObj = obj;
		final ValueCallback<JSONObject> callback = cb;
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GamePayProxy.getInstance().setContext(mContext);
				GamePayProxy.getInstance().setWebView(mWebView);
				GamePayProxy.getInstance().createOrder(jsonObj, callback);
			}
		});
	}

	@Override
	public void x5GamePlayer_send_msg(JSONObject obj) {
		try {
			if (obj != null) {
				String type = obj.getString("type");
				Log.d(Tag, "x5_send_msg:" + type);
				// The loading view starts at 0, and ge_load_game_end switches to the game view.
				if (type.equals("ge_load_game_start")) {
					if (this.mGamePlayer != null) {
						mGamePlayer.showLoadingViewForRuntimeLoadGame(0);
					}
				} else if (type.equals("ge_load_game_end")) {
					if (this.mGamePlayer != null) {
						mGamePlayer.showGameView();
					}
				} else if (type.equals("ge_loading_progress")) {
					// A "progress" value that fails to parse leaves the previous value in place,
					// which then fails the greater-than test below.
					String progressStr = obj.getString("progress");
					int lastProgress = mLastGameLoadingProgress;
					try {
						mLastGameLoadingProgress = Integer.parseInt(progressStr);
					} catch (NumberFormatException e) {

					}
					// Any real forward progress clears a pending network error, so the next error
					// starts a new five-second window.
					if (mLastGameLoadingProgress > lastProgress) {
						mLastNetworkErrorTime = 0;
					}
					if (this.mGamePlayer != null) {
						mGamePlayer.showLoadingViewForRuntimeLoadGame(mLastGameLoadingProgress);
					}
					Log.d(Tag, "x5_send_msg progress:" + progressStr);
				} else if (type.equals("ge_network_err")) {
					// If the first error occurs at T, the code toasts, asks the engine to reload
					// and records T. An error at T+2000 only reloads again. An error at T+6000 is
					// past 5000 ms, so the network-error view is shown and the window resets to
					// zero.
					long currenttime = System.currentTimeMillis();
					if (mLastNetworkErrorTime == 0) {
						Toast.makeText(mContext, "网络不佳，正在重试...", Toast.LENGTH_SHORT).show();
						JSONObject json = new JSONObject();
						json.put("type", "reload_game");
						mGamePlayer.getGameEngine().game_engine_send_msg(json);
						mLastNetworkErrorTime = currenttime;
					} else if (currenttime - mLastNetworkErrorTime > 5000) {
						mGamePlayer.showNetworkErrForLoadingGame();
						mLastNetworkErrorTime = 0;
					} else {
						JSONObject json = new JSONObject();
						json.put("type", "reload_game");
						mGamePlayer.getGameEngine().game_engine_send_msg(json);						
					}
				} else if (type.equals("ge_storage_full")) {
					Toast.makeText(mContext, "存储空间不足，请清理后再运行游戏", Toast.LENGTH_LONG).show();
				} else if (type.equals("ge_runtime_check_fail")) {
					Toast.makeText(mContext, "游戏引擎校验失败", Toast.LENGTH_LONG).show();
				} else if (type.equals("ge_game_res_check_fail")) {
					Toast.makeText(mContext, "游戏资源校验失败", Toast.LENGTH_LONG).show();
				} else if (type.equals("ge_game_need_update_runtime")) {
					Toast.makeText(mContext, "请重新启动浏览器", Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void x5GamePlayer_share(JSONObject obj, ValueCallback<JSONObject> cb) {
		Log.d(Tag, "x5GamePlayer_share :" + obj.toString());
		final JSONObject jsonObj = obj;
		final ValueCallback<JSONObject> callback = cb;
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShareManager.getInstance().setWebView(mWebView);
				ShareManager.getInstance().share(jsonObj.toString(), callback);
			}
		});
	}
	
	/**
	 * Rejects every key by returning false.
	 */
	@Override
	public boolean x5GamePlayer_set_value(String key, Object value) {
		return false;
	}
	
	@Override
	public void x5GamePlayer_send_to_desktop(JSONObject obj, ValueCallback<JSONObject> cb){
		Log.d(Tag, "x5GamePlayer_send_to_desktop :" + obj.toString());
		final JSONObject jsonObj = obj;
		final ValueCallback<JSONObject> callback = cb;
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The runtime callback is answered only through a button. Confirming hands the
				// JSON and callback to the player, and cancelling replies with result -1.
				// Dismissing the dialog any other way sends no reply.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder
						.setTitle("发送桌面")
						.setMessage("您确定要发送快捷方式到桌面？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mGamePlayer.sendToDeskTop(jsonObj.toString(),callback);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								JSONObject jsobj = new JSONObject();
								try {
									jsobj.put("result", -1);
									jsobj.put("msg", "取消发送");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Log.d(Tag,"sendToDeskTop cancel runtimecallback json: " + jsobj +" cb: "+ callback);
								if (null!=callback) {
									callback.onReceiveValue(jsobj);
								}
							}
						}).show(); 
			}
		});
		
	}
	
	@Override
	public void x5GamePlayer_open_topicCircle(JSONObject obj, final ValueCallback<JSONObject> cb) {
		Log.d(Tag, "x5GamePlayer_open_topicCircle :" + obj.toString());
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mGamePlayer!=null){
					mGamePlayer.openGameTopicCircle();
				}
				// Replies result 0 whether or not mGamePlayer was present to open the topic
				// circle.
				JSONObject jsobj = new JSONObject();
				try {
					jsobj.put("result", 0);
					if (null!=cb) {
						cb.onReceiveValue(jsobj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
