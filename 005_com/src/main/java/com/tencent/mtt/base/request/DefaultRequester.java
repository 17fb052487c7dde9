package com.tencent.mtt.base.request;

import com.tencent.common.http.HttpRequesterBase;

/**
 * The plain requester: headers go out as the request holds them, and response cookies are not
 * kept.
 */
public class DefaultRequester extends HttpRequesterBase
{
    @Override
    protected void fillUserAgent()
    {
        if (mMttRequest.getUserAgent() != null && !mIsRemoveHeader)
            mMttRequest.addHeader("User-Agent", mMttRequest.getUserAgent());
    }

    @Override
    protected void setCookie()
    {
    }
}
