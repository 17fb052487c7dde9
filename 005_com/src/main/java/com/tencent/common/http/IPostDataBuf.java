package com.tencent.common.http;

/**
 * The body of a form post that a page sends, handed around until a web view posts it.
 */
public interface IPostDataBuf {

    byte[] toByteArray();
}
