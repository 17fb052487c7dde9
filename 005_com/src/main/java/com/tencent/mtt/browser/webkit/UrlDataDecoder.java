package com.tencent.mtt.browser.webkit;

import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Reads the bytes a data: URL carries ("data:[type][;base64],payload"), e.g. an inline image.
 */
public class UrlDataDecoder {
    /** The payload bytes, or null when the string is not a data: URL or is malformed. */
    public static byte[] decode(String url) {
        if (url == null || !url.regionMatches(true, 0, "data:", 0, 5)) {
            return null;
        }
        int comma = url.indexOf(',');
        if (comma < 0) {
            return null;
        }
        String meta = url.substring(5, comma);
        String payload = url.substring(comma + 1);
        try {
            if (meta.endsWith(";base64")) {
                return Base64.decode(payload, Base64.DEFAULT);
            }
            return percentDecode(payload);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write((byte) c);
            }
        }
        return out.toByteArray();
    }
}
