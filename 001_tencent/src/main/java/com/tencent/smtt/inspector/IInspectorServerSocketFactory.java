package com.tencent.smtt.inspector;

import java.io.IOException;

/** Makes the inspector server's listening socket (replaceable, e.g. by a local-socket one). */
public interface IInspectorServerSocketFactory {
    IInspectorServerSocket createServerSocket() throws IOException;
}
