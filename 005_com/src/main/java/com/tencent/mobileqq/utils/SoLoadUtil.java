/*
 * Loads a native library by name with System.loadLibrary, returning true on success and false when
 * any Throwable is caught.
 */
package com.tencent.mobileqq.utils;

import android.content.Context;

public class SoLoadUtil
{
  public static boolean loadNativeLibrary(Context context, String libName, int minVersion, boolean allowSoV2)
  {
    boolean ok = false;
    try
    {
      System.loadLibrary(libName);
      ok = true;
    }
    catch (Throwable e) { }
    
    return ok;
  }
}
