/*
 * Registers itself with a SensorManager for the given sensor types and passes each sensor event on
 * to every appended listener. The listener list exists only between register and unregister. All
 * methods lock on this object, and two flags stop a listener from re-entering dispatch.
 */
package com.tencent.smtt.impl.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.LinkedList;
import java.util.List;

/**
 * Android Sensor事件监听器转发者，可以转发到多个注册的监听器上
 */
public class SensorEventListenerDispatcher implements SensorEventListener {
	/**
	 * Null until register, and null again after unregister; append and remove do nothing while it
	 * is null.
	 */
	private List<SensorEventListener> mListeners;

	/**
	 * True during dispatch; it is read before taking the lock, so a listener that triggers another
	 * event on the same thread returns at once instead of recursing.
	 */
	private boolean mOnSensorChanging;

	private boolean mOnAccuracyChanging;

	public synchronized void append(SensorEventListener listener) {
		if (mListeners != null) {
			mListeners.add(listener);
		}
	}

	public synchronized void remove(SensorEventListener listener) {
		if (mListeners != null) {
			mListeners.remove(listener);
		}
	}

	/**
	 * Returns the internal list itself, or null when not registered.
	 */
	public synchronized List<SensorEventListener> getListeners() {
		return mListeners;
	}

	public synchronized void register(int sensorDelay, SensorManager sensorManager, int... sensorTypes) {
		// Android's named delays run from SENSOR_DELAY_FASTEST (0) to SENSOR_DELAY_NORMAL (3); any
		// other value, such as 20000, is replaced by SENSOR_DELAY_UI (2).
		if (sensorDelay < SensorManager.SENSOR_DELAY_FASTEST || sensorDelay > SensorManager.SENSOR_DELAY_NORMAL) {
			sensorDelay = SensorManager.SENSOR_DELAY_UI;
		}

		// Calling register again keeps the listeners already appended.
		if (mListeners == null) {
			mListeners = new LinkedList<SensorEventListener>();
		}

		for (int type : sensorTypes) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(type), sensorDelay);
		}
	}

	public synchronized void unregister(SensorManager sensorManager) {
		if (mListeners != null) {
			mListeners.clear();
			mListeners = null;

			// Removes this dispatcher from every sensor it was registered for in one call.
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mOnSensorChanging) {
			return;
		}

		synchronized (this) {
			mOnSensorChanging = true;

			if (mListeners != null) {
				for (SensorEventListener listener : mListeners) {
					listener.onSensorChanged(event);
				}
			}

			mOnSensorChanging = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		synchronized (this) {
			if (mOnAccuracyChanging) {
				return;
			}

			synchronized (this) {
				mOnAccuracyChanging = true;

				if (mListeners != null) {
					for (SensorEventListener listener : mListeners) {
						listener.onAccuracyChanged(sensor, accuracy);
					}
				}

				mOnAccuracyChanging = false;
			}
		}
	}

}
