package com.tencent.smtt.net.http;

/**
 * Hands requests to the connection threads and takes back the ones that must be sent again.
 */
interface RequestFeeder {

    /** The next request to send, or null when none waits. */
    Request getRequest();

    /** Puts a request back, at the head or at the tail. */
    void requeueRequest(Request request, boolean head);

    /** Puts a request back after the given delay in milliseconds. */
    void requeueRequestDelay(Request request, int delaytime);
}
