// Stands in for the Midas pay SDK's result callback (the SDK can't be had from Maven Central).
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
