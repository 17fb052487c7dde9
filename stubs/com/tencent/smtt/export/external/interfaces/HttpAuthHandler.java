// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

/** Answers a server's HTTP authentication request. */
public interface HttpAuthHandler {
    void proceed(String username, String password);

    void cancel();

    /** True when the stored user name and password may be offered without asking. */
    boolean useHttpAuthUsernamePassword();
}
