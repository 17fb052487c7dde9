/*
 * Downloads a URL once to decide whether it is a complete m3u8 playlist and, if so, stores it in
 * the media cache directory. start configures a downloader with user agent, private-browsing flag
 * and optional Referer, and registers this object as its listener. onPreProcessData checks the
 * first chunk for the #EXTM3U header and buffers the body, then onDownloadCompleted saves it only
 * when it ends with #EXT-X-ENDLIST. Outcomes reach the M3u8Callback as onTaskFinished with result
 * 1, 0 or -1, or as onTaskError. Cache task handles sharing this download are kept in a list.
 */
package com.tencent.mtt.video.internal.wondercache;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.video.browser.export.wc.IHttpDownloader;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class M3u8Task implements IHttpDownloader.IHttpDownloaderListener {
	private String userAgent;
	private String referer;
	private boolean privateBrowsing;
	
	/**
	 * Set once the first chunk starts with #EXTM3U; until then incoming data is checked rather
	 * than buffered.
	 */
	private boolean isM3u8 = false;
	private ArrayList<CacheTaskHandle> tasks =  new ArrayList<CacheTaskHandle>();
	private M3u8Callback listener;
	
	/**
	 * Stays -1 on failure, becomes 0 when the body is not a playlist and 1 once it is saved;
	 * callers read it through getResult after onTaskFinished.
	 */
	private int result = -1;
	private long connectTime;
	private IHttpDownloader downloader;
	private String jumpUrl;
	private String url;
	/**
	 * Holds the whole playlist body in memory; data is written only after the type is confirmed.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream(10240);

	public M3u8Task(String url ,String userAgent, boolean privateBrowsing, String referer, M3u8Callback listener) {
		this.userAgent = userAgent;
		this.privateBrowsing = privateBrowsing;
		this.referer = referer;
		this.url = url;
		this.listener = listener;
	}

	void start() {
		downloader = VideoManager.getInstance().getWonderCacheManager().createDownloader(url, null, 0, -1);
		downloader.setUa(userAgent);
		downloader.setPrivateBrowsing(privateBrowsing);
		if (!TextUtils.isEmpty(referer)) {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Referer", referer);
			downloader.setHttpHeaders(headers);
		}
		downloader.setListener(this);
		downloader.startDownload();
	}

	/**
	 * Errors arriving after the downloader was stopped are ignored, so a deliberate stop does not
	 * report a task error.
	 */
	@Override
	public void onError(IHttpDownloader downloader, int statusCode, String message) {
		if(downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED) {
			return;
		}
		listener.onTaskError(this);
	}

	/**
	 * Always returns -1 and ignores the chunk; body bytes are collected in onPreProcessData
	 * instead.
	 */
	@Override
	public int onDownloadProgress(IHttpDownloader downloader, byte[] data, int offset, int len, long currentDownloadedSize) throws IOException {
		return -1;
	}

	private boolean isCanceled() {
		return CacheStateChecker.getInstance().isTaskCanceled(this);
	}

	/**
	 * Clearing the reference makes repeated calls do nothing and makes getDownloader return null
	 * afterwards.
	 */
	void stop() {
		if (downloader != null) {
			downloader.stop();
			downloader = null;
		}
	}
	
	public ByteArrayOutputStream getBuffer() {
		return buffer;
	}

	@Override
	public void onDownloadCompleted(IHttpDownloader downloader) {
		IHttpDownloader.DownloaderState state = downloader.getDownloadState();
		
		if (state == IHttpDownloader.DownloaderState.STOPPED) {
			return;
		}

		// Nothing is reported here when the task was canceled or the body was never recognised as
		// m3u8; the non-m3u8 case was already handled in onPreProcessData.
		if (!isCanceled() && isM3u8) {
			try {
				byte[] bytes = buffer.toByteArray();
				String strBuffer = new String(bytes, "utf-8").trim();
				// Only a playlist ending with #EXT-X-ENDLIST is saved; one without that tag
				// finishes with result -1.
				if (strBuffer.endsWith("#EXT-X-ENDLIST")) {
					saveAndFinish(bytes);
				} else {
					fail();
				}
				
			} catch (Exception e) {
				fail();
			}
		}
	}

	private void fail() {
		setResult(-1);
		listener.onTaskFinished(this);
	}

	private void saveAndFinish(byte[] bytes) throws IOException {
		saveToFile(url,bytes);
		setResult(1);
		listener.onTaskFinished(this);
	}

	private void setResult(int result) {
		this.result = result;
	}

	void saveToFile(String url,byte[] bytes) throws IOException {
		FileOutputStream fos = null;
		String cacheDir = VideoManager.getInstance().getWonderCacheManager().getMediaDirPath();
		// The hidden directory is named by the MD5 of the original url. The final file name uses
		// the MD5 of the redirect url when onConnected recorded one.
		File dir = new File(cacheDir + "/." + Md5Utils.getMD5(url));
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File tmpFile = new File(dir, "temp.m3u8");
		
		try {
			// Writing temp.m3u8 first and renaming afterwards means the final name appears only
			// once all bytes are written.
			fos = new FileOutputStream(tmpFile);
			fos.write(bytes);
			fos.flush();
			fos.close();

			tmpFile.renameTo(new File(dir, (TextUtils.isEmpty(jumpUrl) ? Md5Utils.getMD5(url) : Md5Utils.getMD5(jumpUrl)) + ".m3u8"));		
		} finally {
			FileUtils.closeQuietly(fos);
		}
	}

	@Override
	public void onConnected(IHttpDownloader downloader, long connectTime) {
		this.connectTime = connectTime;
		// The redirect target is captured here so saveToFile can name the cached file after it.
		jumpUrl = downloader.getJumpUrl();
	}

	public long getConnectTime() {
		return connectTime;
	}

	public int getResult() {
		return result;
	}
	
	public String getJumpUrl() {
		return jumpUrl;
	}

	public CharSequence getReferer() {
		return referer;
	}

	public String getUrl() {
		return url;
	}

	public IHttpDownloader getDownloader() {
		return downloader;
	}

	@Override
	public int onPreProcessData(IHttpDownloader downloader, byte[] data, int offset, int len, long currentDownloadedSize)
			throws IOException {
		// Every stop or reject path returns -1; a kept chunk returns len.
		int userStopped = -1;
		if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED) {
			return 	userStopped;
		}
		
		if (isCanceled()) {
			return userStopped;
		}
		
		if (isM3u8) {
			buffer.write(data, offset, len);
		} else {
			// Exactly seven bytes are decoded from offset. If data holds fewer, the constructor
			// throws, which stops the download and reports onTaskError.
			try {
				// The first chunk decides whether the response is an m3u8 playlist
				String strData = new String(data, offset, 7, "utf-8");
				if (strData.startsWith("#EXTM3U")) {
					isM3u8 = true;
					buffer.write(data, offset, len);
				} else {
					// Not a playlist: result 0 is reported unless the task was canceled, and the
					// chunk is rejected.
					setResult(0);
					if (!isCanceled()) {
						listener.onTaskFinished(this);
					}
					return userStopped;
				}
			} catch (Exception e) {
				downloader.stop();
				listener.onTaskError(this);
				return userStopped;
			}
		}
		
		return len;
	}

	/**
	 * Null and duplicate handles are ignored, so each handle is stored once.
	 */
	void addTask(CacheTaskHandle taskhandle) {
		if (taskhandle != null && !tasks.contains(taskhandle)) {
			tasks.add(taskhandle);	
		}
	}

	ArrayList<IWonderCacheTaskOwner> getTaskOwners() {
		ArrayList<IWonderCacheTaskOwner> owners = new ArrayList<IWonderCacheTaskOwner>();
		for (CacheTaskHandle ctask : tasks) {
			owners.add(ctask.getTaskOwner());
		}
		return owners;
	}
	
	void notifyDetectTypeError() {
		for (CacheTaskHandle ctask : tasks) {
			ctask.onDetectTypeError();
		}
	}

	/**
	 * Returns true when the list is empty after removing a non-null handle, so no handle still
	 * depends on this task; a null handle returns false.
	 */
	boolean removeTask(CacheTaskHandle taskHandle) {
		if (taskHandle != null) {
			tasks.remove(taskHandle);
			if (tasks.isEmpty()) {
				return true;
			}
		}
		
		return false;
	}

	public ArrayList<CacheTaskHandle> getTasks() {
		return tasks;
	}
}
