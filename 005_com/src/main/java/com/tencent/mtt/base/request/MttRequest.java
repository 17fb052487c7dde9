package com.tencent.mtt.base.request;

import com.tencent.common.http.MttRequestBase;

import java.nio.charset.StandardCharsets;

/**
 * The browser's request: an MttRequestBase with a referer and a text body.
 */
public class MttRequest extends MttRequestBase {

    /** A null or empty referer removes the header. */
    public void setReferer(String referer) {
        if (referer == null || referer.length() == 0) {
            removeHeader("Referer");
        } else {
            addHeader("Referer", referer);
        }
    }

    /** The body is sent as UTF-8; null clears it. */
    public void setPostData(String postData) {
        setPostData(postData == null ? null : postData.getBytes(StandardCharsets.UTF_8));
    }
}
