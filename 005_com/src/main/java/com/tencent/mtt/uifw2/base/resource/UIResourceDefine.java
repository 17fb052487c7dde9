/*
 * One shared object carries the UI framework's display texts as plain public fields; widgets read
 * them directly, so a value the application sets later shows on the next read.
 */
package com.tencent.mtt.uifw2.base.resource;

/**
 * Texts the UI framework shows, filled in by the application from its own string resources at
 * start-up.
 */
public class UIResourceDefine {
    /**
     * The single instance every widget reads; each field starts as an empty string, so a text the
     * application never sets shows as nothing.
     */
    public static final UIResourceDefine sUIResourceDefine = new UIResourceDefine();

    public String sUIFwDefaultAppName = "";
    public String sUIFwOOMErrorTip = "";
    public String sUIFwRecyclerListDeleted = "";
    public String sUIFwRecyclerListLoading = "";
    public String sUIFwRecyclerListLoadingClickBackwards = "";
    public String sUIFwRecyclerListLoadingErr = "";
    public String sUIFwRecyclerListLoadingErr1 = "";
    public String sUIFwRecyclerListLoadingErr2 = "";
    public String sUIFwRecyclerListLoadingFinish = "";
    public String sUIFwRecyclerListLoadingFinish11 = "";
    public String sUIFwRecyclerListLoadingFinish12 = "";
    public String sUIFwRecyclerListLoadingPullUp = "";
    public String sUIFwRecyclerListLoadingRetry = "";
    public String sUIFwRecyclerPullDownRefreshFail = "";
    public String sUIFwRecyclerPullDownRefreshIng = "";
    public String sUIFwRecyclerPullDownRefreshPull = "";
    public String sUIFwRecyclerPullDownRefreshRelease = "";
    public String sUIFwRecyclerPullDownRefreshSuc = "";
}
