package com.tencent.mtt.browser.tmslite.inhost;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.MttApplication;

import java.util.Locale;

/**
 * Sizes, memory figures and the logo animation of the phone-cleaning screens.
 */
public class TmsliteUtils {

    /** Length of one logo scale cycle, ms. */
    public static final long SCALE_ANIM_DURATION = 800;

    /**
     * Bytes as a short text: "512B", "12.3K", "4.5M", "1.2G"; with {@code withB} the unit gets a
     * trailing "B" ("12.3KB").
     */
    public static String transformShortType(long size, boolean withB) {
        String[] units = { "K", "M", "G", "T" };
        if (size < 1024) {
            return size + "B";
        }
        double v = size;
        int i = -1;
        while (v >= 1024 && i < units.length - 1) {
            v /= 1024;
            i++;
        }
        String num = v >= 100 ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v);
        return num + units[i] + (withB ? "B" : "");
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager am = (ActivityManager) MttApplication.sContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi;
    }

    /** Total memory of the device, bytes. */
    public static long getTotalMemory() {
        return memoryInfo().totalMem;
    }

    /** Free memory of the device, bytes. */
    public static long getAvailMemory() {
        return memoryInfo().availMem;
    }

    /** MD5 of the signing certificate of installed package {@code pkgName}, or null. */
    public static String getInstalledPkgMd5(String pkgName) {
        try {
            PackageInfo pi = MttApplication.sContext.getPackageManager()
                    .getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (pi.signatures != null && pi.signatures.length > 0) {
                return ByteUtils.byteToHexString(Md5Utils.getMD5(pi.signatures[0].toByteArray()));
            }
        } catch (Exception e) {
            // not installed
        }
        return null;
    }

    /**
     * Pulse of the logo: scale up by a tenth and back, {@code repeatCount} more times (-1: for
     * ever).
     */
    public static AnimatorSet getLogoScaleAnim(View view, int repeatCount, Animator.AnimatorListener listener) {
        ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f, 1f);
        int count = repeatCount < 0 ? ValueAnimator.INFINITE : repeatCount;
        x.setRepeatCount(count);
        y.setRepeatCount(count);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        set.setDuration(SCALE_ANIM_DURATION);
        if (listener != null) {
            set.addListener(listener);
        }
        return set;
    }
}
