/*
 * Loads a native library named freakfixer on Android 4.0 to 4.4, configures it once per process,
 * and forwards its results to a ReportThread. SetContext must run first, because SetSafeStatus
 * does nothing while the context is null. SetSafeStatus then loads the library once, runs
 * initLibrary once, and starts or stops the report thread. Six cached integers live in a private
 * SharedPreferences file, and they count only while the Base64 SHA1 of /system/lib/libssl.so
 * matches the hash stored beside them. report refreshes those integers; NotificationFromNative can
 * set a flag that makes every later initLibrary give up.
 */
package com.tencent.kingkong;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FreakFixer {
    /**
     * This is the int with all 32 bits set, and it marks a cached value as unset, so a stored -1
     * is always read as missing.
     */
    public static final int UINT32_MAX = -1;

    /**
     * initLibrary builds the key names as prefix plus 0 to 5, so this count must match the V0 to
     * V5 constants below.
     */
    public static final int SHARED_PREFERENCE_V_COUNT = 6;

    /**
     * Values accepted by SetSafeLibraryStatus; STATUS_DEFAULT and any other value leave both flags
     * unchanged.
     */
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_SKIP_LOAD_SO = 1;
    public static final int STATUS_DISABLE = 2;

    /**
     * Of these types, only NOTIFICATION_TYPE_DO_PATCH_ERROR changes behaviour here, by persisting
     * the error flag.
     */
    public static final int NOTIFICATION_TYPE_FREAK_FIXER = 100;
    public static final int NOTIFICATION_TYPE_FUNCTION_SHA1 = 101;
    public static final int NOTIFICATION_TYPE_EVIL_CATCHED = 102;
    public static final int NOTIFICATION_TYPE_DO_PATCH_ERROR = 103;

    public static final String SHARED_PREFERENCE_NAME = "SHARED_PREFERENCE_FREAK_FIXER";

    public static final String SHARED_PREFERENCE_LIBSSL_SHA1 = "SHARED_PREFERENCE_LIBSSL_SHA1";
    public static final String SHARED_PREFERENCE_V_PREFIX = "SHARED_PREFERENCE_V";
    public static final String SHARED_PREFERENCE_V0 = "SHARED_PREFERENCE_V0";
    public static final String SHARED_PREFERENCE_V1 = "SHARED_PREFERENCE_V1";
    public static final String SHARED_PREFERENCE_V2 = "SHARED_PREFERENCE_V2";
    public static final String SHARED_PREFERENCE_V3 = "SHARED_PREFERENCE_V3";
    public static final String SHARED_PREFERENCE_V4 = "SHARED_PREFERENCE_V4";
    public static final String SHARED_PREFERENCE_V5 = "SHARED_PREFERENCE_V5";
    public static final String SHARED_PREFERENCE_ERROR_REPORTED = "SHARED_PREFERENCE_ERROR_REPORTED";

    private static boolean mLibraryLoaded = false;
    /**
     * Sticky for the whole process: once true, SetSafeStatus returns at once and nothing here
     * clears it.
     */
    private static boolean mLoadLibraryFail = false;
    private static boolean mLibraryInitialed = false;

    private static Context mContext = null;
    private static ReportThread mReportThread = null;

    private FreakFixer() {

    }

    /**
     * Hashes the file in 1 KB chunks and returns "" for a null or empty path or on any failure,
     * because every Throwable is swallowed. Base64.DEFAULT wraps lines, so a 20-byte digest gives
     * 28 characters plus a trailing newline.
     */
    private static String getSHA1StringBase64(String file) {
        String strSHA1 = "";

        if ((file != null) && (file.length() > 0)) {
            BufferedInputStream bis = null;
            InputStream is = null;

            try {
                if (file.length() > 0) {
                    is = new FileInputStream(file);
                    bis = new BufferedInputStream(is);

                    MessageDigest messagedigest = MessageDigest
                            .getInstance("SHA1");
                    messagedigest.reset();

                    byte[] buf = new byte[1024];
                    while (true) {
                        int read = bis.read(buf);

                        // read returns -1 at end of stream; with a non-empty buffer it does not
                        // return 0, so this ends only at EOF.
                        if (read <= 0) {
                            break;
                        }

                        messagedigest.update(buf, 0, read);
                    }

                    strSHA1 = new String(Base64.encode(messagedigest.digest(),
                            Base64.DEFAULT));
                }
            } catch (Throwable e) {

            } finally {
                // Closing the buffered stream also closes the file stream; the second close below
                // then has no further effect.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException ie) {

                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ie) {

                    }
                }
            }
        }

        return strSHA1;
    }

    /**
     * Hashes the first size bytes of buffer and returns "" if the digest fails, so callers must
     * treat "" as no hash.
     */
    private static String getSHA1StringBase64(byte[] buffer, int size) {
        String strSHA1 = "";

        try {
            MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
            messagedigest.reset();
            messagedigest.update(buffer, 0, size);
            strSHA1 = new String(Base64.encode(messagedigest.digest(),
                    Base64.DEFAULT));
        } catch (Throwable e) {
            Log.d("Morgan", "Unable to calculate SHA1");
        }

        return strSHA1;
    }

    /**
     * Persists all six values so that the next process whose libssl hash still matches passes them
     * to nativeSetParameters. It then queues a report only if the thread is running. bIsSame
     * becomes index 1 or 0. HookFuncOrder and OISAllLose are stored but not sent, and SDK_INT
     * takes the fifth value slot.
     */
    private static void report(int type, byte[] pFunction, byte[] pVersion,
            byte[] pGccVersion, boolean bIsSame, int HookFuncOrder,
            int ActionOnUxss, int UxssFakeRetCode, int OISDontWork,
            int OISSuperNode, int OISAllLose) {
        // 保存参数
        SharedPreferences shared_preference = mContext.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_preference.edit();

        editor.putInt(SHARED_PREFERENCE_V0, HookFuncOrder);
        editor.putInt(SHARED_PREFERENCE_V1, ActionOnUxss);
        editor.putInt(SHARED_PREFERENCE_V2, UxssFakeRetCode);
        editor.putInt(SHARED_PREFERENCE_V3, OISDontWork);
        editor.putInt(SHARED_PREFERENCE_V4, OISSuperNode);
        editor.putInt(SHARED_PREFERENCE_V5, OISAllLose);
        // commit writes synchronously, so the values are on disk before the report is queued.
        editor.commit();
        Log.d("Morgan", "Received report : " + HookFuncOrder + ", " + ActionOnUxss + ", " + UxssFakeRetCode +
                ", " + OISDontWork + ", " + OISSuperNode + ", " + OISAllLose);

        String pFunctionSHA1 = getSHA1StringBase64(pFunction, pFunction.length);
        String pVersionString = new String(Build.HARDWARE);

        pVersionString += "," + Build.FINGERPRINT;
        pVersionString += "," + Build.MANUFACTURER;
        pVersionString += "," + Build.MODEL;

        Log.d("Morgan", "Received report : " + bIsSame + ", Function SHA1 : " + pFunctionSHA1 + ", SSL Version : " + pVersion +
                        ", GCC Version : " + pGccVersion + ", Hardware : " + pVersionString);

        // The field is read once into a local, so a concurrent SetSafeStatus(false) that nulls it
        // cannot cause a null dereference between the check and the call.
        ReportThread reportThread = mReportThread;
        if (reportThread != null) {
            if (bIsSame) {
                reportThread.report(type, 1, pFunctionSHA1, new String(pVersion), new String(pGccVersion), pVersionString,
                        ActionOnUxss, UxssFakeRetCode, OISDontWork, OISSuperNode, Build.VERSION.SDK_INT);
            } else {
                reportThread.report(type, 0, pFunctionSHA1, new String(pVersion), new String(pGccVersion), pVersionString,
                        ActionOnUxss, UxssFakeRetCode, OISDontWork, OISSuperNode, Build.VERSION.SDK_INT);
            }
        }

    }

    /**
     * Every notification is sent as a three-int report. A patch error also persists a flag that
     * makes initLibrary return false in later processes; in the current process initLibrary has
     * already run and does not run again.
     */
    private static void NotificationFromNative(int type, int index, int code) {
        Log.d("Morgan", "Notification From Native " + type + ", " + index + ", " + code);

        ReportThread reportThread = mReportThread;
        if (reportThread != null) {
            reportThread.report(type, index, code);
        }

        if (type == NOTIFICATION_TYPE_DO_PATCH_ERROR) {
            // 保存参数
            SharedPreferences shared_preference = mContext.getSharedPreferences(
                    SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared_preference.edit();

            editor.putBoolean(SHARED_PREFERENCE_ERROR_REPORTED, true);
            editor.commit();
        }
    }

    /**
     * Returns false only when the error flag is set. If the libssl hash changed, including the
     * first run where the stored value is "", it resets all six values to -1 and stores the new
     * hash, so native gets no parameters until report refills them. If the hash is unchanged, it
     * passes the stored values on.
     */
    private static boolean initLibrary() {
        boolean bRet = true;

        SharedPreferences shared_preference = mContext.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_preference.edit();

        boolean bErorReported = shared_preference.getBoolean(SHARED_PREFERENCE_ERROR_REPORTED, false);
        if (bErorReported) {
            Log.d("Morgan", "Give up for error reported from native");
            bRet = false;
        } else {
            String PreSHA1 = shared_preference.getString(
                    SHARED_PREFERENCE_LIBSSL_SHA1, "");
            String CurSHA1 = getSHA1StringBase64("/system/lib/libssl.so");

            // If libssl.so cannot be read, CurSHA1 is "" and equals the default, so the stored
            // values are still used.
            if (!CurSHA1.equals(PreSHA1)) {
                Log.d("Morgan", "PreSHA1 : " + PreSHA1 + ", CurSHA1 : " + CurSHA1);

                for (int nIndex = 0; nIndex < SHARED_PREFERENCE_V_COUNT; ++nIndex) {
                    String strValueName = SHARED_PREFERENCE_V_PREFIX + nIndex;
                    editor.putInt(strValueName, UINT32_MAX);
                }

                editor.putString(SHARED_PREFERENCE_LIBSSL_SHA1, CurSHA1);
                editor.commit();
            } else {
                int v0 = shared_preference.getInt(SHARED_PREFERENCE_V0,
                        UINT32_MAX);
                int v1 = shared_preference.getInt(SHARED_PREFERENCE_V1,
                        UINT32_MAX);
                int v2 = shared_preference.getInt(SHARED_PREFERENCE_V2,
                        UINT32_MAX);
                int v3 = shared_preference.getInt(SHARED_PREFERENCE_V3,
                        UINT32_MAX);
                int v4 = shared_preference.getInt(SHARED_PREFERENCE_V4,
                        UINT32_MAX);
                int v5 = shared_preference.getInt(SHARED_PREFERENCE_V5,
                        UINT32_MAX);

                // One unset value, for example v3 still -1 after a reset, skips the whole call;
                // native never gets a partial set.
                if ((v0 != UINT32_MAX) && (v1 != UINT32_MAX)
                        && (v2 != UINT32_MAX) && (v3 != UINT32_MAX)
                        && (v4 != UINT32_MAX) && (v5 != UINT32_MAX)) {
                    nativeSetParameters(v0, v1, v2, v3, v4, v5);

                    Log.d("Morgan", "Set Parameters : " + v0 + ", " + v1 + ", " + v2
                            + ", " + v3 + ", " + v4 + ", " + v5);
                }
            }
        }

        return bRet;
    }

    private static boolean isCpuArmArch() {
        // CPU_ABI names only the primary ABI, so a device whose secondary ABI is armeabi-v7a
        // returns false.
        return Build.CPU_ABI.contains("armeabi-v7a");
    }

    /**
     * Public pre-check matching SetSafeStatus's API 14 to 19 window, which additionally requires
     * ARMv7.
     */
    public static boolean shouldLoadSecureLibrary() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                && isCpuArmArch();
    }

    /**
     * Returns false on a non-ARMv7 CPU or on any load failure; UnsatisfiedLinkError is an Error
     * and is caught by the Throwable clause.
     */
    private static boolean loadSecureLibrary() {
        boolean bRet = false;

        if (isCpuArmArch()) {
            try {
                System.loadLibrary("freakfixer");
                bRet = true;
            } catch (Exception e) {

            } catch (Throwable e) {

            }
        }

        return bRet;
    }

    /**
     * STATUS_SKIP_LOAD_SO only makes SetSafeStatus skip System.loadLibrary, and STATUS_DISABLE
     * permanently turns SetSafeStatus into a no-op. Neither status can be undone.
     */
    public static void SetSafeLibraryStatus(int status) {
        if (status == STATUS_SKIP_LOAD_SO) {
            mLibraryLoaded = true;
        } else if (status == STATUS_DISABLE) {
            mLoadLibraryFail = true;
        }
    }

    public static void SetContext(Context context) {
        if (mContext == null) {
            // Only the first context is kept, and as its application context, so no Activity is
            // held by this static field.
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Class-level synchronisation serialises load, init and thread start or stop. The order load,
     * then init, then thread is required, and a failure in either of the first two sets the sticky
     * fail flag and returns.
     */
    public synchronized static void SetSafeStatus(boolean on) {
        Log.d("Morgan", "setSafeUxssStatus:" + on);

        if ((mContext != null)
                && !mLoadLibraryFail
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)) {
            if (!mLibraryLoaded) {
                if (!loadSecureLibrary()) {
                    mLoadLibraryFail = true;
                    return;
                }

                mLibraryLoaded = true;
            }

            if (!mLibraryInitialed) {
                if (!initLibrary()) {
                    mLoadLibraryFail = true;
                    return;
                }

                mLibraryInitialed = true;
            }

            // nativeSetSafeStatus is called only when a new thread is created, so repeated true
            // calls do not repeat it; false only stops and drops the thread.
            if (on) {
                if (mReportThread == null) {
                    Log.d("Morgan", "Create Report Thread!...");
                    mReportThread = new ReportThread();
                    mReportThread.start();

                    nativeSetSafeStatus(on);
                }
            } else {
                if (mReportThread != null) {
                    mReportThread.stopThread();
                    mReportThread = null;
                }
            }

            Log.d("Morgan", "setSafeStatus " + on + " OK");
        }
    }

    /**
     * JNI entry points that must be provided by the library loaded in loadSecureLibrary; calling
     * them before it loads throws UnsatisfiedLinkError.
     */
    private static native boolean nativeSetSafeStatus(boolean on);

    private static native void nativeSetParameters(int v0, int v1, int v2, int v3, int v4, int v5);
}
