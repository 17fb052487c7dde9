/*
 * A push message built from a TipsMsg, with some fields renamed on the way: showFlag takes
 * showPosition and name takes domain.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;
import MTT.TipsMsg;

public class PushMessageInfo {
	public int type; // type是类型，比如天天动听推送或者红点推送
	public int position;
	public int category;
	public byte closeFlag;
	public String content;
	public String name;
	public String subTitle;
	public byte showFlag;
	public ClickEvent clickEvent;
	public byte dispFlag;
	public int waitTime;
	public int dataFlag;
	public String title;
	public byte[] data;
	public String url;

	public static PushMessageInfo fromTipsMsg(TipsMsg tipsMsg) {
		PushMessageInfo pushMessageInfo = new PushMessageInfo();
		// type is always 1 here. position is not copied and stays 0 until the caller sets it, as
		// PushTipsHandler does together with category.
		pushMessageInfo.type = 0x1;
		pushMessageInfo.category = tipsMsg.category;
		pushMessageInfo.closeFlag = tipsMsg.closeFlag;
		pushMessageInfo.title = tipsMsg.title;
		pushMessageInfo.subTitle = tipsMsg.subTitle;
		pushMessageInfo.content = tipsMsg.content;
		// data refers to the message's own array; the bytes are not copied.
		pushMessageInfo.data = tipsMsg.data;
		pushMessageInfo.waitTime = tipsMsg.waitTime;
		pushMessageInfo.showFlag = tipsMsg.showPosition;
		pushMessageInfo.clickEvent = tipsMsg.clickEvent;
		pushMessageInfo.dispFlag = tipsMsg.dispFlag;
		pushMessageInfo.name = tipsMsg.domain;
		pushMessageInfo.dataFlag = tipsMsg.dataFlag;
		pushMessageInfo.url = tipsMsg.url;
		return pushMessageInfo;
	}

}
