/*
 * A card for one browser window in the multi-window list, showing a thumbnail, a title and a close
 * button inside a FrameLayout. The constructor creates the three children, then onChanged picks
 * layout params by orientation and screen size and adds them. bind fills the card from a
 * WindowInfo. onTouch sorts gestures: a horizontal move past the slop claims
 * controller.focusedCard, and a release near the down point opens the window or counts as a long
 * press depending on how long it was held. setTranslation slides the card or its parts, and
 * animateClose slides them back while touches are blocked, then frees focusedCard; setController
 * must be called before touch input because onTouch reads controller without a null check.
 */
package com.tencent.mtt.browser.multiwindow.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.WindowInfo;
import com.tencent.mtt.browser.page.WebPageView;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

public class WindowItemView extends ThemedFrameLayout implements View.OnTouchListener {
    Context context;
    public WindowInfo windowInfo;
    public DrawableHost thumbnail;
    public DrawableHost closeButton;
    StateTextView titleView;

    MultiWindowView controller;
    /**
     * Set through setCloseListener; while it is null, tapping the close button does nothing and
     * reports no statistic.
     */
    CloseListener closeListener;

    FrameLayout.LayoutParams thumbnailParams, closeParams, titleParams;
    Paint paint = new Paint();
    long pressTime;


