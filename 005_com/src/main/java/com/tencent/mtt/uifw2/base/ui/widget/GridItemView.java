package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * A cell of a grid or a menu: an icon with a title. STYLE_GRID puts the title below the icon,
 * STYLE_LIST beside it, STYLE_TEXT shows the title only.
 */
public class GridItemView extends QBTextView {
    public static final int STYLE_TEXT = 0;
    public static final int STYLE_LIST = 1;
    public static final int STYLE_GRID = 2;

    /** Horizontal placement of the title. */
    public enum Alignment {
        LEFT, CENTER, RIGHT
    }

    private int style = STYLE_GRID;
    private boolean pressable = false;
    private float shadowRadius, shadowDx, shadowDy;
    private int shadowColorId;

    public GridItemView(Context context) {
        super(context, ICON_TOP);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setAlignment(Alignment alignment) {
        int g = alignment == Alignment.LEFT ? Gravity.LEFT : alignment == Alignment.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        label.setGravity(g | Gravity.CENTER_VERTICAL);
    }

    /** Left and right padding in pixels; a negative value keeps the current one. */
    public void setPaddingHorizontal(int left, int right) {
        setPadding(left < 0 ? getPaddingLeft() : left, getPaddingTop(), right < 0 ? getPaddingRight() : right, getPaddingBottom());
    }

    /** Width and height of the cell (ViewGroup.LayoutParams sizes, e.g. -2 for wrap content). */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    /** Text shadow: radius, offsets in pixels and a color id (applied by applyStyle). */
    public void setShadow(float radius, float dx, float dy, int colorId) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColorId = colorId;
    }

    /** A pressable cell shows a pressed look (half transparent) while touched. */
    public void setPressable(boolean pressable) {
        this.pressable = pressable;
        setClickable(pressable || isClickable());
    }

    /** Applies the style and the shadow set before. */
    public void applyStyle() {
        setOrientation(style == STYLE_GRID ? VERTICAL : HORIZONTAL);
        icon.setVisibility(style == STYLE_TEXT ? GONE : VISIBLE);
        if (shadowColorId != 0 || shadowRadius > 0) {
            label.setShadowLayer(shadowRadius, shadowDx, shadowDy,
                    com.tencent.mtt.uifw2.base.resource.ResourceManager.getColor(shadowColorId));
        }
    }

    public void setIconVisibility(int visibility) {
        icon.setVisibility(visibility);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressable) {
            setAlpha(pressed ? 0.5f : 1f);
        }
    }
}
