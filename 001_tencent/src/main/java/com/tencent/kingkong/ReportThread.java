/*
 * Runs a Looper on its own thread and turns each report call into a Message whose Bundle carries
 * three strings and eight ints. On that thread, ReportHandler turns the Bundle into an HTTP GET
 * query and reads the response to its end. The handler and looper are created inside run, so
 * reports made before run has set them up are dropped while mHandler is null. mLock guards
 * mHandler, mLooper and mStopped between caller threads and the looper thread.
 */
package com.tencent.kingkong;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ReportThread extends Thread {
    public static final int MSG_CONSOLE = 0;
    public static final int MSG_WEBVIEW = 1;

    public static final String KEY_STR1 = "KEY_STR1";
    public static final String KEY_STR2 = "KEY_STR2";
    public static final String KEY_STR3 = "KEY_STR3";

    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_INDEX = "KEY_INDEX";
    public static final String KEY_SUBINDEX = "KEY_SUBINDEX";
    public static final String KEY_VERSION = "KEY_VERSION";
    public static final String KEY_BRAND = "KEY_BRAND";
    public static final String KEY_VALUE1 = "KEY_VALUE1";
    public static final String KEY_VALUE2 = "KEY_VALUE2";
    public static final String KEY_VALUE3 = "KEY_VALUE3";
    public static final String KEY_VALUE4 = "KEY_VALUE4";
    public static final String KEY_VALUE5 = "KEY_VALUE5";

    private ReportHandler mHandler = null;
    private Looper mLooper = null;
    private Object mLock = new Object();
    private boolean mStopped = false;

    /**
     * Static and shared by all instances; only the nVersion overload sets it, and the handler
     * reads it when it processes a message, not when the message is queued. Until it is first set,
     * it is "".
     */
    private static String mHardware = "";

    static class ReportHandler extends Handler {
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();

            // Bundle.getInt returns 0 for a missing key.
            String nType = String.valueOf(data.getInt(KEY_TYPE));
            String nIndex = String.valueOf(data.getInt(KEY_INDEX));
            String nSubIndex = String.valueOf(data.getInt(KEY_SUBINDEX));
            String nValue1 = String.valueOf(data.getInt(KEY_VALUE1));
            String nValue2 = String.valueOf(data.getInt(KEY_VALUE2));
            String nValue3 = String.valueOf(data.getInt(KEY_VALUE3));
            String nValue4 = String.valueOf(data.getInt(KEY_VALUE4));
            String nValue5 = String.valueOf(data.getInt(KEY_VALUE5));
            String nBrand = Build.MODEL + "," + Build.BRAND;
            String nVersion = mHardware;
            String strStr1 = data.getString(KEY_STR1);
            String strStr2 = data.getString(KEY_STR2);
            String strStr3 = data.getString(KEY_STR3);

            // Fields are cut before encoding: brand to 30, version to 10 and each string to 100
            // characters. The Base64 SHA1 is 29 characters and passes unchanged, while the
            // comma-joined hardware string keeps only its first 10 characters.
            if (nBrand.length() > 30) {
                nBrand = nBrand.substring(0, 30);
            }

            if (nVersion.length() > 10) {
                nVersion = nVersion.substring(0, 10);
            }

            // The strings must be non-null; the three-int report supplies "NULL" for each.
            if (strStr1.length() > 100) {
                strStr1 = strStr1.substring(0, 100);
            }

            if (strStr2.length() > 100) {
                strStr2 = strStr2.substring(0, 100);
            }

            if (strStr3.length() > 100) {
                strStr3 = strStr3.substring(0, 100);
            }

            HttpURLConnection urlConnection = null;
            InputStreamReader in = null;
            BufferedReader br = null;

            try {
                URL url = null;
                // Each value is UTF-8 URL-encoded, so the Base64 characters '+', '/', '=' and the
                // trailing newline become %2B, %2F, %3D and %0A instead of breaking the query.
                StringBuilder str = new StringBuilder("http://stats.example/reportFixer");

                str.append("?type=").append(URLEncoder.encode(nType, "UTF-8"));
                str.append("&idx=").append(URLEncoder.encode(nIndex, "UTF-8"));
                str.append("&subIdx=").append(URLEncoder.encode(nSubIndex, "UTF-8"));

                str.append("&v1=").append(URLEncoder.encode(nValue1, "UTF-8"));

                str.append("&v2=").append(URLEncoder.encode(nValue2, "UTF-8"));

                str.append("&v3=").append(URLEncoder.encode(nValue3, "UTF-8"));
                str.append("&v4=").append(URLEncoder.encode(nValue4, "UTF-8"));

                str.append("&v5=").append(URLEncoder.encode(nValue5, "UTF-8")); // Android SDK Version
                str.append("&brand=").append(URLEncoder.encode(nBrand, "UTF-8")); // Android Phone Brand

                str.append("&version=").append(URLEncoder.encode(nVersion, "UTF-8")); // Hardware description

                str.append("&str1=").append(URLEncoder.encode(strStr1, "UTF-8")); // SHA1 String in Base64

                str.append("&str2=").append(URLEncoder.encode(strStr2, "UTF-8")); // SSL Version
                str.append("&str3=").append(URLEncoder.encode(strStr3, "UTF-8")); // GCC Version

                Log.d("Morgan", str.toString());

                url = new URL(str.toString());
                // The request is sent when getInputStream is called, and a non-2xx status throws
                // there, which the catch below then logs.
                urlConnection = (HttpURLConnection) url.openConnection();
                in = new InputStreamReader(urlConnection.getInputStream());
                br = new BufferedReader(in);
                // read result
                String line;
                // The body is read to the end and discarded; only a successful exchange matters.
                while ((line = br.readLine()) != null) {
                    continue;
                }
            } catch (Throwable e) {
                StringWriter stacktrace = new StringWriter();
                e.printStackTrace(new PrintWriter(stacktrace));
                Log.e("ReportThread", "ReportHandler - exceptions1:"
                        + stacktrace.toString());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (Throwable e) {
                        StringWriter stacktrace = new StringWriter();
                        e.printStackTrace(new PrintWriter(stacktrace));
                        Log.e("ReportThread", "ReportHandler - exceptions2:"
                                + stacktrace.toString());
                    }
                }
            }
        }
    }

    /**
     * Sends index and code as index and sub-index, with "NULL" strings and zero values, and leaves
     * mHardware unchanged.
     */
    public void report(int nType, int nIndex, int nCode) {
        report(nType, nIndex, nCode, "NULL", "NULL", "NULL", 0, 0, 0, 0, 0);
    }

    public void report(int nType, int nIndex, int nSubIndex, String nStr1,
            String nStr2, String nStr3, int nValue1, int nValue2, int nValue3,
            int nValue4, int nValue5) {
        // The outer check skips locking once stopped. The inner check is needed because stopThread
        // may null mHandler between the two, and sending under the lock keeps the handler alive
        // during sendMessage.
        if (mHandler != null) {
            synchronized (mLock) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();

                    final Bundle data = new Bundle();
                    data.putInt(KEY_TYPE, nType);
                    data.putInt(KEY_INDEX, nIndex);
                    data.putInt(KEY_SUBINDEX, nSubIndex);

                    data.putInt(KEY_VALUE1, nValue1);
                    data.putInt(KEY_VALUE2, nValue2);
                    data.putInt(KEY_VALUE3, nValue3);
                    data.putInt(KEY_VALUE4, nValue4);

                    data.putInt(KEY_VALUE5, nValue5);

                    data.putString(KEY_STR1, nStr1);
                    data.putString(KEY_STR2, nStr2);
                    data.putString(KEY_STR3, nStr3);

                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Stores nVersion for all later messages, then queues with sub-index 0.
     */
    public void report(int nType, int nIndex, String nStr1, String nStr2,
            String nStr3, String nVersion, int nValue1, int nValue2,
            int nValue3, int nValue4, int nValue5) {
        mHardware = nVersion;
        report(nType, nIndex, 0, nStr1, nStr2, nStr3, nValue1, nValue2, nValue3,
                nValue4, nValue5);
    }

    /**
     * Setting mStopped first makes a run that has not yet created the handler return without
     * looping. After quit, pending messages are removed and both fields are nulled, so later
     * report calls do nothing.
     */
    public void stopThread() {
        synchronized (mLock) {
            mStopped = true;
        }
        if (mLooper != null) {
            synchronized (mLock) {
                if (mLooper != null) {
                    mLooper.quit();

                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                    mLooper = null;
                }
            }
        }
    }

    @Override
    public void run() {
        // Must precede new ReportHandler(), because Handler's no-arg constructor binds to the
        // current thread's Looper and throws without one.
        Looper.prepare();
        // Both fields are set under the lock, so stopThread sees both or neither.
        synchronized (mLock) {
            if (mStopped) {
                return;
            }
            mHandler = new ReportHandler();
            mLooper = Looper.myLooper();
        }
        // Blocks here, handling one message at a time, until stopThread quits the looper and the
        // thread ends.
        Looper.loop();
    }

}
