/*
 * Downloads one byte range of a DownloadTask over HTTP and hands the bytes to the task in pooled
 * chunks, reporting progress and state to listeners through dispatchState. The constructor copies
 * the section bounds and registers the task as a listener. startThread runs run(), which either
 * reports a remote length or enters download(). download() is a retry loop that builds a Range
 * request, follows redirects, switches to a backup URL, backs off on server or network errors and
 * streams the body. cancel() may come from another thread; it sets cancelled and forceStop, which
 * the loop polls between steps. At each decision a short code string is appended to log, which
 * getLog returns.
 */
package com.tencent.mtt.browser.download.task;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.common.http.MttInputStream;
import com.tencent.common.http.MttResponse;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.request.MttRequest;
import com.tencent.mtt.base.request.RequesterFactory;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.smtt.util.ReflectionUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;

public class DownloadWorker extends BaseTask {

	/**
	 * Reset by download() to 5 or 8 from the file size; once retryCount exceeds it the loop fails
	 * with code 17, unless rangeBroken is set.
	 */
	private int maxRetries = 5;
	private int index = -1;
	/**
	 * Inclusive byte bounds of the section; sectionEnd of -1 means the section runs to the end of
	 * the resource (see isOpenEnded).
	 */
	protected long sectionStart;
	protected long sectionEnd;
	/**
	 * Absolute offset of the next byte to fetch; it advances by the bytes read and is forced to 0
	 * whenever no Range header is sent.
	 */
	private long position;
	private BufferPool bufferPool;
	private DownloadTask task;
	private boolean finished = false;
	private int errorCode = 0;
	private int retryCount = 0; // 重试次数计数器
	/**
	 * Passed to the requester on every pass; it is 30000 normally and raised to 100000 after
	 * timeout-type failures.
	 */
	private int readTimeout = 30000;
	/**
	 * Only consulted for worker index 0 on a 200/206 response with no redirects followed yet.
	 */
	private boolean checkEtag = true;
	/**
	 * Never reset by download(), so the open-ended retry branch that sets errorCode 10 is taken at
	 * most once per worker object.
	 */
	private boolean retriedOnce = false;
	private int httpCode = -1;
	/**
	 * When true, the Range header is removed, position restarts at 0 and the retry cap stops
	 * applying.
	 */
	private boolean rangeBroken = false;
	private String errorMessage = "";
	/**
	 * Set only by cancel() while running; it silences dispatchState and progress reports and makes
	 * the loop return quietly.
	 */
	private boolean forceStop = false;
	/**
	 * Counts 2-second waits for connectivity; after 2 such waits a network failure becomes final.
	 */
	private int networkRetries = 0;
	private int redirectCount = 0;
	/**
	 * Records the host check from the last pass; cancel() uses it to choose the thread that closes
	 * the requester.
	 */
	private boolean badHost = false;
	private Thread thread; // 该线程
	/**
	 * Wall-clock time of the last state 2 dispatch; progress states are spaced at least one second
	 * apart.
	 */
	private long lastProgressTime;
	private String redirectUrl;
	private String log = "";
	
	//log 代码

	private String codeDefault = "-1";
	/**
	 * Codes appended to log as branches are taken; some share a value, such as codeNoDownload and
	 * codeStreamStart both "-21" and codeRetry503 and codeRetryTimeout both "-54", so the log
	 * alone cannot tell those branches apart.
	 */
	private String codeNoDownload = "-21";
	private String codeRequestUrl = "-41";
	private String codeRequestTaskUrl = "-42";
	private String codeStreamStart = "-21";
	private String codeRedirect = "-22";
	
	private String codeIoRetryUnexpected = "-52";
	private String codeNetWait = "-53";
	private String codeRetry503 = "-54";
	private String codeRetryTimeout = "-54";
	private String codeRetryOther = "-55";
	private String codeRetryUnexpected = "-56";

	private String codeOverflow = "-30";
	private String codeNetRetry = "-31";
	private String codeRestart = "-32";
	
	private String codeResumeRestart = "-3";
	
