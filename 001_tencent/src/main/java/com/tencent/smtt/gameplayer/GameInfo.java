/*
 * Holds the details of the running game as static fields shared across the process, so any class
 * can read or overwrite them without an instance; strings start empty, the icon bitmap null and
 * orientation portrait.
 */
package com.tencent.smtt.gameplayer;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;

public class GameInfo {

    public static String gameId = "";// 游戏ID
    public static String gameName = "";// 游戏名称
    public static String gameIconUrl = "";// 游戏图标URL
    public static String gameUrl = "";// 游戏链接
    public static String runUrl = "";// 当前运行页面链接
    public static String screenOrientationStr = ""; // 屏幕方向
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // 屏幕方向
    public static String gameEngineName = ""; // 引擎名字
    public static String runJsonString = "";
    public static Bitmap gameIconBitmap = null;// 游戏图标

    public static String gameCommunityUrl = "";
    public static String gameSchemeUrl = "";
}
