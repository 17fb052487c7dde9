// Stands in for the JCE/WUP runtime (com.qq.jce.wup): request/response packets written from their callers.
package com.qq.jce.wup;

/** Thrown when a value stored in a packet can't be turned back into an object. */
public class ObjectCreateException extends RuntimeException {

    public ObjectCreateException(String message) {
        super(message);
    }
}
