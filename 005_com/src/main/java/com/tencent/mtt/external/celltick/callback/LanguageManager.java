/*
 * Loads a '|'-separated language table once, lazily and under a lock, into three collections:
 * group names in order of first appearance, the language names of each group, and a language code
 * for each group and name pair. requestLanguages hands its work to a background task, and that
 * task passes the result to every registered OnLanguagesLoadedListener, so listeners must move any
 * UI work to the main thread themselves. getCurrentLanguage and lookupLanguageCode answer on the
 * caller's thread, loading first if needed.
 */
package com.tencent.mtt.external.celltick.callback;

import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.external.celltick.config.LocaleManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class LanguageManager {

	private ArrayList<OnLanguagesLoadedListener> listeners = null;
	private HashMap<String, ArrayList<String>> languagesByGroup = null;
	private HashMap<String, String> languageNames = null;

	private ArrayList<String> languageKeys = null;

	private String currentLanguage = LocaleManager.getInstance().getSystemLocale();

	private boolean loaded = false;
	private Object lock = new Object();

	/**
	 * Double-checked: the inner test stops a thread that waited on the lock from loading a second
	 * time. A runtime exception from loadConfig leaves loaded false, so the next call retries the
	 * whole load.
	 */
	private void ensureLoaded(){
		if(!loaded){
			synchronized (lock) {
				if(!loaded){
					try{
						loadConfig();
						loaded = true;
					}catch(Exception e){
						loaded = false;
					}
				}
			}
		}
	}

	/**
	 * An IOException while reading is swallowed here, so ensureLoaded still counts the load as
	 * done and the collections may be null or partly filled; every reader below tests for null.
	 */
	private void loadConfig(){
		InputStream in = null;
		BufferedReader reader = null;
		try {
			in = FileUtils2.openInputStream("intl_language.bat");
			reader = new BufferedReader(new InputStreamReader(in,"utf8"));
			String string = reader.readLine();
			// Only a file with at least one line replaces the collections; an empty file leaves
			// whatever an earlier load produced.
			if(string != null){
				if(languagesByGroup != null && languagesByGroup.size() > 0){
					languagesByGroup.clear();
				}
				if(languageNames != null && languageNames.size() > 0){
					languageNames.clear();
				}
				if(languageKeys != null && languageKeys.size() > 0){
					languageKeys.clear();
				}
				languagesByGroup = new HashMap<String, ArrayList<String>>();
				languageNames = new HashMap<String, String>();
				languageKeys = new ArrayList<String>();

				while(string != null){
					string = string.trim();
					if(TextUtils.isEmpty(string)){
						string = reader.readLine();
						continue;
					}
					// Each line needs three fields, group|name|code; with fewer, the index access
					// throws ArrayIndexOutOfBoundsException, which ensureLoaded catches.
					String[] array = string.split("\\|");
					String groupName = array[0];
					String languageName = array[1];
					String languageCode = array[2];
					// The current group becomes the group of the last line whose code equals the
					// system locale or is contained in it: with locale "en_US", a line
					// "G|English|en" sets it to "G", and a later matching line overrides that.
					if(languageCode != null && LocaleManager.getInstance().getSystemLocale() != null){
						if(languageCode.equals(LocaleManager.getInstance().getSystemLocale()) || LocaleManager.getInstance().getSystemLocale().contains(languageCode)){
							currentLanguage = groupName;
						}
					}
					// A repeated group appends to its existing list, so group order follows first
					// appearance, and a repeated name within a group is appended again.
					if(!languageKeys.contains(groupName)){
						languageKeys.add(groupName);

						ArrayList<String> groupLanguages = new ArrayList<String>();
						groupLanguages.add(languageName);


						languagesByGroup.put(groupName, groupLanguages);
					}else{
						ArrayList<String> groupLanguages = languagesByGroup.get(groupName);
						if(groupLanguages != null){
							groupLanguages.add(languageName);
						}
					}
					// The key is group and name joined with nothing between them; a repeated pair
					// keeps the code from its last line.
					languageNames.put(groupName + languageName, languageCode);
					string = reader.readLine();
				}


			}

		} catch (IOException e) {
		} finally {
			// Closing the reader also closes the wrapped stream; the raw stream is closed directly
			// only when the reader was never built.
			FileUtils.closeQuietly(reader != null ? reader : in);
		}
	}

	public String getCurrentLanguage(){
		ensureLoaded();

		return currentLanguage;
	}

	/**
	 * Returns at once, and the listeners hear later from the background task. loadType 0 asks for
	 * all group names and 1 for the names in groupName; any other value produces no callback.
	 */
	public void requestLanguages(final String groupName, final String languageName, final int loadType){
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			
			@Override
			public void doRun() {
				dispatchRequest(groupName, languageName, loadType);
			}
		});
	}

	private void dispatchRequest(String groupName, String languageName, int loadType){
		ensureLoaded();

		switch (loadType) {
		case 0:
			notifyAllLanguages(loadType);
			break;
		case 1:
			notifyGroup(groupName, loadType);
			break;

		default:
			break;
		}
	}

	private void notifyAllLanguages(final int loadType){
		if(languageKeys != null && languageKeys.size() > 0){
			// Listeners receive the key list itself, while notifyGroup below hands out a clone of
			// the group's list.
			notifyListeners(languageKeys, true, loadType);
		}else{
			notifyListeners(null, false, loadType);
		}
	}

	@SuppressWarnings("unchecked")
	private void notifyGroup(String groupName, final int loadType){
		if(groupName != null && languagesByGroup != null && languagesByGroup.size() > 0 && languagesByGroup.get(groupName) != null){
			notifyListeners((ArrayList<String>)languagesByGroup.get(groupName).clone(), true, loadType);
		}else{
			notifyListeners(null, false, loadType);
		}
	}

	/**
	 * Falls back to the current locale when either argument is null, nothing was loaded, or the
	 * pair has no entry.
	 */
	public String lookupLanguageCode(String groupName, String languageName){
		ensureLoaded();
		String languageCode = null;
		if(groupName != null && languageName != null && languageNames != null && languageNames.size() > 0){
			synchronized (languageNames) {
				languageCode = languageNames.get(groupName + languageName);
				if(languageCode == null){
					languageCode = LocaleManager.getInstance().getCurrentLocale();
				}
			}
		}else{
			languageCode = LocaleManager.getInstance().getCurrentLocale();
		}
		return languageCode;
	}

	public synchronized void addListener(OnLanguagesLoadedListener listener){
		if(listener != null){
			if(listeners == null){
				listeners = new ArrayList<OnLanguagesLoadedListener>();
			}
			if(!listeners.contains(listener)){
				listeners.add(listener);
			}
		}
	}

	public synchronized void removeListener(OnLanguagesLoadedListener listener){
		if(listener == null){
			return;
		}
		if(listeners != null && listeners.contains(listener)){
			listeners.remove(listener);
		}
	}

	/**
	 * The listener list is copied under the lock, so callbacks run outside it and may add or
	 * remove listeners during dispatch without a ConcurrentModificationException.
	 */
	void notifyListeners(ArrayList<String> languages, boolean ret, int loadType){
		ArrayList<OnLanguagesLoadedListener> copy;
		synchronized (this) {
			if(listeners == null){
				return;
			}
			copy = new ArrayList<OnLanguagesLoadedListener>(listeners);
		}
		for(OnLanguagesLoadedListener listener : copy){
			listener.onLanguagesLoaded(languages, ret, loadType);
		}
	}
}
