/*
 * Sends word-association search requests over WUP and hands each decoded reply to the WebView
 * given at construction. searchWithInit creates one shared WupRequest on first use, with this
 * object as callback, retries off and priority 0, and then sends; sendSearch on its own does
 * nothing until that has happened. Replies arrive through onPacketReceived, which passes non-null
 * packets to handleResponse, and that forwards the reply's WebView hash, command id and text to
 * onFingerSearchResult. refresh re-attaches this object as callback to an existing request and
 * cancel stops it; both do nothing before the first searchWithInit.
 */
package com.tencent.mtt.browser.addressbar.input;

import MTT.FingerSearchReq;
import MTT.FingerSearchRsp;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.tencent.mtt.base.wup.WupRequest;
import com.tencent.mtt.base.wup.WupRequestCallback;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * 分词联想搜索wup请求类
 */

public class FingerSearchRequester implements WupRequestCallback {

    /**
     * 请求封装，内部触发联想搜索的网络请求
     */
    private WupRequest request = null;
    private IX5WebView webView = null;

    /**
     * 分词联想控制类构造
     *
     * @param webView 接收联想搜索结果的WebView
     */
    public FingerSearchRequester(IX5WebView webView) {
        // A null WebView is rejected here because handleResponse calls it without a check.
        if (webView == null) {
            throw new RuntimeException("Init FingerSearch Error with nullpointer!");
        }

        this.webView = webView;
    }

    private void initRequest() {
        if (request == null) {
            request = new WupRequest();
            request.setCallback(this);
            request.setRetryEnabled(false);
            request.setPriority(0);
        }
    }

    /**
     * 重新绑定请求回调
     */
    public void refresh() {
        if (request != null) {
            request.setCallback(this);
            request.setPriority(0);
        }
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * 发送联想搜索请求，请求未初始化时不发送
     */
    public void sendSearch(String word, int wordCount, String qua2, int cmdId, int[] pos, String guid, String webViewHashCode) {
        if (request != null) {
            FingerSearchReq req = new FingerSearchReq();
            req.userId = BrowserEngineManager.getInstance().getWupNetworking().getUserId();
            req.word = word;
            req.wordCount = wordCount;
            req.qua2 = qua2;
            req.cmdId = cmdId;

            // pos must hold at least four values, read in order as left, top, right and bottom.
            req.left = pos[0];
            req.top = pos[1];
            req.right = pos[2];
            req.bottom = pos[3];

            req.guid = guid;
            req.webViewHashCode = webViewHashCode;

            // This local packet shadows the field of the same name, so the send below has to use
            // this.request to reach the shared WupRequest.
            UniPacket request = new UniPacket();
            request.setServantName("hotword");
            request.setFuncName("getFingerSearchWord");
            request.setEncodeName("utf-8");
            request.put("req", req);

            this.request.send(request);
        }
    }

    /**
     * 第一次联想搜索，需要先初始化
     */
    public void searchWithInit(String word, int wordCount, String qua2, int cmdId, int[] pos, String guid, String webViewHashCode) {
        initRequest();
        sendSearch(word, wordCount, qua2, cmdId, pos, guid, webViewHashCode);
    }

    /**
     * 处理联想搜索服务器返回
     * @param pack 服务器返回的数据包
     */
    public void handleResponse(UniPacket pack) {
        FingerSearchRsp rsp = null;
        try {
            // If the packet cannot build the response object, the exception is dropped and rsp
            // stays null, so no result reaches the WebView.
            rsp = (FingerSearchRsp) pack.get("rsp");
        } catch (ObjectCreateException e) {
        }
        if (rsp != null) {
            String webViewHashCode = rsp.webViewHashCode;
            int cmdId = rsp.cmdId;
            webView.onFingerSearchResult(webViewHashCode, cmdId, rsp.text);
        }

    }

    // 回调
    @Override
    public void onStart() {
    }
    // 回调
    @Override
    public void onFinish() {
    }


    /**
     * Unipacket请求联想回调接口
     */
    @Override
    public void onPacketReceived(UniPacket pack) {
        if (pack != null) {
            handleResponse(pack);
        }
    }

    /**
     * 联想搜索无error处理
     */
    @Override
    public void onError(Throwable error, int what) {

    }
}
