/*
 * Asks the deeplink server whether a page domain may open each href and applink pair. The
 * constructor builds the encrypted request body. HandleRequest answers from the call cache when
 * every pair has a live entry and otherwise queues a network request. Response decrypts and parses
 * the reply and caches one item per pair. Status and package lists stay index-aligned with the
 * href and applink lists.
 */
package com.tencent.smtt.webkit.deeplink;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test if you're allowed to call specified application
 */
public class DeeplinkRequestQueryCall extends DeeplinkRequest {
	private List<String> mHrefs;
	private List<String> mApplinks;
	private String mDomain;

	private int          mCacheTime;
	private int          mCode;
	private String 		 mMsg;
	private List<Integer> mStatus;
	private List<String>  mPkgNames;
	
	// Calls must be in pairs.
	public DeeplinkRequestQueryCall(String host, List<String> arrHrefs, List<String> arrApplinks) {
		mDomain    = host;
		mHrefs     = arrHrefs;
		mApplinks  = arrApplinks;
		
		// Mismatched list sizes mark the request invalid, so HandleRequest returns without doing
		// anything.
		if (mHrefs.size() != mApplinks.size()) {
			mIsValidRequest = false;
		} else if (!jsonifyRequest()) {
			mIsValidRequest = false;
		} else {
			mIsValidRequest = true;
		}
	}

	/**
	 * The body is {"action":"query_call","domain":d,"requests":[{"href":h,"applink":a},...]}
	 * encrypted with this request's AES cipher. A cipher failure leaves mBody null while this
	 * method still returns true.
	 */
	protected boolean jsonifyRequest() {
		String json;
		try {
			JSONObject root = new JSONObject();
			root.put("action", "query_call");
			root.put("domain", mDomain);
			JSONArray arr = new JSONArray();

			for (int i = 0; i < mHrefs.size(); i++) {
				JSONObject json_obj = new JSONObject();
				json_obj.put("href", mHrefs.get(i));
				json_obj.put("applink", mApplinks.get(i));
				arr.put(json_obj);
			}
			
			root.put("requests", arr);
			json = root.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		mBody = mCipher.Encrypt(json.getBytes());
		return true;
	}

	/**
	 * Expects cache_time, code, msg and a responses array; any missing key throws and yields
	 * false.
	 */
	private boolean parseResponse(byte[] data) {
		boolean success = false;
		
		mStatus = new ArrayList<Integer>();
		mPkgNames = new ArrayList<String>();
		
		try {
			String result = new String(data, "UTF-8");
			JSONObject root = new JSONObject(result);
			
			mCacheTime = root.getInt("cache_time");
			mCode = root.getInt("code");
			mMsg = root.getString("msg");
			
			JSONArray array = root.getJSONArray("responses");
			for(int i = 0; i < array.length(); i++) {
				JSONObject resp = array.getJSONObject(i);
				int status = resp.getInt("status");
				mStatus.add(status);
				// Non-1 statuses store "" so the lists stay aligned: responses
				// [{status:1,pkgname:"p"},{status:0}] give status [1,0] and packages ["p",""].
				if(status == 1) {
					String pkgName = resp.getString("pkgname");
					mPkgNames.add(pkgName);
				} else {
					mPkgNames.add("");
				}
			}
			
			// A reply counts only when it has exactly one entry per requested href.
			if(mPkgNames.size() == mHrefs.size()) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}

	@Override
	public void Response(byte[] data) {
		// The listener sends null on network errors or a non-200 status, and these failures leave
		// the cache untouched.
		if (data == null) {
			callback(null);
		} else {
			byte[] decrypt = mCipher.Decrypt(data);
			if (decrypt == null) {
				callback(null);
			} else if (!parseResponse(decrypt)) {
				callback(null);
			} else {
				cacheResponse();
			}
		}
	}
	
	@Override
	public void HandleRequest() {
		Log.d("Deeplink", "DeeplinkRequestQueryCall::HandleRequest");
		
		if (mIsValidRequest == false) {
			return;
		}
		
		mStatus = new ArrayList<Integer>();
		mPkgNames = new ArrayList<String>();
		
		boolean shouldMakeQuery = false;
		// Read from cache first
		for (int i = 0; i < mHrefs.size(); i++) {
			String key = DeeplinkCacheObjectCall.GetCacheKey(mDomain, mHrefs.get(i), mApplinks.get(i));

			DeeplinkCacheObject o = DeeplinkCacheHolder.getInstance().GetCache(key);
			// One missing or expired entry sends the whole batch to the server.
			if (o == null) {
				shouldMakeQuery = true;
				break;
			}
			
			if (o instanceof DeeplinkCacheObjectCall) {
				DeeplinkCacheObjectCall oc = (DeeplinkCacheObjectCall)o;
				if (oc.IsExpired()) {
					shouldMakeQuery = true;
					break;
				}
				
				mStatus.add(oc.GetStatus());
				mPkgNames.add(oc.GetPackageName());
			}
		}
		
		if (shouldMakeQuery) {
			Log.d("Deeplink", "DeeplinkRequestQueryCall::HandleRequest,shouldMakeQuery");
			// Partial cache hits are discarded, and parseResponse rebuilds both lists from the
			// reply.
			mStatus = null;
			mPkgNames = null;
			queueRequest();
		} else {
			Log.d("Deeplink", "DeeplinkRequestQueryCall::HandleRequest, cache hit");
		}
	}

	// Result callback; currently does nothing.
	private void callback(String result) {
	}

	private void cacheResponse() {
		Log.d("Deeplink", "DeeplinkRequestQueryCall::cacheResponse");
		
		for (int i = 0; i < mHrefs.size(); i++) {
			String key = DeeplinkCacheObjectCall.GetCacheKey(mDomain, mHrefs.get(i), mApplinks.get(i));
			// The server's cache_time becomes each item's lifetime in seconds, which the holder's
			// periodic sweep checks.
			DeeplinkCacheObjectCall o = new DeeplinkCacheObjectCall(mPkgNames.get(i), mStatus.get(i), mCacheTime);
			DeeplinkCacheHolder.getInstance().SetCache(key, o);
		}
	}
	
	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing
	 * DeeplinkRequestQueryCall.
	 */
	public class CallParam {
		private String mDomain;
		private Map<String, String> mCalls;
		
		public CallParam(String host, Map<String, String> calls) {
			mDomain = host;
			mCalls = calls;
		}
		
		public String getHost() {
			return mDomain;
		}
		
		public Map<String, String> getCalls() {
			return mCalls;
		}
	}
}
