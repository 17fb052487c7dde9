/*
 * Overrides two hooks of HttpRequesterBase. fillUserAgent adds the request's own User-Agent unless
 * headers are being removed, and for request type 104 also adds the engine's default or
 * context-based user agent. setCookie saves the response's cookies under the request URL when
 * cookies are enabled.
 */
package com.tencent.mtt.base.request;

import com.tencent.common.http.HttpRequesterBase;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;

public class UserAgentRequester extends HttpRequesterBase
{
	@Override
	protected void fillUserAgent()
    {
        if (mMttRequest.getUserAgent() != null && mIsRemoveHeader == false) {
            mMttRequest.addHeader("User-Agent", mMttRequest.getUserAgent());
        }
    	
    	if (mMttRequest.getRequestType() == 104)
        {
            // When EngineConfig is enabled the default user agent is used; otherwise one is built
            // from the engine's context.
            if(EngineConfig.getInstance().isEnabled())
            {
                mMttRequest.addHeader("User-Agent", UserAgentUtils.getDefaultUserAgent());
            }
            else
                mMttRequest.addHeader("User-Agent", UserAgentUtils.getUserAgent(BrowserEngineManager.getInstance().getContext()));
        }
    }

    @Override
    protected void setCookie()
    {
        if(mCookieEnable)
            EngineConfig.getInstance().saveCookies(mUrl, mHttpConnection.getHeaderFields());
    }
    
}
