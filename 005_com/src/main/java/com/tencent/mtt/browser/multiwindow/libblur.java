/*
 * Blurs bitmaps in place through a native stack-blur library, loaded once when getInstance first
 * creates the singleton. The library build is picked from the CPU, and loading runs only on SDKs
 * above GINGERBREAD_MR1. nativeLoaded records success; while it is false, stackBlur leaves the
 * bitmap unchanged.
 */
package com.tencent.mtt.browser.multiwindow;

import android.graphics.Bitmap;
import android.os.Build;

import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.mtt.base.utils.DeviceUtils;

public class libblur
{
    private static boolean nativeLoaded = false;
    private static libblur instance = null;

    public libblur()
    {
        super();
    }

    public static libblur getInstance()
    {
        if(libblur.instance == null)
        {
            libblur.instance = new libblur();
            libblur.loadNativeLibrary();
        }

        return libblur.instance;
    }

    private static boolean hasNeonSupport()
    {
        // True only for CPU family 1 with any bit of feature mask 5 set.
        return CpuInfoUtils.getCpuFamily() == 1 && (CpuInfoUtils.getCpuFeatures() & 5) != 0;
    }

    private static void loadNativeLibrary()
    {
        int sdkVersion = DeviceUtils.getSdkVersion();
        try
        {
            // On older SDKs nothing is loaded and nativeLoaded stays false.
            if(sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
            {
                if(libblur.hasNeonSupport())
                {
                    // Throws if the library is absent; the catch blocks then leave nativeLoaded
                    // false.
                    System.loadLibrary("blur_armv7");
                }
                else
                {
                    System.loadLibrary("blur_armv5");
                }

                libblur.nativeLoaded = true;
            }

            return;
        }
        catch(Error v0_1)
        {
        }
        catch(Exception v0_2)
        {
        }
    }

    public void stackBlur(Bitmap bitmap, int radius)
    {
        if(libblur.nativeLoaded)
        {
            this.nativeStackBlur(bitmap, radius);
        }

    }

    public native void nativeStackBlur(Bitmap bitmap, int radius);
}
