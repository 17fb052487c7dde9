/*
 * Batches deeplink call queries by host before they are sent. Callers add href/applink pairs under
 * a lock on the shared map, and each addition schedules a run on a private HandlerThread 50 ms
 * later. That run drains every host: it posts one DeeplinkRequestQueryCall per host at the front
 * of the WebViewNetWorker handler's queue, then clears the map. Several additions within the delay
 * therefore collapse into one batch, and later runs find the map empty and do nothing.
 */
package com.tencent.smtt.webkit.deeplink;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.tencent.smtt.webkit.WebViewNetWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeeplinkRequestQueue
{
    private HandlerThread mThread = null;
    private Handler mHandler = null;
    /**
     * Keyed by host. It is guarded by its own monitor because callers and the background thread
     * both touch it.
     */
    private final Map<String, List<QueueObject>> mQueue = new HashMap<>();
    private static final long QUEUE_DELAY = 50;

    private class QueueObject
    {
        String mHref;
        String mApplink;

        QueueObject(String href, String applink)
        {
            mHref = href;
            mApplink = applink;
        }

        String getHref()
        {
            return mHref;
        }

        String getApplink()
        {
            return mApplink;
        }
    }

    public DeeplinkRequestQueue()
    {
        // The thread starts here and is never quit in this class, so its looper stays alive for
        // the object's lifetime.
        mThread = new HandlerThread("DeeplinkRequestQueueThread");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    /**
     * A new list is created on the first entry for a host. The put is harmless for an existing
     * list, since the same list object is stored again.
     */
    public void QueueQueryAuthCall(String host, String href, String applink)
    {
        synchronized (mQueue) {
            List<QueueObject> queue;

            queue = mQueue.get(host);
            if (null == queue) {
                queue = new ArrayList<>();
            }

            queue.add(new QueueObject(href, applink));
            mQueue.put(host, queue);
        }

        QueueQuery();
    }

    private void QueueQuery()
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (mQueue) {
                    if (!mQueue.isEmpty()) {
                        // Iterate over queue. Send a dedicated RequestQueryCall message for each host
                        Set set = mQueue.entrySet();
                        Iterator it = set.iterator();

                        while (it.hasNext()) {
                            Map.Entry me = (Map.Entry)it.next();
                            String host = (String)me.getKey();
                            List<QueueObject> queue = (List<QueueObject>)me.getValue();
                            List<String> hrefs = new ArrayList<>();
                            List<String> applinks = new ArrayList<>();

                            Log.d("Deeplink", "DeeplinkRequestQueue::run(), host:" + host + ", size:" + Integer.toString(queue.size()));

                            for (int i = 0; i < queue.size(); i++) {
                                hrefs.add(queue.get(i).getHref());
                                applinks.add(queue.get(i).getApplink());
                            }

                            WebViewNetWorker.getHandler().sendMessageAtFrontOfQueue(
                                    WebViewNetWorker.getHandler().obtainMessage(
                                            104,
                                            new DeeplinkRequestQueryCall(host, hrefs, applinks)));
                        }

                        // Clearing inside the same lock ensures that entries added during the
                        // drain cannot be lost between sending and clearing.
                        mQueue.clear();
                    }
                }
            }
        };

        mHandler.postDelayed(r, QUEUE_DELAY);
    }
}
