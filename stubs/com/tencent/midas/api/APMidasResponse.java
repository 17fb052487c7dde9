// Stands in for the Midas pay SDK's pay result (the SDK can't be had from Maven Central).
package com.tencent.midas.api;

/** resultCode 0 paid, 2 cancelled by the user, other values failed. */
public class APMidasResponse {
    public static final int PAYRESULT_ERROR = -1;

    public int resultCode;
    public String resultMsg = "";
    public int realSaveNum;
    public int payChannel;
    public int payState;
    public int provideState;
}
