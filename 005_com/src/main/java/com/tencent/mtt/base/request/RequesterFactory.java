/*
 * Creates HTTP requesters by type. An httpType of 1 gives a UserAgentRequester when requestType is
 * 0 and a DefaultRequester otherwise; any other httpType gives null. sGetRequesterInterface is a
 * static hook for supplying requesters, which create does not read.
 */
package com.tencent.mtt.base.request;

import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.Requester;

public class RequesterFactory
{      
    /**
     * Lets the application supply its own requesters and request objects. Set once at start.
     */
    public interface GetRequesterInterface
    {
        Requester getHttpRequester();

        Requester getHttpClientRequester();

        MttRequestBase getMttRequestBase();
    }

    public static GetRequesterInterface sGetRequesterInterface;

    private static int mode = 1;
	/**
	 * Callers must handle a null result for any httpType other than 1.
	 */
	public static Requester  create(int httpType, int requestType)  {
	    
        Requester requester = null;        
        switch(httpType) {

        case 1:
            if (requestType == 0)
                requester = new UserAgentRequester();
            else
                requester = new DefaultRequester();
            break;
            
        default:
        	break;
        }
        
        return requester;

    }
}
