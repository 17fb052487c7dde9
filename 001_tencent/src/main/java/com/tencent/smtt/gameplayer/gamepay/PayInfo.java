/*
 * Public-field holder for one recharge: its info text, amount and item.
 */
package com.tencent.smtt.gameplayer.gamepay;

/**
 * 充值信息
 */
public class PayInfo {
    public String payinfo;
    public int payamount;
    public String payItem;
}
