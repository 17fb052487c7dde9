// Stands in for the Midas pay SDK's goods purchase request (the SDK can't be had from Maven Central).
package com.tencent.midas.api.request;

public class APMidasGoodsRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String zoneId;
    public String pf;
    public String pfKey;
    public String acctType;
    public String goodsTokenUrl;
    public int tokenType;
    public boolean isCanChange;
}
