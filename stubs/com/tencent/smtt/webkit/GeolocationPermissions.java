// Stands in for the web engine core's geolocation permission store (part of the native renderer,
// which can't be rebuilt): only the answer callback.
package com.tencent.smtt.webkit;

public class GeolocationPermissions {
    /** Receives the user's answer for an origin. */
    public interface Callback {
        void invoke(String origin, boolean allow, boolean remember);
    }
}
