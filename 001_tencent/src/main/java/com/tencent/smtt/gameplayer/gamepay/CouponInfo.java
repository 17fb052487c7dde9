/*
 * Plain data holder for one coupon; CouponItem reads its face value, days until expiry and
 * description for display.
 */
package com.tencent.smtt.gameplayer.gamepay;

public class CouponInfo {
    public String mCouponNo = "";//代金券编号
    public String mCouponName = "";//代金券名称
    public String mDesc = "";//描述
    public int mCoin = 0;//代金券面值
    public int mValidDay = 0;//代金券多少天后过期
    public int mEnableCombined = 0;//是否可以与其他代金券组合
    public int mStatus = 0;
}
