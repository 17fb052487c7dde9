/*
 * Fills in a skin's metadata. Built-in skins take their name, their description, mode 0 and the
 * card flag from the app's own strings. External skins are read from their own package, and a
 * missing name string makes loading fail.
 */
package com.tencent.mtt.base.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tencent.mtt.intl.R;

public class SkinInfoLoader {
    public static void applyBuiltInInfo(Context context, SkinBase skin) {
        if (skin.isBuiltIn()) {
            Resources res = context.getResources();
            skin.setName(res.getString(R.string.skin_name));
            skin.setDescription(res.getString(R.string.description));
            skin.setMode(0);
            // Only the exact string "true" sets the card flag; any other value, including a
            // different case, clears it.
            if (TextUtils.equals(res.getString(R.string.has_card_res), "true")) {
                skin.hasCard = true;
            } else {
                skin.hasCard = false;
            }
        }
    }

    public static boolean loadSkinInfo(Context context, SkinBase skin) {
        if (skin == null) {
            return false;
        }
        if (skin.isBuiltIn()) {
            return true;
        }
        SkinResources res = ApkResourceLoader.loadApkResources(context, skin.getSkinPath());
        if (res == null) {
            return false;
        }
        // The app's string id is matched by entry name in the skin package. A result of 0 means
        // the skin defines no name, so the skin is reported as not loadable.
        int resId = res.resolveSkinId(R.string.skin_name, "string");
        if (resId == 0) {
            return false;
        }
        skin.setName(res.getString(resId));
        int descId = res.resolveSkinId(R.string.description, "string");
        if (descId != 0) {
            skin.setDescription(res.getString(descId));
        }
        int choicId = res.resolveSkinId(R.string.wall_paper_type, "string");
        if (choicId != 0) {
            String choic = res.getString(choicId);
            // Only "light" (mode 1) and "dark" (mode 2) change the mode; any other value, or a
            // missing entry, leaves the current mode as it was.
            if (choic != null && choic.equals("light")) {
                skin.setMode(1);
            } else if (choic != null && choic.equals("dark")) {
                skin.setMode(2);
            }
        }
        return true;
    }
}
