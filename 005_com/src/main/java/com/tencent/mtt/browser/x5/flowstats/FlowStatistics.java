/*
 * Collects per-session traffic and ad-block counts and serves them back as snapshots. Every store
 * access goes through one background thread that owns a Looper. Callers on any thread post
 * messages carrying Bundles. Writes are fire-and-forget, while the query methods block for up to
 * two seconds until the worker fills a caller-supplied MetricsSnapshot and notifies on the
 * Message. The worker also flushes the store every five minutes by re-posting message 7 to itself.
 * getInstance creates the single instance lazily, and sessionStartTime, fixed at construction,
 * tags this process's records as their session id.
 */
package com.tencent.mtt.browser.x5.flowstats;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.boot.browser.StartupCallback;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;

import java.sql.Date;
import java.text.DecimalFormat;

public class FlowStatistics implements StartupCallback   {

	/**
	 * Start of this process's session in epoch milliseconds, used as the session id both for
	 * recording and for querySessionStats.
	 */
	long sessionStartTime;
	/**
	 * Null until the worker thread builds it. While it is null, write methods silently drop their
	 * data and query methods wait on lock.
	 */
	Handler handler;
    MetricsStore dataStore;
    /**
     * Monitor the worker notifies once handler is assigned, waking callers blocked in the query
     * methods.
     */
    final Object lock = new Object();
    
