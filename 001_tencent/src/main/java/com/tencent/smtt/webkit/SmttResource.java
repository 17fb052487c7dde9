package com.tencent.smtt.webkit;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/** The core's resources, looked up by name in the package of the context the shell gave it (ContextHolder). */
public class SmttResource {

    public static Context getResourceContext() {
        return ContextHolder.getInstance().getApplicationContext();
    }

    public static Resources getResources() {
        return getResourceContext().getResources();
    }

    public static String getPackageName() {
        return getResourceContext().getPackageName();
    }

    /** The id of resource {@code name} of kind {@code type} ("string", "drawable", "id", "layout"), 0 when absent. */
    public static int loadIdentifierResource(String name, String type) {
        Context context = getResourceContext();
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static String getString(String name, String type) {
        return getString(loadIdentifierResource(name, type));
    }

    public static String[] getStringArray(String name, String type) {
        return getResources().getStringArray(loadIdentifierResource(name, type));
    }

    public static CharSequence getText(int id) {
        return getResources().getText(id);
    }

    public static CharSequence getText(String name, String type) {
        return getText(loadIdentifierResource(name, type));
    }

    public static void getValue(int id, TypedValue outValue, boolean resolveRefs) {
        getResources().getValue(id, outValue, resolveRefs);
    }
}
