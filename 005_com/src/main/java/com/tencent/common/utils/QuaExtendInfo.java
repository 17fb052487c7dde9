package com.tencent.common.utils;

import java.util.Properties;

/**
 * Extra QUA fields of this build, read once from the optional class-path resource "qua.properties".
 */
public class QuaExtendInfo {
    private static String sRef;

    /** The REF (referrer channel) of this build; "" when the build names none. */
    public static synchronized String getREF() {
        if (sRef == null) {
            sRef = "";
            java.io.InputStream in = QuaExtendInfo.class.getClassLoader() == null ? null
                    : QuaExtendInfo.class.getClassLoader().getResourceAsStream("qua.properties");
            if (in != null) {
                try {
                    Properties p = new Properties();
                    p.load(in);
                    sRef = p.getProperty("REF", "");
                } catch (Exception e) {
                } finally {
                    FileUtils.closeQuietly(in);
                }
            }
        }
        return sRef;
    }
}
