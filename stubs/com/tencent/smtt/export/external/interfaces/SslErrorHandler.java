// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

/** Goes on with, or cancels, a load that met a certificate error. */
public interface SslErrorHandler {
    void proceed();

    void cancel();
}
