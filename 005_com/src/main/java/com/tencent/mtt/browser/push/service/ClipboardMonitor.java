/*
 * Process-wide singleton that watches the primary clipboard and passes changed text to registered
 * listeners. It registers with the system once, in the private constructor, so the first
 * getInstance call starts the monitoring. A listener added later receives only later changes.
 * Adding and notifying both hold the same private lock over the listener list.
 */
package com.tencent.mtt.browser.push.service;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.util.ArrayList;

public class ClipboardMonitor {
	private static ClipboardMonitor instance;
	Object lock = null;
	String lastText = null;
	ArrayList<ClipboardListener> listeners = null;

	private ClipboardMonitor() {
		lock = new Object();
		listeners = new ArrayList<ClipboardListener>();

		try {
			startListening();
		} catch (Throwable e) {

		}
	}

	public synchronized static ClipboardMonitor getInstance() {
		if (instance == null) {
			instance = new ClipboardMonitor();
		}

		return instance;
	}

	public void addListener(ClipboardListener listener) {
		synchronized (lock) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	private void startListening() {
		// Below Honeycomb nothing is registered, so listeners are never called there.
		if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			final ClipboardManager clipboardManager = (ClipboardManager) BrowserEngineManager
					.getInstance().getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);

			ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {

				@Override
				public void onPrimaryClipChanged() {
					try {
						if (clipboardManager.hasPrimaryClip()) {
							ClipData.Item item = clipboardManager
									.getPrimaryClip().getItemAt(0);

							String curText = item.getText().toString();

							// The first clip seen only sets the baseline: lastText takes the
							// current text, the equality check then fails, and no listener fires.
							// Copying the same text again fires nothing either.
							if (lastText == null) {
								lastText = curText;
							}
							if (curText != null && !curText.equals(lastText)) {
								lastText = curText;

								notifyListeners(curText);
							}
						}
					} catch (Exception e) {
					}
				}
			};

			if (clipboardManager != null) {
				clipboardManager.addPrimaryClipChangedListener(listener);
			}
		}
	}

	void notifyListeners(String text) {
		synchronized (lock) {
			for (ClipboardListener listener : listeners) {
				listener.onTextCopied(text);
			}
		}
	}
}
