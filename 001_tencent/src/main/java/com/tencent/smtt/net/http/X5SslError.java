package com.tencent.smtt.net.http;

import android.net.http.SslCertificate;
import android.net.http.SslError;

/** An SSL error of a core request, handed to the request's EventHandler. */
public class X5SslError extends SslError {
    public X5SslError(int error, SslCertificate certificate, String url) {
        super(error, certificate, url);
    }
}