	private String codeStopped = "-33";
	
	private String codeFailedStatus = "-34";
	private String codeFailed = "-35";
	private String codeFatal = "-36";
	private String codeRetryNoRange = "-37";
	private String codeFallback = "-38";
	private String codeFinishedStatus = "-39";
	private String codeAbortCheck = "-3a";

	private String codeMaxRetries = "-3b";
	private String codeMaxRedirects = "-3c";
	private String codeRange416 = "-3d";

	private String codeTimeoutRetry = "-60";
	private String codeIoError = "-61";
	private String codeBackupUrl = "-62";
	private String codeSizeLimit = "-63";
	private String codeAccepted202 = "-64";
	private String codeRetryAfter = "-65";
	private String codeTimeoutLong = "-66";

	private String codeNoLength = "-67";
	private String codeBackupRetry = "-68";
	private String codeNetDown = "-69";

	private String codeUnexpectedRetry = "-6a";
	private String codeNetWait2 = "-6b";

	private String codeCancelled = "-7";

	private long spare = 0;

	/**
	 * When no pool is given a fresh BufferPool is made. The first URL prefers the task's stored
	 * redirect URL over its original URL, and the task is added as a listener so it receives every
	 * dispatched state.
	 */
	protected DownloadWorker(DownloadTask task, SectionCache.Section section, int index, BufferPool bufferPool) {
		setNotifyFailedOnCancel(true);
		if (bufferPool != null) {
			this.bufferPool = bufferPool;
		} else {
			// In case THE BufferPool is null;
			this.bufferPool = new BufferPool();
		}
		this.task = task;
		this.index = index;
		this.sectionStart = section.start;
		this.sectionEnd = section.getEnd();
		this.position = section.position;
		httpCode = -1;
		this.request = new MttRequest();
		this.request.setRequestType((byte) 104);
		String taskUrl = task.getRedirectUrl();
		if (!TextUtils.isEmpty(taskUrl)) {
			// 设置重定向后的URL
			request.setUrl(taskUrl);
		} else {
			request.setUrl(task.getUrl());
		}
		addListener(this.task);
	}

	public static DownloadWorker create(DownloadTask task, SectionCache.Section section, int index, BufferPool bufferPool) {
		return new DownloadWorker(task, section, index, bufferPool);
	}

	public BufferPool getBufferPool() {
		return bufferPool;
	}

	/**
	 * True once at least one byte past the section start has been fetched.
	 */
	public boolean hasProgress() {
		return position > sectionStart;
	}

	public boolean isRangeBroken() {
		return rangeBroken;
	}

