package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.tencent.mtt.uifw2.base.resource.ColorResolver;

import java.util.ArrayList;

/**
 * Colors come as resource ids or names; id 0 and NONE mean unset, and an id wins over a name.
 */
public class TextColorStateHelper extends BackgroundBase {
    private String normalColorName = NONE;
    private int normalColor = 0;
    private String pressedColorName = NONE;
    private int pressedColor = 0;
    private String disabledColorName = NONE;
    private int disabledColor = 0;
    private String selectedColorName = NONE;
    private int selectedColor = 0;
    private String unselectedColorName = NONE;
    private int unselectedColor = 0;
    private int alpha = 255;
    private ColorStateList colorList;
    private boolean legacyStateSupport = Build.VERSION.SDK_INT < 11;
    private int[] focusedStateSet = DEFAULT_STATE_SET;

    public TextColorStateHelper(View v) {
        super(v);        
    }
  
    public void setColorNames(String normal, String pressed,
            String disabled, int alpha) {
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

    /**
     * ColorStateList uses the first entry whose states match, so pressed and selected go first,
     * then disabled, with the normal color added last. With nothing set the list is empty.
     */
    public void updateColorStateList() {        
        ArrayList<int[]> stateList = new ArrayList<int[]>();
        ArrayList<Integer> colorList = new ArrayList<Integer>();        
        if (pressedColor != 0) {
            stateList.add(PRESSED_STATE_SET);
            colorList.add(ColorResolver.getColorById(pressedColor));
            stateList.add(SELECTED_STATE_SET);
            colorList.add(ColorResolver.getColorById(pressedColor));
        } else if (!pressedColorName.equals(NONE)) {
            stateList.add(PRESSED_STATE_SET);
            colorList.add(ColorResolver.getColorByName(pressedColorName));
            stateList.add(SELECTED_STATE_SET);
            colorList.add(ColorResolver.getColorByName(pressedColorName));
        }
        if (disabledColor != 0 || alpha != 255) {
            if (disabledColor != 0) {
                stateList.add(DISABLED_STATE_SET);
                colorList.add(ColorResolver.getColorById(disabledColor));            
            } else if (alpha != 255) {
                // With no disabled color but an alpha other than 255, the disabled color is the
                // normal color's RGB with that alpha.
                stateList.add(DISABLED_STATE_SET);
                // disabled color is the normal color with the given alpha
                int refColor;
                if (!normalColorName.equals(NONE))
                    refColor = ColorResolver.getColorByName(normalColorName);
                else
                    refColor = ColorResolver.getColorById(normalColor);
                // For example, alpha 128 on normal 0xFF3366CC gives 0x803366CC.
                colorList.add(Color.argb (alpha, Color.red(refColor), Color.green(refColor), Color.blue(refColor)));
            }
        } else if (!disabledColorName.equals(NONE) || alpha != 255) {
            if (!disabledColorName.equals(NONE)) {
                stateList.add(DISABLED_STATE_SET);
                colorList.add(ColorResolver.getColorByName(disabledColorName));
            } else if (alpha != 255) {
                stateList.add(DISABLED_STATE_SET);
                int refColor = ColorResolver.getColorByName(normalColorName);
                colorList.add(Color.argb (alpha, Color.red(refColor), Color.green(refColor), Color.blue(refColor)));
            }
        }            
        
        if (normalColor != 0) {
            stateList.add(focusedStateSet);
            colorList.add(ColorResolver.getColorById(normalColor));
        } else if (!normalColorName.equals(NONE)) {
            stateList.add(focusedStateSet);
            colorList.add(ColorResolver.getColorByName(normalColorName));
        }
        int [][] stateSet = new int[stateList.size()][];
        for (int i = 0; i < stateList.size(); i++)
            stateSet[i] = stateList.get(i);
        Integer [] boxedColors = new Integer [colorList.size()];
        colorList.toArray(boxedColors);
        int [] colorSet = new int[boxedColors.length];
        for (int i = 0; i < colorSet.length; i++)
            colorSet[i] = boxedColors[i];
        this.colorList = new ColorStateList(stateSet, colorSet);
        // The text color is only applied when the owner is a StateTextView.
        if (view instanceof StateTextView)
            ((StateTextView) view).setTextColor(this.colorList);
    }

    public ColorStateList getColorStateList() {
        return colorList;
    }

    public void setSelectedAndUnselectedRes(int normal, int pressed) {
        selectedColor = normal;
        unselectedColor = pressed;
        applyShadow();
    }

    /**
     * Both colors of a pair are needed, and ids are tried before names. The view is cast, so the
     * owner must be a StateTextView.
     */
    public void applyShadow() {
        if (selectedColor != 0 && unselectedColor != 0) {
            ((StateTextView) view).setTextColorPair(ColorResolver.getColorById(selectedColor),
                    ColorResolver.getColorById(unselectedColor));
        } else if (!selectedColorName.equals(NONE) && !unselectedColorName.equals(NONE)) {
            ((StateTextView) view).setTextColorPair(ColorResolver.getColorByName(selectedColorName),
                    ColorResolver.getColorByName(unselectedColorName));
        }
    }    
    
    public boolean hasStateColors() {
        // This is true once any color, or an alpha other than 255, has been set.
        return normalColor != 0 || pressedColor != 0 || disabledColor != 0 || normalColorName != NONE || pressedColorName != NONE || disabledColorName != NONE || alpha != 255;
    }
}
