/*
 * Checks, for one page domain, which Android packages are installed, and reports the result back
 * through an IsInstalledCallback as a JSON string. The constructor reads the package list and
 * builds the encrypted request body. HandleRequest then either answers from the per-package cache
 * or queues a network query, and Response decrypts, parses, caches and answers. mPackages and
 * mStatus are index-aligned: a status at position i always refers to the package at position i,
 * and jsonifyResponse and cacheResponse both depend on that alignment.
 */
package com.tencent.smtt.webkit.deeplink;

import android.util.Log;

import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeeplinkRequestQueryInstall extends DeeplinkRequest
{
    /**
     * The callback supplies both the input (host and package JSON) and the sink for the final JSON
     * answer.
     */
    private IX5WebView.IsInstalledCallback mCallback = null;
    private List<String> mPackages;
    /**
     * Server-side or cached status per package, in the same order as mPackages. It is rebuilt by
     * HandleRequest and parseResponse.
     */
    private List<Integer> mStatus;
    private int mCacheTime;
    /**
     * 0 means success, and any other value makes jsonifyResponse emit only {"error": mMsg}.
     */
    private int mCode = 0;
    private String mMsg = null;
    private String mDomain;

    /**
     * The request counts as valid only when both parsing and body encryption succeed. An invalid
     * request is answered with "Invalid request" when HandleRequest runs.
     */
    public DeeplinkRequestQueryInstall(IX5WebView.IsInstalledCallback callback)
    {
        mCallback = callback;
        mDomain = callback.getHost();

        if (parseRequest(callback.getPackages()) &&
                jsonifyRequest()) {
            mIsValidRequest = true;
        } else {
            mIsValidRequest = false;
        }
    }

    /**
     * Expects input shaped like {"apps":["a","b"]}, which gives mPackages = [a, b]. Malformed JSON
     * or a missing "apps" key is caught, leaves mPackages unset and returns false.
     */
    private boolean parseRequest(String packages)
    {
        boolean result = false;

        try {
            JSONObject pkgs = new JSONObject(packages);
            List<String> packageNames = new ArrayList<>();

            JSONArray array = pkgs.getJSONArray("apps");
            for (int i = 0; i < array.length(); i++) {
                String p = array.getString(i);
                packageNames.add(p);
            }
            mPackages = packageNames;
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads cache_time, code, msg and status from the decrypted UTF-8 JSON. A missing key or wrong
     * type is caught and yields false.
     */
    private boolean parseResponse(byte[] body)
    {
        boolean result = false;

        mStatus = new ArrayList<>();

        try {
            String txt = new String(body, "UTF-8");
            JSONObject resp = new JSONObject (txt);
            mCacheTime = resp.getInt("cache_time");
            mCode = resp.getInt("code");
            mMsg = resp.getString("msg");
            JSONArray status = resp.getJSONArray("status");
            for (int i = 0; i < status.length(); i++) {
                int s = status.getInt(i);
                mStatus.add(s);
            }

            // A status list whose length differs from the package list is rejected, because later
            // code indexes both lists with the same i.
            if (mStatus.size() != mPackages.size()) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds {"action":"query_install","domain":host,"pkgnames":[...]} and stores its encrypted
     * bytes in the inherited mBody. It returns false only if building the JSON throws.
     */
    protected boolean jsonifyRequest()
    {
        String txt;

        try {
            JSONObject req = new JSONObject();
            req.put("action", "query_install");
            req.put("domain", mDomain);

            JSONArray packages = new JSONArray();
            for (int i = 0; i < mPackages.size(); i++) {
                packages.put(mPackages.get(i));
            }
            req.put("pkgnames", packages);

            txt = req.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Encrypt
        mBody = mCipher.Encrypt(txt.getBytes());

        return true;
    }

    /**
     * For two packages with statuses [0, 1], the output is
     * {"status":[{"a":"NOPERMISSION"},{"b":"INSTALLED"}]}, with "NOTINSTALLED" when b is absent
     * locally. The result is null if building the JSON throws.
     */
    protected String jsonifyResponse()
    {
        String txt = null;

        try {
            JSONObject resp = new JSONObject();

            if (mCode == 0) {
                JSONArray status = new JSONArray();

                // Code should be 0 here
                if (true) {
                    for (int i = 0; i < mPackages.size(); i++) {
                        JSONObject s = new JSONObject();
                        String p = mPackages.get(i);
                        String code;

                        // A status of 0 hides the real install state. Any other value triggers a
                        // live local check through DeeplinkManager.
                        if (mStatus.get(i) == 0) {
                            code = "NOPERMISSION";
                        } else {
                            if (DeeplinkManager.getInstance().isPackageInstalled(p)) {
                                code = "INSTALLED";
                            } else {
                                code = "NOTINSTALLED";
                            }

                        }
                        s.put(p, code);
                        status.put(s);
                    }
                }
                resp.put("status", status);
            } else {
                resp.put("error", mMsg);
            }
            txt = resp.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return txt;
        }
    }

    /**
     * Each failure stage sets code 1 and a distinct message, so the caller can tell a missing
     * reply, a decryption failure and a malformed reply apart. Only a fully parsed reply is
     * cached.
     */
    @Override
    public void Response(byte[] response)
    {
        String txt;

        if (response == null) {
            // No response, callback with error message
            mCode = 1;
            mMsg = "Null response";
            txt = jsonifyResponse();
            callback(txt);
            return;
        }

        byte[] body = mCipher.Decrypt(response);

        if (body == null) {
            // Decrypt failure, callback with error message
            mCode = 1;
            mMsg = "Decryption failure";
            txt = jsonifyResponse();
            callback(txt);
            return;
        }

        if (!parseResponse(body)) {
            // Parse error, callback with error message
            mCode = 1;
            mMsg = "Response format error";
            txt = jsonifyResponse();
            callback(txt);
            return;
        }

        // Cache and callback
        cacheResponse();
        txt = jsonifyResponse();
        callback(txt);
    }

    /**
     * A single missed or expired cache entry sends the whole package batch to the server rather
     * than only the missing packages.
     */
    @Override
    public void HandleRequest()
    {
        if (mIsValidRequest) {
            // Handle request
            mStatus = new ArrayList<>();
            boolean shouldMakeQuery= false;

            // Query from cache, do a batch query if any cache item is miss
            for (int i = 0; i < mPackages.size(); i++) {
                // Cache keys combine the domain and the package, so the same package can hold
                // different statuses for different domains.
                String key = DeeplinkCacheObjectInstall.GetCacheKey(mDomain, mPackages.get(i));
                DeeplinkCacheObject obj = DeeplinkCacheHolder.getInstance().GetCache(key);
                if (obj == null) {
                    // Cache miss, need query
                    shouldMakeQuery = true;
                    break;
                } else {
                    // Cache hit, check expire
                    if (obj instanceof DeeplinkCacheObjectInstall) {
                        if (((DeeplinkCacheObjectInstall) obj).IsExpired()) {
                            // Cache hit but expired, need query
                            shouldMakeQuery = true;
                            break;
                        } else {
                            mStatus.add(((DeeplinkCacheObjectInstall) obj).GetStatus());
                        }
                    }
                }
            }

            if (shouldMakeQuery) {
                // Reset mStatus
                Log.d("Deeplink", "DeeplinkRequestQueryInstall::HandleRequest, shouldMakeQuery");

                // Partial statuses gathered from the cache are discarded, because parseResponse
                // will rebuild the full list from the server reply.
                mStatus = null;

                // Queue for later request
                queueRequest();
            } else {
                // Callback immediately with the status we collected from cache
                Log.d("Deeplink", "DeeplinkRequestQueryInstall::HandleRequest, cache hit");
                String txt = jsonifyResponse();
                callback(txt);
            }
        } else {
            // Invalid request, callback with error message
            mCode = 1;
            mMsg = "Invalid request";
            String txt = jsonifyResponse();
            callback(txt);
        }
    }

    /**
     * Stores each package's status separately with the server's cache_time, which lets later
     * requests for any subset of these packages hit the cache.
     */
    private void cacheResponse()
    {
        Log.d("Deeplink", "DeeplinkRequestQueryInstall::cacheResponse");

        for (int i = 0; i < mPackages.size(); i++) {
            String k = DeeplinkCacheObjectInstall.GetCacheKey(mDomain, mPackages.get(i));
            DeeplinkCacheObject v = new DeeplinkCacheObjectInstall(mStatus.get(i), mCacheTime);
            DeeplinkCacheHolder.getInstance().SetCache(k, v);
        }
    }

    /**
     * A null JSON string, as returned by jsonifyResponse on an exception, is passed on as an empty
     * string, so the callback always receives a non-null value.
     */
    private void callback(String str)
    {
        Log.d("Deeplink", "DeeplinkRequestQueryInstall::callback");

        if (str != null) {
            mCallback.callback(str);
        } else {
            mCallback.callback("");
        }
    }
}
