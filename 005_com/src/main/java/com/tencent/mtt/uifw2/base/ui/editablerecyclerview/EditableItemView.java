/*
 * Hosts one row of an editable list: a content view that can slide sideways, an optional overlay,
 * a hidden check box, and a delete button revealed behind the content as it slides. The delete
 * button is added on demand and kept pinned to the right edge on every layout pass. Its drawing is
 * clipped to the strip the content's X translation has uncovered. Swipe state lives in
 * viewHolder.h, and the toggle and reset methods route through it. When the row was last measured
 * with exact specs, layout requests are handled locally on the next pre-draw instead of going up
 * to the parent.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.resource.dimen.Dimens;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.recyclerview.ItemAction;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.util.DeviceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollChecker;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

/**
 * 条目容器
 *
 */
public class EditableItemView extends ThemedFrameLayout implements ScrollChecker.Scrollable
{
    /**
     * Starting value of the saved measure specs; they are only used once exactMeasure is true, by
     * which point a real exact pair has replaced them.
     */
    final static int UNSPECIFIED_SPEC = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.EXACTLY);

    protected RecyclerView recyclerView;
    public View contentView;
    public View extraView;
    public DrawableHost overlayView;
    protected boolean expanded;
    StateTextView deleteButton; // 左划时出现的删除按钮
    public EditableViewHolder viewHolder;
    /**
     * Starts at Dimens.deleteButtonWidth; used for the button's size and for its left edge, which
     * is getWidth() minus this value.
     */
    int deleteButtonWidth;
    String backgroundColorKey;
    String textColorKey;
    public ThemeCheckBox placeholderView;

    public String getBackgroundColorKey()
    {
        return backgroundColorKey;
    }

    public String getTextColorKey()
    {
        return textColorKey;
    }

    public int getDeleteButtonWidth()
    {
        return deleteButtonWidth;
    }

    public void invalidateDeleteButton()
    {
        if (deleteButton != null && deleteButton.getParent() == this)
        {
            deleteButton.invalidate();
            if (recyclerView != null)
                recyclerView.invalidate();
        }
    }

    /**
     * Does nothing while the button is attached to this row; otherwise builds a new one each time.
     */
    public void showDeleteButton()
    {
        if (deleteButton != null && deleteButton.getParent() == this)
            return;
        deleteButton = new StateTextView(getContext())
        {

            // Reused on every draw so drawing allocates no Rect.
            Rect clipBounds = new Rect();

            @Override
            public void draw(Canvas canvas)
            {
                // 只绘制内容视图滑开后露出的部分
                float offset = getContentOffset();
                // getWidth() here is the button's own width and the offset is the content's
                // translation, rounded to the nearest pixel. Width 120 with offset -60 clips to
                // 60..120, so only the right half shows; offset 0 gives an empty clip and nothing
                // is drawn.
                clipBounds.left = (int) (offset + 0.5f) + getWidth();
                clipBounds.top = 0;
                clipBounds.right = getWidth();
                clipBounds.bottom = getHeight();

                int save = canvas.save();
                canvas.clipRect(clipBounds);

                super.draw(canvas);

                canvas.restoreToCount(save);
            }
        };
        deleteButton.setStateColors(BackgroundBase.NO_NAME, getBackgroundColorKey());
        deleteButton.setText("删除");
        deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        deleteButton.setNormalColor(getTextColorKey());
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                recyclerView.l(EditableItemView.this);
            }
        });
        // The height is fixed at the row's current height here, which is why onLayout re-measures
        // the button against the live height.
        int buttonWidth = getDeleteButtonWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonWidth, getHeight());
        params.gravity = Gravity.RIGHT;
        deleteButton.setLayoutParams(params);
        if (deleteButton.getParent() != this)
        {
            // addViewInLayout inserts without requesting a layout; the explicit measure and layout
            // calls below then place the button at once.
            addViewInLayout(deleteButton, 0, deleteButton.getLayoutParams(), true);
        }
        deleteButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        deleteButton.layout(getWidth() - buttonWidth, 0, getWidth(), getHeight());
        // The button starts invisible, so a caller must use setDeleteButtonVisibility to show it;
        // bringToFront moves it last in child order so it draws above the content.
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.bringToFront();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    public void setDeleteButtonVisibility(int visibility)
    {
        if (deleteButton != null && deleteButton.getParent() == this)
            deleteButton.setVisibility(visibility);
    }

    /**
     * Detaches the button but keeps the field, so the other methods test getParent() rather than
     * null.
     */
    public void hideDeleteButton()
    {
        if (deleteButton != null && deleteButton.getParent() == this){
            removeView(deleteButton);
        }
    }

    public EditableItemView(Context context, RecyclerView recyclerView)
    {
        super(context);

        // Below Honeycomb the animation drawing cache is turned off for this container.
        if(DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
            setAnimationCacheEnabled(false);
        }

        this.recyclerView = recyclerView;
        deleteButtonWidth = Dimens.deleteButtonWidth;
        backgroundColorKey = "theme_common_color_b2";
        textColorKey = "theme_common_color_a5";
    }

    /**
     * Adds a GONE, non-focusable ThemeCheckBox with a fixed id; any exception while creating or
     * adding it is swallowed.
     */
    public void applyDayMode(){
        try{
            placeholderView = new ThemeCheckBox(getContext());
            placeholderView.setVisibility(View.GONE);
            placeholderView.setId(100001);
            placeholderView.setFocusable(false);
            addView(placeholderView);
        }catch (Exception e){
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Set so that requestLayout calls made by children during this pass are ignored.
        inLayout = true;
        super.onLayout(changed, left, top, right, bottom);

        // Runs after FrameLayout's own placement so the button always spans the full current
        // height at the right edge.
        if (deleteButton != null && deleteButton.getParent() == this)
        {
            deleteButton.measure(MeasureSpec.makeMeasureSpec(getDeleteButtonWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            deleteButton.layout(getWidth() - getDeleteButtonWidth(), 0, getWidth(), getHeight());
        }
        inLayout = false;
    }

    public void addOverlayView(EditableRecyclerView.ItemLayoutParams lparams)
    {
        overlayView = new DrawableHost(getContext());
        overlayView.setId(100004);
        addView(overlayView);
    }

    public void removeOverlayView()
    {
        if (overlayView != null && overlayView.getParent() == this)
            removeView(overlayView);
    }

    public void onContentViewSet(View view)
    {

    }

    /**
     * A null view is ignored; otherwise the view is made match-parent, given a fixed id and added
     * as a child.
     */
    public void setContentView(View view, boolean autoAddToLayout)
    {
        if (view == null)
            return;

        contentView = view;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        contentView.setId(100003);

        addView(contentView);
    }

    public void onItemDragStateChanged(int dragState, boolean cancel, boolean animate)
    {
        // The flag is set regardless of the arguments.
        expanded = true;

    }

    public void applyAlpha(int alpha)
    {

    }

    public void onItemSlide(float offset, int action, boolean notify)
    {
    }

    public void onItemMoved(int offset, boolean notify)
    {

    }

    /**
     * Requires viewHolder and viewHolder.h to be non-null. Returns true when the
     * onSwipeStateChanged branch runs; in both cases it ends with viewHolder.h.a().
     */
    public final boolean toggleSwipe(boolean notify)
    {
        boolean result;
        if (viewHolder.h.O)
        {
            onSwipeStateChanged(notify);
            result = true;
        }
        else
        {
            viewHolder.h.a(notify);
            result = false;
        }
        viewHolder.h.a();
        return result;
    }

    public void onSwipeStateChanged(boolean notify)
    {

    }

    /**
     * Same shape as toggleSwipe: true when onChanged runs, otherwise clears the pressed state of
     * viewHolder.d first; both branches end with viewHolder.h.b().
     */
    public final boolean resetSwipe()
    {
        boolean result;
        if (viewHolder.h.O)
        {
            onChanged();
            result = true;
        }
        else
        {
            viewHolder.d.setPressed(false);
            viewHolder.h.c();
            result = false;
        }
        viewHolder.h.b();
        return result;
    }

    public void onChanged()
    {

    }

    /**
     * With only a default case, every action type is accepted.
     */
    public boolean canHandleItemAction(ItemAction action)
    {
        switch (action.type)
        {
        default:
            return true;
        }
    }

    /**
     * Uses local coordinates with half-open bounds: for a 300px-wide row, x = 299 is inside and x
     * = 300 is not.
     */
    public final boolean isPointInside(float x, float y)
    {
        return x >= 0 && x < getRight() - getLeft() && y >= 0 && y < getBottom() - getTop();
    }

    public View getContentView()
    {
        return contentView;
    }

    /**
     * Mirrors setEnabled; when false, dispatchTouchEvent swallows every event.
     */
    boolean touchEnabled = true;

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
        case MotionEvent.ACTION_UP:
        {
            // Each ACTION_UP is passed to the recycler view before the default handling runs.
            if (recyclerView != null)
                recyclerView.n(this);
        }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Returning true consumes the event, so neither this row nor its children see it.
        if (!touchEnabled)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setBackgroundDrawable(Drawable d)
    {
        super.setBackgroundDrawable(d);
    }

    @Override
    public String toString()
    {
        // Reports screen coordinates, not coordinates in the parent.
        int[] loc = new int[]
        { 0, 0 };
        this.getLocationOnScreen(loc);
        return "left:" + loc[0] + ", top:" + loc[1] + ", bottom:" + (loc[1] + this.getHeight()) + ", right:"
                + (loc[0] + this.getWidth());
    }

    @Override
    public boolean canItemScrollVertically(int direction)
    {
        // Vertical scrolling is never claimed.
        return false;
    }

    float getContentOffset()
    {
        // Returns 0 when there is no content view.
        return this.contentView != null ? ViewAnimUtils.getTranslationX(contentView) : 0F;
    }

    @Override
    public boolean canItemScrollHorizontally(int direction)
    {
        // Any nonzero slide claims both directions, so a partly opened row keeps the horizontal
        // gesture.
        if (getContentOffset() != 0F)
            return true;
        if (recyclerView == null || viewHolder == null || viewHolder.h == null)
            return false;
        // At rest, only a positive direction is claimed, and only when both checks pass.
        if (!recyclerView.o() || !viewHolder.h.n())
            return false;
        if (direction > 0)
            return true;
        return false;
    }

    /**
     * inLayout is true only inside onMeasure and onLayout; exactMeasure records whether the latest
     * measure pass had EXACTLY in both dimensions.
     */
    boolean inLayout;
    int savedWidthSpec = UNSPECIFIED_SPEC, savedHeightSpec = UNSPECIFIED_SPEC;
    boolean exactMeasure;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        inLayout = true;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only an exact pair is saved, because onPreDraw re-measures with the saved specs and must
        // get the same size back.
        exactMeasure = widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY;
        if (exactMeasure)
        {
            savedWidthSpec = widthMeasureSpec;
            savedHeightSpec = heightMeasureSpec;
        }
        // A real measure pass makes the deferred one redundant, so the pending listener is
        // dropped.
        if (preDrawPending && preDrawListener != null)
        {
            preDrawPending = false;
            removePreDrawListener();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        inLayout = false;
    }

    ViewTreeObserver.OnPreDrawListener preDrawListener;
    boolean preDrawPending;
    private ViewTreeObserver preDrawObserver;

    /**
     * Removes the listener from the observer it was added to while that observer is alive, and
     * otherwise from the current one.
     */
    private void removePreDrawListener()
    {
        ViewTreeObserver observer = preDrawObserver != null && preDrawObserver.isAlive() ? preDrawObserver
                : getViewTreeObserver();
        observer.removeOnPreDrawListener(preDrawListener);
        preDrawObserver = null;
    }

    /**
     * Deferring keeps relayouts inside this row: with exact specs its size cannot change, so the
     * parent does not need a new layout.
     */
    @Override
    public void requestLayout()
    {
        if (inLayout)
            return;
        if (exactMeasure)
        {
            if (preDrawListener == null)
            {
                // Created once and reused; it runs at most one measure and layout, at the current
                // bounds, and then removes itself.
                preDrawListener = new ViewTreeObserver.OnPreDrawListener()
                {
                    public boolean onPreDraw()
                    {
                        preDrawPending = false;
                        measure(savedWidthSpec, savedHeightSpec);
                        layout(getLeft(), getTop(), getRight(), getBottom());
                        removePreDrawListener();
                        return true;
                    }
                };
            }
            // Removing before adding keeps a single registration, so repeated requests cause one
            // relayout.
            if (preDrawPending)
            {
                removePreDrawListener();
            }
            preDrawObserver = getViewTreeObserver();
            preDrawObserver.addOnPreDrawListener(preDrawListener);
            preDrawPending = true;
            // forceLayout marks this view dirty without telling the parent, and invalidate ensures
            // a draw, and so a pre-draw, happens.
            forceLayout();
            invalidate();
        }
        else
        {
            // Without an exact measure the size may change, so the normal request goes up the
            // hierarchy.
            super.requestLayout();
        }
    }

}
