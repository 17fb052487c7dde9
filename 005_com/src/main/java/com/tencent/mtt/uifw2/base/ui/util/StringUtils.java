package com.tencent.mtt.uifw2.base.ui.util;

/** String helpers of the UI framework. */
public class StringUtils {
    /**
     * The suffix of a file-like name, from the last dot on ("report.pdf" gives ".pdf"); "" when
     * there is none.
     */
    public static String getSuffix(String text) {
        if (text == null) {
            return "";
        }
        int dot = text.lastIndexOf('.');
        return dot < 0 ? "" : text.substring(dot);
    }
}
