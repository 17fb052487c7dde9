/*
 * Chooses between reading the named preferences file directly and reading it through the provider,
 * based on ThreadUtils.isQQBrowserProcess, and opens the file directly through the Context in the
 * mode the caller gives.
 */
package com.tencent.mtt.browser.setting.multiproc;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.utils.ThreadUtils;

public class LocalSharedPreferences
  extends SwitchingPreferences
{
  public LocalSharedPreferences(Context context, String name, int mode)
  {
    super(context, name, ThreadUtils.isQQBrowserProcess(context), mode);
  }
  
  public static SharedPreferences openPreferences(Context context, String name, int mode)
  {
    return context.getSharedPreferences(name, mode);
  }
}
