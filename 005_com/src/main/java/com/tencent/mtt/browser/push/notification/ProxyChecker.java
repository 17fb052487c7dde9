/*
 * Runs one ping task against a proxy address at a time, then records or reports the proxy.
 * getInstance lazily creates a single checker. requestProxy sets the requested flag before
 * scheduling, and the listener clears it when the task completes, fails or raises an extra event,
 * which lets the next request through. On completion the current APN's proxy URL is saved; on
 * failure that proxy is reported as failed five minutes later.
 */
package com.tencent.mtt.browser.push.notification;

import com.tencent.common.http.Apn;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.PingTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.browser.x5.QProxyService;

import java.net.URL;

public class ProxyChecker {
    private static ProxyChecker instance = null;
    /**
     * True while a ping task is out; requests that arrive meanwhile are dropped, not queued.
     */
    boolean requested = false;
    private ProxyTaskListener listener = null;

    private ProxyChecker() {
        listener = new ProxyTaskListener();
    }

    public static ProxyChecker getInstance() {
        if (instance == null) {
            instance = new ProxyChecker();
        }

        return instance;
    }

    /**
     * 发起代理探测任务，同一时间只发起一个
     * 
     * @param proxyUrl 探测地址
     */
    public void requestProxy(URL proxyUrl) {
        if (!requested) {
            requested = true;
            PingTask requestTask = new PingTask(listener, proxyUrl);
            TaskManager.getInstance().schedule(requestTask);
        }
    }

    private class ProxyTaskListener implements TaskListener {
        @Override
        public void onTaskStarted(BaseTask task) {
        }

        @Override
        public void onTaskCreated(BaseTask task) {

        }

        @Override
        public void onTaskCompleted(BaseTask task) {
            requested = false;
            QProxyService qProxyService = QProxyService.getInstance();
            if (qProxyService != null) {
                // The APN type is read when the task finishes, and the proxy URL found for it is
                // saved under that type.
                int apnType = Apn.getApnTypeS(false);
                URL qproxyUrl = qProxyService.getProxyUrl(apnType);
                if (qproxyUrl != null) {
                    AppInfoUtils.getInstance().saveQProxyAddress(apnType, qproxyUrl.toString());
                }
            }
        }

        @Override
        public void onTaskProgress(BaseTask task) {

        }

        @Override
        public void onTaskExtEvent(BaseTask task) {
            requested = false;
        }

        @Override
        public void onTaskFailed(BaseTask task) {
            requested = false;
            // 5 * 60 * 1000 ms is 300000 ms, five minutes. The proxy is looked up again at that
            // point and reported as host and port joined by ":"; getPort gives -1 when the URL has
            // no explicit port.
            RoutineDaemon.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    QProxyService qProxyService = QProxyService.getInstance();
                    if (qProxyService != null) {
                        int apnType = Apn.getApnTypeS(false);
                        URL qproxyUrl = qProxyService.getProxyUrl(apnType);
                        if (qproxyUrl != null) {
                            qProxyService.notifyQProxyFailHandler(apnType, qproxyUrl.getHost() + ":" + qproxyUrl.getPort());
                        }
                    }
                }
            }, 5 * 60 * 1000);
        }
    }

}
