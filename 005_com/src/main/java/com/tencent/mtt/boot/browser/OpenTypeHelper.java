package com.tencent.mtt.boot.browser;

/** How a window opened with a url type (the "fromWhere" code) is shown. */
public class OpenTypeHelper {
    /**
     * True for pages the user opens inside the browser: they show in the normal mode. Calls from
     * other apps or the launcher, pushes (32), types 4 and 27 (opened for another page) and the
     * special types 124/125 choose their own mode.
     */
    public static boolean usesDefaultMode(byte urlType) {
        if (BootIntentUtils.isSpecialSource(urlType)) {
            return false;
        }
        switch (urlType) {
            case 4:
            case 27:
            case 32:
            case 124:
            case 125:
                return false;
            default:
                return true;
        }
    }
}
