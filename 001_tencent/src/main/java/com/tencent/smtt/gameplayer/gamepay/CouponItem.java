/*
 * A single coupon row: a white RelativeLayout with the coupon's value on the left, its expiry text
 * beside it and a selection icon on the right. The owner builds it with pixel sizes, calls init
 * once to create the three children, then toggles setSelect, which swaps the icon and tints the
 * background. Every size is a design unit multiplied by the density passed in.
 */
package com.tencent.smtt.gameplayer.gamepay;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.webkit.SmttResource;

public class CouponItem extends RelativeLayout {
    private final String TAG = "VouchersItem";
    private Context mContext = null;
    public CouponInfo mCouponInfo = null;

    private TextView mCoinView = null;
    private TextView mDescView = null;
    private ImageView mSelectView = null;

    private int mWidth = 0;
    private int mHeight = 0;
    private boolean mSelected = false;

    /**
     * Static, so every CouponItem shares one value and each constructor overwrites it with its own
     * density argument.
     */
    private static float mDensity = 0;

    public CouponItem(Context context, int width, int height, float density) {
        super(context);

        mContext = context;
        mWidth = width;
        mHeight = height;
        mDensity = density;

        setBackgroundColor(Color.WHITE);
    }

    /**
     * Must run once before setSelect, which uses the mSelectView created here; calling it again
     * adds a second set of children.
     */
    public void init(CouponInfo couponInfo) {
        mCouponInfo = couponInfo;

        //显示金额
        mCoinView = new TextView(mContext);
        // With density 2.0 the value column is 120 px wide, 20 px from the left edge, with 28 px
        // text.
        LayoutParams params = new LayoutParams((int) (60 * mDensity), mHeight);
        params.leftMargin = (int) (10 * mDensity);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mCoinView.setLayoutParams(params);
        mCoinView.setText(String.valueOf(mCouponInfo.mCoin) + ConfirmPayView.mCoinsUnit);
        mCoinView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (14 * mDensity));
        mCoinView.setTextColor(Color.rgb(118, 118, 118));
        mCoinView.getPaint().setFakeBoldText(true);
        mCoinView.setGravity(Gravity.CENTER_VERTICAL);

        addView(mCoinView);

        //显示过期时间
        mDescView = new TextView(mContext);
        // The description gets the width left after the value column and starts 5 units past that
        // column's width; with density 2.0 and a 400 px row it is 280 px wide at a 130 px left
        // margin.
        params = new LayoutParams(mWidth - ((LayoutParams) mCoinView.getLayoutParams()).width, mHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.leftMargin = ((LayoutParams) mCoinView.getLayoutParams()).width + (int) (5 * mDensity);
        mDescView.setLayoutParams(params);
        // For mValidDay 7 and mDesc "x" this reads "(7天后过期x)".
        mDescView.setText("(" + mCouponInfo.mValidDay + "天后过期" + mCouponInfo.mDesc + ")");
        mDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * mDensity));
        mDescView.setTextColor(Color.rgb(179, 179, 179));
        mDescView.setSingleLine(true);
        mDescView.setGravity(Gravity.CENTER_VERTICAL);

        addView(mDescView);

        //选中的
        mSelectView = new ImageView(mContext);
        params = new LayoutParams((int) (15 * mDensity), (int) (15 * mDensity));

        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = (int) (10 * mDensity);
        mSelectView.setLayoutParams(params);
        mSelectView.setImageResource(SmttResource.loadIdentifierResource("x5_game_player_coupon_unselected", "drawable"));

        addView(mSelectView);
    }

    public void setSelect(boolean isSelect) {
        // Returns early on an unchanged state, so repeated calls neither reload the drawable nor
        // reset the background.
        if (isSelect == mSelected)
            return;

        mSelected = isSelect;

        //修改选中的背景颜色
        if (mSelected) {
            mSelectView.setImageResource(SmttResource.loadIdentifierResource("x5_game_player_coupon_selected", "drawable"));
            setBackgroundColor(Color.rgb(246, 108, 6));//F66C06
            // Alpha 25 of 255 leaves the orange fill about 10 percent opaque; the other branch
            // sets 255 so the white is fully opaque again.
            getBackground().setAlpha(25);
        } else {
            mSelectView.setImageResource(SmttResource.loadIdentifierResource("x5_game_player_coupon_unselected", "drawable"));
            setBackgroundColor(Color.WHITE);
            getBackground().setAlpha(255);
        }
    }

    /**
     * Reports this row's own flag kept by setSelect, not the View selected state, which setSelect
     * never changes.
     */
    @Override
    public boolean isSelected() {
        return mSelected;
    }
}
