package com.tencent.mtt.base.wup;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.RemoteException;
import android.util.Base64;

import com.tencent.common.http.Apn;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The browser's WUP login and identity: the guid, user id, client id and session id that the
 * server hands out at login (kept in preferences), whether the network can carry WUP requests,
 * and the sending of packets from IWupRequest binders.
 */
public class WupNetworking {

    /** Hears a successful login, after which the business requests may go out. */
    public interface Listener {
        void onBusinessRequest(boolean needUb);
    }

    private static final String PREFS = "wup_networking";

    private static WupNetworking sInstance;

    private final ArrayList<Listener> listeners = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "wup-binder-sender");
        t.setDaemon(true);
        return t;
    });
    private byte[] guid;
    private String userId;
    private String clientId;
    private String sessionId;

    private WupNetworking() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            String g = prefs.getString("guid", "");
            guid = g.length() == 0 ? new byte[0] : Base64.decode(g, Base64.NO_WRAP);
            userId = prefs.getString("userId", "");
            clientId = prefs.getString("clientId", "");
            sessionId = prefs.getString("sessionId", "");
        } else {
            guid = new byte[0];
            userId = "";
            clientId = "";
            sessionId = "";
        }
    }

    public static synchronized WupNetworking getInstance() {
        if (sInstance == null) {
            sInstance = new WupNetworking();
        }
        return sInstance;
    }

    private static SharedPreferences prefs() {
        Context context = BrowserEngineManager.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /** True while the device has a connected network. */
    public boolean isAvailable() {
        return Apn.isNetworkConnected();
    }

    /** True once a login has given this browser a guid. */
    public boolean isConnected() {
        return !isEmptyGuid(guid);
    }

    /** The guid from the last login; an empty array before any. */
    public byte[] getGuid() {
        return guid;
    }

    /** A guid is empty when it is null, has no bytes or only zero bytes. */
    public boolean isEmptyGuid(byte[] value) {
        if (value == null) {
            return true;
        }
        for (byte b : value) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isUserIdValid() {
        return userId != null && userId.length() > 0;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getProcessName() {
        return Application.getProcessName();
    }

    /**
     * Builds the login request of this type. Its answer stores the identity it carries and tells
     * the listeners that business requests may go; callBack, if any, hears the outcome after.
     */
    public WUPRequest buildRequest(int type, final IWUPRequestCallBack callBack) {
        WUPRequest request = new WUPRequest("login", "login", new IWUPRequestCallBack() {
            public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp) throws RemoteException {
                onLogin(rsp);
                if (callBack != null) {
                    callBack.onWUPTaskSuccess(req, rsp);
                }
            }

            public void onWUPTaskFail(WUPRequestBase req) throws RemoteException {
                if (callBack != null) {
                    callBack.onWUPTaskFail(req);
                }
            }

            public android.os.IBinder asBinder() {
                return null;
            }
        });
        request.put("type", Integer.valueOf(type));
        request.put("userBase", BrowserEngineManager.getInstance().getUserBase());
        return request;
    }

    private void onLogin(WUPResponseBase response) {
        Integer code = response.getReturnCode();
        if (code == null || code.intValue() != 0) {
            return;
        }
        Object g = response.get("guid");
        if (g instanceof byte[] && !isEmptyGuid((byte[]) g)) {
            guid = (byte[]) g;
        }
        Object u = response.get("userId");
        if (u instanceof String) {
            userId = (String) u;
        }
        Object c = response.get("clientId");
        if (c instanceof String) {
            clientId = (String) c;
        }
        Object s = response.get("sessionId");
        if (s instanceof String) {
            sessionId = (String) s;
        }
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString("guid", Base64.encodeToString(guid, Base64.NO_WRAP))
                    .putString("userId", userId).putString("clientId", clientId)
                    .putString("sessionId", sessionId).apply();
        }
        ArrayList<Listener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener l : copy) {
            l.onBusinessRequest(true);
        }
    }

    /**
     * Posts the request's packet to the WUP server on a background thread and hands back the
     * answer, or onFailure(0) when the network or the server can't be reached.
     */
    public void send(final IWupRequest request) {
        if (request == null) {
            return;
        }
        executor.execute(() -> {
            if (request instanceof WupRequest) {
                Process.setThreadPriority(((WupRequest) request).getPriority());
            }
            try {
                byte[] answer;
                try {
                    if (!isAvailable()) {
                        throw new IOException("no network");
                    }
                    answer = WupUtils.post(request.getPacket());
                } catch (IOException e) {
                    request.onFailure(0);
                    return;
                }
                request.onResponse(answer);
            } catch (RemoteException e) {
            }
        });
    }
}
