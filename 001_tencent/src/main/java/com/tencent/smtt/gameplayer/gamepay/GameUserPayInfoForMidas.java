/*
 * Process-wide static user and app fields that GamePayToMdiasBridge reads when building each pay
 * request; assign them before pay, since they are read at launch time.
 */
package com.tencent.smtt.gameplayer.gamepay;

/**
 * 游戏用户相关信息
 */
public class GameUserPayInfoForMidas {
    public static String mOpenId = "";
    public static String mOpenKey = "";
    public static String mSessionId = "";
    public static String mSessionType = "";
    public static String mPf = "huyu_m-2001-android";
    public static String mPfKey = "pfKey";
    public static String mOfferId = "YOUR_OFFER_ID";
    public static String env = "release";
    public static String mZoneId = "1";
    public static String mGoodsUrl = "";
    public static String mToken = "";
}
