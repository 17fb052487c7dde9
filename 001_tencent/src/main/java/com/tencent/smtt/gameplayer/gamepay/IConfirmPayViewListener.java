/*
 * Receives a payment confirmation's outcome with the chosen coupon, or its cancellation.
 */
package com.tencent.smtt.gameplayer.gamepay;

/**
 * 充值界面回调接口
 */
public interface IConfirmPayViewListener {
    public void OnConfirmPay(boolean success, CouponInfo couponInfo);

    public void OnCancelPay();
}
