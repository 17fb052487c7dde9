/*
 * Opens TCP connections to resolved hosts on a pool of worker threads and reports each outcome to
 * the callback given at construction. asyncConnect wraps the host in a Task and hands it to the
 * pool. Task.run creates a socket, sets its options and connects with the timeout. It then calls
 * connectSucceed with the socket or connectFailed with an IOException, passing the elapsed
 * milliseconds either way. When every thread is busy, the rejection handler runs the task on the
 * calling thread instead, unless that thread is the preconnector's, in which case the task is
 * dropped and no callback fires.
 */
package com.tencent.smtt.net.http;

import com.tencent.smtt.util.MttLog;
import com.tencent.smtt.util.Utilities;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConnectionCreator {
	private final static String TAG = "connect-module";

	private IConnectCallback mConnectCallback = null;

	private ThreadPoolExecutor mTasksThreadPool = null;

	public ConnectionCreator(IConnectCallback callback) {
		mConnectCallback = callback;
		ThreadFactory tf = new ThreadFactory() {
			private volatile int mSeri = 0;

			public Thread newThread(Runnable r) {
				return new Thread(r, "Conn-Creator-" + (mSeri++));
			}
		};
		// Five core threads, at most ten, and extra threads end after 60 s idle. A
		// SynchronousQueue holds no tasks, so an eleventh concurrent connect is rejected at once
		// and goes to PrivateCallerRunsPolicy.
		ThreadPoolExecutor newExecutor = new ThreadPoolExecutor(
				5,
				10,
				60L, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), tf,
				new PrivateCallerRunsPolicy());// 连接建立任务，用户请求中“当前”线程负责执行。
		long time = MttLog.isEnableLog() ? Utilities.getMilliTimeTicks()
				: 0;
		try {
			// Starting the core threads now spares the first connects the cost of thread creation.
			// If this fails with OutOfMemoryError, the executor is shut down but still kept, so
			// each later execute is rejected and the handler runs the task on the caller.
			newExecutor.prestartAllCoreThreads();
		} catch (OutOfMemoryError e) {
			newExecutor.shutdown();
		}
		if (MttLog.isEnableLog()) {
			MttLog.d(TAG,
					"prestartCoreThreads cost "
							+ (Utilities.getMilliTimeTicks() - time)
							+ " ms.");
		}
		mTasksThreadPool = newExecutor;
	}

	public void asyncConnect(final ResolvedHost host, boolean isQProxy,int timeoutMilli) {
		Task newTask = new Task(host, isQProxy, timeoutMilli);// 需要建立连接的请求，原则上，每次都会构建此对象。

		long time = 0;
		if (MttLog.isEnableLog()) {
			time = Utilities.getMilliTimeTicks();
			MttLog.d(TAG, "ConnectionCreator.asyncConnect: " + host
					+ ", moment=" + time + ", task=" + newTask.hashCode()
					+ ", tasks in queue: "
					+ mTasksThreadPool.getQueue().size());
		}
		try {
			// This may run the task synchronously through the rejection handler, so the call can
			// block for up to the timeout, and the callback can fire before asyncConnect returns.
			mTasksThreadPool.execute(newTask);
		} catch (OutOfMemoryError e) {
			// Scheduling itself failed, so the failure is reported on this thread with a cost of 0
			// ms.
			newTask.endWithException(
					new IOException(
							"Out of Memory, not handling the connection request"),
					0);
		}
		if (MttLog.isEnableLog()) {
			MttLog.d(TAG, "ConnectionCreator.asyncConnect: task="
					+ newTask.hashCode() + ", schedule-time-cost="
					+ (Utilities.getMilliTimeTicks() - time));
		}
	}

	/**
	 * Re-define "RejectedExecutionHandler", providing a backup solution when
	 * there is no free thread in the target pool for upcoming tasks.
	 */
	private class PrivateCallerRunsPolicy extends ThreadPoolExecutor.CallerRunsPolicy {

		public void rejectedExecution(Runnable runnable,
				ThreadPoolExecutor executor) {
			// Only Task instances can be run here; any other runnable is logged and dropped.
			if (runnable instanceof Task) {
				this.runByClientThreadItself((Task) runnable);
			} else {
				if (MttLog.isEnableLog()) {
					MttLog
							.d(TAG,
									"Illeagle Runnable, should never happen literally");
				}
			}
		}

		private void runByClientThreadItself(Task r) {
			boolean preconnectorThread = ConnectionManager
					.getInstance().isPreconnectorThread(
							Thread.currentThread());// 代表预连接过程的那条线程。预连接过程尽可能的工作，但是从来不会等待线程或者资源。
			// A discarded preconnect gets neither connectSucceed nor connectFailed.
			if (preconnectorThread) {
				if (MttLog.isEnableLog()) {
					MttLog
							.d(TAG,
									"task from Preconnector, discarded."
									);
				}
			} else {
				if (MttLog.isEnableLog()) {
					MttLog
							.d(TAG,
									"task from HTTP thread is being executed by itself.");
				}
				r.run();
			}
		}
	}

	private class Task implements Runnable {
		private ResolvedHost mConnectingHost = null;// 包含了connect过程的目标信息，包括地址、端口及如何进行连接。
		private Socket mSocket = null;
		private boolean mIsQProxy = false;
		private int mTimeoutMilli = 0;

		public Task(ResolvedHost connectingHost, boolean isQProxy,int timeoutMilli) {
			mConnectingHost = connectingHost;
			mIsQProxy = isQProxy;
			mTimeoutMilli = timeoutMilli;
		}

		/**
		 * Any failure setting an option becomes an IOException, so run reports it through the same
		 * path as a connect error. TCP_NODELAY turns off Nagle batching, and linger off lets close
		 * return immediately.
		 */
		private void setSocketParams() throws IOException {
			if (mSocket != null) {
				try {
					mSocket.setTcpNoDelay(true);
					mSocket.setSoLinger(false, 0);
				} catch (Throwable e) {
					throw new IOException(
							"unknown exception when setting opt for socket.");
				}
			}
		}

        @Override
		public void run() {
			long time = Utilities.getMilliTimeTicks();
			try {
				mSocket = new Socket();
				setSocketParams();

				if (MttLog.isEnableLog()) {
					MttLog.d(TAG,
							"ConnectionCreator.Task.run: begin to connect to "
									+ mConnectingHost + ", moment="
									+ Utilities
											.getMilliTimeTicks() + ", task="
									+ hashCode());
				}
				// A timeout of 0 makes Socket.connect wait with no limit.
				mSocket.connect(
						IPAddressUtil
								.makeInetSocketAddress(mConnectingHost),
								mTimeoutMilli);
				// The elapsed ticks are narrowed to int; for example, a start at 1000 and an end
				// at 1250 report 250.
				int timeCostMilli = (int) (Utilities.getMilliTimeTicks() - time);
				endWithSuccess(timeCostMilli);
			} catch (IOException e) {
				int timeCostMilli = (int) (Utilities.getMilliTimeTicks() - time);
				endWithException(e, timeCostMilli);
			} catch (Exception e) {
				int timeCostMilli = (int) (Utilities.getMilliTimeTicks() - time);
				endWithException(new IOException(
						"Unknown exception"), timeCostMilli);
			} catch (Throwable e) {
				int timeCostMilli = (int) (Utilities.getMilliTimeTicks() - time);
				endWithException(
						new IOException("Unknown exception"),
						timeCostMilli);
			}
		}

		private void endWithException(IOException e, int timeCostMilli) {
			if (MttLog.isEnableLog()) {

			}
			mConnectCallback.connectFailed(e, mConnectingHost, timeCostMilli);
		}

		private void endWithSuccess(int timeCostMilli) {
			if (MttLog.isEnableLog()) {
				MttLog.d(TAG,
						"ConnectionCreator.Task.Succeed"
								+ ": time-cost=" + timeCostMilli + ", host="
								+ mConnectingHost + ", local-port="
								+ mSocket.getLocalPort() + ", task="
								+ hashCode());
			}
			// The connected socket is handed to the callback together with the proxy flag given at
			// scheduling.
			mConnectCallback.connectSucceed(mSocket, mConnectingHost,
					mIsQProxy, timeCostMilli);
		}
	}

}