	public void setCheckEtag(boolean check) {
		checkEtag = check;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public int getIndex() {
		return index;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public long getSectionEnd() {
		return sectionEnd;
	}

	public long getPosition() {
		return position;
	}
	
	public void setSectionStart(long position){
		sectionStart = position;
	}

	public void setSectionEnd(long end) {
		sectionEnd = end;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	/**
	 * Bytes still to fetch, with inclusive bounds: position 100 and sectionEnd 199 give 100. For
	 * an open-ended section (-1) the result is not positive.
	 */
	public long getLength() {
		return sectionEnd - position + 1;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	@Override
	public String getUrl() {

		return request.getUrl();

	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * An OutOfMemoryError while creating or starting the thread is caught, and the worker then
	 * simply does not run.
	 */
	public void startThread() {
		try {
			this.thread = new Thread() {
				@Override
				public void run() {
					DownloadWorker.this.run();
				}
			};
			this.thread.setName("downloader:" + this.index);

			this.thread.start();
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * Uses Java's normal priority (5) for foreground tasks and the minimum (1) otherwise.
	 */
	public void updateThreadPriority() {
		if ((this.task == null) || (this.thread == null)) {
			return;
		}
		if (this.task.isForeground()) {
			this.thread.setPriority(5);
		} else {
			this.thread.setPriority(1);
		}
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	/**
	 * Also clears cancelled, so a worker that was cancelled before can download again.
	 */
	protected void resetState() {
		if (this.task.isForeground()) {
			// 前台下载优先级高
			Thread.currentThread().setPriority(5);
		} else {
			// 后台下载优先级低
			Thread.currentThread().setPriority(1);
		}
		finished = false;
		errorCode = 0;

		cancelled = false;
	}

	/**
	 * Hook; the base returns -1, so run() always downloads. A subclass returning 0 or more has the
	 * section marked completed without a request.
	 */
	protected long getRemoteLength() {
		return -1;
	}

	/**
	 * Synchronized, so two threads cannot run the same worker at once.
	 */
	@Override
	public synchronized void run() {
		// 这里首先获取远端资源的length，如果能获取到，设置当前section已完成
		long length = getRemoteLength();
		if (length >= 0) {
			if (!this.forceStop) {
				task.onSectionProgress(index, position, length);
			}
			finished = true;
			markCompleted();
		} else {
			download();
		}
	}

	private void markCompleted() {
		state = 3; // 已完成
		errorCode = 0;
		dispatchState();
	}

	private void markRunning() {
		state = 1; // 运行中
		dispatchState();
	}

	private void fail(int code) {
		errorCode = code;
		state = 5; // 失败
		dispatchState();
	}

	/**
	 * Each pass of the loop rebuilds the request and ends in exactly one of: continue to retry, a
	 * final state dispatch, or a quiet return on forceStop or abort.
	 */
	protected void download() {
		this.log = index + "";
		// 已经超出大小，没有重连的必要了
		if ((sectionEnd > 0) && (position > sectionEnd)) {
			this.appendLog(this.codeOverflow);
			finished = true;
			markCompleted();
			return;
		}

		if (task == null) {
			return;
		}

		// 先重置到开始状态，这次是真下载了
		resetState();
		markRunning();
		String mReferer = task.getReferer();

		request.setReferer(mReferer);

		// 初始节点不支持续载时，从0开始
		if (!task.supportsResume()) {
			position = 0L;
		}
		// The counters are reset on each call, so a rerun gets a fresh retry, network-wait and
		// redirect budget.
		retryCount = 0;
		networkRetries = 0;
		redirectCount = 0;
		rangeBroken = false;
		// 文件大于50MB时可以重试8次，否则5次
		if (task.getFileSize() < 52428800) {
			maxRetries = 5;
		} else {
			maxRetries = 8;
		}
		while (true) { // ！！！！！！！！总循环
			boolean finish = false;
			// While rangeBroken is true this cap never ends the loop.
			if (((retryCount > maxRetries)) && (!rangeBroken)) {
				this.appendLog(this.codeMaxRetries);
				fail(17);
				return;
			}
			// More than 8 redirects in one download() call fail with code 14.
			if (redirectCount > 8) {
				this.appendLog(this.codeMaxRedirects);
				fail(14);
				return;
			}
			// The URL is re-read from the task on each pass, so a redirect URL stored by a
			// previous pass takes effect here.
			String urlTemp = task.getRedirectUrl();
			// 设置重定向后的URL
			if (!TextUtils.isEmpty(urlTemp)) {
				this.appendLog(this.codeRequestTaskUrl);
				request.setUrl(urlTemp);
			} else {
				this.appendLog(this.codeRequestUrl);
				request.setUrl(task.getUrl());
			}
			boolean ssl = false;
			try {
				URL mUrl = new URL(request.getUrl());
				String domain = mUrl.getHost();
				// A host containing both an underscore and a space selects requester variant 1 and
				// sets badHost; if URL parsing throws, the default variant is kept.
				if (!TextUtils.isEmpty(domain) && domain.contains("_") && domain.contains(" ")) {
					ssl = true;
				}
				// 修正拼写, 将包含空格的URL转码
				String suUrl = request.getUrl();
				if (!TextUtils.isEmpty(suUrl) && suUrl.contains(" ")) {
					suUrl = suUrl.replace(" ", "%20");
					request.setUrl(suUrl);
				}
			} catch (Exception e) {
			}
			badHost = ssl;
			// A new requester is created on every pass, and the finally block closes it.
			requester = RequesterFactory.create(1, ssl ? 1 : 0);

			requester.setReadTimeout(readTimeout);

			try {
				// 修饰头
				if (!skipRangeHeader() && !rangeBroken) {
					// 如果支持断点续传，添加头
					if (sectionEnd == -1) {
						// For example, position 1024 gives "bytes=1024-" for an open-ended
						// section, and with sectionEnd 2047 it gives "bytes=1024-2047".
						request.addHeader("Range", "bytes=" + position + "-");
					} else {
						request.addHeader("Range", "bytes=" + position + "-" + sectionEnd);
					}
				} else {
					// 如果不支持断点续传，位置强制设置为0.
					request.removeHeader("Range");
					position = 0;
				}

				if (task.isPost()) {
					request.setMethod((byte) 1);
					request.setPostData(task.getPostData());
				}

				// From the third attempt on (retryCount of 2 or more), an empty referer is
				// replaced by the task's URL.
				if (retryCount > 1) {
					if (TextUtils.isEmpty(mReferer)) {
						mReferer = task.getUrl();
					}
					request.setReferer(mReferer);
				}
	
				String lastUrl = request.getUrl();					
				long lastTime = SystemClock.uptimeMillis();					
				MttResponse response = requester.execute(request);
				setResponse(response);
				
				int code = response.getStatusCode();
				// 统计响应慢的.qbs下载连接
				if(!TextUtils.isEmpty(lastUrl) && lastUrl.endsWith(".qbs")){
					long respTime = SystemClock.uptimeMillis() - lastTime;					
					if(respTime > 5000){
						String ip = UrlUtils.getDomainIp(lastUrl);
						StringBuilder sbStat = new StringBuilder();
						sbStat.append(ip);
						sbStat.append("|");
						sbStat.append(code);
						sbStat.append("|");
						sbStat.append(respTime);
						HashMap<String, String> extra = new HashMap<String, String> ();
						extra.put("skinconnect", sbStat.toString());
						StatManager2.getInstance().reportBeaconEvent("skindownload", extra);		
					}

				}

				httpCode = code;
				// Cancellation is checked right after the blocking request returns, before any
				// body is read.
				if (cancelled) {
					markStopped();
					return;
				}

				if ((code == 200) || (code == 206)) {
					handleResponse(response);
					// 如果不支持断点续传
					if (isOpenEnded()) {
						if (rangeBroken) {
							this.appendLog(this.codeFinishedStatus);
							task.setRangeBroken(true);
						}
						if (forceStop) {
							this.appendLog(this.codeCancelled);
							return;
						}
						if (!this.task.onWorkerResponse(this, response)) {
							this.appendLog(this.codeAbortCheck);
							return;
						}
					} else {
						// 只能在初始，把握Etag值，Etag变化则重新下载
						String mEtag = task.getETag();
						String nEtag = response.getETag();
						// The ETag is compared only on worker 0's first non-redirected response,
						// and only when both tags are present; a mismatch fails with code 8 so the
						// task can restart.
						if ((redirectCount == 0) && checkEtag && index == 0 && !TextUtils.isEmpty(mEtag) && !TextUtils.isEmpty(nEtag) && (!mEtag.equals(nEtag))) {
							// 那就重头开始下载
							markRestart();
							return;
						}

					}

					try {
						MttInputStream is = response.getInputStream();
						if (is != null) {
							// The read size starts at the chunk size and shrinks near the section
							// end, so reads do not run far past sectionEnd.
							int bufferSize = BufferPool.Chunk.bufferSize;
							int retSize = 0;
							BufferPool.Chunk mChunk;

							int truncated = 0;
							this.appendLog(this.codeStreamStart);

							while (true) {
								if (forceStop) {
									this.appendLog(this.codeCancelled);
									return;
								}

								if (cancelled) {
									break;
								}

								// 申请下一块
								mChunk = BufferPool.obtain();
								// Blocking read into the chunk; a negative result means end of
								// stream, and the unused chunk is returned to the pool.
								retSize = is.readFully(mChunk.data, mChunk.used, bufferSize);

								if (retSize < 0) {
									BufferPool.recycle(mChunk);
									break;
								}
								// 采用阻塞式读取就是一次读到
								mChunk.used = retSize;
								if (cancelled) {
									BufferPool.recycle(mChunk);
									break;
								}
								// 告诉任务，我读完了
								mChunk.setRange(task.getTaskId(), index, position);
								task.writeChunk(mChunk);

								if (BrowserEngineManager.getInstance().isBlocked()) {
									// While the engine is blocked, each chunk is followed by a
									// pause of 100 divided by the throttle factor in milliseconds,
									// using integer division; a factor of 4 gives 25 ms.
									long timeOut = 100 / task.getThrottleFactor();
									try {
										Thread.sleep(timeOut);
									} catch (InterruptedException e) {
									}
								}

								// 已读字节数
								if (sectionEnd > 0) {
									// 记录相对读到的长度，如果超出，记录
									if (position > sectionEnd) {
										break;
									}
									// Clips the count at the section end: with sectionEnd 1999,
									// position 1500 and 1000 bytes read, retSize becomes 500,
									// position becomes 2000 and the loop stops after this chunk.
									if (position + retSize > sectionEnd + 1) {
										// 说明超出了
										truncated = 1;
										retSize -= (position + retSize - sectionEnd - 1);
									}
									
									position += retSize;	
									
									// 重新设定缓冲区大小
									long remaining = sectionEnd - position + 1;
									if (remaining > 0 && remaining < BufferPool.Chunk.bufferSize) {
										bufferSize = (int) remaining;
									}
								} else {
									position += retSize;
								}
								if (!forceStop) {
									task.onSectionProgress(index, position, retSize);
								}
								long current = System.currentTimeMillis();
								// At most one state 2 dispatch per second, however many chunks
								// arrive.
								if (!cancelled && (current - lastProgressTime > 1000)) {									
									lastProgressTime = current;
									if (forceStop) {
										this.appendLog(this.codeCancelled);
										return;
									}
									state = 2; // 进度
									dispatchState();
								}
								if (truncated == 1) {
									break;
								}
								if (forceStop) {
									this.appendLog(this.codeCancelled);
									return;
								}

							} //本次下载部分结束
							
							
							// Normal end of stream; finish is set so the finally block does not
							// close the requester a second time.
							is.close();
							this.closeRequester();
							finish = true;
						}
					} catch (IOException e) {								
						
						if (forceStop) {
							this.appendLog(this.codeCancelled);
							return;
						}

						// 超时
						if (((e instanceof SocketTimeoutException) || (e instanceof SocketException)) && (Apn.isNetworkConnected()) && (retryCount < maxRetries)) {
							this.appendLog(this.codeTimeoutRetry);
							readTimeout = 100000;
							retryCount = (1 + retryCount);
							continue;
						}
						errorCode = 3;								
						errorMessage = e.toString();
						for (StackTraceElement st : e.getStackTrace()) {
							errorMessage += st.toString();
						}

						// errorMessage includes the stack trace text, so "unexpected" may match in
						// a frame as well as in the message.
						if ((e instanceof IOException) && (errorCode == 3) && Apn.isNetworkConnected() && errorMessage.contains("unexpected") && (retryCount < maxRetries)) {
							this.appendLog(this.codeIoRetryUnexpected);
							try {
								Thread.sleep(5000L);
							} catch (InterruptedException ignored) {
							}
							errorMessage = "";
							if (cancelled) {
								markStopped();
								return;
							}
							retryCount = (1 + retryCount);
							this.appendLog(this.codeIoError);
							continue;
						}

						if ((Apn.isNetworkConnected()) || (networkRetries >= 2)) {
							state = 5;
							this.appendLog(this.codeNetRetry);
							dispatchState();
							return;
						}
						this.appendLog(this.codeNetWait);
						networkRetries = (1 + networkRetries);
						try {
							Thread.sleep(2000L);
						} catch (InterruptedException ignored) {
						}
						if (cancelled) {
							markStopped();
							return;
						}
						continue;
					}

					if (cancelled) {
						markStopped();
						return;
					}
					// If the task reports the section incomplete, position goes back to
					// sectionStart and the worker fails with code 27.
					if (!task.isSectionComplete()) {
						this.appendLog(this.codeRestart);
						position = sectionStart;
						fail(27);
						return;
					}
					this.appendLog(this.codeResumeRestart);
					finished = true;
					finish = true;
					markCompleted();
					return;

				} else if ((code >= 300) && (code <= 307)) {
					// 重定向
					this.appendLog(this.codeRedirect);
					String url = response.getLocation();

					// Location is resolved against the current URL and both are normalized. The
					// normalized target is used only when it differs from the normalized old URL;
					// otherwise the raw Location is used.
					if (!TextUtils.isEmpty(url)) {
						// 有可能是url中有空格这种特殊字符等，此处进行格式化下再判断下
						String oldUrl = request.getUrl();
						String tmpOldFormateUrl = UrlUtils2.resolveUrl(oldUrl, url);
						String formatTmpUrl = UrlUtils.prepareUrl(tmpOldFormateUrl);
						String formatOldUrl = UrlUtils.prepareUrl(oldUrl);
						// 格式化后的在网络库内部format一次，重定向的url也需要format一次，保证跳转url判断相等
						if (!TextUtils.isEmpty(formatTmpUrl) && !formatTmpUrl.equalsIgnoreCase(formatOldUrl)) {
							request.setUrl(formatTmpUrl);
						} else {
							request.setUrl(url);
						}
						// Stored on the task as well, so the next pass, and workers created later,
						// start from this URL.
						redirectUrl = request.getUrl();
						task.setRedirectUrl(redirectUrl);

					}
					redirectCount++;
					continue;
				} else {
					String backUpUrl = task.getBackupUrl();
					String oldUrl = request.getUrl();
					// A backup URL different from the current one is tried. On 403 it also becomes
					// the task's redirect URL, an open-ended worker drops its range, and the
					// redirect budget restarts.
					if (!TextUtils.isEmpty(backUpUrl) && !backUpUrl.equalsIgnoreCase(oldUrl)) {
						// 转用备份
						this.appendLog(this.codeBackupUrl);
						request.setUrl(backUpUrl);
						// 将传入的设置为空
						task.setRedirectUrl(null);
						if (code == 403) {
							task.setRedirectUrl(backUpUrl);
							if (isOpenEnded() && !rangeBroken) {
								rangeBroken = true;
							}
							redirectCount = 0;
							continue;
						}
					}

					readTimeout = 30000;
					// A 416 for a bounded section that came through a stored redirect URL clears
					// that URL, shows a toast and stops with code 18.
					if ((code == 416) && (sectionEnd != -1)) {
						if (!TextUtils.isEmpty(urlTemp)) {
							task.setRedirectUrl(null);
							ToastUtils.show(com.tencent.mtt.intl.R.string.error_code_wrong_302, Toast.LENGTH_SHORT);
							errorCode = 18;
							markStopped();
							return;
						}
						long limit = task.getContentLength();
						// Clamps the section to the known length and retries: length 5000 with
						// sectionEnd 5199 becomes sectionEnd 4999.
						if (limit > 0 && sectionEnd >= limit) {
							this.appendLog(this.codeSizeLimit);
							sectionEnd = limit - 1;
							continue;
						}
						// If position is already past sectionEnd, the 416 means the section was
						// fully fetched, so the worker completes; otherwise it fails with code 6.
						if ((sectionEnd < position) && (sectionEnd > 0)) {
							// 刚好结束
							state = 3;
							errorCode = 0;
						} else {
							errorCode = 6;
							state = 5;
						}
						this.appendLog(this.codeRange416);
					} else if (((code == 403) || (code == 416) || (code == 406)) && (sectionEnd == -1)) {
						errorCode = 10;
						state = 5;
						this.appendLog(this.codeFailedStatus);
					} else {
						// A 202 is retried at once, without a pause and without using up a retry.
						if (code == 202) {
							this.appendLog(this.codeAccepted202);
							continue;
						}
						if ((retryCount < maxRetries) && (code == 503)) {
							// 服务器暂时不可用，等待后重试
							this.appendLog(this.codeRetry503);
							// Waits for Retry-After when it is positive, else 5000 ms; backoff
							// also increments retryCount.
							long retryAfter = response.getRetryAfter();
							backoff(retryAfter > 0L ? retryAfter : 5000L);
							if (cancelled) {
								markStopped();
								return;
							}
							this.appendLog(this.codeRetryAfter);
							continue;
						}
						if ((retryCount < maxRetries) && ((code == 408) || (code == 504) || (code == 502))) {
							// 依旧是超时的问题
							this.appendLog(this.codeRetryTimeout);
							backoff(5000L);
							if (cancelled) {
								markStopped();
								return;
							}
							readTimeout = 100000;
							this.appendLog(this.codeTimeoutLong);
							continue;
						}
						// With no known content length, the first such failure drops the Range
						// header and retries; a 410 is excluded from this.
						if ((task.getContentLength() <= 0) && (!rangeBroken) && (code != 410)) {
							// 当前可能出现，读取长度没有拿到，所以这个跳过该链接的续传功能
							rangeBroken = true;
							this.appendLog(this.codeNoLength);
							continue;
						}
						// 访问已经拒绝，没有重试的必要了
						errorCode = 6;
						state = 5;
						this.appendLog(this.codeFailed);
					}

					// Dispatches whatever state the branches above chose, including the completed
					// state from the 416 case.
					dispatchState();
					return;
				}
			} catch (Error e) {
				errorMessage = e.toString();
				for (StackTraceElement st : e.getStackTrace()) {
					errorMessage += st.toString();
				}
				fail(15);
				this.appendLog(this.codeFatal);
				return;
			} catch (Exception e) {
				errorMessage = e.toString();
				for (StackTraceElement st : e.getStackTrace()) {
					errorMessage += st.toString();
				}
				// After a DNS failure, the platform's cached lookups are cleared through hidden
				// InetAddress members; if every attempt throws, the failure is ignored.
				if (e instanceof UnknownHostException){
					// 清除DNS缓存
					try
					{
						ReflectionUtils.invokeStatic("java.net.InetAddress", "clearDnsCache");
					}
					catch (Throwable t1)
					{
						try
						{
							Object object = ReflectionUtils.getStaticField("java.net.InetAddress", "addressCache");
							if (object != null)
							{
								Object map = ReflectionUtils.getInstanceField(object, "map");
								if (map != null)
									ReflectionUtils.invokeInstance(map, "clear");
							}
						}
						catch (Throwable t2)
						{
						}
					}
				}

				
				if (forceStop) {
					this.appendLog(this.codeCancelled);
					return;
				}
				if (cancelled) {
					markStopped();
					return;
				}
				// Within the retry budget, most exceptions wait 5 s through backoff.
				// MalformedURLException skips backoff and so does not increment retryCount.
				if (retryCount < maxRetries) {
					if (!(e instanceof MalformedURLException)) {
						this.appendLog(this.codeRetryOther);
						backoff(5000L);
					}
					if (cancelled) {
						markStopped();
						return;
					}

					if (Apn.isNetworkConnected()) {
						// 如果有备用地址
						String backUpUrl = task.getBackupUrl();
						String oldUrl = request.getUrl();
						if (!TextUtils.isEmpty(backUpUrl) && (!backUpUrl.equalsIgnoreCase(oldUrl)))
						{
							// 如果存在备用地址，则本次接下来的全部使用
							this.appendLog(this.codeBackupRetry);
							// The backup URL is placed on the request, the task's redirect URL is
							// cleared and the redirect budget restarts before the next pass.
							request.setUrl(backUpUrl);
							task.setRedirectUrl(null);
							redirectCount = 0;
							continue;
						}
						// The long timeout is chosen only when Range is disabled, this is the
						// second retry, and the failure was a socket timeout.
						if ((!task.isRangeDisabled()) || (retryCount != 1) || (!(e instanceof SocketTimeoutException))) {
							readTimeout = 30000;
						} else {
							readTimeout = 100000;
						}
					}
					this.appendLog(this.codeNetDown);
					continue;
				}

				// Once the budget is used up, an open-ended worker with range support records code
				// 10 one time and then fails.
				if ((sectionEnd == -1) && (Apn.isNetworkConnected()) && !task.isRangeDisabled() && !retriedOnce) {
					errorCode = 10;
					// 不要一直重试
					retriedOnce = true;
					this.appendLog(this.codeRetryNoRange);
				} else if ((e instanceof IOException) && Apn.isNetworkConnected()
						&& errorMessage.contains("unexpected")) {
					// 如果为IO异常捕捉，则需要加入重试
					this.appendLog(this.codeRetryUnexpected);
					try {
						Thread.sleep(5000L);
					} catch (InterruptedException ignored) {
						// 该线程没有阻塞必要
					}
					errorMessage = "";
					if (cancelled) {
						markStopped();
						return;
					}
					this.appendLog(this.codeUnexpectedRetry);
					continue;
				} else if ((!Apn.isNetworkConnected()) && (networkRetries < 2)) {
					networkRetries = (1 + networkRetries);

					try {
						Thread.sleep(2000L);
					} catch (InterruptedException ignored){
						// 该线程没有阻塞必要
					}
					if (cancelled) {
						markStopped();
						return;
					}
					this.appendLog(this.codeNetWait2);
					continue;
				} else {
					this.appendLog(this.codeFallback);
					errorCode = 3;
				}
				state = 5;
				dispatchState();
				return;
			} finally {// 最后做一个反初始化工作
				// Runs on every exit from the pass, including continue, so each pass's requester
				// is closed unless the stream path already closed it.
				if (!finish) {
					this.closeRequester();
				}
			}

		}
	}
	
	@Override
	public void dispatchState() {
		if (!forceStop) {
			super.dispatchState();
		}
	}

	/**
	 * Sleeps, then increments retryCount even if the sleep was interrupted.
	 */
	private void backoff(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// 该线程没有阻塞必要
		}
		retryCount = (1 + retryCount);
	}

	/**
	 * Hook called on every 200/206 response before the body is read; the base does nothing.
	 */
	protected void handleResponse(MttResponse response) {
	}

	protected boolean isOpenEnded() {
		return sectionEnd == -1;
	}

	protected boolean skipRangeHeader() {
		return task.isRangeDisabled();
	}

	private void markRestart() {
		errorCode = 8;
		state = 5;
		dispatchState();
	}

	/**
	 * State 6 together with a fixed message, after appending the stopped code to the log.
	 */
	private void markStopped() {		
		this.appendLog(this.codeStopped);
		errorMessage = "The task is stopped by cancled.";
		state = 6; // 已取消
		dispatchState();
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean canCancel() {
		return false;
	}

	@Override
	public void cancel() {
		if (!cancelled) {
			cancelled = true;
			if (!canCancel()) {
				if ((state == 1) || (state == 2)) {
					forceStop = true;
					markStopped();

					// If low api
					if ((DeviceUtils.getSdkVersion() < Build.VERSION_CODES.KITKAT) && !badHost) {
						closeRequester();
					} else {
						// High version api will throw NetworkOnMainThreadException
						new Thread("downloader-cancel") {
							@Override
							public void run() {
								DownloadWorker.this.closeRequester();
							}
						}.start();
					}

				} else {
					markStopped();
				}
			}
		}
	}

	public String getLog(){
		return this.log;
	}

	/**
	 * Codes are concatenated with no separator, after the worker index that download() writes
	 * first.
	 */
	private void appendLog(String codeString) {
		this.log += codeString;
	}

}
