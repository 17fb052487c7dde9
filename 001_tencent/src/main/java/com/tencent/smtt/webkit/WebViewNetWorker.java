/*
 * Runs loader and deeplink work on one shared background thread: callers get the lazily created
 * singleton from getHandler and post messages whose what code picks the task and whose obj carries
 * the object to run. handleMessage casts obj and calls its work method inside matching trace
 * begin/end pairs.
 */
package com.tencent.smtt.webkit;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.tencent.smtt.util.MttTraceEvent;
import com.tencent.smtt.webkit.deeplink.DeeplinkRequest;

public class WebViewNetWorker extends Handler
{
	private static final String THREAD_NAME = "WebViewNetWorkerThread";

	static final int MSG_ADD_STREAMLOADER = 101;
	static final int MSG_ADD_HTTPLOADER = 102;

	public static final int MSG_DEEPLINK_REQUEST = 104;

	private static WebViewNetWorker sWorkerHandler;

	/**
	 * Synchronized so concurrent first calls create only one thread and handler; the thread must
	 * be started before getLooper, which waits until its looper is ready.
	 */
	public synchronized static WebViewNetWorker getHandler()
	{
		if (sWorkerHandler == null)
		{
			HandlerThread t = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_FOREGROUND);
			t.start();
			sWorkerHandler = new WebViewNetWorker(t.getLooper());
		}
		return sWorkerHandler;
	}

	private WebViewNetWorker(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		MttTraceEvent.begin(4, "WebViewNetWorker.handleMessage");
		switch (msg.what)
		{
			case MSG_ADD_STREAMLOADER:
				// Unlike the other cases there is no type check, so obj must be a StreamLoader.
				StreamLoader loader = (StreamLoader) msg.obj;
				loader.load();
				break;
			case MSG_ADD_HTTPLOADER:
				// Any other obj type is skipped without work.
				if (msg.obj instanceof FrameLoader)
				{
					MttTraceEvent.begin(4, "WebViewNetWorker.handleMessage.MSG_ADD_HTTPLOADER");
					FrameLoader httploader = (FrameLoader) msg.obj;

					httploader.handleHTTPLoad();
					MttTraceEvent.end(4, "WebViewNetWorker.handleMessage.MSG_ADD_HTTPLOADER");
				}
				break;
			case MSG_DEEPLINK_REQUEST:
				if (msg.obj instanceof DeeplinkRequest)
				{
					MttTraceEvent.begin(4, "WebViewNetWorker.handleMessage.MSG_DEEPLINK_REQUEST");
					DeeplinkRequest request = (DeeplinkRequest) msg.obj;
					request.HandleRequest();
					MttTraceEvent.end(4, "WebViewNetWorker.handleMessage.MSG_DEEPLINK_REQUEST");
				}
				break;
			// Unknown codes record only the outer trace.
			default:
				break;
		}
		MttTraceEvent.end(4, "WebViewNetWorker.handleMessage");
	}
}
