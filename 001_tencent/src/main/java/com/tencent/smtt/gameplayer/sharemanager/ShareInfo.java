/*
 * Holds the optional fields of one share request, each set through a setter that logs the new
 * value, and turns them into a JSON object string by hand. Only fields that were set appear in the
 * output, and the source marker is always added last.
 */
package com.tencent.smtt.gameplayer.sharemanager;

import android.util.Log;

import org.json.JSONObject;

public class ShareInfo {
	/**
	 * Written as the "from_where" value: as the number 18 here, and as the string "18" by
	 * ShareManager.
	 */
	public static final int FROM_GAME_PLAYER = 18;
	
	private String mShareUrl = null;;          // 点击跳转链接
	private String mShareTitle = null;
	private String mShareDes = null;     		// 分享文字描述
	private String mShareImgUrl = null;
	private String mShareImgTitle = null;
	/**
	 * Written under the JSON key "cur_text".
	 */
	private String mShareCusText = null;
	
	public void setShareCusText(String curText) {
		Log.d("shareInfo", "setShareCusText curText:" + curText);
		mShareCusText = curText;
	}
	
	public void setShareUrl(String url) {
		Log.d("shareInfo", "setShareUrl url:" + url);
		mShareUrl = url;
	}
	
	/**
	 * @param title: the share title
	 */
	public void setShareTitle(String title) {
		Log.d("shareInfo", "setShareTitle title:" + title);
		mShareTitle = title;
	}

	/**
	 * @param des: the share description
	 */
	public void setShareDes(String des) {
		Log.d("shareInfo", "setShareDes des:" + des);
		mShareDes = des;
	}

	/**
	 * @param imgUrl: the share image's url
	 */
	public void setShareImgUrl(String imgUrl) {
		Log.d("shareInfo", "setShareImgUrl imgUrl:" + imgUrl);
		mShareImgUrl = imgUrl;
	}
	
	/**
	 * @param imgTitle: the share image's title
	 */
	public void setShareImgTitle(String imgTitle) {
		Log.d("shareInfo", "setShareImgTitle imgTitle:" + imgTitle);
		mShareImgTitle = imgTitle;
	}

	/**
	 * Each non-null field adds a quoted pair plus a trailing comma, and from_where is always
	 * appended last, so no comma dangles. With only the url set to a, the result is
	 * {"url":"a","from_where":18}.
	 */
	public String getShareJsonString() {
		String jsonString = "{";
        // 存储字符串，如果字符串为null，则不存储
        if (mShareUrl != null) {
            // JSONObject.quote escapes quotes and control characters, so field text cannot break
            // the JSON.
            jsonString += "\"url\":" + JSONObject.quote(mShareUrl) + ",";
        }
        if (mShareTitle != null) {
            jsonString += "\"title\":" + JSONObject.quote(mShareTitle) + ",";
        }
        if (mShareDes != null) {
            jsonString += "\"description\":" + JSONObject.quote(mShareDes) + ",";
        }
        if (mShareImgUrl != null){
            jsonString += "\"img_url\":" + JSONObject.quote(mShareImgUrl) + ",";
        }
        if (mShareImgTitle != null){
            jsonString += "\"img_title\":" + JSONObject.quote(mShareImgTitle) + ",";
        }
        if (mShareCusText != null){
        	jsonString += "\"cur_text\":" + JSONObject.quote(mShareCusText) + ",";
        }
        jsonString += "\"from_where\":" + String.valueOf(FROM_GAME_PLAYER) + "}";
        return jsonString;
	}
}
