/*
 * Edit box for long text whose measured height fills the screen space left after the browser bars,
 * the status bar and the margins, and which is measured again when the soft keyboard shows or
 * hides. While attached, it listens for DecorHelper keyboard events, records the keyboard state in
 * orientationState and requests a layout. onMeasureSize then either reuses the cached portrait
 * size or recomputes the height from getAvailableHeight. Clicks on the clipboard button are routed
 * to the input extension bar.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.base.MttCtrlEditTextViewBaseNew;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.input.DecorHelper;

/**
 * 长文本编辑框，根据屏幕方向和键盘状态计算高度
 */
public class LongTextEdit extends MttCtrlEditTextViewBaseNew implements DecorHelper.KeyboardListener {
    /**
     * 最小高度限制
     */
    private int minHeight = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.longtext_min_height);


    /**
     * 上次的测量宽度
     */
    private int lastMeasuredWidth = 0;
    /**
     * 上次的测量高度
     */
    private int lastMeasuredHeight = 0;

    /**
     * 计算可用高度时额外扣除的尺寸
     */
    private int rightMargin = 0;

    /**
     * STATE_UNKNOWN lasts until the first keyboard event, and while it holds every measure is
     * computed in full.
     */
    private final byte STATE_UNKNOWN = -1;
    private final byte STATE_PORTRAIT = 0;
    private final byte STATE_LANDSCAPE = 1;
    /**
     * 当前键盘状态：显示时为STATE_LANDSCAPE，隐藏时为STATE_PORTRAIT
     */
    private byte orientationState = STATE_UNKNOWN;

    /**
     * 上次测量时的键盘状态
     */
    private byte lastOrientationState = STATE_UNKNOWN;

    private Configuration config;


    public LongTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        config = SkinUtils.getResources().getConfiguration();
        initStyle();
    }

    public LongTextEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        config = SkinUtils.getResources().getConfiguration();
        initStyle();
    }

    private void initStyle() {
        setInputGravity(51);//Gravity.LEFT | Gravity.TOP
        setInputImeOptions(6);
        setDefaultFrameEnabled(false);
        setFocusedFrameEnabled(false);
        setUnderlineEnabled(false);

        Resources res = getResources();

        setInputTextColor(res.getColor(com.tencent.mtt.R.color.share_input_text));

        setTextLineSpacing((float) res.getDimensionPixelSize(com.tencent.mtt.intl.R.dimen.share_text_line_spacing), 1.0f);

        setInputTextSize(0, (float) res.getDimensionPixelSize(com.tencent.mtt.intl.R.dimen.textsize_T2));
    }

    @Override
    protected boolean handleClick(View view) {
        int id = view.getId();
        if (id == InputExtBarDialog.BUTTON_CLIPBOARD) {
            // 剪贴板按钮
            DecorHelper decorHelper = BrowserEngineManager.getInstance().getDecorHelper();
            if (decorHelper.getInputExtBar() != null) {
                // interrupt is true, so the clipboard opens even while the bar is busy with the
                // long-text dialog; if there is no bar, the click goes to the default handling.
                decorHelper.getInputExtBar().showPopup(true, true);
                return true;
            }
        }

        return super.handleClick(view);
    }

    @Override
    protected void onMeasureSize(int width, int height) {

        boolean isPortrait = config.orientation != Configuration.ORIENTATION_LANDSCAPE;

        // The cache is keyed only on keyboard state, so in portrait a new width or parent height
        // on its own reuses the old size until the keyboard shows or hides.
        if (isPortrait && orientationState != STATE_UNKNOWN
                && orientationState == lastOrientationState) {
            // 竖屏且键盘状态未变，沿用上次的测量结果
            setMeasuredDimension(lastMeasuredWidth, lastMeasuredHeight);
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

            int lastSize = 0;
            // The vertical margin is always subtracted in landscape, and in portrait only while
            // the keyboard is not known to be showing.
            if (!isPortrait) {
                lastSize = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.longtext_ver_margin);
            } else {
                if (orientationState != STATE_LANDSCAPE) {
                    lastSize = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.longtext_ver_margin);
                }
            }

            // 高度相关处理
            int h = getAvailableHeight() - layoutParams.topMargin - layoutParams.bottomMargin - lastSize;
            // A non-positive result falls back to the height passed in, and the final height is
            // never below minHeight; for example, available 1640 with margins 20 and 20 and a
            // vertical margin of 40 gives 1560.
            h = h <= 0 ? height : h;
            int measuredHeight = Math.max(h, minHeight);
            setMeasuredDimension(width, measuredHeight);

            // Only portrait sizes are cached; landscape is always recomputed.
            if (isPortrait) {
                lastMeasuredWidth = width;
                lastMeasuredHeight = measuredHeight;
                lastOrientationState = orientationState;
            }
        }
    }

    public void setRightMargin(int margin) {
        rightMargin = margin;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registering on attach and removing on detach means keyboard events change the state only
        // while the view is in a window.
        BrowserEngineManager.getInstance().getDecorHelper().addKeyboardListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        BrowserEngineManager.getInstance().getDecorHelper().removeKeyboardListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onKeyboardShow() {
        // requestLayout makes onMeasureSize run again with the changed state, which misses the
        // cache.
        orientationState = STATE_LANDSCAPE;
        requestLayout();
    }

    @Override
    public void onKeyboardHide() {
        orientationState = STATE_PORTRAIT;
        requestLayout();
    }

    /**
     * 获取可用高度
     *
     * @return 可用高度
     */
    private int getAvailableHeight() {
        DecorHelper decorHelper = BrowserEngineManager.getInstance().getDecorHelper();
        int topInset;
        int defaultHeight;
        // Landscape uses the shorter screen side with no bar insets; portrait uses the longer side
        // minus the top and bottom bar heights.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topInset = 0;
            defaultHeight = Math.min(
                    GdiMeasureImpl.getScreenWidth(MttApplication.sContext),
                    GdiMeasureImpl.getScreenHeight(MttApplication.sContext));
        } else {
            topInset = decorHelper.getTopBarHeight() + decorHelper.getBottomBarHeight();
            defaultHeight = Math.max(
                    GdiMeasureImpl.getScreenWidth(MttApplication.sContext),
                    GdiMeasureImpl.getScreenHeight(MttApplication.sContext));
        }

        // For example, portrait 1080x1920 with bars of 100 and 120, rightMargin 0 and a 60 px
        // status bar gives 1920 - 220 - 0 - 60 = 1640.
        return defaultHeight - topInset - rightMargin - DeviceUtils.getStatusBarHeight();
    }

    @Override
    public void onKeyboardBoundsChanged(int left, int top, int right, int bottom) {
    }
}
