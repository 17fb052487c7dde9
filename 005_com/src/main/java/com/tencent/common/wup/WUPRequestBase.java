package com.tencent.common.wup;

import com.qq.jce.wup.UniPacket;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to a WUP service: the servant and function to call, the named values to send, and the
 * callback that hears the answer. The request also keeps what the statistics report about it:
 * times, the server address used and the bytes it moved.
 */
public class WUPRequestBase {

    private static int sNextRequestId = 1;

    private String servantName;
    private String funcName;
    private final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
    private IWUPRequestCallBack callBack;
    private Object bindObject;
    private byte type;
    private String requestName;
    private long startTime;
    private long endTime;
    private String currentIP = "";
    private String resolvedAddr;
    private long[] flow = new long[4];
    private boolean failed;

    public WUPRequestBase() {
    }

    public WUPRequestBase(String servantName, String funcName) {
        this.servantName = servantName;
        this.funcName = funcName;
    }

    public WUPRequestBase(String servantName, String funcName, IWUPRequestCallBack callBack) {
        this(servantName, funcName);
        this.callBack = callBack;
    }

    /** Adds a value to send; the server reads it under this name. */
    public void put(String name, Object value) {
        params.put(name, value);
    }

    public void setRequestCallBack(IWUPRequestCallBack callBack) {
        this.callBack = callBack;
    }

    public IWUPRequestCallBack getRequestCallBack() {
        return callBack;
    }

    public void setBindObject(Object bindObject) {
        this.bindObject = bindObject;
    }

    public Object getBindObject() {
        return bindObject;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public String getRequestName() {
        return requestName != null ? requestName : servantName + "." + funcName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** The server address the request went to; empty before it was sent. */
    public String getCurrentIP() {
        return currentIP;
    }

    public void setCurrentIP(String currentIP) {
        this.currentIP = currentIP == null ? "" : currentIP;
    }

    public void setWupResolvedAddr(String resolvedAddr) {
        this.resolvedAddr = resolvedAddr;
    }

    /** Bytes sent and received in the foreground, then in the background. */
    public void setFlowInfo(long sent, long received, long backgroundSent, long backgroundReceived) {
        flow = new long[] {sent, received, backgroundSent, backgroundReceived};
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    /**
     * The request as a statistics event: name, outcome, duration in ms, server address (and the
     * address it resolved to), byte counts and the app's stat info.
     */
    public HashMap<String, String> toBeaconStatMap(String statInfo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", getRequestName());
        map.put("result", failed ? "0" : "1");
        map.put("time", Long.toString(endTime - startTime));
        map.put("ip", currentIP);
        if (resolvedAddr != null) {
            map.put("resolved", resolvedAddr);
        }
        map.put("fg_up", Long.toString(flow[0]));
        map.put("fg_down", Long.toString(flow[1]));
        map.put("bg_up", Long.toString(flow[2]));
        map.put("bg_down", Long.toString(flow[3]));
        if (statInfo != null) {
            map.put("stat", statInfo);
        }
        return map;
    }

    /** The request as a WUP packet ready to post. */
    public byte[] encode() {
        UniPacket packet = new UniPacket();
        synchronized (WUPRequestBase.class) {
            packet.setRequestId(sNextRequestId++);
        }
        packet.setServantName(servantName);
        packet.setFuncName(funcName);
        packet.setEncodeName("UTF-8");
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() != null) {
                packet.put(e.getKey(), e.getValue());
            }
        }
        return packet.encode();
    }
}
