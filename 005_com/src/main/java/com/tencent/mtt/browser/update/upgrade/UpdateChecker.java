/*
 * Accepts an upgrade response only when it is non-null, has update type 4 and carries non-empty
 * update text.
 */
package com.tencent.mtt.browser.update.upgrade;

import MTT.UpgradeRsp;

import android.text.TextUtils;

public class UpdateChecker {
	final String tag = "SamRivers";
	
	final int version = 3;
	
	public boolean isValid(UpgradeRsp rsp) {
		if(rsp == null){
			return false;
		}
		if(rsp.updateType != 4){
			return false;
		}
		if(TextUtils.isEmpty(rsp.updateText)){
			return false;
		}
		return true;
	}
}
