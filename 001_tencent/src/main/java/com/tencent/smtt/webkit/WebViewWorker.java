package com.tencent.smtt.webkit;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.smtt.net.statdata.ResourceLoadErrorReportData;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

/**
 * The core's worker thread for reports that must not hold up loading: a failed main resource
 * (119) and a main resource loaded without the proxy (124) go to the browser's service from here.
 * Other messages are dropped.
 */
public class WebViewWorker extends Handler {
    static final int MSG_REPORT_RESOURCE_LOAD_ERROR = 119;
    static final int MSG_REPORT_MAINRESOURCE_DIRECT = 124;

    private static WebViewWorker sWorkerHandler;

    /** Ad rules of a page kept in the core's cache files. */
    public static class CacheAdData {
        public String mAdRules;
        public String mHideRules;
    }

    public static synchronized WebViewWorker getHandler() {
        if (sWorkerHandler == null) {
            HandlerThread thread = new HandlerThread("WebViewWorkerThread");
            thread.start();
            sWorkerHandler = new WebViewWorker(thread.getLooper());
        }
        return sWorkerHandler;
    }

    private WebViewWorker(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REPORT_RESOURCE_LOAD_ERROR:
                ResourceLoadErrorReportData data = (ResourceLoadErrorReportData) msg.obj;
                SmttServiceProxy.getInstance().onReportResouceLoadError(data.url, data.checkUrl,
                        data.checkUrlSecurity, data.checkConvertSecurity, data.flow);
                break;
            case MSG_REPORT_MAINRESOURCE_DIRECT:
                SmttServiceProxy.getInstance().onReportMainresourceInDirectMode((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
