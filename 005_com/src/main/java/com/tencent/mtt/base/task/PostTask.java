package com.tencent.mtt.base.task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Posts data to an address; the answer may come gzip-compressed.
 */
public class PostTask extends UrlTask {

    public PostTask(String url, TaskListener listener, byte[] postData) {
        super(url, listener);
        getRequest().setPostData(postData);
    }

    /** The response body, un-gzipped when it starts with the gzip magic bytes. */
    public byte[] getDecodedBody() throws IOException {
        byte[] body = getResponseBody();
        if (body == null || body.length < 2 || (body[0] & 0xff) != 0x1f || (body[1] & 0xff) != 0x8b) {
            return body;
        }
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
