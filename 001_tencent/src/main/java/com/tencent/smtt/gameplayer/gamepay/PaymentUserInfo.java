/*
 * Public string fields describing a paying user's account and the calling app; no behavior.
 */
package com.tencent.smtt.gameplayer.gamepay;

public class PaymentUserInfo {
	public String qbid; 		//boss登陆的qboss号码
	public String qbopenid;		//boss登陆的openid
	public String qbopenkey;	//boss登陆的openkey
	public String appid;
	public String guid;
	public String appSig;
	public String qua;
}
