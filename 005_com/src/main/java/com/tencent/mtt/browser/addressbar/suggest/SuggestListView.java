package com.tencent.mtt.browser.addressbar.suggest;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The scrolling list of suggestion rows under the address input. A touch on the list releases the
 * input's focus (the keyboard goes) through the listener.
 */
public class SuggestListView extends ScrollView {
    public interface SuggestListener {
        void onReleaseFocus();
    }

    final LinearLayout rows;
    private final SuggestListener listener;
    private SuggestController controller;

    public SuggestListView(Context context, boolean fromHome, boolean pad, SuggestListener listener) {
        super(context);
        this.listener = listener;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVerticalScrollBarEnabled(false);
    }

    public void setController(SuggestController controller) {
        this.controller = controller;
    }

    public SuggestController getController() {
        return controller;
    }

    /** Scrolls to the row at this index. */
    public void resetPosition(int index) {
        int y = index < rows.getChildCount() && index > 0 ? rows.getChildAt(index).getTop() : 0;
        scrollTo(0, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onReleaseFocus();
        }
        return super.onInterceptTouchEvent(ev);
    }
}
