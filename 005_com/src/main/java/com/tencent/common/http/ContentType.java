package com.tencent.common.http;

/**
 * A MIME type of a file, as cached by file name. Callers only keep instances in a cache.
 */
public class ContentType {
}
