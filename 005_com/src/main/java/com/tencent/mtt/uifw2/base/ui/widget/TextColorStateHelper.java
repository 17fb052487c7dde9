/*
 * Turns per-state text colors, given as ids or skin names, into a ColorStateList set on the host
 * StateTextView, and resolves a separate selected and unselected pair into the host's highlight
 * colors. Each setter stores its slots and then rebuilds the list, the pair, or both. A
 * ColorStateList uses its first matching entry, so the list is built as pressed, selected,
 * disabled, then normal. It also draws an image over the host that depends on whether the host is
 * selected.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.tencent.mtt.uifw2.base.resource.ResourceManager;

import java.util.ArrayList;

/**
 * Colors come as resource ids or names; id 0 and NO_NAME mean unset, and an id wins over a name.
 */
public class TextColorStateHelper extends BackgroundBase {
    private String normalColorName = NO_NAME;
    private int normalColor = 0;
    private String pressedColorName = NO_NAME;
    private int pressedColor = 0;
    private String disabledColorName = NO_NAME;
    private int disabledColor = 0;
    private String selectedColorName = NO_NAME;
    private int selectedColor = 0;
    private String unselectedColorName = NO_NAME;
    private int unselectedColor = 0;
    /**
     * 255 means no disabled color is derived; any other value makes the disabled color the normal
     * color at this alpha.
     */
    private int alpha = 255;
    private ColorStateList colorList;
    private boolean legacyStateSupport = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    /**
     * State set for the normal entry; it is listed last, so it is used only when no earlier entry
     * matches.
     */
    private int[] focusedStateSet = DEFAULT_STATE_SET;
    /**
     * Image ids for normal, selected and unselected; all 0 until setForegroundIds.
     */
    private int[] foregroundIds = new int[3];

    public TextColorStateHelper(View v) {
        super(v);        
    }
  
    public void setColorNames(String normal, String pressed,
            String disabled, int alpha) {
        // The ids are not cleared, so an id set earlier still wins over these names.
        normalColorName = normal;
        pressedColorName = pressed;
        disabledColorName = disabled;
        this.alpha = alpha;
        updateColorStateList();        
    }
    
    public void setColorResources(int normal, int pressed, int disabled, int alpha) {
        normalColor = normal;
        pressedColor = pressed;
        this.disabledColor = disabled;
        this.alpha = alpha;
        updateColorStateList();
    }

    public void updateColorStateList() {        
        ArrayList<int[]> stateList = new ArrayList<int[]>();
        ArrayList<Integer> colorList = new ArrayList<Integer>();        
        // The pressed color is used for the selected state too.
        if (pressedColor != 0) {
            stateList.add(PRESSED_STATE_SET);
            colorList.add(ResourceManager.getColor(pressedColor));
            stateList.add(SELECTED_STATE_SET);
            colorList.add(ResourceManager.getColor(pressedColor));
        } else if (!pressedColorName.equals(NO_NAME)) {
            stateList.add(PRESSED_STATE_SET);
            colorList.add(ResourceManager.getColor(pressedColorName));
            stateList.add(SELECTED_STATE_SET);
            colorList.add(ResourceManager.getColor(pressedColorName));
        }
        // An explicit disabled id wins; with no disabled color at all and alpha below 255, the
        // normal color's RGB gets the new alpha: normal 0xFF336699 with alpha 128 gives
        // 0x80336699.
        if (disabledColor != 0 || (alpha != 255 && disabledColorName.equals(NO_NAME))) {
            if (disabledColor != 0) {
                stateList.add(DISABLED_STATE_SET);
                colorList.add(ResourceManager.getColor(disabledColor));            
            } else if (alpha != 255) {
                stateList.add(DISABLED_STATE_SET);
                // disabled color is the normal color with the given alpha
                int refColor;
                // For this derived color the normal name is tried before the normal id.
                if (!normalColorName.equals(NO_NAME))
                    refColor = ResourceManager.getColor(normalColorName);
                else
                    refColor = ResourceManager.getColor(normalColor);
                colorList.add(Color.argb (alpha, Color.red(refColor), Color.green(refColor), Color.blue(refColor)));
            }
        } else if (!disabledColorName.equals(NO_NAME) || alpha != 255) {
            if (!disabledColorName.equals(NO_NAME)) {
                stateList.add(DISABLED_STATE_SET);
                colorList.add(ResourceManager.getColor(disabledColorName));
            } else if (alpha != 255) {
                stateList.add(DISABLED_STATE_SET);
                int refColor = ResourceManager.getColor(normalColorName);
                colorList.add(Color.argb (alpha, Color.red(refColor), Color.green(refColor), Color.blue(refColor)));
            }
        }            
        
        if (normalColor != 0) {
            stateList.add(focusedStateSet);
            colorList.add(ResourceManager.getColor(normalColor));
        } else if (!normalColorName.equals(NO_NAME)) {
            stateList.add(focusedStateSet);
            colorList.add(ResourceManager.getColor(normalColorName));
        }
        // ColorStateList takes plain arrays, so both lists are copied out in the same order,
        // keeping each state set paired with its color.
        int [][] stateSet = new int[stateList.size()][];
        for (int i = 0; i < stateList.size(); i++)
            stateSet[i] = stateList.get(i);
        Integer [] boxedColors = new Integer [colorList.size()];
        colorList.toArray(boxedColors);
        int [] colorSet = new int[boxedColors.length];
        for (int i = 0; i < colorSet.length; i++)
            colorSet[i] = boxedColors[i];
        this.colorList = new ColorStateList(stateSet, colorSet);
        // Only a StateTextView host gets the new list as its text color.
        if (hostView instanceof StateTextView)
            ((StateTextView) hostView).setTextColor(this.colorList);
    }

