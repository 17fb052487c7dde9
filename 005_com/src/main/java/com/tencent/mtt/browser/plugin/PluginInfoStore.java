/*
 * Keeps one JSON object per plugin name in an insertion-ordered map, loaded once from the "list"
 * preference when the singleton is built and written back whole after every change. Readers filter
 * the map by an integer field and turn each match into a new QBPluginItemInfo. Writers create a
 * record the first time a name is used. Server lists merge field by field into existing records,
 * so local keys such as downloadDir, installDir, installed, enabled and state survive, and a
 * stored checksum skips lists already applied. Every access to the map after construction runs
 * inside a method synchronized on the instance.
 */
package com.tencent.mtt.browser.plugin;

import MTT.PluginItem;
import MTT.UniPluginRsp;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.plugin.QBPluginItemInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The plugin records: what is known of each plugin (title, url, version, size, download and
 * install directories, installed flag), with its list position, type, state and enabled flag,
 * kept as JSON in the "plugin_info" preferences.
 */
public class PluginInfoStore {
    private static PluginInfoStore sInstance;

    private final SharedPreferences prefs;
    private final LinkedHashMap<String, JSONObject> records = new LinkedHashMap<String, JSONObject>();

    private PluginInfoStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("plugin_info", Context.MODE_PRIVATE);
        try {
            // A missing "list" parses as an empty array. If any entry is not an object or lacks
            // "name", the catch empties the map, including entries already loaded.
            JSONArray arr = new JSONArray(prefs.getString("list", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                records.put(o.getString("name"), o);
            }
        } catch (JSONException e) {
            records.clear();
        }
    }

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static synchronized PluginInfoStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginInfoStore(context);
        }
        return sInstance;
    }

    /**
     * Writes the whole list on every change, and apply() stores it asynchronously.
     */
    private void save() {
        JSONArray arr = new JSONArray();
        for (JSONObject o : records.values()) {
            arr.put(o);
        }
        prefs.edit().putString("list", arr.toString()).apply();
    }

    /**
     * Creates and registers a record holding only its name. The caller must save.
     */
    private JSONObject record(String name) throws JSONException {
        JSONObject o = records.get(name);
        if (o == null) {
            o = new JSONObject().put("name", name);
            records.put(name, o);
        }
        return o;
    }

    /**
     * Missing string fields become null and missing ints 0, so a record without "installed" reads
     * as not installed.
     */
    private static QBPluginItemInfo toInfo(JSONObject o) {
        QBPluginItemInfo info = new QBPluginItemInfo();
        info.mPackageName = o.optString("name");
        info.mTitle = o.optString("title", null);
        info.mUrl = o.optString("url", null);
        info.mIconUrl = o.optString("iconUrl", null);
        info.mVersion = o.optString("version", null);
        info.mPackageSize = o.optString("size", null);
        info.mDetailSumary = o.optString("summary", null);
        info.mExt = o.optString("ext", null);
        info.mUpdateType = o.optInt("updateType");
        info.mIsZipFileUpdate = o.optInt("zipUpdate");
        info.mIsInstall = o.optInt("installed");
        info.mDownloadDir = o.optString("downloadDir", null);
        info.mInstallDir = o.optString("installDir", null);
        return info;
    }

    /**
     * A null key selects every record. Otherwise a missing field counts as 0, so
     * getPluginListByPos(0) also returns records that never received a "pos".
     */
    private synchronized ArrayList<QBPluginItemInfo> list(String key, int value) {
        ArrayList<QBPluginItemInfo> list = new ArrayList<QBPluginItemInfo>();
        for (JSONObject o : records.values()) {
            if (key == null || o.optInt(key) == value) {
                list.add(toInfo(o));
            }
        }
        return list;
    }

    public ArrayList<QBPluginItemInfo> getAllPluginList() {
        return list(null, 0);
    }

    public ArrayList<QBPluginItemInfo> getInstalledPlugins() {
        return list("installed", 1);
    }

    public ArrayList<QBPluginItemInfo> getPluginListByPos(int pos) {
        return list("pos", pos);
    }

    public ArrayList<QBPluginItemInfo> getPluginListByType(int type) {
        return list("type", type);
    }

    public synchronized QBPluginItemInfo getPluginInfo(String name) {
        JSONObject o = records.get(name);
        return o == null ? null : toInfo(o);
    }

    /** The record when the plugin is installed, else null. */
    public synchronized QBPluginItemInfo getInstalledInfo(String name) {
        JSONObject o = records.get(name);
        return o == null || o.optInt("installed") != 1 ? null : toInfo(o);
    }

    /**
     * A null name is refused without touching storage. Each call saves once, so setInstallDir
     * saves twice.
     */
    private synchronized boolean put(String name, String key, Object value) {
        if (name == null) {
            return false;
        }
        try {
            record(name).put(key, value);
            save();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Marks the plugin installed in dir. */
    public synchronized void setInstallDir(String name, String dir) {
        // Both writes happen under one lock, so no synchronized reader sees the new directory
        // without the installed flag.
        put(name, "installDir", dir);
        put(name, "installed", 1);
    }

    public void updateDownloadDir(String name, String dir) {
        put(name, "downloadDir", dir);
    }

    public boolean updatePluginFlag(String name, boolean enable) {
        return put(name, "enabled", enable);
    }

    /** 1 while downloading, 0 otherwise. */
    public void updatePluginState(String name, int state) {
        put(name, "state", state);
    }

    /**
     * Keeps the plugins of the server's answer (local download and install state stays) and its
     * list checksum; true when the checksum changed.
     */
    public synchronized boolean updatePluginList(UniPluginRsp rsp) {
        // Returns false without touching records when the checksum is null or equals the stored
        // one. Before any list has been stored, the comparison is against "".
        if (rsp == null || rsp.listMd5 == null || rsp.listMd5.equals(prefs.getString("listMd5", ""))) {
            return false;
        }
        if (rsp.vPluginList != null) {
            try {
                for (PluginItem p : rsp.vPluginList) {
                    record(p.packageName).put("title", p.title).put("url", p.url).put("iconUrl", p.iconUrl)
                            .put("version", p.version).put("size", p.packageSize).put("summary", p.summary)
                            .put("ext", p.ext).put("updateType", p.updateType).put("zipUpdate", p.zipUpdate)
                            .put("pos", p.pos).put("type", p.type);
                }
            } catch (JSONException e) {
                // Records changed before the failure stay changed in memory but unsaved, and the
                // checksum is not stored, so the same list is applied again next time.
                return false;
            }
            save();
        }
        // The checksum is stored even when the answer carries no plugin list.
        prefs.edit().putString("listMd5", rsp.listMd5).apply();
        return true;
    }
}
