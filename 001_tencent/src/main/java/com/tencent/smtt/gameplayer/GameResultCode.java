/*
 * Integer result codes, zero for success and negative values for cancel, failure, login or token
 * problems and server errors. Because the fields are not final, they are read at run time and not
 * inlined as constants.
 */
package com.tencent.smtt.gameplayer;

public class GameResultCode
{
    public static int RET_SUCCESS = 0; // 成功
    public static int RET_CANCEL = -1; // 取消
    public static int RET_FAILED = -2; // 失败
    public static int RET_NEED_RELOGIN = -3; // 需要重新登录
    public static int RET_NEED_REFRESH_TOKEN = -4; // 需要重新刷新 token
    public static int RET_INVALID_QB_OPEN_ID = -5; // openId失效
    
    public static int RET_REFRESH_BROWSER_TOKEN_FAIL = -10; // 刷新浏览器TOKEN失败
    public static int RET_GET_GAME_FRIENDS_FAIL = -11; // 获取游戏好友失败
    public static int RET_SERVER_RSP_NULL = -9998; // 服务器返回内容为空
    public static int RET_CONNECT_SERVER_FAIL = -9999; // 连接服务器失败
    public static int RET_UNKOWN_ERROR = -10000; // 未知错误
}
