// Stands in for the web engine core's own chrome client base class (part of the native renderer,
// which can't be rebuilt): the platform one.
package com.tencent.smtt.webkit;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