    public ColorStateList getColorStateList() {
        return colorList;
    }

    public void setSelectedAndUnselectedRes(int normal, int pressed) {
        selectedColor = normal;
        // Resolved at once, which sets the host's highlight colors when both ids are nonzero.
        unselectedColor = pressed;
        applyShadow();
    }

    /**
     * Both colors of a pair are needed, and ids are tried before names. The hostView is cast, so the
     * owner must be a StateTextView.
     */
    public void applyShadow() {
        // Both colors of the pair must be set; with only one, the host keeps its earlier pair.
        if (selectedColor != 0 && unselectedColor != 0) {
            ((StateTextView) hostView).setTextColorPair(ResourceManager.getColor(selectedColor),
                    ResourceManager.getColor(unselectedColor));
        } else if (!selectedColorName.equals(NO_NAME) && !unselectedColorName.equals(NO_NAME)) {
            ((StateTextView) hostView).setTextColorPair(ResourceManager.getColor(selectedColorName),
                    ResourceManager.getColor(unselectedColorName));
        }
    }    
    
    public boolean hasStateColors() {
        // True once any color slot is set or alpha is not 255; refreshSkin rebuilds the list only
        // then.
        return normalColor != 0 || pressedColor != 0 || disabledColor != 0 || normalColorName != NO_NAME || pressedColorName != NO_NAME || disabledColorName != NO_NAME || alpha != 255;
    }

    /** Text colors by skin name for each state, and the alpha used while disabled. */
    public void setStateNames(String normal, String pressed, String disabled, String selected, String unselected, int alpha) {
        normalColorName = normal;
        pressedColorName = pressed;
        disabledColorName = disabled;
        selectedColorName = selected;
        unselectedColorName = unselected;
        this.alpha = alpha;
        updateColorStateList();
        applyShadow();
    }

    /** Text colors by color id for each state, and the alpha used while disabled. */
    public void setStateResourceIds(int normal, int pressed, int selected, int unselected, int disabled, int alpha) {
        normalColor = normal;
        pressedColor = pressed;
        selectedColor = selected;
        unselectedColor = unselected;
        disabledColor = disabled;
        this.alpha = alpha;
        updateColorStateList();
        applyShadow();
    }

    /** Ids of the image drawn over the text: normal, and while selected or not (0: the normal one, or none). */
    public void setForegroundIds(int normal, int selected, int unselected) {
        foregroundIds = new int[] { normal, selected, unselected };
        // Redraws the host so drawForeground uses the new ids.
        hostView.invalidate();
    }

    @Override
    public void drawForeground(Canvas canvas) {
        // Index 1 while selected, else 2; a 0 there falls back to the normal id, so {5, 0, 7}
        // draws 5 when selected and 7 when not.
        int id = foregroundIds[hostView.isSelected() ? 1 : 2];
        Drawable d = ResourceManager.getDrawable(id != 0 ? id : foregroundIds[0]);
        if (d != null) {
            // The image is stretched to the host's full size and drawn before the base class
            // foreground.
            d.setBounds(0, 0, hostView.getWidth(), hostView.getHeight());
            d.draw(canvas);
        }
        super.drawForeground(canvas);
    }
}
