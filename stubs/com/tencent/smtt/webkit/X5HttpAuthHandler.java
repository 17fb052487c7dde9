// Stands in for the web engine core's HTTP authentication handler (the native renderer's loading
// can't be rebuilt): the frame supplies proceed and cancel.
package com.tencent.smtt.webkit;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;

public abstract class X5HttpAuthHandler implements HttpAuthHandler {
    /** handler is the network's handler this one answers for; none when the frame answers. */
    public X5HttpAuthHandler(HttpAuthHandler handler) {
    }

    public boolean useHttpAuthUsernamePassword() {
        return false;
    }
}
