/*
 * Holds the string keys and int values used to pass app and junk-scan data in Bundles, plus a file
 * name.
 */
package com.tencent.mtt.browser.tmslite;

public class TmsliteConst
{
    /**
     * The app and rubbish key sets share the same strings, such as "appName" and "size".
     */
    public static final String APP_BUNDLE_KEY_STR_APP_NAME      = "appName";
    public static final String APP_BUNDLE_KEY_STR_PKG_NAME      = "pkgName";
    public static final String APP_BUNDLE_KEY_LONG_SIZE         = "size";
    
    public static final String RUBBISH_BUNDLE_KEY_STR_APP_NAME  = "appName";
    public static final String RUBBISH_BUNDLE_KEY_STR_PKG_NAME  = "pkgName";
    public static final String RUBBISH_BUNDLE_KEY_STR_DESC      = "desc";
    public static final String RUBBISH_BUNDLE_KEY_STR_PATH      = "path";
    public static final String RUBBISH_BUNDLE_KEY_LONG_SIZE     = "size";
    public static final String RUBBISH_BUNDLE_KEY_INT_TYPE      = "type";
    public static final String RUBBISH_BUNDLE_KEY_BOOL_SUGGEST  = "suggest";
    /**
     * These type codes are separate numbers from RubbishItem categories: APK is 1 here but
     * CATEGORY_SND_APK is 6.
     */
    public static final int RUBBISH_BUNDLE_VALUE_INT_TYPE_APP_CACHE     = 0;
    public static final int RUBBISH_BUNDLE_VALUE_INT_TYPE_APK           = 1;
    public static final int RUBBISH_BUNDLE_VALUE_INT_TYPE_UNIN_REMAIN   = 2;
    public static final int RUBBISH_BUNDLE_VALUE_INT_TYPE_TRASH         = 3;
    
    public static final String  APP_CLOSE_LIST_FILENAME         = "app_close_list.dat";
}
