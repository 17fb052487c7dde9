/*
 * Holds one platform TextToSpeech engine and forwards speak, stop, isSpeaking and shutdown to it.
 * Each forwarded call catches any Throwable, prints its stack trace and returns a fallback instead
 * of throwing.
 */
package com.tencent.smtt.webkit.accessibility;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

public class TextToSpeechProxy {

	private TextToSpeech mTextToSpeech = null;

	public TextToSpeechProxy(Context context, TextToSpeech.OnInitListener listener, String engine, String packageName,
			boolean useFallback) {
		// JELLY_BEAN (API 16) and later take the package name and fallback flag; older versions
		// drop both and bind by engine name only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mTextToSpeech = new TextToSpeech(context, listener, engine, packageName, useFallback);
		} else {
			mTextToSpeech = new TextToSpeech(context, listener, engine);
		}
	}

	public boolean isSpeaking() {
		boolean isSpeaking = false;
		try {
			isSpeaking = mTextToSpeech.isSpeaking();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return isSpeaking;
	}

	public int speak(String text, int queueMode, HashMap<String, String> params) {
		// Stays -1, the value of TextToSpeech.ERROR, when the engine call throws; stop uses the
		// same fallback.
		int ret = -1;
		try {
			ret = mTextToSpeech.speak(text, queueMode, params);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int stop() {
		int ret = -1;
		try {
			ret = mTextToSpeech.stop();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;		
	}

	public void shutdown() {
		try {
			mTextToSpeech.shutdown();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
