package com.tencent.mtt.base.wup;

import android.os.Process;
import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends WUP requests on a background thread: each request is encoded, posted to the WUP server
 * (WupUtils.getServerAddress) and its callback hears the decoded answer, or onWUPTaskFail when
 * the server can't be reached or answers badly. While there is no network, requests wait until
 * resumeTasks(), which sends them (and fails them if the network is still down).
 */
public class WUPTaskProxy {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "wup-sender");
        t.setDaemon(true);
        return t;
    });
    private static final ArrayList<WUPRequestBase> sWaiting = new ArrayList<>();

    public static void send(final WUPRequestBase request) {
        if (request == null) {
            return;
        }
        if (!WupNetworking.getInstance().isAvailable()) {
            synchronized (sWaiting) {
                sWaiting.add(request);
            }
            return;
        }
        sExecutor.execute(() -> run(request));
    }

    /** Sends the requests that waited for the network. */
    public static void resumeTasks() {
        ArrayList<WUPRequestBase> waiting;
        synchronized (sWaiting) {
            waiting = new ArrayList<>(sWaiting);
            sWaiting.clear();
        }
        for (final WUPRequestBase request : waiting) {
            sExecutor.execute(() -> run(request));
        }
    }

    private static void run(WUPRequestBase request) {
        if (request instanceof MultiWUPRequest) {
            MultiWUPRequest multi = (MultiWUPRequest) request;
            Process.setThreadPriority(multi.isBackgroundTask() ? Process.THREAD_PRIORITY_BACKGROUND
                    : Process.THREAD_PRIORITY_DEFAULT);
            for (WUPRequestBase one : multi.getRequests()) {
                run(one);
            }
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            return;
        }
        request.setStartTime(System.currentTimeMillis());
        request.setCurrentIP(WupUtils.getServerAddress());
        WUPResponseBase response = null;
        try {
            if (!WupNetworking.getInstance().isAvailable()) {
                throw new java.io.IOException("no network");
            }
            byte[] packet = request.encode();
            byte[] answer = WupUtils.post(packet);
            UniPacket decoded = new UniPacket();
            decoded.decode(answer);
            response = new WUPResponseBase(decoded);
            request.setFlowInfo(packet.length, answer.length, 0L, 0L);
        } catch (Exception e) {
            response = null;
        }
        request.setEndTime(System.currentTimeMillis());
        request.setFailed(response == null);
        IWUPRequestCallBack callBack = request.getRequestCallBack();
        if (callBack == null) {
            return;
        }
        try {
            if (response != null) {
                callBack.onWUPTaskSuccess(request, response);
            } else {
                callBack.onWUPTaskFail(request);
            }
        } catch (RemoteException e) {
        }
    }
}
