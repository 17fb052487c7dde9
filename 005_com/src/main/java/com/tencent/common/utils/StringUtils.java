package com.tencent.common.utils;

import android.graphics.Paint;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * String helpers: emptiness and equality tests, number parsing, size texts and text measuring.
 */
public class StringUtils {
    private static final Random sRandom = new Random();

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** Both null counts as equal. */
    public static boolean isStringEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isStringEqualsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Parses a decimal int; null, blank or bad text gives the default. */
    public static int parseInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** True for a non-empty string of ASCII digits only. */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** True when any character is a CJK unified ideograph. */
    public static boolean haveChineseChar(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /** False for empty text and for text holding control characters or U+FFFD (a failed decode). */
    public static boolean isCanPrintString(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\uFFFD' || (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t')) {
                return false;
            }
        }
        return true;
    }

    /** Exactly len random decimal digits. */
    public static String RandomNumberString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append((char) ('0' + sRandom.nextInt(10)));
        }
        return sb.toString();
    }

    /** At most len characters; a cut text ends with "...". */
    public static String trunc(String str, int len) {
        if (str == null || str.length() <= len) {
            return str;
        }
        return str.substring(0, len) + "...";
    }

    /** A copy of the list without null or blank entries. */
    public static ArrayList<String> removeEmptyStr(ArrayList<String> list) {
        ArrayList<String> result = new ArrayList<String>();
        if (list != null) {
            for (String s : list) {
                if (s != null && s.trim().length() > 0) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    public static String byteToHexString(byte[] bytes) {
        return ByteUtils.byteToHexString(bytes);
    }

    /** Formats a time in milliseconds with a SimpleDateFormat pattern. */
    public static String dataFormatTranslator(long time, String format) {
        try {
            return new SimpleDateFormat(format).format(new Date(time));
        } catch (Exception e) {
            return "";
        }
    }

    /** Size text with one decimal: "512B", "1.5K", "2.0M", "1.1G". */
    public static String getSizeString(long size) {
        return getSizeStringByPrecision(size, 1);
    }

    /** Size text with the given number of decimals. */
    public static String getSizeStringByPrecision(double size, int precision) {
        if (size < 0) {
            size = 0;
        }
        String unit;
        double value;
        if (size < 1024) {
            return (long) size + "B";
        } else if (size < 1024 * 1024) {
            value = size / 1024;
            unit = "K";
        } else if (size < 1024 * 1024 * 1024) {
            value = size / (1024 * 1024);
            unit = "M";
        } else {
            value = size / (1024 * 1024 * 1024);
            unit = "G";
        }
        return String.format(java.util.Locale.US, "%." + Math.max(0, precision) + "f", value) + unit;
    }

    public static String getSpeedString(float bytesPerSecond, int precision) {
        return getSizeStringByPrecision(bytesPerSecond, precision) + "/s";
    }

    /** Saved traffic; nothing saved reads "0K". */
    public static String getSaveFlowSizeString(long size) {
        if (size <= 0) {
            return "0K";
        }
        return getSizeStringByPrecision(size, 1);
    }

    /** Size of a download; an unknown (not positive) size gives "". */
    public static String getDownloadSizeString(long size) {
        if (size <= 0) {
            return "";
        }
        return getSizeStringByPrecision(size, 1);
    }

    private static Paint newPaint(int textSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        return paint;
    }

    /** Pixel width of the text at the text size (px). */
    public static int getStringWidth(String text, int textSize) {
        if (isEmpty(text)) {
            return 0;
        }
        return (int) Math.ceil(newPaint(textSize).measureText(text));
    }

    /** Line height in pixels at the text size (px). */
    public static int getStringHeight(int textSize) {
        Paint.FontMetrics fm = newPaint(textSize).getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /** Breaks the text with '\n' so that no line is wider than width pixels. */
    public static String getWrapString(String text, int textSize, int width) {
        if (isEmpty(text) || width <= 0) {
            return text;
        }
        Paint paint = newPaint(textSize);
        StringBuilder sb = new StringBuilder();
        int start = 0;
        while (start < text.length()) {
            int count = paint.breakText(text, start, text.length(), true, width, null);
            if (count <= 0) {
                count = 1;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(text, start, start + count);
            start += count;
        }
        return sb.toString();
    }

    /**
     * For a file URL of a saved page, the address the page was saved from (the
     * "Snapshot-Content-Location" or "Content-Location" header in the file's head); "" when there is none.
     */
    public static String getUrlFromLocalFile(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String path = url;
        if (path.regionMatches(true, 0, "file://", 0, 7)) {
            path = path.substring(7);
        }
        try {
            path = URLDecoder.decode(path, "UTF-8");
        } catch (Exception e) {
        }
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] head = new byte[4096];
            int n = in.read(head);
            if (n <= 0) {
                return "";
            }
            String[] lines = new String(head, 0, n, "ISO-8859-1").split("\r?\n");
            for (String line : lines) {
                String lower = line.toLowerCase();
                if (lower.startsWith("snapshot-content-location:") || lower.startsWith("content-location:")) {
                    String value = line.substring(line.indexOf(':') + 1).trim();
                    if (!TextUtils.isEmpty(value)) {
                        return value;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(in);
        }
        return "";
    }
}
