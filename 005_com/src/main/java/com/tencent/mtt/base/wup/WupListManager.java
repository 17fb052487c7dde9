package com.tencent.mtt.base.wup;

import android.content.Context;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The domain lists the WUP server hands out, by list id (e.g. 90: hosts whose video plays in the
 * page). They are kept in the file "wup_lists.dat" of the app's files directory, so they last
 * until the server sends new ones.
 */
public class WupListManager {

    private static final String FILE = "wup_lists.dat";

    private static WupListManager sInstance;

    private HashMap<Integer, ArrayList<String>> lists = new HashMap<>();

    private WupListManager() {
        File file = file();
        if (file != null && file.exists()) {
            try {
                JceInputStream in = new JceInputStream(Files.readAllBytes(file.toPath()));
                in.setServerEncoding("UTF-8");
                @SuppressWarnings("unchecked")
                HashMap<Integer, ArrayList<String>> read =
                        (HashMap<Integer, ArrayList<String>>) in.read((Object) sample(), 0, false);
                if (read != null) {
                    lists = read;
                }
            } catch (Exception e) {
            }
        }
    }

    public static synchronized WupListManager getInstance() {
        if (sInstance == null) {
            sInstance = new WupListManager();
        }
        return sInstance;
    }

    private static HashMap<Integer, ArrayList<String>> sample() {
        ArrayList<String> l = new ArrayList<>();
        l.add("");
        HashMap<Integer, ArrayList<String>> m = new HashMap<>();
        m.put(Integer.valueOf(0), l);
        return m;
    }

    private static File file() {
        Context context = BrowserEngineManager.getInstance().getContext();
        return context == null ? null : new File(context.getFilesDir(), FILE);
    }

    /** The list with this id; empty when the server sent none. */
    public synchronized ArrayList<String> getList(int id) {
        ArrayList<String> l = lists.get(Integer.valueOf(id));
        if (l == null) {
            l = new ArrayList<>();
            lists.put(Integer.valueOf(id), l);
        }
        return l;
    }

    /** Replaces the lists the server sent and saves them all. */
    public synchronized void setLists(Map<Integer, ArrayList<String>> newLists) {
        if (newLists == null) {
            return;
        }
        lists.putAll(newLists);
        File file = file();
        if (file == null) {
            return;
        }
        try {
            JceOutputStream out = new JceOutputStream();
            out.setServerEncoding("UTF-8");
            out.write(lists, 0);
            Files.write(file.toPath(), out.toByteArray());
        } catch (Exception e) {
        }
    }
}
