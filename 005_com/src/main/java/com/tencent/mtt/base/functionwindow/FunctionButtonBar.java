/*
 * Builds one row of a function window, either a title row (bar type 0) or a tool row (bar type 1),
 * out of left, centre and right slots, and refills those slots from a
 * FunctionContainer.ContainerStyle on each bindContent call. initViews creates the slots once;
 * bindButtons then decides per side whether to build a new button or keep the one already shown by
 * comparing style bytes with lastConfig; bindTitle fills the centre; attachSlots adds the slots to
 * the ListItemLayout and sizes them; saveLastConfig records the style for the next comparison.
 * Several boolean flags are set while buttons are built or measured and are read and cleared in
 * attachSlots, so that order must hold. The nested Alpha* views pass alpha and pressed, selected
 * and enabled state down to their children.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.ListItemLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

/**
 * Holds the slot views, the widths derived from the bar width, and the one-shot flags shared
 * between the bind steps; a single instance serves either a title row or a tool row, never both.
 */
public class FunctionButtonBar {
    /**
     * Starts at the screen width; setBarWidth replaces it and recomputes both centre widths from
     * it.
     */
    private int barWidth = DeviceUtils.getScreenWidth();
    private int borderMargin;
    private int titleButtonWidth;
    public Context context;
    private int titleCenterWidth;
    private int titleTextWidth;
    private int toolButtonWidth;
    private int toolCenterWidth;
    /**
     * 0 builds title slots; any other value builds the tool slots in initViews, so the slot fields
     * of the other kind stay null for the whole life of the instance.
     */
    private byte barType;
    /**
     * Null until the first successful bindContent; afterwards holds only the texts and style bytes
     * of the current bar type, which createButton compares against to decide whether to rebuild a
     * button.
     */
    private FunctionContainer.ContainerStyle lastConfig;
    /**
     * Reloaded on every createTitleView call; its pixel size sets the height of the title row and
     * of its back icon.
     */
    private Bitmap backIcon;

    private ThemedFrameLayout titleLeftSlot;
    private ThemedFrameLayout titleCenterSlot;
    private ThemedFrameLayout titleRightSlot;
    private ThemedFrameLayout toolLeftSlot;
    private ThemedFrameLayout toolCenterSlot;
    private ThemedFrameLayout toolRightSlot;
    StateTextView titleTextView;
    StateTextView centerTextView;
    View leftToolView;
    View rightToolView;
    View leftContentView;
    View rightContentView;
    private int titlePadding;
    /**
     * The flags below are set during bindButtons, bindTitle and measureSlots, read by attachSlots,
     * and reset together at the end of attachSlots.
     */
    private boolean leftAutoWidth;
    private boolean rightAutoWidth;
    private boolean leftTemplateFlag;
    private boolean leftCustomFlag;
    private boolean rightCustomFlag;
    /**
     * Created lazily by addContentLayout and reused afterwards, so the same instance can move
     * between container views.
     */
    ListItemLayout contentLayout;

    /**
     * Only used by the default back listener that ensureBackAction installs.
     */
    WindowCallback windowCallback;

    private int textSize;

    /**
     * Used for both the title text and the tool-row centre text.
     */
    final int titleTextSize;

