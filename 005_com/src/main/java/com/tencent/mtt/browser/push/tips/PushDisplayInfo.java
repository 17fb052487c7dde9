/*
 * Display settings of a tip copied out of a TipsMsg, together with the caller's position and
 * display type.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;
import MTT.TipsMsg;

public class PushDisplayInfo {
	public int position;
	public int dispType;
	public String content;
	public boolean showNow;
	public boolean closeFlag;
	public int waitTime;
	public int priority;
	public ClickEvent clickEvent;
	public byte flag;

	public static PushDisplayInfo fromTipsMsg(int posi, int dispType, TipsMsg msg) {
		PushDisplayInfo displayInfo = new PushDisplayInfo();
		displayInfo.position = posi;
		displayInfo.dispType = dispType;
		displayInfo.content = msg.title;
		// Each byte flag becomes true only when it equals 1; 0 or any other value gives false.
		displayInfo.showNow = (msg.dispFlag == (byte) 0x1);
		displayInfo.closeFlag = (msg.closeFlag == (byte) 0x1);
		displayInfo.waitTime = msg.waitTime;
		displayInfo.priority = msg.priority;
		displayInfo.clickEvent = msg.clickEvent;
		displayInfo.flag = msg.flag;
		return displayInfo;
	}
}