	private FlowStatistics()
	{
        dataStore = new MetricsStore();
		
		// The "MetricsStatistic" thread owns its own Looper. Every dataStore call runs on it
		// through handler messages, except onAppExit, which flushes on the caller's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
		        Looper.prepare();
		        
		        // Created after Looper.prepare, so the no-argument constructor binds it to this
		        // worker's Looper and the cases below run one at a time on it.
		        handler = new Handler() {

		            @Override
		            public void handleMessage(Message msg) {

		                switch (msg.what)
		                {
		                    // The keys read here must match those written by recordFlowUsage
		                    // exactly; a mismatched key makes the Bundle getter return null or 0.
		                    case 0:
		                    {
		                    	Bundle data = msg.getData();
		                    	String dateString = data.getString("date");
		                        long startTime = data.getLong("sessionid");
		                        String curNet = data.getString("apnName");
		                        long averageFlow = data.getLong("usedFlow");
		                        String reducedflow = data.getString("reducedflow");
		                        int from = data.getInt("from");
		                        dataStore.recordValue(dateString, startTime, curNet, averageFlow, reducedflow, from);
		                    }
		                    break;
		                    case 1:
		                    {
		                        long sessionID = msg.getData().getLong("sessionid");
		                        Object o = msg.obj;
		                        MetricsSnapshot result = (MetricsSnapshot)o;
		                        result.copyFrom(dataStore.getSnapshot(sessionID));
		                        // The sender holds this Message's monitor from sendToTarget until
		                        // it enters wait, so this block cannot run before the sender is
		                        // waiting and the notify is not lost.
		                        synchronized (msg) {
		                            msg.notify();
		                        }
		                    }
		                    break;
		                    case 2:
		                    {
		                        MetricsSnapshot result = (MetricsSnapshot)msg.obj;
			                    Bundle data = msg.getData();
			                    String startDate = data.getString("startdate");
			                    String endDate = data.getString("enddate");
		                        result.copyFrom(dataStore.queryDateRange(startDate, endDate));
		                        synchronized (msg) {
		                            msg.notify();
		                        }
		                    }
		                    break;
		                    case 6:
		                    {
		                    	dataStore.deleteRegularMetrics();
		                    }
		                    break;
		                    case 7:
		                    {
		                        // Flushing and then re-arming gives one flush every 300000 ms,
		                        // five minutes, for as long as the Looper runs.
		                        dataStore.flush();
		                        handler.sendEmptyMessageDelayed(7, 300000L);
		                    }
		                    break;
		                    case 8:
		                    {
		                        MetricsSnapshot result = (MetricsSnapshot)msg.obj;
		                        result.copyFrom(dataStore.queryAll());
		                        synchronized (msg) {
		                            msg.notify();
		                        }
		                    }
		                    break;
		                    case 10: {
		                        dataStore.deleteType56Metrics();
		                    }
		                    break;
		                    case 9:
		                    {
		                    	Bundle data = msg.getData();
		                        String curNet = data.getString("apnName");
		                        int adFilter = data.getInt("adFiltered");
		                        int popupBlock = data.getInt("popupBlocked");
		                        // Counters are stamped with the worker's current date and the
		                        // session start, not with values passed by the caller.
		                        final Date d = new Date(System.currentTimeMillis());
		                        dataStore.recordCounters(d.toString(),sessionStartTime, curNet, adFilter, popupBlock);
		                    }
		                    break;
		                }
		            }
		            ;
		        };
		        synchronized(lock) {
		        	lock.notifyAll();
		        }
		        // Schedules the first periodic flush; case 7 keeps the cycle going from then on.
		        handler.sendEmptyMessageDelayed(7, 300000L);
		        Looper.loop();
			}
			
		}, "MetricsStatistic").start();
        sessionStartTime = System.currentTimeMillis();
	}

    private static FlowStatistics instance;    
    
    /**
     * Synchronized on the class, so concurrent first calls create one instance and one worker
     * thread.
     */
    public synchronized static FlowStatistics getInstance()
    {
        if (null == instance)
            instance = new FlowStatistics();
        return instance;
    }

    /**
     * Returns whole-store totals through message 8. If the worker does not answer within 2000 ms,
     * or the waiting thread is interrupted, the snapshot is returned as far as it was filled,
     * possibly empty.
     */
    public MetricsSnapshot queryTotalStats() {
    	final MetricsSnapshot result = new MetricsSnapshot();
    	if (handler == null) {
    		synchronized(lock) {
    			try {
    				// 等待统计线程创建 handler
    				while (handler == null) {
						lock.wait();
    				}
				} catch (InterruptedException e) {
					return result;
				}
    		}
    	}
    	final Message m = handler.obtainMessage(8, result);
    	// Locking m before sending lets the worker's synchronized notify happen only after this
    	// thread is waiting.
    	synchronized (m) {
            m.sendToTarget();
            try {
                m.wait(2000);
            } catch (InterruptedException ex) {
            }
        }
    	return result;
    }
    
    /**
     * Returns the share of the first sum in the combined total and, if values is given, fills
     * values[0] and values[1], so the array needs at least two slots. The ratio stays 0 while the
     * first sum is below 1024. Example: sums of 3072 and 1024 give 3072 / 4096 = 0.75.
     */
    public synchronized float getFlowRatio(long[] values) {
    	MetricsSnapshot m = queryTotalStats();
    	float result = 0.0f;
    	long cstFlow = m.sumWifi() + m.sumNoNet() + m.sumMobile();
    	long ad = m.wifiDefaultTotal() + m.noNetDefaultTotal() + m.mobileDefaultTotal();
    	if (cstFlow >= 1024)
    	{
    		result = (float)cstFlow/(cstFlow+ ad);
    	}
    	if (null != values)
    	{
    		values[0] = cstFlow;
    		values[1] = ad;
    	}
    	return result;
    }

    /**
     * Same blocking handshake as queryTotalStats, but message 1 limits the query to
     * sessionStartTime.
     */
    public MetricsSnapshot querySessionStats() {
        final MetricsSnapshot result = new MetricsSnapshot();
        if (handler == null) {
    		synchronized(lock) {
    			try {
    				// 等待统计线程创建 handler
    				while (handler == null) {
						lock.wait();
    				}
				} catch (InterruptedException e) {
					return result;
				}
    		}
    	}
        final Message m = handler.obtainMessage(1, result);
        m.getData().putLong("sessionid", sessionStartTime);
        synchronized (m) {
            m.sendToTarget();
            try {
                m.wait(2000);
            } catch (InterruptedException ex) {
            }
        }
        return result;
     }

    /**
     * Posts message 6 so the worker deletes the regular metrics; the request is dropped if the
     * worker has not yet created its handler.
     */
    public void requestReset()
    {
    	if (null != handler)
    		handler.obtainMessage(6).sendToTarget();
    }
    
    /**
     * Posts message 10 to delete the type-56 metrics; also dropped while handler is null.
     */
    public void requestSnapshotSave()
    {
    	if (null != handler)
    		handler.obtainMessage(10).sendToTarget();
    }

    /**
     * java.sql.Date.toString gives the yyyy-mm-dd form, so records are keyed by calendar day as
     * well as by session.
     */
    public void recordFlowUsage(String curNet, long averageFlow, String reducedflow, int from) {
        final Date d = new Date(System.currentTimeMillis());
        if (null != handler)
        {
            Message m = handler.obtainMessage(0);
        	Bundle data = m.getData();
            data.putString("date", d.toString());
            data.putLong("sessionid", sessionStartTime);
            data.putString("apnName", curNet);
            data.putLong("usedFlow", averageFlow);
            data.putString("reducedflow", reducedflow);
            data.putInt("from", from);
            m.sendToTarget();
        }
    }
    
    public void recordAdBlock(String curNet, int adFiltered, int popupBlocked) {
        if (null != handler)
        {
            Message m = handler.obtainMessage(9);
        	Bundle data = m.getData();
            data.putString("apnName", curNet);
            data.putInt("adFiltered", adFiltered);
            data.putInt("popupBlocked", popupBlocked);
            m.sendToTarget();
        }
    }
    
	@Override
	public void onAppExit() {
		dataStore.flush();
	}
	
	/**
	 * Shows a toast only when the session's combined sum, divided by 1024, reaches 200. Example:
	 * 409600 gives 400, shown with the kb unit. 3145728 gives saved = 3072, which is 1024 or more,
	 * so it is divided again and formatted as "3.0" with the mb unit.
	 */
	public void showSavedFlowToast() {
        MetricsSnapshot statInfo = querySessionStats();
        long saveTotal = statInfo.sumWifi() + statInfo.sumMobile() + statInfo.sumNoNet();
        long saved = saveTotal / 1024;
        
        if (saved >= 200) {
        	 String content_toast;
             String data_unit;// 流量单位
             String content_text = SkinUtils.getString2(R.string.flow_saved_desc_prefix);
             String used_units = SkinUtils.getString2(R.string.flow_measurement_flow);
             if (saved < 1024) {
                 content_toast = saved +"";
                 data_unit = SkinUtils.getString2(R.string.flow_measurement_kb);
             } else {
                 content_toast =  new DecimalFormat("0.0").format(saved / 1024.0);
                 data_unit = SkinUtils.getString2(R.string.flow_measurement_mb); 
             }
             
             StringBuilder sb = new StringBuilder();
             sb.append(content_text);
             sb.append(content_toast);
             sb.append(data_unit);
             sb.append(used_units);
             String msg = sb.toString();
             
             // Any exception from building or showing the toast is swallowed, so a missing context
             // only loses the message.
             try {
             	Toast.makeText(BrowserEngineManager.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
             }catch(Exception e) {
             	
             }
        }
	}
}
