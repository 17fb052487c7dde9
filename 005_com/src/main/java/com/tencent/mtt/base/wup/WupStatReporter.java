/*
 * Sends WUP request statistics to Beacon as "MTT_WUP_WATCH" events from a task posted to the
 * RoutineDaemon, optionally recording the resolved IP of the gateway host first. It also copies a
 * task's request and response byte counts into the request, placing them in one of two slot pairs
 * according to the browser window state.
 */
package com.tencent.mtt.base.wup;

import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.external.beacon.BeaconManager;

import java.util.HashMap;

public class WupStatReporter {
    public WupStatReporter() {
    }

    /**
     * Passes false, so no host lookup is ever made on this path.
     */
    public static void reportRequest(final WUPRequestBase request) {
        reportRequestWithResolve(request, false);
    }

    /**
     * 上报统计，此处做一个上下文切换
     * 
     * @param request 待上报的Wup请求
     * @param shouldResolve 是否进行IP解析
     */
    public static void reportRequestWithResolve(final WUPRequestBase request,
            final boolean shouldResolve) {
        RoutineDaemon.getInstance().post((new Runnable() {
            @Override
            public void run() {
                // End time is taken when the posted task runs on the daemon, not when the report
                // was requested.
                request.setEndTime(System.currentTimeMillis());
                boolean resolveHost = request.getCurrentIP().equalsIgnoreCase("gateway.example");
                // The lookup runs only when the caller asked for it and the current address equals
                // the gateway hostname, ignoring case.
                if (shouldResolve && resolveHost) {
                    String wupHost = "http://gateway.example:8080";
                    String host = UrlUtils.getDomainIp(wupHost);
                    request.setWupResolvedAddr(host);
                }
                HashMap<String, String> params = request.toBeaconStatMap(AppInfoUtils.getStatInfo());
                BeaconManager.getInstance().reportEvent("MTT_WUP_WATCH", params);
            }
        }));
    }

    /**
     * 保存流量信息，用于统计
     * 
     * @param request 待上传的请求
     * @param task 流量信息
     */
    public static void applyFlowInfo(WUPRequestBase request, BaseTask task) {
        // A null request or null task is ignored, and nothing is recorded.
        if ((request != null) && (task != null)) {
            // Window state 0 or 3 puts the task's flows in the first two slots with zeros after;
            // any other state swaps them.
            if ((BrowserEngineManager.getInstance().getWindowState() == 0)
                    || (BrowserEngineManager.getInstance().getWindowState() == 3)) {
                request.setFlowInfo(task.getRequestFlow(), task.getResponseFlow(), 0L, 0L);
            } else {
                request.setFlowInfo(0L, 0L, task.getRequestFlow(), task.getResponseFlow());
            }
        }
    }
}
