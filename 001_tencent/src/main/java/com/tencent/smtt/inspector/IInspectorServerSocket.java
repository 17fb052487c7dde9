package com.tencent.smtt.inspector;

import java.io.IOException;

/** The listening socket of the inspector server. */
public interface IInspectorServerSocket {
    IInspectorSocket accept() throws IOException;

    void close() throws IOException;
}
