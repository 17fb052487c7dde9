/*
 * Takes a geolocation permission decision and records it for the frame. When asked to remember, it
 * also stores the decision asynchronously. It then keeps the decision on itself and posts itself
 * over the bus under the message given at construction.
 */
package com.tencent.smtt.webkit.tbus;

import com.tencent.smtt.util.tbus.JNIBus;
import com.tencent.smtt.webkit.BrowserFrame;
import com.tencent.smtt.webkit.GeolocationPermissions;
import com.tencent.smtt.webkit.SmttPermission;
import com.tencent.smtt.webkit.WebViewCore;

public class TBusGeolocationPermissionsCallback implements GeolocationPermissions.Callback {
    private String msg;
    private String orgin;
    private boolean allow;
    private boolean remember;

    public TBusGeolocationPermissionsCallback(String msg) {
        this.msg = msg;
    }

    @Override
    public void invoke(final String orgin, final boolean allow, final boolean remember) {
        // Records the decision for the origin right away, whether or not it is remembered.
        BrowserFrame.addLbsOrigin(orgin, allow);
        if (remember) {
            // Only remembered decisions are persisted, and that work is posted to the WebViewCore
            // handler rather than done inline.
            WebViewCore.handlerPost(new Runnable(){

                @Override
                public void run() {
                    SmttPermission geoPermission;
                    geoPermission = new SmttPermission("geolocation");
                    geoPermission.providePermission(orgin, allow, remember);
                }
            });
            
        }
        // Set before posting, so the posted object carries this call's decision; each later invoke
        // overwrites it.
        this.orgin = orgin;
        this.allow = allow;
        this.remember = remember;
        JNIBus.getInstance().post(this.msg,this);
    }
}
