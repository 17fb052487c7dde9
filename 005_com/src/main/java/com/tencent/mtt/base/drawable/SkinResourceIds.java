/*
 * Builds two static lookup tables that map a resource entry name string to the id compiled into
 * this app's R class, one for drawables and one for colors. Both tables are filled once, during
 * class initialization, by the static block calling populateMaps. After that, any caller holding
 * only a name string can get the matching local id with a map lookup, and a name that is absent
 * yields null from get. The tables are public, static and mutable, so every caller shares the same
 * instances.
 */
package com.tencent.mtt.base.drawable;

import com.tencent.mtt.R;

import java.util.HashMap;

public class SkinResourceIds
{

    /**
     * Holds 63 drawable entries. The constructor argument only sets the initial capacity; it does
     * not limit the size, and the map grows as needed.
     */
    public static HashMap<String, Integer> drawableIds = new HashMap<String, Integer>(74);

    /**
     * Holds 39 color entries, keyed separately from the drawables, so one name could appear in
     * both maps without clashing.
     */
    public static HashMap<String, Integer> colorIds = new HashMap<String, Integer>(49);

    /**
     * Static initializers run in textual order, so the two map fields above are already assigned
     * when this block runs. If this block were moved above those declarations, populateMaps would
     * meet null maps and class initialization would fail.
     */
    static
    {
        populateMaps();
    }

