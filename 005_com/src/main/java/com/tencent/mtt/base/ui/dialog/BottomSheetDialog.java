/*
 * Shows a bottom sheet: a full-window dialog whose one scrolling child stacks a transparent
 * dismiss area above a single content view that a subclass supplies. Subclasses build their
 * content and pass it to addContent before show. On each measure the inner scroll view sizes the
 * dismiss area so that at most mContentMaxHeight of content shows, and the rest is reached by
 * scrolling. The dialog dismisses on a tap in the dismiss area, on a touch-down outside the
 * window, or on a fast downward fling while unscrolled. When a subclass sets mTitleView,
 * updateTitlePosition keeps it at the window top after every layout and scroll.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.page.FullscreenManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class BottomSheetDialog extends BaseDialog {

    /**
     * Tallest content height, in pixels, shown before scrolling. It is read on every measure, so
     * setContentMaxHeight takes effect on the next layout pass.
     */
    int mContentMaxHeight = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.bottom_sheet_max_height);
    BottomSheetContent mContentView;
    /**
     * Optional view that subclasses set. When it is non-null, the inner scroll view re-lays it out
     * so it stays at the window top while the content scrolls.
     */
    protected View mTitleView;

    public BottomSheetDialog(Context context) {

        super(context, com.tencent.mtt.intl.R.style.MttFuncWindowTheme);

        mContentView = new BottomSheetContent(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mContentView.setLayoutParams(params);

        this.setContentView(mContentView);
        // The window fills the screen so the dismiss area can cover everything above the content.
        // The fullscreen flag follows the current status-bar policy.
        final Window win = this.getWindow();
        if (FullscreenManager.canShowStatusBar(null)) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        win.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        win.setWindowAnimations(com.tencent.mtt.intl.R.style.bottomsheetAnimation);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Dims whatever lies behind the sheet to half strength.
        lp.dimAmount = 0.5f;
        win.setAttributes(lp);

    }

    public void setContentMaxHeight(int height) {

        mContentMaxHeight = height;

    }

    /**
     * Re-reads the status-bar policy and sets or clears the fullscreen flag to match, as the
     * constructor does.
     */
    @Override
    public void onConfigChange() {

        super.onConfigChange();
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        if (FullscreenManager.canShowStatusBar(null)) {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        win.setAttributes(lp);

    }

    /**
     * Refreshes the content's theme colours whenever the window gains or loses focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        mContentView.onThemeChanged();

    }

    /**
     * The width is the shorter screen side, so the sheet keeps its portrait width in landscape.
     * For example, a 1920x1080 screen gives 1080.
     */
    @Override
    public void show() {

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = Math.min(GdiMeasureImpl.getScreenWidth(this.getContext().getApplicationContext()),
                GdiMeasureImpl.getScreenHeight(this.getContext().getApplicationContext()));
        this.getWindow().setAttributes(params);
        super.show();

    }

    /**
     * Only an ACTION_DOWN outside the decor view dismisses the dialog. Every other event is
     * reported as not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean isConsume = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (pointOutOfBounds(event)) {
                dismiss();
                isConsume = true;
            }
        }

        return isConsume;

    }

    /**
     * Coordinates are relative to the window, so a negative value or one beyond the decor view's
     * size lies outside it. A point exactly on the right or bottom edge counts as inside.
     */
    public boolean pointOutOfBounds(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        Window win = getWindow();
        View v = win.getDecorView();
        return x < 0 || y < 0
                || x > v.getWidth() || y > v.getHeight();
    }

    /**
     * Delegates to the scroll view, which accepts only one content view.
     */
    public void addContent(final ViewGroup content) {

        mContentView.setContent(content);

    }

    /**
     * Scroll view holding contentLayout, which stacks dismissArea above the content. collapsed
     * records whether the content top is still below the window top; while it is, scrollToY clamps
     * scrolls so the content cannot pass that top.
     */
    class BottomSheetContent extends QBScrollView implements QBScrollView.OnScrollListener {

        ThemeView dismissArea;
        View contentView;
        ThemeLinearLayout contentLayout;
        /**
         * Stays true until the content top reaches window y 0 after a scroll or a finger lift; see
         * updateCollapsedState.
         */
        boolean collapsed = true;

        public BottomSheetContent(Context context) {

            super(context);
            this.setScrollbarEnabled(false);
            this.setOverScrollEnabled(false);
            this.setFadingEdgeEnabled(false);

            contentLayout = new ThemeLinearLayout(context);
            contentLayout.setOrientation(ThemeLinearLayout.VERTICAL);
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            addView(contentLayout);

            dismissArea = new ThemeView(context);
            dismissArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    BottomSheetDialog.this.dismiss();

                }
            });
            // The 100 px height is only a starting value; onMeasure overwrites it with the
            // computed gap.
            dismissArea.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 100));
            contentLayout.addView(dismissArea);

            super.setOnScrollListener(this);

        }

        /**
         * setContent must have run before the first measure, because contentView is read here.
         */
        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The dismiss area fills the space above the content, which is capped at mContentMaxHeight
            if (contentView.getMeasuredHeight() > mContentMaxHeight) {
                dismissArea.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight() - mContentMaxHeight, MeasureSpec.EXACTLY));
            } else {
                dismissArea.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight() - contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
            // Writing the measured height into the layout params makes contentLayout's own layout
            // pass use the computed gap instead of the initial 100 px.
            dismissArea.getLayoutParams().height = dismissArea.getMeasuredHeight();
            // The layout is exactly dismiss area plus content. With a view height of 1920, content
            // of 1500 and a cap of 1000, the dismiss area is 920 and the layout is 2420. That
            // leaves 500 px to scroll. The scroll view's child is QBScrollView's inner layout, which
            // holds contentLayout: measuring it gives both the new height.
            getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dismissArea.getMeasuredHeight() + contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

        @Override
        protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

            super.onLayout(changed, l, t, r, b);

            // The title's position depends on where the content now sits in the window, so it is
            // recomputed after every layout.
            updateTitlePosition();

        }

        public void setContent(final ViewGroup content) {

            // contentLayout always holds dismissArea first, so a count above one means content was
            // already added, and the call throws.
            if (contentLayout.getChildCount() > 1) {
                throw new RuntimeException("only one content can be added to bottomsheet.");
            }
            contentView = content;
            contentLayout.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        }

        @Override
        protected void onScrollChanged(final int newX, final int newY, final int oldX, final int oldY) {

            updateTitlePosition();

        }

        /**
         * While collapsed, a target that would push the content top above the window top is cut so
         * the content top lands exactly at window y 0. For example, with the content at window y
         * 400, scrollY 0 and a request for 600: 400 + 0 - 600 is negative, so toY becomes 400 and
         * the scroll is stopped right after it starts.
         */
        @Override
        protected void scrollToY(int toY, final boolean animated) {

            boolean dismiss = false;

            // While collapsed, the content is not scrolled past the top of the window
            int position[] = new int[2];
            contentView.getLocationInWindow(position);
            if (collapsed && position[1] + getScrollY() - toY < 0) {
                toY = position[1] + getScrollY();
                dismiss = true;
            }

            super.scrollToY(toY, animated);

            if (dismiss) {
                stopScroll();
            }

        }

        @Override
        public void onScrollStateChanged(final int state) {

        }

        @Override
        public void onScrolled(final int newY, final int oldY) {

        }

        @Override
        public void onFling(final int eFlingType) {

        }

        @Override
        public void onScrollEnd() {

            // The collapsed state is re-checked when a scroll settles, as well as when the finger
            // lifts.
            updateCollapsedState();

        }

        /**
         * Collects the current gesture's movements. It is obtained on the first event and recycled
         * and cleared on UP or CANCEL, so each gesture starts fresh.
         */
        protected VelocityTracker velocityTracker;

        /**
         * When the content top has scrolled above the window (negative y), the title is shifted
         * down by that amount inside its parent, which puts it at window y 0. Otherwise it sits at
         * the top of its parent. For example, content at y -300 lays the title out from 300 to 300
         * plus its height.
         */
        void updateTitlePosition() {

            if (mTitleView != null) {
                final int position[] = new int[2];
                contentView.getLocationInWindow(position);
                if (position[1] < 0) {
                    mTitleView.layout(mTitleView.getLeft(), -position[1], mTitleView.getRight(), mTitleView.getHeight() - position[1]);
                } else {
                    mTitleView.layout(mTitleView.getLeft(), 0, mTitleView.getRight(), mTitleView.getHeight());
                }
            }

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            switch (event.getActionMasked()) {
                // computeCurrentVelocity(1000) gives pixels per second, and a positive y means
                // downward. A downward speed above 2000 while scrollY is at or above the top
                // dismisses the sheet. Every event is still passed to super.
                case MotionEvent.ACTION_UP:
                    updateCollapsedState();
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000);
                    final int yVelocity = (int) velocityTracker.getYVelocity();
                    if (yVelocity > 2000 && this.getScrollY() <= 0) {
                        BottomSheetDialog.this.dismiss();
                    }
                    velocityTracker.recycle();
                    this.velocityTracker = null;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                    break;
            }

            return super.onTouchEvent(event);

        }

        /**
         * Switches to expanded only when the content top is exactly at window y 0, and back to
         * collapsed once it is anywhere below 0.
         */
        void updateCollapsedState() {

            if (collapsed) {
                int position[] = new int[2];
                contentView.getLocationInWindow(position);
                if (position[1] == 0) {
                    collapsed = false;
                }
            } else {
                int position[] = new int[2];
                contentView.getLocationInWindow(position);
                if (position[1] > 0) {
                    collapsed = true;
                }
            }

        }

    }

}
