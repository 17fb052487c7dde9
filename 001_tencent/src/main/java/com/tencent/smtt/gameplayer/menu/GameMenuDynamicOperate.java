/*
 * Builds the in-game menu's item set: operation items fetched through the service proxy, followed
 * by fixed community, share and exit entries. getH5OperateInfoAsync sends a JSON request carrying
 * the stored md5. getH5OperateInfoCallback parses a reply string into mGameMenuInfo and starts one
 * thread per icon. Each fetched icon is stored through ThreadUtils.runOnUiThread, and
 * checkAllIconHasDownLoaded saves the info to GamePlayerDatabase and notifies the listener once
 * every slot has a bitmap. prepareGameMenuInfo reads the saved info back and appends the fixed
 * entries, while the singleton's context, menu info and listener are shared by all these calls.
 */
package com.tencent.smtt.gameplayer.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.tencent.smtt.gameplayer.GameInfo;
import com.tencent.smtt.gameplayer.GamePlayerDatabase;
import com.tencent.smtt.gameplayer.ThreadUtils;
import com.tencent.smtt.gameplayer.login.GameUserInfo;
import com.tencent.smtt.webkit.SmttResource;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMenuDynamicOperate 
{
	private final String TAG = "GameMenuDynamicOperate";
    private static GameMenuDynamicOperate sGameMenuDynamicOperate = null;
    private Context						mContext 			= null;
    private GameMenuInfo				mGameMenuInfo		= null;
    private IGameMenuDynamicOperateListener	mListener		= null;
    
	/**
	 * Lazily creates the single instance on first call, so all callers share its mContext,
	 * mGameMenuInfo and mListener.
	 */
	public static GameMenuDynamicOperate getInstance() {
        if (null == sGameMenuDynamicOperate) 
        {
        	sGameMenuDynamicOperate = new GameMenuDynamicOperate();
        }
        return sGameMenuDynamicOperate;
    }
	
    /**
     * Passed to getH5OperateInfoAsync; notificateShowRedDot receives the menu info only after
     * every icon slot has a bitmap and the info has been saved.
     */
    interface IGameMenuDynamicOperateListener
    {
    	void notificateShowRedDot(GameMenuInfo gmi);
    }
    
    public GameMenuInfo prepareGameMenuInfo(Context con)
    {
    	// Falls back to a new, reset GameMenuInfo when nothing is stored for the current game, so
    	// the fixed entries can still be added.
    	GameMenuInfo gmi = GamePlayerDatabase.getInstance().getGameMenuOperateInfo(GameInfo.gameId);
    	if (gmi == null)
    	{
    		gmi = new GameMenuInfo();
    		gmi.reset();
    	}
    	
    	// Without a context no drawables can be decoded, so a null con returns the stored items
    	// without the fixed entries.
    	if (con != null)
    	{
    		mContext = con;
    		// Fixed entries follow the last operation slot: with three stored items (keys 0 to 2)
    		// index starts at 2 and the next entries take 3, 4 and 5; with none it starts at -1 so
    		// they take 0, 1 and 2.
    		int index = gmi.titleMap.size() - 1;
    		// 已有类型为2的运营项时,不再添加社区入口
    		int withoutComm = 1;
    		// Scans keys 0 through typeMap.size()-1; any item of type 2 suppresses the community
    		// entry, which would otherwise push share and exit one slot further.
    		for (int i = 0; i < gmi.typeMap.size(); i++) 
    		{
    			if (gmi.typeMap.get((byte)i) == 2)
    			{
    				withoutComm = 0;
    				break;
    			}
    		}
    		if (withoutComm != 0)
    		{
    			index++;
    			gmi.nameMap.put((byte)index, "community");
    			gmi.bitmapMap.put((byte)index, 
    					BitmapFactory.decodeResource(mContext.getResources(), 
    							SmttResource.loadIdentifierResource("x5_game_player_game_community", "drawable")));
    			gmi.titleMap.put((byte)index, "论坛");
    			gmi.urlMap.put((byte)index, "");
    			// The fixed entries are told apart by type codes 1000, 1001 and 1002, and carry
    			// empty URLs.
    			gmi.typeMap.put((byte)index, 1000);
    		}
    		index++;
    		gmi.nameMap.put((byte)index, "share");
			gmi.bitmapMap.put((byte)index, 
				BitmapFactory.decodeResource(mContext.getResources(), 
					SmttResource.loadIdentifierResource("x5_game_player_game_share", "drawable")));
			gmi.titleMap.put((byte)index, "分享");
			gmi.urlMap.put((byte)index, "");
			gmi.typeMap.put((byte)index, 1001);
			
			index++;
			gmi.nameMap.put((byte)index, "exit");
			gmi.bitmapMap.put((byte)index, 
				BitmapFactory.decodeResource(mContext.getResources(), 
					SmttResource.loadIdentifierResource("x5_game_player_game_exit", "drawable")));
			gmi.titleMap.put((byte)index, "退出");
			gmi.urlMap.put((byte)index, "");
			gmi.typeMap.put((byte)index, 1002);
    	}
    	
    	return gmi;
    }

    public void getH5OperateInfoAsync(Context con, IGameMenuDynamicOperateListener listener)
    {
    	if (con != null)
    	{
    		mContext = con;
    		mListener = listener;
    		
            try 
            {
            	JSONObject jo = new JSONObject();
    			jo.put("guid", SmttServiceProxy.getInstance().getGUID());
    			jo.put("qua", SmttServiceProxy.getInstance().getQUA());
    			
    			String localIp = "";
    			WifiManager wifimanage=(WifiManager)con.getSystemService(Context.WIFI_SERVICE);//获取WifiManager
    			WifiInfo wifiinfo = null;
    			
    			if(wifimanage!=null) 
    				wifiinfo = wifimanage.getConnectionInfo();

    			// With no Wi-Fi manager or no connection info, the ip field is sent as an empty
    			// string.
    			if(wifiinfo!=null)
    			{
	    			int ipAddress = wifiinfo.getIpAddress();
	    			// The lowest byte is read as the first octet: 0x0100A8C0 gives 192, 168, 0 and
	    			// 1, so localIp becomes 192.168.0.1.
	    			int ip1 = ipAddress&0xff;
	    			int ip2 = ipAddress>>8 & 0xff;
	    			int ip3 = ipAddress>>16 & 0xff;
	    			int ip4 = ipAddress>>24&0xff;
				
	    			localIp = ip1+"."+ip2+"."+ip3+"."+ip4;
    			}
    			
    			jo.put("ip", localIp);
    			// Whole seconds as a string, e.g. 12345678 ms becomes "12345".
    			jo.put("stampt", String.valueOf(System.currentTimeMillis()/1000));
    			jo.put("qbid", GameUserInfo.qbId);
    			jo.put("gameid", GameInfo.gameId);
    			
    			// The loaded object supplies the md5 sent (empty when nothing is stored) and is
    			// also the object the callback later resets and refills.
    			mGameMenuInfo = GamePlayerDatabase.getInstance().getGameMenuOperateInfo(GameInfo.gameId);
    			String md5 = (mGameMenuInfo == null) ? "" : mGameMenuInfo.md5;
    			jo.put("md5", md5);
            
    			Log.d(TAG, "getH5OperateInfo:" + jo.toString());
    			
            	// Nothing is returned here; getH5OperateInfoCallback is the method that parses a
            	// reply string into mGameMenuInfo.
            	SmttServiceProxy.getInstance().getH5OperateInfo(jo.toString());
            } catch (JSONException e)  
            {
            	e.printStackTrace();
            }
    	}
    }
    
    public void getH5OperateInfoCallback(String value)
    {
    	Log.d(TAG, "getH5OperateInfoCallback:" + value);
    	if (mGameMenuInfo == null)
    	{
    		mGameMenuInfo = new GameMenuInfo();
    	}
    	
    	// Old items are cleared before parsing, so a reply whose result is not 0 leaves the menu
    	// info empty with md5 "".
    	mGameMenuInfo.reset();
    	JSONObject jo;
    	JSONObject jsonO;
    	try 
    	{
        	jo = new JSONObject(value);
        	// A missing result defaults to -1, which skips parsing.
        	int result = jo.optInt("result",-1);
            
	    	if (result == 0)
	    	{
	    		// An item missing any field throws JSONException, which stops the loop and skips
	    		// the md5 and all downloads, leaving earlier slots filled but without bitmaps.
	    		JSONArray jsnArray = jo.getJSONArray("infojsonarry");
	    		String[] icons = new String[jsnArray.length()];
	    		for (int i = 0; i < jsnArray.length(); i++)
	    		{
	    			jsonO = jsnArray.getJSONObject(i);
	    			// Downloads start once every item's fields are filled in. The key is the array
	    			// index cast to byte, so indexes past 127 wrap negative.
	    			icons[i] = jsonO.getString("icon");
	    			mGameMenuInfo.nameMap.put((byte)i, "urlopen");
	    			mGameMenuInfo.titleMap.put((byte)i, jsonO.getString("title"));
	    			mGameMenuInfo.urlMap.put((byte)i, jsonO.getString("url"));
	    			mGameMenuInfo.endStampMap.put((byte)i, jsonO.getLong("endStamp"));
	    			mGameMenuInfo.typeMap.put((byte)i, jsonO.getInt("type"));
	    			mGameMenuInfo.versionMap.put((byte)i, jsonO.getInt("version"));
	    		}
	    		
	    		mGameMenuInfo.md5 = jo.getString("md5");
	    		// With an empty array no download runs, so checkAllIconHasDownLoaded is never
	    		// reached and nothing is saved or notified.
	    		for (int i = 0; i < icons.length; i++)
	    		{
	    			downLoadGameIconBitmap(icons[i], i);
	    		}
	    	}
    	} 
    	catch (JSONException e)  
        {
        	e.printStackTrace();
        }
    }

    /**
     * Fetches one icon on its own thread and stores it under slot num; threads can finish in any
     * order, which is why completion is judged by checking every slot.
     */
    private void downLoadGameIconBitmap(final String url, final int num)
    { 
		new Thread()
		{
			public void run()
			{
				Log.d(TAG, "begine download:" + url);
				URL myFileUrl = null;
				try 
				{
					myFileUrl = new URL(url);
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
					
				HttpURLConnection conn = null;
				InputStream is = null;
				try 
				{
					conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setDoInput(true);
					// 5000 ms read timeout; a timeout or any other failure is caught below, and
					// that slot then gets no bitmap.
					conn.setReadTimeout(5000);
					conn.setRequestMethod("GET");
					conn.connect();
					is = conn.getInputStream();
						
					// decodeStream yields null for data it cannot decode; that null is stored and
					// counts as missing in the completion check.
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					
					// The map update and completion check are posted through
					// ThreadUtils.runOnUiThread rather than done on this download thread.
					ThreadUtils.runOnUiThread(new Runnable()
			    	{
						@Override
						public void run() 
						{
							Log.d(TAG, "download ok:" + url);
							mGameMenuInfo.bitmapMap.put((byte)num, bitmap);
							checkAllIconHasDownLoaded();
						}
			    	});
						
				} catch (Exception e) 
				{
					e.printStackTrace();
				} finally
				{
					// Closes the stream and the connection whether the download succeeded or
					// failed.
					if (is != null)
					{
						try
						{
							is.close();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if (conn != null)
					{
						conn.disconnect();
					}
				}
			}
		}.start();
    }
    
    /**
     * Completion means keys 0 through titleMap.size()-1 all hold non-null bitmaps, e.g. slots 0, 1
     * and 2 for three titles; each arriving icon reruns this check, and only a full set triggers
     * the save and the listener.
     */
    private void checkAllIconHasDownLoaded()
    {
    	if (mGameMenuInfo.bitmapMap != null)
    	{
    		for(int i = 0; i < mGameMenuInfo.titleMap.size(); i++)
    		{
    			if (mGameMenuInfo.bitmapMap.get((byte)i) == null)
    			{
    				return;
    			}
    		}
    		Log.d(TAG, "checkAllIconHasDownLoaded...Done");
    		GamePlayerDatabase.getInstance().saveGameMenuOperateInfo(GameInfo.gameId, mGameMenuInfo);
    		if (mListener != null)
    		{
    			mListener.notificateShowRedDot(mGameMenuInfo);
    		}
    	}
    }

}
