package com.tencent.common.http;

/**
 * A post to load: the address, its body, the window it goes to and whether it opens in the
 * background. Sent as a message object to the browser's handler.
 */
public class PostDataBundle {

    public String url;
    public IPostDataBuf data;
    public int windowId;
    public boolean isBackground;
}