    /**
     * Reads every skin dimension before initViews, because the tool slots take toolButtonWidth as
     * their fixed width and the title slots take titleButtonWidth as their least width.
     */
    public FunctionButtonBar(Context context, byte barType, WindowCallback windowCallback) {
        borderMargin = SkinUtils.getDimensionPixelOffset2(R.dimen.func_btn_margin_border);
        titleButtonWidth = SkinUtils.getDimensionPixelOffset2(R.dimen.func_btn_click_width_title);
        toolButtonWidth = SkinUtils.getDimensionPixelSize2(R.dimen.func_btn_click_width_tool);
        titlePadding = SkinUtils.getDimensionPixelOffset2(R.dimen.dp_22);
        // Example: a 1080 px bar with 144 px buttons leaves 1080 - 288 = 792 px for the centre.
        titleCenterWidth = barWidth - (titleButtonWidth * 2);
        toolCenterWidth = barWidth - (toolButtonWidth * 2);
        titleTextWidth = 0;
        contentLayout = null;
        textSize = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16);
        titleTextSize = SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_20);
        this.context = context;
        this.windowCallback = windowCallback;
        this.barType = barType;
        initViews();
    }

    /**
     * Only recomputes the stored widths that the getters return; slots already laid out are not
     * resized by this call.
     */
    public void setBarWidth(int w) {
        this.barWidth = w;
        this.titleCenterWidth = barWidth - (titleButtonWidth * 2);
        this.toolCenterWidth = barWidth - (toolButtonWidth * 2);
    }

    /**
     * Builds only the slot set that matches barType; the ids 0 to 3 tell the four side slots
     * apart.
     */
    private void initViews() {
        if (barType == 0) {
            // Side slots are at least a button wide and grow with their text; the centre takes the rest.
            titleLeftSlot = new AlphaFrameLayout(context);
            titleLeftSlot.setId(0);
            titleLeftSlot.setMinimumWidth(titleButtonWidth);
            titleLeftSlot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            titleCenterSlot = new AlphaFrameLayout(context);
            titleCenterSlot.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            titleRightSlot = new AlphaFrameLayout(context);
            titleRightSlot.setId(1);
            titleRightSlot.setMinimumWidth(titleButtonWidth);
            titleRightSlot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        // Tool side slots have a fixed width of one tool button, while the centre takes the
        // remaining space through weight 1.
        toolLeftSlot = new AlphaFrameLayout(context);
        toolLeftSlot.setId(2);
        toolLeftSlot.setLayoutParams(new ViewGroup.LayoutParams(toolButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        toolCenterSlot = new AlphaFrameLayout(context);
        toolCenterSlot.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        toolRightSlot = new AlphaFrameLayout(context);
        toolRightSlot.setId(3);
        toolRightSlot.setLayoutParams(new ViewGroup.LayoutParams(toolButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Always returns the same ListItemLayout; it is first removed from any earlier parent, because
     * an Android view that already has a parent cannot be added to another one.
     */
    public ListItemLayout addContentLayout(ThemedFrameLayout contentView) {
        if (contentLayout == null) {
            contentLayout = new ListItemLayout(context);
            contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        detachFromParent(contentLayout);
        contentView.addView(contentLayout);
        return contentLayout;
    }

    /**
     * Does nothing when the row layout is null, and in that case the flags are left set for the
     * next bind.
     */
    private void attachSlots(ListItemLayout functionButtonBar, FunctionContainer.ContainerStyle containerStyle) {
        if (functionButtonBar != null) {
            switch (barType) {
                case 0:
                    if (leftTemplateFlag) {
                        // A left template view makes the right title slot shrink to its content.
                        titleRightSlot.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        titleRightSlot.requestLayout();
                    }
                    // Slots are added only once; later binds reuse them in place at item positions
                    // 1, 2 and 4.
                    if (titleLeftSlot.getParent() == null) {
                        functionButtonBar.addItemView(titleLeftSlot, 1);
                    }
                    if (titleCenterSlot.getParent() == null) {
                        functionButtonBar.addItemView(titleCenterSlot, 2);
                    }
                    if (titleRightSlot.getParent() == null) {
                        functionButtonBar.addItemView(titleRightSlot, 4);
                        break;
                    }
                    break;
                case 1:
                    if (toolCenterSlot.getParent() == null) {
                        functionButtonBar.addItemView(toolCenterSlot, 2);
                    }
                    // The auto-width flags come from measureSlots; when both sides are empty and
                    // have no custom view, the side slots are removed and the centre fills the
                    // row.
                    if (leftAutoWidth && rightAutoWidth) {
                        detachFromParent(toolLeftSlot);
                        detachFromParent(toolRightSlot);
                        toolCenterSlot.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        toolCenterSlot.requestLayout();
                        break;
                    } else {
                        if (toolLeftSlot.getParent() == null) {
                            functionButtonBar.addItemView(toolLeftSlot, 1);
                        }
                        if (toolRightSlot.getParent() == null) {
                            functionButtonBar.addItemView(toolRightSlot, 4);
                        }
                        // A menuView placed through style 106 lets the left slot wrap its content;
                        // if the right side has no custom view too, the left slot takes the spare
                        // weight, the centre is removed and the content leans right.
                        if (leftCustomFlag) {
                            toolLeftSlot.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            if (!rightCustomFlag) {
                                ((LinearLayout.LayoutParams) toolLeftSlot.getLayoutParams()).weight = 1;
                                detachFromParent(toolCenterSlot);
                                ((LinearLayout.LayoutParams) toolLeftSlot.getLayoutParams()).gravity |= Gravity.RIGHT;
                            }
                            toolLeftSlot.requestLayout();
                        } else {
                            ((LinearLayout.LayoutParams) toolLeftSlot.getLayoutParams()).weight = 0;
                            measureSlots(containerStyle);
                        }
                        // Without a custom right view the slots are measured again from the texts;
                        // with one, the right slot simply wraps it.
                        if (!rightCustomFlag) {
                            measureSlots(containerStyle);
                            break;
                        } else {
                            toolRightSlot.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            toolRightSlot.requestLayout();
                            break;
                        }
                    }
            }
            // Clearing here keeps the flags from one bind from changing the layout of the next
            // bind.
            leftAutoWidth = false;
            rightAutoWidth = false;
            leftTemplateFlag = false;
            leftCustomFlag = false;
            rightCustomFlag = false;
        }
    }

    /**
     * Applies a style to the row; a null style leaves everything as it is.
     */
    public void bindContent(ListItemLayout functionButtonBar, FunctionContainer.ContainerStyle containerStyle) {
        // 绑定content中左，右，中间三个slot中的按钮内容
        if (containerStyle == null) {
            return;
        }
        // A tool row that gets a searchView when the previous bind had none is replaced entirely
        // by that view. This branch never runs on the first bind, since lastConfig is still null
        // then, and it returns before saveLastConfig, so lastConfig keeps the values of the bind
        // before it.
        if (containerStyle.searchView != null && lastConfig != null && lastConfig.searchView == null && barType == 1) {
            functionButtonBar.removeAllViews();
            functionButtonBar.addItemView(containerStyle.searchView, 2);
            return;
        }
        // Buttons must be bound before attachSlots, because createButton sets the flags that
        // attachSlots reads; lastConfig is saved last because createButton compares with the
        // previous bind.
        bindButtons(containerStyle);
        attachSlots(functionButtonBar, containerStyle);
        saveLastConfig(containerStyle);
    }

    /**
     * For each side, createButton returns null when the style byte has not changed, and the view
     * already in the slot is kept; text, colours, listener and enabled state are applied again
     * every time, whether the view is new or reused.
     */
    public void bindButtons(FunctionContainer.ContainerStyle containerStyle) {
        //bind按钮
        if (barType == 0) {
            // Example: on the first bind lastConfig is null, so titleBarAlpha 105 differs from 0
            // and a text button is built; a second bind with 105 again gets null here, and only
            // the text and colours of the existing button change.
            View leftView = createButton(containerStyle, containerStyle.titleBarAlpha, 0);
            if (leftView != null) {
                leftContentView = leftView;
                titleLeftSlot.removeAllViews();
                titleLeftSlot.addView(leftContentView);
            }
            setViewText(leftContentView, containerStyle.titleText);
            setViewColors(leftContentView, containerStyle.iconAlphaA, containerStyle.titleGradient);
            // Runs before the listener is set, so a style 104 row without its own left listener
            // still gets a back action on this same bind.
            ensureBackAction(containerStyle);
            setSlotClickListener(titleLeftSlot, containerStyle.leftClickListener);
            setViewEnabled(titleLeftSlot, containerStyle.showLeft);
            View rightView = createButton(containerStyle, containerStyle.backButtonAlpha, 2);
            if (rightView != null) {
                rightContentView = rightView;
                titleRightSlot.removeAllViews();
                titleRightSlot.addView(rightContentView);
            }
            setViewText(rightContentView, containerStyle.subtitleText);
            setViewColors(rightContentView, containerStyle.iconAlphaB, containerStyle.bodyGradient);
            setSlotClickListener(titleRightSlot, containerStyle.rightClickListener);
            setViewEnabled(titleRightSlot, containerStyle.showRight);
        } else {
            // Tool-side colours pass a null colour array, so these calls rely on the non-103
            // branch of setViewColors.
            View toolLeft = createButton(containerStyle, containerStyle.forwardButtonAlpha, 0);
            if (toolLeft != null) {
                leftToolView = toolLeft;
                toolLeftSlot.removeAllViews();
                toolLeftSlot.addView(leftToolView);
            }
            leftToolView = toolLeft == null ? leftToolView : toolLeft;
            setViewColors(leftToolView, containerStyle.iconAlphaC, null);
            setSlotClickListener(toolLeftSlot, containerStyle.backClickListener);
            setViewEnabled(toolLeftSlot, containerStyle.showCenter);
            setViewText(leftToolView, containerStyle.leftButtonText);
            View toolRight = createButton(containerStyle, containerStyle.menuButtonAlpha, 2);
            if (toolRight != null) {
                rightToolView = toolRight;
                toolRightSlot.removeAllViews();
                toolRightSlot.addView(rightToolView);
            }
            setViewText(rightToolView, containerStyle.rightButtonText);
            setViewColors(rightToolView, containerStyle.iconAlphaD, null);
            setSlotClickListener(toolRightSlot, containerStyle.menuClickListener);
            setViewEnabled(toolRightSlot, containerStyle.showMenu);
        }
        // The centre is bound after both sides, and for the tool row it can trigger measureSlots,
        // which sets the auto-width flags.
        bindTitle(containerStyle);
    }

    /**
     * Title row: the centre text view is built once and only its colours and text change later.
     * Tool row: a style centerView takes the centre slot; otherwise a shared text view shows
     * searchText.
     */
    private void bindTitle(FunctionContainer.ContainerStyle containerStyle) {
        switch (barType) {
            case 0:
                // titleTextWidth is measured only when the view is first made, so later hintText
                // changes do not update getTitleTextWidth.
                if (titleTextView == null) {
                    titleTextWidth = StringUtils.getStringWidth(containerStyle.hintText, titleTextSize);
                    titleTextView = new AlphaTextView(context);
                    titleTextView.setGravity(Gravity.CENTER);
                    titleTextView.setPadding(titlePadding, 0, titlePadding, 0);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    titleTextView.setTextSize(titleTextSize);
                    titleTextView.setSingleLine();
                    titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                    titleCenterSlot.addView(titleTextView, params);
                    titleTextView.setFocusable(false);
                }
                titleTextView.setPressedColorRes(com.tencent.mtt.R.color.theme_common_color_a1);
                // A nonzero gradientOffset is treated as a colour resource for the normal text
                // state; zero keeps the colour set earlier.
                if (containerStyle.gradientOffset != 0) {
                    titleTextView.setNormalColorRes(containerStyle.gradientOffset);
                }
                titleTextView.setText(containerStyle.hintText);
                if (titleCenterSlot != null) {
                    titleCenterSlot.invalidate();
                }
                return;
            case 1:
                // The centre view is removed from any earlier parent before being added, so a view
                // reused from another container can be placed here.
                if (containerStyle.centerView != null) {
                    measureSlots(containerStyle);
                    if (containerStyle.centerView.getParent() != null) {
                        ((ViewGroup) containerStyle.centerView.getParent()).removeView(containerStyle.centerView);
                    }
                    toolCenterSlot.removeAllViews();
                    toolCenterSlot.addView(containerStyle.centerView);
                    // Without a search listener the background is cleared, so the view has no
                    // background drawable.
                    if (containerStyle.searchClickListener != null) {
                        containerStyle.centerView.setOnClickListener(containerStyle.searchClickListener);
                    } else {
                        containerStyle.centerView.setBackgroundDrawable(null);
                    }
                    containerStyle.centerView.setLongClickable(containerStyle.showSearch);
                    return;
                }
                // Clearing the slot detaches centerTextView too, so the parent check below adds it
                // back on every bind.
                toolCenterSlot.removeAllViews();
                if (centerTextView == null) {
                    centerTextView = new AlphaTextView(context);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    centerTextView.setGravity(Gravity.CENTER);
                    centerTextView.setTextSize(titleTextSize);
                    centerTextView.setSingleLine();
                    centerTextView.setEllipsize(TextUtils.TruncateAt.END);
                    centerTextView.setLayoutParams(params);
                }
                centerTextView.setPressedColorRes(com.tencent.mtt.R.color.theme_common_color_a1);
                if (centerTextView.getParent() == null) {
                    toolCenterSlot.addView(centerTextView);
                }
                centerTextView.setText(containerStyle.searchText);
                return;
            default:
                return;
        }
    }

    /**
     * Calls updateViewLayout on the parent so a changed width takes effect; a detached slot or one
     * without params is skipped, and it picks up its width when it is added later.
     */
    private void refreshLayout(View v) {
        if (!(v == null || v.getParent() == null || !(v.getParent() instanceof ViewGroup) || v.getLayoutParams() == null)) {
            ((ViewGroup) v.getParent()).updateViewLayout(v, v.getLayoutParams());
        }
    }

    /**
     * Sets each tool side slot's width: WRAP_CONTENT (-2) for a custom view, 0 when there is no
     * text, or otherwise the text width at the 16 size text plus twice borderMargin. It then flags
     * a side as auto-width when its width is 0 and it has no custom view.
     */
    private void measureSlots(FunctionContainer.ContainerStyle containerStyle) {
        int leftSlotWidth;
        int rightSlotWidth = 0;
        if (containerStyle.menuView != null) {
            leftSlotWidth = -2;
        } else if (TextUtils.isEmpty(containerStyle.leftButtonText)) {
            leftSlotWidth = 0;
        } else {
            // Example: a label 60 px wide with a 12 px border margin gives 60 + 24 = 84 px.
            leftSlotWidth = StringUtils.getStringWidth(containerStyle.leftButtonText, SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16)) + (borderMargin << 1);
            setSlotMargin(toolLeftSlot, leftSlotWidth, true);
        }
        toolLeftSlot.getLayoutParams().width = leftSlotWidth;
        refreshLayout(toolLeftSlot);
        if (containerStyle.rightView != null) {
            leftSlotWidth = -2;
        } else if (!TextUtils.isEmpty(containerStyle.rightButtonText)) {
            // rightSlotWidth is nonzero only for a non-empty rightButtonText without a rightView.
            rightSlotWidth = StringUtils.getStringWidth(containerStyle.rightButtonText, SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16)) + (borderMargin << 1);
            setSlotMargin(toolRightSlot, rightSlotWidth, false);
        }
        toolRightSlot.getLayoutParams().width = rightSlotWidth;
        refreshLayout(toolRightSlot);
        if (leftSlotWidth == 0 && containerStyle.menuView == null) {
            leftAutoWidth = true;
        }
        if (rightSlotWidth == 0 && containerStyle.rightView == null) {
            rightAutoWidth = true;
        }
    }

    /**
     * A no-op for null or detached views, so callers can use it on any view before adding it
     * elsewhere.
     */
    private void detachFromParent(View rightView) {
        if (rightView != null && rightView.getParent() != null) {
            ((ViewGroup) rightView.getParent()).removeView(rightView);
        }
    }

    /**
     * Puts borderMargin on the outer edge of the slot's first child, the left edge for the left
     * slot and the right edge for the right slot; an empty slot is left unchanged.
     */
    private void setSlotMargin(ThemedFrameLayout slot, int slotWidth, boolean isLeft) {
        if (slot != null && slot.getChildAt(0) != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) slot.getChildAt(0).getLayoutParams();
            if (isLeft) {
                lp.leftMargin = borderMargin;
            } else {
                lp.rightMargin = borderMargin;
            }
            slot.updateViewLayout(slot.getChildAt(0), lp);
        }
    }

    private View createButton(FunctionContainer.ContainerStyle containerStyle, byte buttonType, int position) {
        byte lastStyle;
        View button = null;
        // Position 0 reads the left byte and position 2 the right byte of the current bar type,
        // the same fields bindButtons passes in as buttonType.
        if (lastConfig != null) {
            lastStyle = 0;
            switch (position) {
                case 0:
                    if (barType == 0) {
                        lastStyle = lastConfig.titleBarAlpha;
                        break;
                    } else {
                        lastStyle = lastConfig.forwardButtonAlpha;
                        break;
                    }
                case 2:
                    if (barType == 0) {
                        lastStyle = lastConfig.backButtonAlpha;
                        break;
                    } else {
                        lastStyle = lastConfig.menuButtonAlpha;
                        break;
                    }
                default:
            }

        } else {
            //参数为空兜底，默认为无
            lastStyle = 0;
        }
        // A new view is built only when this position's style differs from the last bind, or for
        // style 106, whose custom views are fetched again every time, and 104, whose row holds the
        // page's caption (no bind rewrites it). Otherwise this returns null
        // and the caller keeps the view already in the slot. On the first bind lastStyle is 0, and
        // style 0 has no case, so it always yields null.
        if (lastStyle != buttonType || buttonType == 106 || buttonType == 104) {
            switch (buttonType) {
                case 107:
                    //占位view
                    button = new AlphaPlaceholderView(context);
                    // The placeholder takes no room (the slot keeps its least width), is disabled and cannot take focus.
                    button.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                    button.setEnabled(false);
                    button.setFocusable(false);
                    break;
                case 104:
                    button = createTitleView(barType, containerStyle);
                    break;
                case 105:
                    button = createTextButton(barType, position);
                    break;
                // rightView wins over menuView, and when both leftView and rightView are set the
                // rightView is returned while leftTemplateFlag is still raised.
                case 106:
                    if (containerStyle.leftView != null) {
                        button = containerStyle.leftView;
                        leftTemplateFlag = true;
                    }
                    if (containerStyle.rightView != null) {
                        button = containerStyle.rightView;
                        rightCustomFlag = true;
                    } else if (containerStyle.menuView != null) {
                        button = containerStyle.menuView;
                        leftCustomFlag = true;
                    }
                    // The custom view is removed from its earlier parent here because the caller
                    // adds it straight into a slot.
                    detachFromParent(button);
                    break;
            }
        }
        return button;
    }

    /**
     * Builds a horizontal row with the back icon, when the bitmap loads, and an optional caption;
     * without the bitmap the row fills its slot in height.
     */
    private View createTitleView(int position, FunctionContainer.ContainerStyle containerStyle) {
        View title = new AlphaLinearLayout(context);
        ((LinearLayout) title).setOrientation(LinearLayout.HORIZONTAL);
        // The icon is reloaded on every call and stored in backIcon.
        backIcon = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.titlebar_back_dark);
        title.setFocusable(false);
        if (backIcon != null) {
            // The title row is as tall as the back icon bitmap and centered vertically.
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, backIcon.getHeight());
            param.gravity = Gravity.CENTER_VERTICAL;
            param.leftMargin = borderMargin;
            title.setLayoutParams(param);
            AlphaImageView imageView = new AlphaImageView(context);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(backIcon.getWidth(), backIcon.getHeight());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageIds(com.tencent.mtt.R.drawable.titlebar_back_dark, com.tencent.mtt.R.color.theme_color_func_titlebar_back, 0, com.tencent.mtt.R.color.theme_toolbar_item_pressed, 0, 255);
            ((LinearLayout) title).addView(imageView, iconParams);
        } else {
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            param.gravity = Gravity.CENTER_VERTICAL;
            param.leftMargin = borderMargin;
            title.setLayoutParams(param);
        }
        // A caption shrinks titleButtonWidth to two thirds of toolButtonWidth and recomputes
        // titleCenterWidth. Example: toolButtonWidth 144 gives 96, and a 1080 px bar gives a 1080
        // - 192 = 888 px centre.
        if (!TextUtils.isEmpty(containerStyle.caption)) {
            titleButtonWidth = ((toolButtonWidth << 1) / 3);
            titleCenterWidth = barWidth - (titleButtonWidth << 1);
            AlphaTextView caption = new AlphaTextView(context);
            String captionText = containerStyle.caption;
            caption.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            caption.setText(captionText);
            caption.setSelectedColors(getNormalColorRes((byte) 100), getAltColorRes((byte) 100));
            caption.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16));
            ((LinearLayout) title).addView(caption);
            return title;
        }
        return title;
    }

    /**
     * Builds a text button that is vertically centred and leans toward the outer edge of its slot,
     * with borderMargin on that edge.
     */
    private View createTextButton(int position, int slotId) {
        AlphaTextView button = new AlphaTextView(context);
        int left = 0;
        int right = 0;
        // Makes the text follow the pressed and enabled state of its slot, so a press on the slot
        // recolours the label.
        button.setDuplicateParentStateEnabled(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        button.setLayoutParams(params);
        button.setEnabled(true);
        // Only slot positions 0 and 2 get a margin and side gravity; any other value leaves the
        // text centred vertically with no margin.
        switch (slotId) {
            case 0:
                left = borderMargin;
                params.leftMargin = left;
                params.gravity |= Gravity.LEFT;
                break;
            case 2:
                right = borderMargin;
                params.rightMargin = right;
                params.gravity |= Gravity.RIGHT;
                break;
        }
        // Starts with the colour pair of type 100 (a1 normal, b1 alternate); bindButtons may
        // replace it through setViewColors.
        button.setStateColorValuesAlt(getNormalColorRes((byte) 100), getAltColorRes((byte) 100), 0, 102);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16));
        return button;
    }

    /**
     * Does nothing for null views, views that are not StateTextView, or views whose tag is the
     * Byte 104.
     */
    public void setViewText(View view, String text) {
        if ((view != null && view.getTag() != null && ((Byte) view.getTag()).byteValue() == 104) || view == null || !(view instanceof StateTextView)) {
            return;
        }
        ((StateTextView) view).setText(text);
    }

    /**
     * Skips the same views as setViewText. Type 103 uses the first three entries of colors as
     * direct colour values, so it needs an array of at least three; every other type is turned
     * into resource ids through the two lookup methods.
     */
    public void setViewColors(View view, byte colorType, int[] colors) {
        if ((view == null || view.getTag() == null || ((Byte) view.getTag()).byteValue() != 104) && view != null && (view instanceof StateTextView)) {
            if (colorType == 103) {
                ((StateTextView) view).setStateColorValues(colors[0], colors[1], colors[2], 102);
            } else {
                ((StateTextView) view).setStateColorValuesAlt(getNormalColorRes(colorType), getAltColorRes(colorType), 0, 102);
            }
        }
    }

    /**
     * Focus goes with the listener, so key navigation only stops on slots that react to a click.
     */
    public void setSlotClickListener(ThemedFrameLayout slot, View.OnClickListener listener) {
        if (slot != null) {
            slot.setOnClickListener(listener);
            if (listener != null) {
                slot.setFocusable(true);
            } else {
                slot.setFocusable(false);
            }
        }
    }

    public void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Only for a left style of 104 with no listener of its own, and only when the context is an
     * Activity and a callback exists. The listener is stored in the style object itself, so later
     * binds of the same object keep it. Any exception thrown here is caught and ignored.
     */
    private void ensureBackAction(final FunctionContainer.ContainerStyle containerStyle) {
        if (containerStyle != null && containerStyle.titleBarAlpha == 104 && containerStyle.leftClickListener == null) {
            try {
                boolean isActivity = context instanceof Activity;
                if (isActivity && windowCallback != null) {
                    // A click sends key code 2 to the window callback.
                    containerStyle.leftClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            windowCallback.canHandleKey(2);
                        }
                    };
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * An empty view used as a slot placeholder; it takes part in alpha updates without changing
     * anything.
     */
    public static class AlphaPlaceholderView extends ThemeView implements AlphaAdjustable {
        public AlphaPlaceholderView(Context context) {
            super(context);
        }

        @Override
        public void applyAlpha(int alpha) {

        }
    }

    /**
     * Maps a colour type to the resource for the normal text state: 100 gives a1, 101 gives b1,
     * 102 gives b2; 0 and any other value give BackgroundBase.NONE.
     */
    private int getNormalColorRes(byte colorType) {
        if (colorType == 0) {
            return BackgroundBase.NONE;
        }
        switch (colorType) {
            case 100:
                return com.tencent.mtt.R.color.theme_common_color_a1;
            case 101:
                return com.tencent.mtt.R.color.theme_common_color_b1;
            case 102:
                return com.tencent.mtt.R.color.theme_common_color_b2;
            default:
                return BackgroundBase.NONE;
        }
    }

    /**
     * The alternate colour paired with getNormalColorRes: 100 gives b1, 101 gives b4, 102 gives
     * b5; 0 and any other value give BackgroundBase.NONE.
     */
    private int getAltColorRes(byte colorType) {
        if (colorType == 0) {
            return BackgroundBase.NONE;
        }
        switch (colorType) {
            case 100:
                return com.tencent.mtt.R.color.theme_common_color_b1;
            case 101:
                return com.tencent.mtt.R.color.theme_common_color_b4;
            case 102:
                return com.tencent.mtt.R.color.theme_common_color_b5;
            default:
                return BackgroundBase.NONE;
        }
    }

    /**
     * Slot container that passes alpha and state changes on to its children, so enabling or
     * pressing a slot also affects the button inside it.
     */
    public static class AlphaFrameLayout extends ThemedFrameLayout implements AlphaAdjustable {
        public AlphaFrameLayout(Context context) {
            super(context);
        }

        /**
         * Alpha runs from 0 to 255, the range Drawable.setAlpha takes; only children that
         * implement AlphaAdjustable are changed.
         */
        @Override
        public void applyAlpha(int alpha) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View v = getChildAt(i);
                if (v instanceof AlphaAdjustable) {
                    ((AlphaAdjustable) v).applyAlpha(alpha);
                }
            }
            if (getBackground() != null) {
                getBackground().setAlpha(alpha);
            }
            // On devices that need it, the slot and its parent are redrawn explicitly.
            if (DeviceUtils.needsExplicitInvalidate()) {
                invalidate();
                ((View) getParent()).invalidate();
            }
        }

        /**
         * Each child gets the same pressed, selected and enabled value as the slot, which is how
         * setViewEnabled on a slot reaches its button.
         */
        @Override
        public void setPressed(boolean pressed) {
            super.setPressed(pressed);
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).setPressed(pressed);
            }
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).setSelected(selected);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).setEnabled(enabled);
            }
        }
    }


    /**
     * Same alpha and state forwarding as AlphaFrameLayout, without the extra redraw step; used for
     * the back icon and caption row.
     */
    public static class AlphaLinearLayout extends ThemeLinearLayout implements AlphaAdjustable {
        public AlphaLinearLayout(Context context) {
            super(context);
        }

        @Override
        public void applyAlpha(int alpha) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View v = getChildAt(i);
                if (v instanceof AlphaAdjustable) {
                    ((AlphaAdjustable) v).applyAlpha(alpha);
                }
            }
            if (getBackground() != null) {
                getBackground().setAlpha(alpha);
            }
        }

        @Override
        public void setPressed(boolean pressed) {
            super.setPressed(pressed);
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).setPressed(pressed);
            }
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).setSelected(selected);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                getChildAt(i).setEnabled(enabled);
            }
        }
    }

    /**
     * Text view whose alpha goes into its text colours and its background.
     */
    public static class AlphaTextView extends StateTextView implements AlphaAdjustable {
        public AlphaTextView(Context context) {
            super(context);
        }

        /**
         * withAlpha applies the alpha to every state of the colour list, so pressed and normal
         * colours fade together.
         */
        @Override
        public void applyAlpha(int alpha) {
            if (getText() != null) {
                setTextColor(getTextColors().withAlpha(alpha));
            }
            if (getBackground() != null) {
                getBackground().setAlpha(alpha);
            }
        }
    }

    /**
     * Icon view for the back arrow in the title row.
     */
    public static class AlphaImageView extends DrawableHost implements AlphaAdjustable {

        public AlphaImageView(Context context) {
            super(context);
        }

        /**
         * When both or neither of the background and the image are present, the whole view is
         * faded, for example 128 gives 128 / 255 ≈ 0.5; when only one is present, just that
         * drawable's alpha is changed.
         */
        @Override
        public void applyAlpha(int alpha) {
            Drawable back = getBackground();
            Drawable fore = getDrawable();
            if (!((back == null) ^ (fore == null))) {
                ViewAnimUtils.setAlpha(this, ((float) alpha) / 255.0f);
            } else if (back != null) {
                back.setAlpha(alpha);
            } else {
                fore.setAlpha(alpha);
            }
        }
    }

    public int getTitleButtonWidth() {
        return titleButtonWidth;
    }

    public int getTitleCenterWidth() {
        return titleCenterWidth;
    }

    public int getTitleTextWidth() {
        return titleTextWidth;
    }

    /**
     * Creates lastConfig on first use and copies only the two texts and two style bytes of the
     * current bar type; the other fields keep whatever a new ContainerStyle holds.
     */
    private void saveLastConfig(FunctionContainer.ContainerStyle newStyle) {
        if (lastConfig == null) {
            lastConfig = new FunctionContainer.ContainerStyle();
        }
        if (barType == 0) {
            lastConfig.titleText = newStyle.titleText;
            lastConfig.subtitleText = newStyle.subtitleText;
            lastConfig.titleBarAlpha = newStyle.titleBarAlpha;
            lastConfig.backButtonAlpha = newStyle.backButtonAlpha;
            return;
        }
        lastConfig.leftButtonText = newStyle.leftButtonText;
        lastConfig.rightButtonText = newStyle.rightButtonText;
        lastConfig.forwardButtonAlpha = newStyle.forwardButtonAlpha;
        lastConfig.menuButtonAlpha = newStyle.menuButtonAlpha;
    }

    /**
     * Implemented by every view in the row that can fade; alpha is on the 0 to 255 scale.
     */
    public static abstract interface AlphaAdjustable {
        public abstract void applyAlpha(int alpha);
    }

}
