/*
 * Wraps one SharedPreferences delegate chosen in the constructor and passes reads, edits and
 * listener calls to it. Callers therefore use a single type whether the file is opened directly or
 * through ProviderSharedPreferences. The two-argument constructor picks the path from
 * ThreadUtils.isQQBrowserProcess and uses mode 0.
 */
package com.tencent.mtt.browser.setting.multiproc;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.utils.ThreadUtils;

import java.util.Map;
import java.util.Set;

public class SwitchingPreferences
  implements SharedPreferences
{
  /**
   * Assigned once in the constructor and never null afterwards, since both branches set it.
   */
  SharedPreferences delegate = null;
  String name = null;
  Context context = null;
  
  public SwitchingPreferences(Context context, String name)
  {
    this(context, name, ThreadUtils.isQQBrowserProcess(context), 0);
  }
  
  // In the main browser process the preferences are opened directly, elsewhere through the provider.
  public SwitchingPreferences(Context context, String name, boolean localProcess, int mode)
  {
    this.context = context;
    this.name = name;
    if (localProcess)
    {
      // mode is used only on this direct path; the provider path ignores it and the provider opens
      // files in mode 0.
      this.delegate = LocalSharedPreferences.openPreferences(context, this.name, mode);
      return;
    }
    this.delegate = new ProviderSharedPreferences(context, name);
  }
  
  @Override
  public boolean contains(String key)
  {
    return this.delegate.contains(key);
  }
  
  @Override
  public SharedPreferences.Editor edit()
  {
    return this.delegate.edit();
  }
  
  @Override
  public Map<String, ?> getAll()
  {
    return this.delegate.getAll();
  }
  
  @Override
  public boolean getBoolean(String key, boolean defValue)
  {
    return this.delegate.getBoolean(key, defValue);
  }
  
  @Override
  public float getFloat(String key, float defValue)
  {
    return this.delegate.getFloat(key, defValue);
  }
  
  @Override
  public int getInt(String key, int defValue)
  {
    return this.delegate.getInt(key, defValue);
  }
  
  @Override
  public long getLong(String key, long defValue)
  {
    return this.delegate.getLong(key, defValue);
  }
  
  @Override
  public String getString(String key, String defValue)
  {
    return this.delegate.getString(key, defValue);
  }
  
  @Override
  public Set<String> getStringSet(String key, Set<String> defValues)
  {
    return null;
  }
  
  @Override
  public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    // Null listeners are dropped here before reaching either delegate.
    if (listener != null) {
      this.delegate.registerOnSharedPreferenceChangeListener(listener);
    }
  }
  
  @Override
  public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    if (listener != null) {
      this.delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }
  }
}
