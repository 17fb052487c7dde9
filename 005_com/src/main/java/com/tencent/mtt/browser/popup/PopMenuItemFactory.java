/*
 * Turns a numeric menu item id into a ready QBTextView for popup menus. createItem builds the
 * view, a switch maps the id to one string resource, and bindItem sets the localized text from
 * SkinUtils and stores the id on the view. Keeping the id on the view lets click handlers tell
 * items apart with getId(). The class keeps no state, and every call makes a fresh view.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

public class PopMenuItemFactory {

    /**
     * The constructor does nothing; both methods are static, so no instance is needed to build
     * items.
     */
    public PopMenuItemFactory() {
    }

    /**
     * Returns a new view on each call, never null. The context is used only to construct the view;
     * the caller decides where it goes and must attach its own click listener, since nothing here
     * sets one.
     */
    public static QBTextView createItem(Context pContext, int iItemID) {
        QBTextView pItemView = new QBTextView(pContext);
        // Each known id maps to exactly one string resource, and the id itself is passed through
        // unchanged. For example, createItem(ctx, 503) yields a view showing the string that
        // center_pop_menu_copy_link resolves to, with getId() returning 503.
        switch (iItemID) {
            case 305: {
                bindItem(pItemView, iItemID, R.string.center_pop_menu_set_font);
                break;
            }

            case 500: {
                bindItem(pItemView, iItemID, R.string.center_pop_menu_open_back);
                break;
            }

            case 501: {
                bindItem(pItemView, iItemID, R.string.center_pop_menu_open_new);
                break;
            }

            case 502: {
                bindItem(pItemView, iItemID, R.string.center_pop_menu_share);
                break;
            }

            case 503: {
                bindItem(pItemView, iItemID, R.string.center_pop_menu_copy_link);
                break;
            }

            case 504: {
                bindItem(pItemView, iItemID, R.string.center_pop_menu_copy_page_link);
                break;
            }

            case 505: {
                bindItem(pItemView, iItemID,
                        R.string.center_pop_menu_open_cloaking);
                break;
            }

            case 506: {
                bindItem(pItemView, iItemID,
                    R.string.center_pop_menu_save_offline_page);
                break;
            }
            case 4000: {
                bindItem(pItemView, iItemID, R.string.frequent_hold);
                break;
            }
            case 4001: {
                bindItem(pItemView, iItemID, R.string.frequent_unhold);
                break;
            }
            // Ids 800 and 4002 show the same text but keep distinct view ids, so a listener can
            // still handle them differently.
            case 800: {
                bindItem(pItemView, iItemID, R.string.home_nav_delete_frequent);
                break;
            }
            case 4002: {
                bindItem(pItemView, iItemID, R.string.home_nav_delete_frequent);
                break;
            }

            case 600: {
                bindItem(pItemView, iItemID, R.string.center_pop_menu_image_save);
                break;
            }

            case 601: {
                bindItem(pItemView, iItemID, R.string.image_share);
                break;
            }

            case 602: {
                bindItem(pItemView, iItemID,
                        R.string.center_pop_menu_image_show_normal);
                break;
            }

            case 605:
                bindItem(pItemView, iItemID, R.string.center_pop_menu_image_qrcode);
                break;

            case 606: {
                bindItem(pItemView, iItemID,
                        R.string.center_pop_menu_image_check_normal);
                break;
            }

            case 700: {
                bindItem(pItemView, iItemID, R.string.center_pop_menu_select_copy);
                break;
            }

            case 701: {
                bindItem(pItemView, iItemID, R.string.center_pop_menu_copy_all);
                break;
            }

            case 704: {
                bindItem(pItemView, iItemID, R.string.x5_pop_menu_choose_text);
                break;
            }
            case 705: {
                bindItem(pItemView, iItemID, R.string.x5_pop_menu_select_alltext);
                break;
            }
            case 706: {
                bindItem(pItemView, iItemID, R.string.copy);
                break;
            }
            case 707: {
                bindItem(pItemView, iItemID, R.string.cut);
                break;
            }
            case 708: {
                bindItem(pItemView, iItemID, R.string.x5_pop_menu_paste);
                break;
            }
            case 709: {
                bindItem(pItemView, iItemID, R.string.clipboard_title);
                break;
            }
            case 710: {
                bindItem(pItemView, iItemID, R.string.longtext_title);
                break;
            }
            case 711: {
                bindItem(pItemView, iItemID, R.string.x5_pop_menu_switch_ime);
                break;
            }
            case 604: {
                bindItem(pItemView, iItemID, R.string.center_pop_menu_x5readmode_translate);
                break;
            }
            case 3011: {
                bindItem(pItemView, iItemID, R.string.center_pop_menu_x5readmode_share);
                break;
            }

            case 900:
                bindItem(pItemView, iItemID, R.string.center_pop_menu_tel_call);
                break;

            case 901:
                bindItem(pItemView, iItemID, R.string.center_pop_menu_tel_sms);
                break;

            case 902:
                bindItem(pItemView, iItemID, R.string.center_pop_menu_tel_save_contact);
                break;

            case 903:
                bindItem(pItemView, iItemID, R.string.center_pop_menu_tel_copy_phonenumber);
                break;

            case 1000:
                bindItem(pItemView, iItemID, R.string.center_pop_menu_email_send);
                break;

            case 1001:
                bindItem(pItemView, iItemID, R.string.center_pop_menu_email_save_contact);
                break;

            case 1002:
                bindItem(pItemView, iItemID, R.string.center_pop_menu_email_copy_email);
                break;
            // Unknown ids end here without calling bindItem, so the view keeps QBTextView's
            // initial text and id instead of the requested id; callers that rely on getId() must
            // pass one of the ids listed above.
            default:
                break;
        }

        return pItemView;
    }

    /**
     * Resolves the string through SkinUtils.getString2 at call time, so the text reflects the
     * resources current when the item is built; this class does not refresh it later.
     */
    private static void bindItem(QBTextView pTextView, int iItemID,
                                 int iStringID) {
        pTextView.setText(SkinUtils
                .getString2(iStringID));
        // Setting the view id to the item id is what makes the id usable in click handling; two
        // items built with the same id and placed in one layout would share that id.
        pTextView.setId(iItemID);
    }
}
