/*
 * Forwards a location request to the engine's location manager and reports the result through a
 * service callback. A received Location goes to geoLocationSucced. A Bundle from the failure path
 * triggers geoLocationFailed. A RemoteException from either callback is swallowed, so the caller
 * learns nothing more.
 */
package com.tencent.mtt.browser.x5;

import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.webkit.ValueCallback;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.smtt.service.ISmttServiceCallBack;

/**
 * 
 *         定位
 * 
 */
public class GeoLocationBridge {

    private static GeoLocationBridge instance = null;

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls still create
     * only one.
     */
    public static synchronized GeoLocationBridge getInstance() {
        if (instance == null) {
            instance = new GeoLocationBridge();
        }

        return instance;
    }

    public void requestLocation(final ISmttServiceCallBack callback) {
        // A null callback makes the call a no-op, and no location request is started.
        if (callback != null) {
            BrowserEngineManager.getInstance().getLocationManager().requestLocation(new ValueCallback<Location>() {

                @Override
                public void onReceiveValue(Location value) {
                    try {
                    	callback.geoLocationSucced(value);
					} catch (RemoteException e) {
					}
                }

            },
                    new ValueCallback<Bundle>() {

                        @Override
                        public void onReceiveValue(Bundle value) {
                        	try {
                        		callback.geoLocationFailed();
							} catch (RemoteException e) {
							}
                        }
                    });

        }
    }

    public void cancelLocation() {
        BrowserEngineManager.getInstance().getLocationManager().cancelLocation();
    }
}
