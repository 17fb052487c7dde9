/*
 * Byte codes that a payment callback reports: success, or login needed.
 */
package com.tencent.smtt.gameplayer;

/**
 * 支付回调
 *
 */
public class PayResultCode 
{    
    public static byte MSG_PAY_SUCCESS = 0;//支付成功.
    public static byte MSG_PAY_NEED_LOGIN = 1;//未登录
}
