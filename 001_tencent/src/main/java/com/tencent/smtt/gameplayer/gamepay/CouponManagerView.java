/*
 * A ListView of CouponItem rows where a tap picks one coupon or clears the pick. init builds every
 * row view up front from a CouponInfo list, the inner adapter hands those same views back by
 * position, and the click handler toggles selection and reports the chosen index, or -1 when
 * cleared, to the listener given at construction. The context is cast to Activity to read the
 * screen density.
 */
package com.tencent.smtt.gameplayer.gamepay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class CouponManagerView extends ListView {
    private final String TAG = "VouchersManagerView";

    private Context mContext = null;

    private List<CouponItem> mCouponItemsList = null;

    /**
     * Static and shared by all instances; if no constructor reads a density it stays 0 and every
     * row is built 0 px tall.
     */
    private static float mDensity = 0;

    private ICouponSelectListener mListener = null;

    /**
     * Receives the index of the newly selected coupon, or -1 when the user taps the already
     * selected row.
     */
    public interface ICouponSelectListener {
        public void OnSelected(int position);
    }

    public CouponManagerView(Context context, ICouponSelectListener listener) {
        super(context);

        mContext = context;

        mCouponItemsList = null;
        setBackgroundColor(Color.WHITE);

        mListener = listener;

        // A non-Activity context makes this cast throw; only a null context skips the density
        // read.
        Activity curActivity = (Activity) mContext;
        if (curActivity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            curActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            mDensity = dm.density;
        }

        setDividerHeight(0);
        setAdapter(new MyAdapter(mContext));

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.d(TAG, "onItemClick:" + position);

                // Taps on positions with no built row, such as before init, are ignored.
                if (mCouponItemsList != null
                        && mCouponItemsList.size() > 0
                        && position < mCouponItemsList.size()) {
                    int selectNo = -1;
                    int num = mCouponItemsList.size();
                    // Clears every row while remembering which one was selected; if several were,
                    // the last index wins.
                    for (int i = 0; i < num; i++) {
                        if (mCouponItemsList.get(i).isSelected()) {
                            selectNo = i;
                        }

                        mCouponItemsList.get(i).setSelect(false);
                    }

                    // Example: row 1 selected, tap row 1, all rows cleared and the listener gets
                    // -1; tap row 2 instead, row 2 is selected and the listener gets 2.
                    if (selectNo != position) {
                        //选中没选中的
                        mCouponItemsList.get(position).setSelect(true);
                        selectNo = position;
                    } else {
                        //表明要取消选中
                        selectNo = -1;
                    }

                    if (mListener != null) {
                        mListener.OnSelected(selectNo);
                    }
                }
            }
        });
    }

    /**
     * Layout params must already be set on this list, since their width sizes each row; a
     * selectedNo outside the list range, such as -1, preselects nothing.
     */
    public void init(List<CouponInfo> couponInfosList, int selectedNo) {
        mCouponItemsList = new ArrayList<CouponItem>();
        mCouponItemsList.clear();

        if (couponInfosList != null && couponInfosList.size() > 0) {
            for (int i = 0; i < couponInfosList.size(); i++) {
                CouponInfo couponInfo = couponInfosList.get(i);

                // Rows are 35 units tall, 70 px at density 2.0.
                CouponItem couponItem = new CouponItem(mContext, getLayoutParams().width, (int) (35 * mDensity), mDensity);
                couponItem.init(couponInfo);
                couponItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (35 * mDensity)));

                if (selectedNo == i) {
                    couponItem.setSelect(true);
                }

                mCouponItemsList.add(couponItem);
            }
        }
    }

    /**
     * getView ignores convertView and returns the stored CouponItem, so rows are never recycled;
     * getItem and getItemId carry no data.
     */
    private class MyAdapter extends BaseAdapter {
        public MyAdapter(Context context) {

        }

        @Override
        public int getCount() {
            Log.d(TAG, "getCount");
            return mCouponItemsList != null ? mCouponItemsList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            Log.d(TAG, "getItem");
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView:" + position);

            View retView = null;
            if (mCouponItemsList != null && position < mCouponItemsList.size()) {
                retView = mCouponItemsList.get(position);
            } else {
                // A blank View avoids handing the list null for a position with no built row.
                retView = new View(mContext);
            }

            return retView;
        }
    }
}
