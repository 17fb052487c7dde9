/*
 * Exposes device information to page scripts: the network access point name and a one-shot
 * location request. Each public call passes a permission gate that looks up an authority for the
 * key apiName plus the calling method name through the shared AccountHelper, and otherwise asks
 * the user. Geolocation skips that gate for pages on one fixed domain or its subdomains, or when
 * the browser reports the page as trusted. Location results arrive asynchronously and are handed
 * to the page by loading a javascript: URL that calls a callback name the page supplied.
 */
package com.tencent.mtt.browser.jsapi;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.common.http.Apn;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.jsapi.AccountHelper;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApi {
	protected AccountHelper browser;
	/**
	 * Prefix of each permission key; the key is apiName, a dot, then a method name taken from the
	 * stack.
	 */
	private String apiName;
	public DeviceApi(AccountHelper browser,String apiName) {
		this.browser = browser;
		this.apiName = apiName;
	}

	/**
	 * 此api的权限：已允许时直接通过；否则提示用户进行选择
	 */
	protected boolean checkPermission(){
		boolean ret = false;
		// 调用方的方法名作为权限键
		String methodName = this.apiName+"."+(Thread.currentThread().getStackTrace()[3].getMethodName());
		int access = this.browser.getAuthority(methodName);
		// Only an authority of exactly 1 passes silently; any other value leads to the user
		// prompt, and its answer is returned.
		if (access == 1){
			ret = true;
		}else{
			ret = this.browser.requestAuthority();
		}
		return ret;
	}
	/**
	 * 获取网络接入点名称
	 * @return 无权限时返回 null
	 */
	 public String getApn() {
		 if (!this.checkPermission()) {
			 return null;
		 }
		 int type = Apn.getApnTypeS();
		 return Apn.getApnName(type);
	 }
	 

	 private boolean isSogouUrl(String url)
	 {
	    	boolean isSougo = false;
	    	// Empty URLs, and any URL whose parsing throws, count as not matching.
	    	if (!TextUtils.isEmpty(url))
	    	{
	    		String host;
				try {
					host = new URL(url).getHost();
				} catch (Exception e) {
					return isSougo;
				}
	    		String lowerHost = host.toLowerCase();
	    		// Matches the bare domain or any subdomain: "m." plus the domain passes through
	    		// the dot suffix, while a host that merely ends in the same letters without the
	    		// dot does not.
	    		if(lowerHost.equalsIgnoreCase("sogou.com") || lowerHost.endsWith(".sogou.com"))
	    		{
	    			isSougo = true;
	    		}
	    	}
	    	return isSougo;
	  }
	 
	 public boolean getGeolocation(String data){
        // Short-circuit order means the permission prompt appears only when the page is neither on
        // that domain nor trusted.
        if(isSogouUrl(browser.getUrl()) || browser.isTrusted() || checkPermission() )
        {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
            } catch (Exception e) {
                return false;
            }

            final String successCallback;
            final String errorCallback;
            // Both callback names are required; getString throws when either is missing, and the
            // call returns false without requesting a location.
            try {
                successCallback = jsonObject.getString("cbSuccess");
                errorCallback = jsonObject.getString("cbError");

            } catch (JSONException e) {
                return false;
            }
            // The page URL is captured now so that results arriving after navigation are dropped
            // instead of running in a different page.
            final String requestUrl = browser.getUrl();
            BrowserEngineManager.getInstance().getLocationManager().requestLocation(new ValueCallback<Location>() {
                @Override
                public void onReceiveValue(Location value) {
                    if (successCallback != null && TextUtils.equals(requestUrl, browser.getUrl())) {
                        JSONObject retObject = new JSONObject();
                        try {
                            // Coordinates go out as strings, e.g.
                            // {"latitude":"1.5","longitude":"2.0","ret":"true"}.
                            retObject.put("latitude", Double.toString(value.getLatitude()));
                            retObject.put("longitude", Double.toString(value.getLongitude()));
                            retObject.put("ret", "true");
                        } catch (Exception e) {
                            return ;
                        }
                        browser.loadUrl("javascript:"
                                + successCallback + "("
                                + retObject + ")");
                    }
                }
            }, new ValueCallback<Bundle>() {
                @Override
                public void onReceiveValue(Bundle value) {
                    if (errorCallback != null && TextUtils.equals(requestUrl, browser.getUrl())) {
                        JSONObject retObject = new JSONObject();
                        try {
                            retObject.put("ret", "false");
                        } catch (Exception e) {
                            return ;
                        }
                        browser.loadUrl("javascript:" + errorCallback + "(" + retObject + ")");
                    }
                }
            });
            // True only means the request was issued; the outcome reaches the page through one of
            // the two callbacks.
            return true;
		}
       return false;
	}
}
