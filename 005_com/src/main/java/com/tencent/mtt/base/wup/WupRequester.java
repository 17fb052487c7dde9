/*
 * Names the server's domain lists by what they are for and reads each one from WupListManager by a
 * fixed id from 1 to 12. Every getter passes its id to the same helper, and getGuid turns the
 * login guid into hex.
 */
package com.tencent.mtt.base.wup;

import java.util.ArrayList;

/**
 * The server-given domain lists by what they are for; each is a WupListManager list.
 */
public class WupRequester {

    /**
     * These ids must match the keys of the domainMap the server sends, since setLists stores lists
     * under those keys.
     */
    static final int LIST_DIRECT_DOMAINS = 1;
    static final int LIST_PROXY_DOMAINS = 2;
    static final int LIST_VIDEO_SAME_LAYER = 3;
    static final int LIST_LOCAL_ADDR_ACCESS = 4;
    static final int LIST_HIJACK_DOMAINS = 5;
    static final int LIST_FLASH_SITES = 6;
    static final int LIST_SWITCH_UA = 7;
    static final int LIST_VIDEO_WHITE = 8;
    static final int LIST_VIDEO_BACKUP_WHITE = 9;
    static final int LIST_OPEN_WIFI_WHITE = 10;
    static final int LIST_TRUSTED_DOMAINS = 11;
    static final int LIST_SECURE_CHECK = 12;

    /**
     * Created lazily under the class lock; the instance holds no state of its own.
     */
    private static WupRequester sInstance;

    public static synchronized WupRequester getInstance() {
        if (sInstance == null) {
            sInstance = new WupRequester();
        }
        return sInstance;
    }

    /**
     * getList stores and returns an empty list for an id the server never sent, and hands out the
     * stored list itself, so a caller's change to it is seen by every other caller.
     */
    private static ArrayList<String> list(int id) {
        return WupListManager.getInstance().getList(id);
    }

    public ArrayList<String> getDirectDomainList() {
        return list(LIST_DIRECT_DOMAINS);
    }

    public ArrayList<String> getProxyDomainList() {
        return list(LIST_PROXY_DOMAINS);
    }

    public ArrayList<String> getVideoSameLayerDomainList() {
        return list(LIST_VIDEO_SAME_LAYER);
    }

    public ArrayList<String> getLocalAddrAccessDomainList() {
        return list(LIST_LOCAL_ADDR_ACCESS);
    }

    public ArrayList<String> getHijackDomainList() {
        return list(LIST_HIJACK_DOMAINS);
    }

    public ArrayList<String> getFlashSiteList() {
        return list(LIST_FLASH_SITES);
    }

    public ArrayList<String> getSwitchUaList() {
        return list(LIST_SWITCH_UA);
    }

    public ArrayList<String> getWhiteList() {
        return list(LIST_VIDEO_WHITE);
    }

    public ArrayList<String> getBackupWhiteList() {
        return list(LIST_VIDEO_BACKUP_WHITE);
    }

    public ArrayList<String> getOpenWifiWhiteList() {
        return list(LIST_OPEN_WIFI_WHITE);
    }

    public ArrayList<String> getTrustedDomains() {
        return list(LIST_TRUSTED_DOMAINS);
    }

    public ArrayList<String> getSecureCheckList() {
        return list(LIST_SECURE_CHECK);
    }

    /** The device's guid from the last login, as hex; "" before any login. */
    public String getGuid() {
        // The guid comes from the WupNetworking held by BrowserEngineManager and is the array
        // stored by the last successful login.
        byte[] guid = com.tencent.mtt.browser.engine.BrowserEngineManager.getInstance().getWupNetworking().getGuid();
        return guid == null ? "" : com.tencent.common.utils.ByteUtils.byteToHexString(guid);
    }
}
