// Stands in for the Midas pay SDK's entry point (the SDK can't be had from Maven Central).
// No payment can be made here: every purchase is answered at once as not paid.
package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.midas.api.request.APMidasGoodsRequest;

public class APMidasPayAPI {
    public static void init(Activity activity) {
    }

    public static void setEnv(String env) {
    }

    public static void setLogEnable(boolean enable) {
    }

    /** Answers the purchase as failed (unpaid) through the callback. */
    public static void launchPay(Activity activity, APMidasGoodsRequest request, IAPMidasPayCallBack callback) {
        APMidasResponse response = new APMidasResponse();
        response.resultCode = APMidasResponse.PAYRESULT_ERROR;
        response.resultMsg = "pay unavailable";
        callback.MidasPayCallBack(response);
    }
}
