package com.tencent.mtt.browser.webkit.cookie;

import android.content.Context;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MttApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Cookies the app itself sets (not the pages'), kept per host and saved in files/cookie_cache.
 * A cookie string is "name=value; name2=value2"; setting a name again replaces its value.
 */
public class CookieCache {
    private final Map<String, Map<String, String>> hosts = new LinkedHashMap<String, Map<String, String>>();

    private File file() {
        Context context = MttApplication.sContext;
        return context == null ? null : new File(context.getFilesDir(), "cookie_cache");
    }

    /** Reads the saved cookies (the ones set in memory meanwhile are kept). */
    public synchronized void load() {
        File f = file();
        if (f == null || !f.exists()) {
            return;
        }
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(f)) {
            props.load(in);
        } catch (IOException e) {
            return;
        }
        for (String host : props.stringPropertyNames()) {
            if (!hosts.containsKey(host)) {
                hosts.put(host, parse(props.getProperty(host)));
            }
        }
    }

    public synchronized void save() {
        File f = file();
        if (f == null) {
            return;
        }
        Properties props = new Properties();
        for (Map.Entry<String, Map<String, String>> e : hosts.entrySet()) {
            props.setProperty(e.getKey(), join(e.getValue()));
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            props.store(out, null);
        } catch (IOException e) {
        }
    }

    /** The cookies of the url's host as one string, or null. */
    public synchronized String getCookie(String url) {
        Map<String, String> cookies = hosts.get(hostOf(url));
        return cookies == null || cookies.isEmpty() ? null : join(cookies);
    }

    /** Merges the cookies into the url's host; true when something changed. */
    public synchronized boolean setCookie(String url, String cookies) {
        String host = hostOf(url);
        if (host == null || cookies == null) {
            return false;
        }
        Map<String, String> current = hosts.get(host);
        if (current == null) {
            current = new LinkedHashMap<String, String>();
            hosts.put(host, current);
        }
        boolean changed = false;
        for (Map.Entry<String, String> e : parse(cookies).entrySet()) {
            String old = current.put(e.getKey(), e.getValue());
            changed |= !e.getValue().equals(old);
        }
        return changed;
    }

    /** Forgets every cookie, also the saved ones. */
    public synchronized void clear() {
        hosts.clear();
        File f = file();
        if (f != null) {
            f.delete();
        }
    }

    /** Drops the cookies held in memory (the saved file stays). */
    public synchronized void release() {
        hosts.clear();
    }

    private static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        String host = UrlUtils.getHost(url);
        return host == null || host.length() == 0 ? url : host.toLowerCase();
    }

    private static Map<String, String> parse(String cookies) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (cookies == null) {
            return map;
        }
        for (String part : cookies.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return map;
    }

    private static String join(Map<String, String> cookies) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