    /**
     * Fixed view ids for the three children, unique only within this card.
     */
    final int thumbnailId = 100011, titleId = 100012, closeId = 100013;
   final int borderWidth = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_thumnail_boarder_wide);


    boolean dragging = false;
    // 判断是否是处于选中状态
    boolean selected = false;



    public WindowItemView(Context context) {
        super(context);
        // Must be assigned before applyDayMode, which builds every child view from this field.
        this.context = context;

        applyDayMode();

        // Must follow applyDayMode because it lays out and adds the views created there.
        onChanged();
    }

    // 创建子视图
    void applyDayMode() {

        setFocusable(true);
        // Keeping touch-mode focus off means a tap is not first spent on taking focus.
        setFocusableInTouchMode(false);

        setOnTouchListener(this);

        // Because onTouch always returns true, a touch never reaches this listener; it fires only
        // through performClick, such as from a keyboard or accessibility action, while taps open
        // the window from onTouch.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWindow();
            }
        });

        setClipChildren(false);

        thumbnail = new DrawableHost(context);
        thumbnail.setBackgroundDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.multiwindow_window_item_background));
        thumbnail.setId(thumbnailId);
        thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbnail.setDrawingCacheEnabled(true);
        thumbnail.setBackgroundIds(BackgroundBase.COLOR,com.tencent.mtt.R.color.multi_window_item_bg_color);


        // close button start
        closeButton = new DrawableHost(context);
        closeButton.setId(closeId);
        closeButton.setImageIds(com.tencent.mtt.R.drawable.multiwindow_close_btn_normal,0,
                com.tencent.mtt.R.drawable.multiwindow_close_btn_press,0,
                0,255);

        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        closeButton.setFocusable(true);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {

                    // The statistic is reported only when a listener exists, right before the card
                    // is handed to it.
                    StatManager2.getInstance().reportUserBehavior("N213");
                    closeListener.onClose(WindowItemView.this);
                }
            }
        });

        //close button end

        titleView = new StateTextView(context);
        titleView.setGravity(Gravity.LEFT);
        titleView.setNormalColorRes(com.tencent.mtt.R.color.theme_muti_window_title_text_color);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SkinUtils.getDimensionPixelSize2(R.dimen.multi_new_tite_font_size));
        titleView.setId(titleId);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

    }

    void onChanged() {
        boolean landscape = false;
        int count = MultiWindowManager.getInstance().getPages().size();

        landscape = DeviceUtils.isLandscape();

        // Only a large screen in landscape gets the compact layout with bottom-aligned title and
        // close button; every other case uses the default row layout, and both keep the title to
        // one line.
        if (landscape) {
            if (DeviceUtils.isLargeScreen()) {
                createLandscapeLayout();
            } else {
                createDefaultLayout();
            }
            titleView.setMaxLines(1);

        } else {

            createDefaultLayout();
            titleView.setMaxLines(1);
        }

        // These children are added with no check for an existing parent, so onChanged may run only
        // once per card, since adding a view that already has a parent throws.
        addView(thumbnail, thumbnailParams);
        addView(closeButton, closeParams);
        addView(titleView, titleParams);
    }

    void createDefaultLayout() {
        thumbnailParams = new FrameLayout.LayoutParams(
                SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_thumnail_width),
                SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_thumnail_height));
        thumbnailParams.topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_margin_thumbnail_top);
        thumbnailParams.bottomMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_margin_thumbnail_bottom);
        thumbnailParams.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_margin_left);
        thumbnailParams.gravity = Gravity.CENTER_VERTICAL;
        thumbnail.setLayoutParams(thumbnailParams);

        closeParams = new FrameLayout.LayoutParams(
                SkinUtils.getDimensionPixelOffset2(R.dimen.multi_window_close_item_width),
                SkinUtils.getDimensionPixelOffset2(R.dimen.multi_window_close_item_width));
        closeParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        closeButton.setLayoutParams(closeParams);

        titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The title starts just right of the thumbnail; for example a 120 px thumbnail with a 16
        // px left margin and a 12 px title gap gives a 148 px left margin.
        titleParams.leftMargin = thumbnailParams.width + thumbnailParams.leftMargin
                + SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_title_margin_left);
        // Leaves room for half the close button plus a gap, e.g. a 40 px button and an 8 px margin
        // give a 28 px right margin, since the button is centred vertically at the right edge.
        titleParams.rightMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_title_margin_right)
                + SkinUtils.getDimensionPixelOffset2(R.dimen.multi_window_close_item_width)/2;

        titleParams.gravity = Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(titleParams);
    }

    /**
     * Requires thumbnailParams to exist already, because it changes that object rather than
     * creating one; it keeps the thumbnail size and gives it equal margins on all sides.
     */
    void applyCompactLayout() {
        thumbnailParams.topMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_margin_normal);
        thumbnailParams.bottomMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_margin_normal);
        thumbnailParams.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_margin_normal);
        thumbnailParams.rightMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_margin_normal);
        thumbnail.setLayoutParams(thumbnailParams);

        titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The title is moved 5 px right of the normal margin and the close button 5 px closer to
        // the right edge, with both sitting on the same bottom margin.
        titleParams.leftMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_margin_normal)+5;
        titleParams.rightMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_title_margin_right)
                +SkinUtils.getDimensionPixelOffset2(R.dimen.multi_window_close_item_width)/2;
        titleParams.bottomMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_margin_normal);
        titleParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        titleView.setLayoutParams(titleParams);

        closeParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        closeParams.rightMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_margin_normal) - 5;
        closeParams.bottomMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_margin_normal);
        closeParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        closeButton.setLayoutParams(closeParams);
    }

    void createLandscapeLayout() {
        thumbnailParams = new FrameLayout.LayoutParams(
                SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_thumbnail_width_land_2),
                SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_thumbnail_height_land_2));

        // thumbnailParams must be built first, since applyCompactLayout only changes its margins.
        applyCompactLayout();
    }

    /**
     * Despite its name, this returns the card to rest: translations go back to 0 and alpha to 1,
     * and touches on the window view stay blocked until the end action runs.
     */
    public void animateClose() {

        // 关闭动画时屏蔽触摸事件
        MultiWindowManager.getInstance().getWindowView().setTouchBlocked(true);

        if (DeviceUtils.isLandscape() && DeviceUtils.isLargeScreen()) {

            // On large landscape screens the whole card claimed in onTouch is slid back, matching
            // setTranslation, which moves the whole card in that mode.
            ViewAnimator.animate(controller.focusedCard)
                    .translationX(0.0f)
                    .start();

            // The alpha animation on this card carries the end action that ends the gesture;
            // clearing focusedCard lets onTouch accept a new press and drag.
            ViewAnimator.animate(this)
                    .alpha(1.0f)
                    .withEndAction(new Runnable() {

                        @Override
                        public void run() {

                            // 动画完成后，停止屏蔽触摸事件
                            MultiWindowManager.getInstance().getWindowView().setTouchBlocked(false);
                            if (controller != null) {
                                controller.focusedCard = null;
                            }
                        }
                    })
                    .start();
        } else {

            // In other layouts only the title and thumbnail were moved by setTranslation, so only
            // they are slid back and the close button stays in place.
            ViewAnimator.animate(titleView)
                    .translationX(0.0f)
                    .start();

            ViewAnimator.animate(thumbnail)
                    .translationX(0.0f)
                    .start();

            ViewAnimator.animate(this)
                    .alpha(1.0f)
                    .withEndAction(new Runnable() {

                        @Override
                        public void run() {

                            // The close button's opacity is set at once rather than animated.
                            ViewAnimUtils.setAlpha(closeButton, 1.0f);

                            // 动画完成后，停止屏蔽触摸事件
                            MultiWindowManager.getInstance().getWindowView().setTouchBlocked(false);
                            if (controller != null) {
                                controller.focusedCard = null;
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Shifts by 10 px less than asked, e.g. 50 becomes 40 and 0 becomes -10, so even a zero offset
     * leaves the moved views slightly left of rest.
     */
    public void setTranslation(float tx) {
        tx -= 10;

        if (DeviceUtils.isLandscape() && DeviceUtils.isLargeScreen()) {
            setTranslationX(tx);
        } else {
            titleView.setTranslationX(tx);
            thumbnail.setTranslationX(tx);
        }
    }

    /**
     * The flag makes a later bind keep the selected background even when this window is not the
     * current tab.
     */
    public void select() {
        this.selected = true;
        setBackgroundDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.multiwindow_window_item_background_selected));
    }

    public void setController(MultiWindowView controller) {
        this.controller = controller;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void bind(WindowInfo info) {
        this.windowInfo = info;

        // Corners are rounded with a 12 px radius; if no bitmap comes back, the thumbnail keeps
        // whatever image it had before.
        Bitmap bitmap = BitmapUtils2.createRoundedBitmap(info.snapshot, 12.0f, 12.0f);
        if (bitmap != null) {
            thumbnail.setImageBitmap(bitmap);
        }
        titleView.setText(info.title);

        // The selected background is only ever applied here, for the current tab or a card already
        // marked by select; a bind never sets it back to normal.
        if (MultiWindowManager.getInstance().isCurrentTab(windowInfo.id) || selected) {
            setBackgroundDrawable(SkinUtils.getDrawable(com.tencent.mtt.R.drawable.multiwindow_window_item_background_selected));
        }
    }

    public float downX = 0;
    public float downY = 0;
    /**
     * A fixed pixel threshold used for both axes in onTouch, not the platform touch slop.
     */
    public final int touchSlop = 10;
    public boolean moved = false;

    public boolean onTouch(View v, MotionEvent ev) {

        // Down and move are tracked only while no card is claimed, so a single card can be dragged
        // at a time.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && controller.focusedCard == null) {
            pressTime = System.currentTimeMillis();
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && controller.focusedCard == null) {
            // Only horizontal distance counts: a press at x=100 that moves to x=111 is 11 px away,
            // more than 10, and claims this card.
            if (Math.abs(ev.getX() - downX) > touchSlop) {
                // slide this item out
                moved = true;
                controller.focusedCard = this;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            moved = false;

            float distanceX = Math.abs(ev.getX() - downX);
            long pressedTime = System.currentTimeMillis() - pressTime;

            // only a release near the down point counts as a click or long press
            if (distanceX < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                if (pressedTime < ViewConfiguration.getLongPressTimeout()) {
                    openWindow();
                } else {
                    onLongPress();
                }
            }
        }
        // Consuming every event keeps later move and up events coming to this listener and stops
        // the view's own click handling from running on touch.
        return true;
    }

    public void openWindow() {

        // 夜间模式和日间模式切换 选中条目的颜色
        setBackgroundColor( (BrowserEngineManager.getInstance().getSettingsStore().isNightMode())
                ? SkinUtils.getColor(com.tencent.mtt.R.color.theme_multi_window_night_item_select)
                : SkinUtils.getColor(com.tencent.mtt.R.color.theme_multi_window_item_select));

        // The page stored in windowInfo is closed first, and the delayed block below adds it back
        // from windowInfo as the selected window.
        MultiWindowManager.getInstance().closePage(windowInfo.page);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                ScaleAnimation animation = null;
                // isCurrentTab is read before setSelectedWindow and addPage run, so only a window
                // that was not already current gets the zoom-in: scaled from 0.8 to 1.0 about its
                // centre over 250 ms, slowing down toward the end.
                if (!MultiWindowManager.getInstance().isCurrentTab(windowInfo.id)) {
                    animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(250);
                }

                MultiWindowManager.getInstance().getWindowView().setSelectedWindow(windowInfo.id);
                MultiWindowManager.getInstance().addPage(windowInfo);

                WebPageView page = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
                // The animation plays only if a current page exists once addPage has run.
                if (animation != null && page != null) {
                    page.startAnimation(animation);
                }
            }
        }, 50);

    }

    /**
     * Only flashes the selection colour for 100 ms, then clears the background to transparent; it
     * takes no other action.
     */
    public void onLongPress() {

        // 夜间模式和日间模式切换 选中条目的颜色
        setBackgroundColor( (BrowserEngineManager.getInstance().getSettingsStore().isNightMode())
                ? SkinUtils.getColor(com.tencent.mtt.R.color.theme_multi_window_night_item_select)
                : SkinUtils.getColor(com.tencent.mtt.R.color.theme_multi_window_item_select));

        postDelayed(new Runnable() {

            @Override
            public void run() {
                setBackgroundColor(0);
            }
        }, 100);

    }

    /**
     * Called from the close button's click handler with the card being closed.
     */
    public interface CloseListener {
        public void onClose(WindowItemView item);
    }
}
