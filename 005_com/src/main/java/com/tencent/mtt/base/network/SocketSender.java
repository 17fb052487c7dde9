/*
 * Runs one reader thread per start. The thread reads a big-endian int length, then exactly that
 * many bytes, and passes them to the current callback, looping only while running and keepAlive
 * both stay true. A stream error, the end of the stream or a bad length ends the thread and is
 * reported through the connection, unless stop came first.
 */
package com.tencent.mtt.base.network;

import java.io.DataInputStream;
import java.io.EOFException;

/**
 * The reading side of a SocketConnection: a worker thread reads length-prefixed messages and
 * hands them to the callback. Without keep-alive it stops after the first message.
 */
class SocketSender implements Runnable {
    /**
     * 16 * 1024 * 1024 = 16777216 bytes, the largest length accepted.
     */
    private static final int MAX_MESSAGE = 16 * 1024 * 1024;
    private final SocketConnection connection;
    private volatile SocketCallback callback;
    /**
     * Volatile, and read again after each message, so a change stops or continues the loop at the
     * next check.
     */
    private volatile boolean keepAlive;
    private volatile boolean running = false;
    private Thread thread;

    SocketSender(SocketConnection connection) {
        this.connection = connection;
        this.keepAlive = connection.isKeepAlive();
        restart();
    }

    void setCallback(SocketCallback callback) {
        this.callback = callback;
    }

    void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    synchronized void restart() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this, "SocketReader-" + connection.name);
        thread.start();
    }

    synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(connection.getInputStream());
            // A do-while, so at least one message is read even when keepAlive starts false.
            do {
                int len = in.readInt();
                // Checked before allocating, so a length such as -1 or 20000000 never sizes the
                // buffer.
                if (len < 0 || len > MAX_MESSAGE) {
                    throw new java.io.IOException("bad message length " + len);
                }
                byte[] data = new byte[len];
                in.readFully(data);
                // Read once into a local so the null check and the call see the same callback,
                // even if setCallback runs in between.
                SocketCallback cb = callback;
                if (cb != null) {
                    cb.onReceive(data);
                }
            } while (running && keepAlive);
        } catch (EOFException e) {
            if (running) {
                running = false;
                connection.notifyError(e);
            }
        } catch (Exception e) {
            if (running) {
                running = false;
                connection.notifyError(e);
            }
        }
    }
}
