// Stands in for the web engine core's nine-patch helper for select-box rows (part of the core's
// renderer UI, which can't be rebuilt): the drawable of that name from the core's resources.
package com.tencent.smtt.listbox;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class NinePatchUtils {
    /** The drawable named name, or null when the resources hold none. */
    public static Drawable createListboxDrawable(Context context, String name) {
        if (context == null) return null;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, null);
    }
}