    /**
     * Public, so it can be called again. Each put replaces the value under an existing key with
     * the same id, so repeated calls leave the sizes at 63 and 39 rather than growing them.
     */
    public static void populateMaps()
    {
        // Each key is spelled exactly like the R field it maps to. A misspelled key still compiles
        // but makes that name unresolvable for callers, so keep the key and the field name in step
        // when editing.
        drawableIds.put("focus_bg", R.drawable.focus_bg);
        drawableIds.put("theme_common_btn_green", R.drawable.theme_common_btn_green);
        drawableIds.put("theme_common_btn_pressed_mask", R.drawable.theme_common_btn_pressed_mask);
        drawableIds.put("theme_icon_new_bkg_normal", R.drawable.theme_icon_new_bkg_normal);
        drawableIds.put("theme_item_bg_normal", R.drawable.theme_item_bg_normal);
        drawableIds.put("theme_lowmemory_tabhost_gradient_mask", R.drawable.theme_lowmemory_tabhost_gradient_mask);
        drawableIds.put("theme_scrollbar_horizontal_fg_normal", R.drawable.theme_scrollbar_horizontal_fg_normal);
        // The card recycler keys come in four positions (bottom, full, mid, top), each with plain,
        // _custom, _press and _press_custom forms, sixteen keys in all. Adding a form to one
        // position does not add it to the others.
        drawableIds.put("uifw_card_recycler_item_bottom_bg", R.drawable.uifw_card_recycler_item_bottom_bg);
        drawableIds.put("uifw_card_recycler_item_bottom_bg_custom", R.drawable.uifw_card_recycler_item_bottom_bg_custom);
        drawableIds.put("uifw_card_recycler_item_bottom_bg_press", R.drawable.uifw_card_recycler_item_bottom_bg_press);
        drawableIds.put("uifw_card_recycler_item_bottom_bg_press_custom",
                R.drawable.uifw_card_recycler_item_bottom_bg_press_custom);
        drawableIds.put("uifw_card_recycler_item_full_bg", R.drawable.uifw_card_recycler_item_full_bg);
        drawableIds.put("uifw_card_recycler_item_full_bg_custom", R.drawable.uifw_card_recycler_item_full_bg_custom);
        drawableIds.put("uifw_card_recycler_item_full_bg_press", R.drawable.uifw_card_recycler_item_full_bg_press);
        drawableIds.put("uifw_card_recycler_item_full_bg_press_custom",
                R.drawable.uifw_card_recycler_item_full_bg_press_custom);
        drawableIds.put("uifw_card_recycler_item_mid_bg", R.drawable.uifw_card_recycler_item_mid_bg);
        drawableIds.put("uifw_card_recycler_item_mid_bg_custom", R.drawable.uifw_card_recycler_item_mid_bg_custom);
        drawableIds.put("uifw_card_recycler_item_mid_bg_press", R.drawable.uifw_card_recycler_item_mid_bg_press);
        drawableIds.put("uifw_card_recycler_item_mid_bg_press_custom",
                R.drawable.uifw_card_recycler_item_mid_bg_press_custom);
        drawableIds.put("uifw_card_recycler_item_top_bg", R.drawable.uifw_card_recycler_item_top_bg);
        drawableIds.put("uifw_card_recycler_item_top_bg_custom", R.drawable.uifw_card_recycler_item_top_bg_custom);
        drawableIds.put("uifw_card_recycler_item_top_bg_press", R.drawable.uifw_card_recycler_item_top_bg_press);
        drawableIds.put("uifw_card_recycler_item_top_bg_press_custom",
                R.drawable.uifw_card_recycler_item_top_bg_press_custom);
        // From here on the drawable keys mostly carry the uifw_ prefix and follow their R field
        // names as they stand, including irregular spellings.
        drawableIds.put("uifw_fast_scroller", R.drawable.uifw_fast_scroller);
        drawableIds.put("uifw_hollow_blue_button_bg", R.drawable.uifw_hollow_blue_button_bg);
        drawableIds.put("uifw_hollow_blue_button_press_bg", R.drawable.uifw_hollow_blue_button_press_bg);
        drawableIds.put("uifw_hollow_blue_button_progress_fg", R.drawable.uifw_hollow_blue_button_progress_fg);
        drawableIds.put("uifw_hollow_green_button_bg", R.drawable.uifw_hollow_green_button_bg);
        drawableIds.put("uifw_hollow_green_button_press_bg", R.drawable.uifw_hollow_green_button_press_bg);
        drawableIds.put("uifw_hollow_grey_button_bg", R.drawable.uifw_hollow_grey_button_bg);
        drawableIds.put("uifw_hollow_grey_button_press_bg", R.drawable.uifw_hollow_grey_button_press_bg);
        drawableIds.put("uifw_hollow_red_button_bg", R.drawable.uifw_hollow_red_button_bg);
        drawableIds.put("uifw_hollow_yellow_button_bg", R.drawable.uifw_hollow_yellow_button_bg);
        drawableIds.put("uifw_hollow_yellow_button_press_bg", R.drawable.uifw_hollow_yellow_button_press_bg);
        drawableIds.put("uifw_recycler_refresh_arrow", R.drawable.uifw_recycler_refresh_arrow);
        drawableIds.put("uifw_recycler_refresh_fail", R.drawable.uifw_recycler_refresh_fail);
        drawableIds.put("uifw_recycler_refresh_progress", R.drawable.uifw_recycler_refresh_progress);
        drawableIds.put("uifw_recycler_refresh_suc", R.drawable.uifw_recycler_refresh_suc);
        drawableIds.put("uifw_solid_blue_button_bg", R.drawable.uifw_solid_blue_button_bg);
        drawableIds.put("uifw_solid_blue_button_progress_bg", R.drawable.uifw_solid_blue_button_progress_bg);
        drawableIds.put("uifw_solid_blue_button_progress_fg", R.drawable.uifw_solid_blue_button_progress_fg);
        drawableIds.put("uifw_solid_yellow_button_bg", R.drawable.uifw_solid_yellow_button_bg);
        drawableIds.put("uifw_solid_yellow_button_press_bg", R.drawable.uifw_solid_yellow_button_press_bg);
        drawableIds.put("uifw_theme_checkbox_off_fg_normal", R.drawable.uifw_theme_checkbox_off_fg_normal);
        drawableIds.put("uifw_theme_checkbox_on_fg_normal", R.drawable.uifw_theme_checkbox_on_fg_normal);
        drawableIds.put("uifw_theme_indicator_checked_fg_normal", R.drawable.uifw_theme_indicator_checked_fg_normal);
        drawableIds.put("uifw_theme_indicator_unchecked_fg_normal", R.drawable.uifw_theme_indicator_unchecked_fg_normal);
        drawableIds.put("uifw_theme_radiobutton_on_fg", R.drawable.uifw_theme_radiobutton_on_fg);
        drawableIds.put("uifw_theme_scrollbar_vertical_fg_normal", R.drawable.uifw_theme_scrollbar_vertical_fg_normal);
        drawableIds.put("uifw_theme_setting_switch_bkg_normal", R.drawable.uifw_theme_setting_switch_bkg_normal);
        drawableIds.put("uifw_theme_setting_switch_btn_normal", R.drawable.uifw_theme_setting_switch_btn_normal);
        drawableIds.put("uifw_theme_setting_switch_front_normal", R.drawable.uifw_theme_setting_switch_front_normal);
        drawableIds.put("uifw_theme_styledbtn_bg_disable", R.drawable.uifw_theme_styledbtn_bg_disable);
        drawableIds.put("uifw_theme_styledbtn_bg_pressed", R.drawable.uifw_theme_styledbtn_bg_pressed);
        // The grey and white solid button entries, each with a _press_bg form, sit after the theme
        // entries rather than beside the other solid button keys. The order has no effect, since
        // HashMap lookup does not depend on insertion order.
        drawableIds.put("uifw_solid_grey_button_bg", R.drawable.uifw_solid_grey_button_bg);
        drawableIds.put("uifw_solid_grey_button_press_bg", R.drawable.uifw_solid_grey_button_press_bg);
        drawableIds.put("uifw_solid_white_button_bg", R.drawable.uifw_solid_white_button_bg);
        drawableIds.put("uifw_solid_white_button_press_bg", R.drawable.uifw_solid_white_button_press_bg);
        drawableIds.put("uifw_solid_blue_button_press_bg", R.drawable.uifw_solid_blue_button_press_bg);
        // This key and theme_icon_new_bkg_normal earlier in the list are distinct keys mapped to
        // distinct R fields, so both names resolve independently.
        drawableIds.put("uifw_theme_icon_new_bkg_normal", R.drawable.uifw_theme_icon_new_bkg_normal);
        drawableIds.put("uifw_menu_intercalate_right_prompt", R.drawable.uifw_menu_intercalate_right_prompt);
        drawableIds.put("uifw_tabhost_tab_bkg", R.drawable.uifw_tabhost_tab_bkg);
        drawableIds.put("uifw_tabhots_tabscroller_bkg", R.drawable.uifw_tabhots_tabscroller_bkg);
        drawableIds.put("uifw_focus_background", R.drawable.uifw_focus_background);

        // Color entries begin here. They are looked up in colorIds, so a color name queried
        // against drawableIds returns null even though it exists in this class.
        colorIds.put("new_icon_text_color", R.color.new_icon_text_color);
        colorIds.put("theme_color_setting_bg", R.color.theme_color_setting_bg);
        colorIds.put("theme_color_setting_item_explain_text", R.color.theme_color_setting_item_explain_text);
        colorIds.put("theme_list_item_bg_normal", R.color.theme_list_item_bg_normal);
        colorIds.put("theme_list_item_bg_pressed", R.color.theme_list_item_bg_pressed);
        colorIds.put("theme_color_divider", R.color.theme_color_divider);
        colorIds.put("uifw_theme_recyclerview_refresh_text_color", R.color.uifw_theme_recyclerview_refresh_text_color);
        colorIds.put("uifw_focus_ui_focused_color", R.color.uifw_focus_ui_focused_color);
        // The theme_common_color group spans a1 to a5, b1 to b8, c1 to c5 and d1 to d4, which is
        // 22 keys.
        colorIds.put("theme_common_color_a1", R.color.theme_common_color_a1);
        colorIds.put("theme_common_color_a2", R.color.theme_common_color_a2);
        colorIds.put("theme_common_color_a3", R.color.theme_common_color_a3);
        colorIds.put("theme_common_color_a4", R.color.theme_common_color_a4);
        colorIds.put("theme_common_color_a5", R.color.theme_common_color_a5);
        colorIds.put("theme_common_color_b1", R.color.theme_common_color_b1);
        colorIds.put("theme_common_color_b2", R.color.theme_common_color_b2);
        colorIds.put("theme_common_color_b3", R.color.theme_common_color_b3);
        colorIds.put("theme_common_color_b4", R.color.theme_common_color_b4);
        colorIds.put("theme_common_color_b5", R.color.theme_common_color_b5);
        colorIds.put("theme_common_color_b6", R.color.theme_common_color_b6);
        colorIds.put("theme_common_color_b7", R.color.theme_common_color_b7);
        colorIds.put("theme_common_color_b8", R.color.theme_common_color_b8);
        colorIds.put("theme_common_color_c1", R.color.theme_common_color_c1);
        colorIds.put("theme_common_color_c2", R.color.theme_common_color_c2);
        colorIds.put("theme_common_color_c3", R.color.theme_common_color_c3);
        colorIds.put("theme_common_color_c4", R.color.theme_common_color_c4);
        colorIds.put("theme_common_color_c5", R.color.theme_common_color_c5);
        colorIds.put("theme_common_color_d1", R.color.theme_common_color_d1);
        colorIds.put("theme_common_color_d2", R.color.theme_common_color_d2);
        colorIds.put("theme_common_color_d3", R.color.theme_common_color_d3);
        colorIds.put("theme_common_color_d4", R.color.theme_common_color_d4);
        // The hollow button text colors cover only grey, yellow and green, so the hollow blue and
        // red drawables above have no matching text-color key here.
        colorIds.put("uifw_hollow_grey_button_text_color_normal", R.color.uifw_hollow_grey_button_text_color_normal);
        colorIds.put("uifw_hollow_yellow_button_text_color_normal",
                R.color.uifw_hollow_yellow_button_text_color_normal);
        colorIds.put("uifw_hollow_green_button_text_color_normal", R.color.uifw_hollow_green_button_text_color_normal);
        colorIds.put("theme_dialog_btn_pressed", R.color.theme_dialog_btn_pressed);
        colorIds.put("theme_list_water_mark_color", R.color.theme_list_water_mark_color);
        // This entry is stored under an R.color id in colorIds, so it is resolved exactly like the
        // other color names.
        colorIds.put("theme_list_water_mark_alpha", R.color.theme_list_water_mark_alpha);
        colorIds.put("uifw_annulus_progress_button_bg", R.color.uifw_annulus_progress_button_bg);
        colorIds.put("uifw_annulus_progress_button_ongong_fg", R.color.uifw_annulus_progress_button_ongong_fg);
        // This is the last put. A new color name must be added inside populateMaps to be present
        // after class initialization.
        colorIds.put("uifw_annulus_progress_button_paused_fg", R.color.uifw_annulus_progress_button_paused_fg);
    }
}
