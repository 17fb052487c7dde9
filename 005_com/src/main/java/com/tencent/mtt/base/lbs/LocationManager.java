/*
 * Gets one position at a time from the platform location service for page geolocation and keeps
 * the newest fix in a static field, which onAppExit also fills from the network provider.
 * requestLocation registers a single-update listener and cancelLocation removes it. fillLocation
 * and getLastLocation format the stored fix as text, and getLocalIp separately walks the network
 * interfaces.
 */
package com.tencent.mtt.base.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.boot.browser.StartupCallback;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Positions for pages (geolocation) over the platform location service, and the last known
 * position. The region codes of the statistics stay unknown (-1, "N/A") without a geocoder
 * service.
 */
public class LocationManager implements StartupCallback {
    /**
     * Shared by every instance and written from the listener on the main looper; volatile so reads
     * on other threads see the newest fix.
     */
    private static volatile Location sLastLocation;
    /**
     * The listener still waiting for its single update, or null; set and cleared only under this
     * object's lock.
     */
    private LocationListener pending;

    /**
     * Null before the application context is set; callers then do nothing or report failure.
     */
    private android.location.LocationManager system() {
        Context c = MttApplication.sContext;
        return c == null ? null : (android.location.LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
    }

    /** On app exit: remembers the last known position of the network provider. */
    @Override
    public void onAppExit() {
        android.location.LocationManager lm = system();
        if (lm == null) {
            return;
        }
        // A missing permission or provider leaves the stored fix unchanged.
        try {
            Location l = lm.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
            if (l != null) {
                sLastLocation = l;
            }
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Asks for one position. onLocation gets it (null on failure); onError gets a bundle with
     * "code" and "message" when no position can be had.
     */
    public synchronized void requestLocation(final ValueCallback<Location> onLocation, final ValueCallback<Bundle> onError) {
        android.location.LocationManager lm = system();
        String provider = null;
        if (lm != null) {
            // The network provider is preferred over GPS; with neither enabled, or no service,
            // onError gets code 2.
            if (lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                provider = android.location.LocationManager.NETWORK_PROVIDER;
            } else if (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                provider = android.location.LocationManager.GPS_PROVIDER;
            }
        }
        if (provider == null) {
            fail(onError, 2, "position unavailable");
            return;
        }
        // Drops any listener still waiting so only one request is outstanding; the earlier
        // caller's onLocation then never fires.
        cancelLocation();
        pending = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The listener removes itself after its first fix.
                sLastLocation = location;
                cancelLocation();
                if (onLocation != null) {
                    onLocation.onReceiveValue(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Updates are delivered on the main looper, so onLocation runs on the main thread.
            lm.requestSingleUpdate(provider, pending, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without location permission the listener is dropped and onError gets code 1.
            pending = null;
            fail(onError, 1, "permission denied");
        }
    }

    private static void fail(ValueCallback<Bundle> onError, int code, String message) {
        if (onError != null) {
            Bundle b = new Bundle();
            b.putInt("code", code);
            b.putString("message", message);
            onError.onReceiveValue(b);
        }
    }

    public synchronized void cancelLocation() {
        android.location.LocationManager lm = system();
        if (lm != null && pending != null) {
            lm.removeUpdates(pending);
        }
        pending = null;
    }

    /** Region codes and names of the last position; left as given without a geocoder. */
    public void fillLocation(int[] codes, String[] names) {
        Location l = sLastLocation;
        if (l == null || names == null || names.length == 0) {
            return;
        }
        // Only names[0] is written, and codes keeps what the caller put there; Locale.ROOT keeps a
        // dot as the decimal separator.
        names[0] = String.format(java.util.Locale.ROOT, "%.2f,%.2f", l.getLatitude(), l.getLongitude());
    }

    /** The last position as "latitude,longitude", or "" when none is known. */
    public static String getLastLocation() {
        // Read once so both coordinates come from the same fix; 22.54321, 113.93456 gives
        // "22.5432,113.9346" here but "22.54,113.93" in fillLocation.
        Location l = sLastLocation;
        return l == null ? "" : String.format(java.util.Locale.ROOT, "%.4f,%.4f", l.getLatitude(), l.getLongitude());
    }

    /** The device's first non-loopback IPv4 address, or null. */
    public static String getLocalIp() {
        try {
            Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
            // Returns the first match in interface order; any exception while listing yields null.
            while (ifs != null && ifs.hasMoreElements()) {
                Enumeration<InetAddress> addrs = ifs.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress a = addrs.nextElement();
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
