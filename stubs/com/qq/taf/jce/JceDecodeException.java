// Stands in for the JCE/WUP runtime (com.qq.taf.jce): a small tag-length-value codec written from its callers.
package com.qq.taf.jce;

/** Thrown when a stream is malformed or a required tag is missing. */
public class JceDecodeException extends RuntimeException {

    public JceDecodeException(String message) {
        super(message);
    }
}
