/*
 * Implements SharedPreferences for a process that reaches the named preferences file only through
 * QBSettingsProvider. Each read, contains call and editor write goes straight to a SettingsHelper
 * static method with the stored Context and file name, so nothing is cached here. Change listeners
 * are kept in a weak map guarded by this object's monitor. Registering the first listener also
 * registers a ChangeObserver on CONTENT_URI plus the file name, and removing the last listener
 * unregisters that observer. The observer turns a change URI of the form name/key into a
 * notifyListeners call with that key.
 */
package com.tencent.mtt.browser.setting.multiproc;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ProviderSharedPreferences
  implements SharedPreferences
{
  /**
   * Dummy value for the listener map, which is used only for its key set.
   */
  private static final Object PRESENT = new Object();
  String prefsName = null;
  /**
   * Weak keys let a listener that nothing else references drop out without an unregister call. The
   * map is created on first registration and guarded by this object's monitor.
   */
  WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Object> listeners = null;
  /**
   * Created along with the first listener and set back to null when the last listener is removed.
   */
  private ChangeObserver observer = null;
  Context context = null;
  
  public ProviderSharedPreferences(Context context, String prefsName)
  {
    this.context = context;
    this.prefsName = prefsName;
  }
  
  @Override
  public boolean contains(String key)
  {
    return SettingsHelper.contains(this.context, this.prefsName, key);
  }
  
  @Override
  public SharedPreferences.Editor edit()
  {
    // Each call returns a fresh editor whose put, remove and clear calls reach the provider as
    // soon as they are made, one call each.
    return new ProviderEditor(null);
  }
  
  @Override
  public Map<String, ?> getAll()
  {
    return null;
  }
  
  @Override
  public boolean getBoolean(String key, boolean defValue)
  {
    return SettingsHelper.getBoolean(this.context, this.prefsName, key, defValue);
  }
  
  @Override
  public float getFloat(String key, float defValue)
  {
    return SettingsHelper.getFloat(this.context, this.prefsName, key, defValue);
  }
  
  @Override
  public int getInt(String key, int defValue)
  {
    return SettingsHelper.getInt(this.context, this.prefsName, key, defValue);
  }
  
  @Override
  public long getLong(String key, long defValue)
  {
    return SettingsHelper.getLong(this.context, this.prefsName, key, defValue);
  }
  
  @Override
  public String getString(String key, String defValue)
  {
    return SettingsHelper.getString(this.context, this.prefsName, key, defValue);
  }
  
  @Override
  public Set<String> getStringSet(String key, Set<String> defValues)
  {
    return null;
  }
  
  /**
   * Called from ChangeObserver with the key taken from the change URI.
   */
  void notifyListeners(String key)
  {
    synchronized (this)
    {
      if (this.listeners != null)
      {
        // Iterates over a copy of the keys. A listener that registers or unregisters from inside
        // its callback re-enters this monitor on the same thread, and without the copy that change
        // would break the iteration with a ConcurrentModificationException.
        Iterator<SharedPreferences.OnSharedPreferenceChangeListener> iterator = new HashSet<SharedPreferences.OnSharedPreferenceChangeListener>(this.listeners.keySet()).iterator();
        while (iterator.hasNext())
        {
          SharedPreferences.OnSharedPreferenceChangeListener listener = iterator.next();
          listener.onSharedPreferenceChanged(this, key);
        }
      }
      return;
    }
  }
  
  @Override
  public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    if (listener == null) {
      return;
    }
    // Observer setup and map creation happen under one monitor, so concurrent first registrations
    // create only one observer.
    synchronized (this)
    {
      if (this.observer == null)
      {
        this.observer = new ChangeObserver(null);
        try
        {
          // The true flag also delivers changes on descendant URIs such as name/key, which is the
          // form the provider notifies.
          this.context.getContentResolver().registerContentObserver(Uri.withAppendedPath(QBSettingsProvider.CONTENT_URI, this.prefsName), true, this.observer);
        }
        catch (Exception e) {}
      }
      if (this.listeners == null) {
        this.listeners = new WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Object>();
      }
      // A listener registered twice is stored once, so a single unregister call removes it.
      if (!this.listeners.containsKey(listener)) {
        this.listeners.put(listener, PRESENT);
      }
    }
  }
  
  @Override
  public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    if (listener == null) {
      return;
    }
    synchronized (this)
    {
      if (this.listeners != null) {
        this.listeners.remove(listener);
      }
      // The observer is released only when no listeners remain; a map that was never created
      // counts as empty.
      if ((this.observer != null) && ((this.listeners == null) || (this.listeners.size() < 1)))
      {
        try
        {
          this.context.getContentResolver().unregisterContentObserver(this.observer);
        }
        catch (Exception e) {}
        // Reset so that a later registration builds and registers a new observer.
        this.observer = null;
      }
    }
  }
  
  // Forwards provider change notifications for this preferences file to the listeners.
  class ChangeObserver
    extends ContentObserver
  {
    /**
     * With a null Handler the resolver calls onChange directly instead of posting it to a looper.
     */
    public ChangeObserver(Handler handler)
    {
      super(handler);
    }
    
    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
      super.onChange(selfChange, uri);
      List<String> segments;
      if (uri != null) {
        segments = uri.getPathSegments();
      } else {
        segments = null;
      }
      // For example, a URI with the path settingsFile/fontSize gives the segments [settingsFile,
      // fontSize], and listeners of the file named settingsFile are told about fontSize. A URI
      // with only the file name segment is ignored.
      if ((segments != null) && (segments.size() > 1))
      {
        String name = segments.get(0);
        if (ProviderSharedPreferences.this.prefsName.equals(name))
        {
          String key = segments.get(1);
          ProviderSharedPreferences.this.notifyListeners(key);
        }
      }
    }
  }
  
  /**
   * Each write method calls SettingsHelper at once and returns this editor for chaining. The
   * constructor argument is not stored.
   */
  public class ProviderEditor
    implements SharedPreferences.Editor
  {
    public ProviderEditor(SharedPreferences.Editor editor) {}
    
    @Override
    public SharedPreferences.Editor clear()
    {
      return clearAll();
    }
    
    /**
     * Goes to the provider's name/clear path, which clears every key in the file.
     */
    public ProviderEditor clearAll()
    {
      SettingsHelper.clearAll(ProviderSharedPreferences.this.context, ProviderSharedPreferences.this.prefsName);
      return this;
    }
    
    @Override
    public boolean commit()
    {
      return false;
    }
    
    @Override
    public void apply() {}
    
    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value)
    {
      return writeBoolean(key, value);
    }
    
    @Override
    public SharedPreferences.Editor putFloat(String key, float value)
    {
      return writeFloat(key, value);
    }
    
    @Override
    public SharedPreferences.Editor putInt(String key, int value)
    {
      return writeInt(key, value);
    }
    
    @Override
    public SharedPreferences.Editor putLong(String key, long value)
    {
      return writeLong(key, value);
    }
    
    @Override
    public SharedPreferences.Editor putString(String key, String value)
    {
      return writeString(key, value);
    }
    
    @Override
    public SharedPreferences.Editor putStringSet(String key, Set values)
    {
      return writeStringSet(key, values);
    }
    
    @Override
    public SharedPreferences.Editor remove(String key)
    {
      return removeKey(key);
    }
    
    /**
     * Goes to the provider's name/remove path with the key in the request values.
     */
    public ProviderEditor removeKey(String key)
    {
      SettingsHelper.removeKey(ProviderSharedPreferences.this.context, ProviderSharedPreferences.this.prefsName, key);
      return this;
    }
    
    public ProviderEditor writeBoolean(String key, boolean value)
    {
      // SettingsHelper sends the boolean as 1 or 0, and the provider turns it back into a boolean.
      SettingsHelper.putBoolean(ProviderSharedPreferences.this.context, ProviderSharedPreferences.this.prefsName, key, value);
      return this;
    }
    
    public ProviderEditor writeFloat(String key, float value)
    {
      SettingsHelper.putFloat(ProviderSharedPreferences.this.context, ProviderSharedPreferences.this.prefsName, key, value);
      return this;
    }
    
    public ProviderEditor writeInt(String key, int value)
    {
      SettingsHelper.putInt(ProviderSharedPreferences.this.context, ProviderSharedPreferences.this.prefsName, key, value);
      return this;
    }
    
    public ProviderEditor writeLong(String key, long value)
    {
      SettingsHelper.putLong(ProviderSharedPreferences.this.context, ProviderSharedPreferences.this.prefsName, key, value);
      return this;
    }
    
    public ProviderEditor writeString(String key, String value)
    {
      SettingsHelper.putString(ProviderSharedPreferences.this.context, ProviderSharedPreferences.this.prefsName, key, value);
      return this;
    }
    
    // String sets are not supported across processes.
    public ProviderEditor writeStringSet(String key, Set<String> values)
    {
      return this;
    }
  }
}
