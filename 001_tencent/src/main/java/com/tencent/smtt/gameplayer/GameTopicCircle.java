/*
 * Asks SmttServiceProxy for the topic-circle config of the current game, then, when the reply
 * reaches getCircleConfigCallback, builds a community URL from it and passes it to the registered
 * GamePlayer. A single lazily created instance holds the player, and setGamePlayer and setGameId
 * need to run before the request is sent and the reply comes back.
 */
package com.tencent.smtt.gameplayer;

import android.util.Log;

import com.tencent.smtt.webkit.service.SmttServiceProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTopicCircle {
	private static String TAG = "GameTopicCircle";
	private static GameTopicCircle sInstance;
	private GamePlayer mGamePlayer;
	/**
	 * Static, so every instance shares it; it is also sent as gameId in the request and appended
	 * to the URL.
	 */
	private static String mGameId = null;
	private static String BUSINESS = "GamePlayer";
	private static String FROM = "011";
	private static String CHANNEL = "20";
	public static GameTopicCircle getInstance() {
        GameTopicCircle imp = sInstance;
        if (imp == null) {
            imp = new GameTopicCircle();
            sInstance = imp;
        }
        return imp;
    }
    private GameTopicCircle() {
    }
	
	public void setGamePlayer(GamePlayer player) {
		mGamePlayer = player;
	}
	
	public void setGameId(String gameId) {
		mGameId = gameId;
	}
	
	/**
	 * If building the JSON fails, the partly filled object is still sent.
	 */
	public void getCircleConfig() {
		JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("source", BUSINESS);
            paramsJson.put("gameId", mGameId);
            paramsJson.put("channel", FROM);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getCircleConfig: " + paramsJson.toString());
        SmttServiceProxy.getInstance().getCircleConfig(paramsJson.toString());
	}
	
	/**
	 * Expects "result" and "url" keys; if either is missing, JSONException is printed and the
	 * player is not called.
	 */
	public void getCircleConfigCallback(String jsonStr) {
		Log.d(TAG, "getCircleConfigCallback jsonStr: " + jsonStr);
	    try {
	        JSONObject jsonObj = new JSONObject(jsonStr);  
	        int result = jsonObj.getInt("result");
	        String url = jsonObj.getString("url");
	        int index = url.indexOf("#");
	        Log.d(TAG, "getCircleConfigCallback url: " + url + " index=" + index);
	        // An empty url, or one without '#', makes the player get an empty string.
	        if (url.length() == 0 || index == -1) {
	        	mGamePlayer.openGameTopicCircleUrl("");
	            return;
	        }
	        String communityUrl;
	        // The query goes in front of the fragment, e.g. "a#b" with gameId G gives
	        // "a?from=011&ch=20&gameId=G#b"; a non-zero result leaves out gameId.
	        if (result == 0) {
	        	communityUrl = url.substring(0,index) + "?from=" + FROM + "&ch=" + CHANNEL + "&gameId=" + mGameId
	        			+ url.substring(index,url.length());
	        } else {
	        	communityUrl = url.substring(0,index) + "?from=" + FROM + "&ch=" + CHANNEL 
	            			+ url.substring(index,url.length());
	        }
	        Log.d(TAG, "getCircleConfigCallback communityUrl: " + communityUrl);
	        mGamePlayer.openGameTopicCircleUrl(communityUrl);
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }
	}		     
}
