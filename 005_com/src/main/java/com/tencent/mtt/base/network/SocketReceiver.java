/*
 * Runs one writer thread per start: callers queue messages with enqueue, and the thread blocks on
 * the queue and writes each message to the connection's output stream as an int length followed by
 * the bytes. Stop or a write failure ends the thread.
 */
package com.tencent.mtt.base.network;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The writing side of a SocketConnection: queued messages are written, length first, by a
 * worker thread.
 */
class SocketReceiver implements Runnable {
    private final SocketConnection connection;
    private final LinkedBlockingQueue<SocketMessage> queue = new LinkedBlockingQueue<SocketMessage>();
    private volatile boolean running = false;
    private Thread thread;

    SocketReceiver(SocketConnection connection) {
        this.connection = connection;
        restart();
    }

    boolean enqueue(SocketMessage msg) {
        // Returns false once stopped or after a write failure, because running is then false;
        // otherwise the unbounded queue accepts every message.
        return running && queue.offer(msg);
    }

    synchronized void restart() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this, "SocketWriter-" + connection.name);
        thread.start();
    }

    synchronized void stop() {
        // Cleared before the interrupt so the failure branch in run does not report this stop as
        // an error.
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        // Messages not yet written are dropped.
        queue.clear();
    }

    @Override
    public void run() {
        try {
            OutputStream os = connection.getOutputStream();
            DataOutputStream out = new DataOutputStream(os);
            while (running) {
                SocketMessage msg = queue.take();
                byte[] data = msg.getData();
                // A 5-byte message goes out as 00 00 00 05 followed by the five bytes.
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (Exception e) {
            if (running) {
                running = false;
                connection.notifyError(e);
            }
        }
    }
}
