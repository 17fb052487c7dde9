// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

import android.net.http.SslCertificate;

/** A certificate error met while loading a page. */
public interface SslError {
    SslCertificate getCertificate();

    /** The most severe error of the set. */
    int getPrimaryError();

    /** error is one of the android.net.http.SslError codes. */
    boolean hasError(int error);

    String getUrl();
}
