package com.tencent.smtt.gameplayer.gamepay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The confirm-payment sheet of the game player: price, balance, an optional coupon list and
 * Confirm / Cancel. Confirm tells the listener whether the balance plus the chosen coupon falls
 * short of the price (so a recharge is needed) and which coupon was chosen.
 */
public class ConfirmPayView extends FrameLayout {
    public enum ConfirmPayViewType {
        TYPE_HAVE_NO_COUPONS, TYPE_HAVE_COUPONS_NOT_EXPAND
    }

    /** Name of the coin unit, as the last order gave it. */
    public static String mCoinsUnit = "";

    private final ConfirmPayViewType mType;
    private final IConfirmPayViewListener mListener;
    private ArrayList<CouponInfo> mCoupons;
    private CouponInfo mSelected;
    private long mCentCoin;
    private long mPayCentAmount;
    private final TextView mText;

    public ConfirmPayView(Context context, ConfirmPayViewType type, IConfirmPayViewListener listener) {
        super(context);
        mType = type;
        mListener = listener;
        setBackgroundColor(0x88000000);
        setClickable(true);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        mText = new TextView(context);
        mText.setTextColor(Color.BLACK);
        panel.addView(mText);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.OnCancelPay();
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.OnConfirmPay(needRecharge(), mSelected);
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        panel.addView(buttons);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * The order: coupons (null for none), balance in coins and in hundredths of a coin, price in
     * coins and hundredths, the order's pay info, coins per yuan and the coin unit's name.
     */
    public void setUserPayInfo(ArrayList<CouponInfo> coupons, long coins, long payAmount, long centCoin,
            long payCentAmount, String payInfo, int rate, String coinsUnit) {
        mCoupons = coupons;
        mCentCoin = centCoin;
        mPayCentAmount = payCentAmount;
        mCoinsUnit = coinsUnit != null ? coinsUnit : "";
        mSelected = null;
        if (mType == ConfirmPayViewType.TYPE_HAVE_COUPONS_NOT_EXPAND && coupons != null && !coupons.isEmpty()) {
            mSelected = coupons.get(0);
            final CouponManagerView list = new CouponManagerView(getContext(), new CouponManagerView.ICouponSelectListener() {
                @Override
                public void OnSelected(int position) {
                    mSelected = mCoupons.get(position);
                    updateText(payAmount(), balance());
                }
            });
            list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            list.init(coupons, 0);
            ((LinearLayout) getChildAt(0)).addView(list, 1);
        }
        updateText(payAmount, coins);
    }

    private long payAmount() {
        return mPayCentAmount / 100;
    }

    private long balance() {
        return mCentCoin / 100;
    }

    private void updateText(long payAmount, long coins) {
        mText.setText(payAmount + " " + mCoinsUnit + " / " + coins + " " + mCoinsUnit
                + (mSelected != null ? " (+" + mSelected.mCoin + ")" : ""));
    }

    /** True when the balance and the chosen coupon don't cover the price. */
    boolean needRecharge() {
        long have = mCentCoin + (mSelected != null ? mSelected.mCoin * 100L : 0);
        return have < mPayCentAmount;
    }

    public void showConfirmPayView(FrameLayout parent) {
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (getParent() instanceof FrameLayout) ((FrameLayout) getParent()).removeView(this);
    }
}
