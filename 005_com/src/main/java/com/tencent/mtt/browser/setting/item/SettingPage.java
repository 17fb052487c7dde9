/*
 * A base page for settings screens: a scroll view that fills its viewport, fetches the preference
 * stores from the BrowserEngineManager singleton, and forwards page-opening actions to an attached
 * SettingActionHandler. Subclasses build grouped rows with createItemContainer and addDivider, and
 * use the fade and pulse helpers for transitions. The lifecycle hooks are empty here, and back is
 * reported as disabled.
 */
package com.tencent.mtt.browser.setting.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;
import com.tencent.mtt.intl.R;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;

public class SettingPage extends QBScrollView implements SettingPageLifecycle {
    /**
     * These margins are read once, when the class loads; nothing here re-reads them on a theme
     * change.
     */
    public static final int containerMarginTopBase = SkinUtils.getDimensionPixelSize2(R.dimen.setting_container_margin_top);
    public static int containerMargin = SkinUtils.getDimensionPixelSize2(R.dimen.setting_container_margin);
    public static int containerMarginTop = SkinUtils.getDimensionPixelSize2(R.dimen.setting_container_margin_top);
    public static int containerMarginLeft = SkinUtils.getDimensionPixelSize2(R.dimen.setting_container_margin_left);
    public static int containerPadding = SkinUtils.getDimensionPixelSize2(R.dimen.setting_container_padding);
    public final int actionInterval;
    public BrowserPrefs settingManager;
    public PublicSettings settingStore;
    public SettingActionHandler actionHandler;
    public long lastActionTime = 0;

    public SettingPage(Context context) {
        super(context);
        actionInterval = 300;
        settingManager = BrowserEngineManager.getInstance().getPrefsStore();
        settingStore = BrowserEngineManager.getInstance().getAppConfig();
        // The cast below expects the scroll view's first child to be a ThemeLinearLayout; the page
        // background goes on that child rather than on the scroll view.
        setFillViewport(true);
        ((ThemeLinearLayout) getChildAt(0)).setBackgroundIds(0, com.tencent.mtt.R.color.theme_color_setting_bg);
    }

    public void dispatchAction(int action, Bundle param) {
        // setActionHandler must be called first; otherwise actionHandler is null and this throws
        // NullPointerException.
        actionHandler.openPage(action, param);
    }

    /** Shows a page that was built after the window opened. */
    public void show() {
        fadeIn(this, 200);
    }

    /** Moves the content up (negative offset) or down by offset pixels. */
    public void setContentOffset(int offset) {
        // scrollTo takes the negated offset: an offset of 40 sets scrollY to -40.
        scrollTo(0, -offset);
    }

    public void setActionHandler(SettingActionHandler handler) {
        actionHandler = handler;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Returns an unattached vertical group whose drawing adds a one-pixel line along its top and
     * bottom edges, after the children are drawn.
     */
    protected ThemeLinearLayout createItemContainer(int position) {
        ThemeLinearLayout container = new ThemeLinearLayout(getContext()) {
            private int lineColor = SkinUtils.getColor(com.tencent.mtt.R.color
                    .theme_color_setting_container_line);
            private Paint linePaint;

            {
                linePaint = new Paint();
            }

            @Override
            public void onThemeChanged() {
                super.onThemeChanged();
                postInvalidate();
            }

            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // The line colour is re-read on every draw so a theme switch shows without
                // rebuilding the container; onThemeChanged posts the invalidate that triggers that
                // draw.
                lineColor = SkinUtils.getColor(com.tencent.mtt.R.color
                        .theme_color_setting_container_line);
                RectF rect = new RectF();
                linePaint.setColor(lineColor);
                rect.set(0, getHeight() - 1, getWidth(), getHeight());
                canvas.drawRect(rect, linePaint);
                rect.set(0, 0, getWidth(), 1);
                canvas.drawRect(rect, linePaint);
            }
        };
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are set after setLayoutParams on the same params object, which the container
        // holds by reference, so they still apply. Positions 0 and 2 get a top margin, 1 gets top
        // and bottom, and any other value gets none.
        container.setLayoutParams(params);
        if (position == 0) {
            params.setMargins(0, containerMarginTop, 0, 0);
        } else if (position == 1) {
            params.setMargins(0, containerMarginTop, 0, containerMarginTop);
        } else if (position == 2) {
            params.setMargins(0, containerMarginTop, 0, 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        return container;
    }

    /**
     * Adds a one-pixel bottom-bordered view inset by the item left margin; ALIGN_PARENT_BOTTOM
     * only takes effect when root is a RelativeLayout. The root's padding is cleared so the line
     * sits on its bottom edge.
     */
    public void addDivider(ViewGroup root) {
        ThemeView divider = new ThemeView(getContext());
        divider.setBorder(BackgroundBase.SIDE_BOTTOM, com.tencent.mtt.R.color.theme_color_setting_item_line);
        RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        paramsTop.leftMargin = SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_margin_left);
        paramsTop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        divider.setLayoutParams(paramsTop);
        root.addView(divider);
        root.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onDestroy() {
    }

    public void playPulseAnimation(final View view) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the UI thread; the pulse starts 800 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f);
                    PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f);
                    // Grows the view to 120% over 200 ms; a null view makes the delayed run do
                    // nothing.
                    final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder, scaleYHolder).setDuration(200L);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener is removed before reversing so the reverse's own end
                            // does not start yet another reverse; the full pulse back to 100%
                            // takes 400 ms.
                            animator.removeListener(this);
                            animator.reverse();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.start();

                }
            }

        }, 800);
    }

    public void fadeIn(final View view, int duration) {
        // Alpha is forced to 0 first so the fade always starts fully transparent, and the view
        // becomes visible only once the animation starts.
        ViewAnimUtils.setAlpha(view, 0f);

        ViewAnimator.animate(view)
                .alpha(1)
                .setDuration(duration)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                    }
                })
                .start();
    }

    public void fadeOut(final View view, int duration) {

        ViewAnimator.animate(view)
                .alpha(0)
                .setDuration(duration)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // INVISIBLE keeps the view's layout space, so surrounding rows do not
                        // shift when it fades out; fadeIn undoes this.
                        view.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }
}
