/*
 * Combines the stored fields of one download with the job that fetches it. run() makes a single
 * HTTP connection through connect(), reads the headers into totalSize, fileName and filePath, then
 * streams the body into the file at the resume offset and ends through finishOk or finishFailed.
 * The task also listens to section workers: they add bytes through onSectionProgress and
 * writeChunk, and the task completes once downloadedSize reaches totalSize. Every status change
 * goes through setStatus so status and state stay equal. The volatile cancelled flag, set by
 * stop(), is what ends a running transfer; onQueued or resume() must clear it before run() will
 * work again.
 */
package com.tencent.mtt.browser.download.task;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.tencent.common.http.MttResponse;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.UserAgentUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.LinkedList;
import java.util.Locale;

/**
 * One download: the row of the download table and the job that fetches it. Status (the
 * inherited byte {@code status}, mirrored in {@code state}): 0 waiting, 1 connecting, 2 receiving, 3 done, 4 waiting for
 * network, 5 failed, 6 paused, 7 interrupted (becomes 6 on load). run() fetches the file over
 * HTTP with Range resume and tells the listeners.
 */
public class DownloadTask extends BaseTask implements TaskListener
{
    /** Told once the size and name of the file are known. */
    public interface TaskInfoListener
    {
        /**
         * Called from bindChooserDialog at once when name and size are already known, otherwise
         * from run() as soon as the response headers have been read.
         */
        void onTaskInfo(DownloadTask task);
    }

    /**
     * connect() loops for i = 0..9, ten requests in all, so nine redirects are followed; if the
     * tenth response is also a redirect it returns null.
     */
    private static final int MAX_REDIRECTS = 9;
    /**
     * Bytes read per call in run()'s copy loop; each read is written straight to the file before
     * the next one.
     */
    private static final int BUFFER_SIZE = 8192;

    // bits of extFlags that have no own column
    private static final long EXT_PLUGIN = 0x1L;
    /**
     * Each bit is tested alone by its own is...Task method; isReserveTask joins the game and wifi
     * bits. setTaskFlag ORs bits in, while setExtFlags replaces the whole set.
     */
    private static final long EXT_DESKTOP = 0x2L;
    private static final long EXT_GAME_RESERVATION = 0x4L;
    private static final long EXT_WIFI_RESERVATION = 0x8L;
    private static final long EXT_PRELOAD = 0x10L;
    private static final long EXT_SAVE_FLOW = 0x20L;
    private static final long EXT_INTERNAL = 0x40L;

    /**
     * A bit of flag, not of extFlags, switched on and off only by setOnlineRead.
     */
    private static final int FLAG_ONLINE_READ = 0x20000;

    /**
     * setId writes id and taskId together, so they differ only when one of these public fields is
     * assigned directly.
     */
    public int id = -1;
    public int taskId = -1;
    public String url;
    public String fileName;
    /** The folder of the file. */
    public String filePath;
    public int flag;
    /**
     * Bytes counted as received. run() keeps writtenSize equal to it, while section workers raise
     * it through onSectionProgress independently of writeChunk's writtenSize.
     */
    public long downloadedSize;
    public int errorCode;
    public boolean autoStart;
    public String key;
    public boolean needsConfirm;
    public int extraFlag;
    public String extraInfo;
    /**
     * A String; onLoaded fills it from extraInfo when it is still null.
     */
    public String retryTimes;
    public long sortTime;
    public String sourceUrl;
    /** 0 idle, 1 handed to a queue thread. */
    public int workState;
    /** The same code as status, for callers that read it as state. */
    public int state;

    private String referer;
    /**
     * -1 means the size is unknown. isSectionComplete and syncProgress then do nothing, and
     * getProgress returns 0 unless progress has been set.
     */
    private long totalSize = -1L;
    private long writtenSize;
    /**
     * Starts true and is recomputed by run() from each response, so a server without range support
     * turns later resumes into full downloads.
     */
    private boolean supportResume = true;
    private long extFlags;
    /**
     * Stays 1 unless set; isSingleThread is true for any value of 1 or less.
     */
    private int threadNum = 1;
    private String annotation;
    private String annotationExt;
    private String packageName;
    private long extendSize;
    /**
     * The first address that answered with a redirect; connect() sets it only while it is still
     * null.
     */
    private String urlBeforeRedirect;
    private String postData;
    private boolean post;
    private String versionName;
    private String domainName;
    private String etag;
    private long costTime;
    private long createTime;
    private long doneTime;
    private long startTime;
    /**
     * The last redirect target. run() requests it in place of url, so a resumed task skips the
     * redirect chain.
     */
    private String redirectUrl;
    private String displayName;
    private String description;
    private String saveName;
    private String title;
    private String md5;
    private Bitmap icon;
    private boolean hidden;
    private boolean silent;
    private boolean temporary;
    /**
     * Both this and showNotification must stay true, with the task neither hidden nor silent, for
     * shouldNotifyComplete to return true.
     */
    private boolean notifyEnabled = true;
    private boolean showNotification = true;
    private boolean wifiOnly;
    private boolean pausedForNetwork;
    private boolean installed;
    private boolean deleted;
    private boolean needsRetry;
    /**
     * Set when a Range request was answered with 200; from then on connect() sends no Range header
     * for this task.
     */
    private boolean rangeBroken;
    private boolean updateTask;
    private boolean notified;
    private boolean started;
    /**
     * When true, run() stops after the headers and leaves the task paused, with no body read.
     */
    private boolean prefetching;
    /**
     * True only for a row loaded from the table that already had bytes.
     */
    private boolean resumed;
    private boolean userPaused;
    /**
     * Volatile because stop() runs on another thread than run(), whose read loop checks this flag
     * before every read.
     */
    private volatile boolean cancelled;
    private int taskType = -1;
    /**
     * -1 means getProgress computes the percent; any value of 0 or more is returned as it is.
     */
    private int progress = -1;
    private int redirectCount;
    private int retryCount;
    private String errorMessage;
    private String serverIp;
    /**
     * A follow-up request; isLinkedTask is true while it is set, and getNextRequest returns it.
     */
    private DownloadTaskInfo2 bundledTask;
    /**
     * lastSpeedSize and lastSpeedTime hold the sample taken by the previous updateSpeed call.
     */
    private long lastSpeedSize;
    private long lastSpeedTime;
    private long lastProgressTime;
    /**
     * Locked on itself, separately from the task's own monitor.
     */
    private final LinkedList<BufferPool.Chunk> pendingChunks = new LinkedList<BufferPool.Chunk>();
    private TaskInfoListener infoListener;

    /** A row read back from the table. */
    public DownloadTask(int id, byte status, String url, String fileName, String folder, long downloaded, long total,
            boolean supportResume, String referer, int flag, boolean fromDb, long costTime, String packageName)
    {
        // Status is applied after delegation so that state mirrors the stored byte.
        this(id, url, fileName, folder, downloaded, total, supportResume, referer, flag, fromDb);
        setStatus(status);
        this.costTime = costTime;
        this.packageName = packageName;
    }

    public DownloadTask(int id, String url, String fileName, String folder, long downloaded, long total,
            boolean supportResume, String referer, int flag, boolean fromDb)
    {
        setId(id);
        this.url = url;
        this.fileName = fileName;
        this.filePath = folder;
        this.downloadedSize = downloaded;
        this.writtenSize = downloaded;
        this.totalSize = total;
        this.supportResume = supportResume;
        this.referer = referer;
        this.flag = flag;
        // Example: a table row with 4000 bytes gives resumed true; a new task, or a table row with
        // 0 bytes, gives false.
        this.resumed = fromDb && downloaded > 0;
        // Only new tasks are stamped here; table rows keep 0 until setCreateTime, and run() falls
        // back to its start time if still 0.
        if (!fromDb) {
            this.createTime = System.currentTimeMillis();
        }
    }

    /** A copy for reports made on another thread. */
    public DownloadTask(DownloadTask o)
    {
        // fromDb is true, so no new createTime is stamped; the source's value is copied below.
        // Fields not copied here start at their defaults: the copy is not cancelled or
        // prefetching, has no info listener, no pending chunks, rangeBroken false and both
        // notification switches true.
        this(o.id, o.url, o.fileName, o.filePath, o.downloadedSize, o.totalSize, o.supportResume, o.referer, o.flag, true);
        setStatus(o.status);
        taskId = o.taskId;
        errorCode = o.errorCode;
        autoStart = o.autoStart;
        key = o.key;
        needsConfirm = o.needsConfirm;
        extraFlag = o.extraFlag;
        extraInfo = o.extraInfo;
        retryTimes = o.retryTimes;
        sortTime = o.sortTime;
        sourceUrl = o.sourceUrl;
        writtenSize = o.writtenSize;
        extFlags = o.extFlags;
        threadNum = o.threadNum;
        annotation = o.annotation;
        annotationExt = o.annotationExt;
        packageName = o.packageName;
        extendSize = o.extendSize;
        urlBeforeRedirect = o.urlBeforeRedirect;
        postData = o.postData;
        post = o.post;
        versionName = o.versionName;
        domainName = o.domainName;
        etag = o.etag;
        costTime = o.costTime;
        createTime = o.createTime;
        doneTime = o.doneTime;
        startTime = o.startTime;
        redirectUrl = o.redirectUrl;
        displayName = o.displayName;
        description = o.description;
        saveName = o.saveName;
        title = o.title;
        md5 = o.md5;
        // The same Bitmap object is shared with the source; only the reference is copied.
        icon = o.icon;
        hidden = o.hidden;
        silent = o.silent;
        temporary = o.temporary;
        wifiOnly = o.wifiOnly;
        pausedForNetwork = o.pausedForNetwork;
        installed = o.installed;
        updateTask = o.updateTask;
        started = o.started;
        resumed = o.resumed;
        taskType = o.taskType;
        progress = o.progress;
        redirectCount = o.redirectCount;
        retryCount = o.retryCount;
        errorMessage = o.errorMessage;
        serverIp = o.serverIp;
        bundledTask = o.bundledTask;
    }

    /** A task that first fetches only the name and size of the file. */
    public DownloadTask(String url, String folder)
    {
        // Marks the task to read only the headers on its first run.
        this(-1, url, null, folder, 0L, -1L, true, null, 0, false);
        this.prefetching = true;
    }

    /** An empty task; callers fill key (the address) and the flags. */
    public DownloadTask()
    {
        // The cast selects the single-String constructor, leaving url null, so run() takes the
        // address from key.
        this((String) null);
    }

    public DownloadTask(String url)
    {
        this(-1, url, null, null, 0L, -1L, true, null, 0, false);
    }

    public DownloadTask(String url, String referer, long fileSize, String md5)
    {
        this(-1, url, null, null, 0L, fileSize, true, referer, 0, false);
        // The hash is stored for getFileMd5; run() does not read it.
        this.md5 = md5;
    }

    public DownloadTask(String url, String fileName, String folder)
    {
        this(-1, url, fileName, folder, 0L, -1L, true, null, 0, false);
    }

    public DownloadTask(String url, String fileName, String folder, long fileSize, String md5)
    {
        this(-1, url, fileName, folder, 0L, fileSize, true, null, 0, false);
        this.md5 = md5;
    }

    // ---- the chooser and section workers

    public void bindChooserDialog(TaskInfoListener dialog)
    {
        infoListener = dialog;
        // Reports at once when the size and name are already known; otherwise run() reports later.
        // Passing null removes the listener.
        if (dialog != null && totalSize > 0 && !TextUtils.isEmpty(fileName)) {
            dialog.onTaskInfo(this);
        }
    }

    // Worker events: a section worker (DownloadWorker) reports to its task.
    public void onTaskCreated(BaseTask task) { }

    public void onTaskStarted(BaseTask task)
    {
        // Only a waiting task moves to connecting, so when several workers start, only the first
        // one dispatches EVENT_STARTED.
        if (status == 0) {
            setStatus((byte) 1);
            dispatchEvent(EVENT_STARTED);
        }
    }

    public void onTaskProgress(BaseTask task)
    {
        // Every worker progress report forces receiving, even after another state was set.
        setStatus((byte) 2);
        dispatchEvent(EVENT_PROGRESS);
    }

    public void onTaskCompleted(BaseTask task)
    {
        // Finishes only once the summed section bytes reach a known total; a worker ending earlier
        // leaves the other sections running.
        if (isSectionComplete()) {
            finishOk();
        }
    }

    public void onTaskFailed(BaseTask task)
    {
        // Takes the worker's code when the reporter is a DownloadWorker; otherwise the current
        // errorCode is reported again, and errorMessage always is.
        if (task instanceof DownloadWorker) {
            errorCode = ((DownloadWorker) task).getErrorCode();
        }
        finishFailed(errorCode, errorMessage);
    }

    public void onTaskExtEvent(BaseTask task)
    {
        dispatchEvent(EVENT_EXT);
    }

    /** A worker hands the response of an open-ended section; false stops it. */
    public boolean onWorkerResponse(DownloadWorker worker, MttResponse response)
    {
        // Keeps the first non-empty ETag a worker sees; later tags are ignored. Returning false
        // once cancelled stops the worker.
        String tag = response.getETag();
        if (TextUtils.isEmpty(etag) && !TextUtils.isEmpty(tag)) {
            etag = tag;
        }
        return !cancelled;
    }

    // ---- running

    public void onQueued()
    {
        // Must come before run(), which returns at once while cancelled is still set from an
        // earlier stop().
        cancelled = false;
        setStatus((byte) 0);
        dispatchEvent(EVENT_CREATED);
    }

    public void onLoaded()
    {
        // A transfer cut off while running, saved as 7, is shown as paused after loading so it can
        // be resumed.
        if (status == 7) {
            setStatus((byte) 6);
        }
        if (retryTimes == null) {
            retryTimes = extraInfo;
        }
        sortTime = createTime;
    }

    private void setStatus(byte s)
    {
        // status is the inherited byte; state copies it for callers that read the int field.
        status = s;
        state = s;
    }

    public void run()
    {
        // Tasks built empty carry their address only in key.
        if (TextUtils.isEmpty(url)) {
            url = key;
        }
        if (cancelled || TextUtils.isEmpty(url)) {
            return;
        }
        started = true;
        startTime = System.currentTimeMillis();
        if (createTime == 0) {
            createTime = startTime;
        }
        setStatus((byte) 1);
        dispatchEvent(EVENT_STARTED);
        HttpURLConnection conn = null;
        try {
            // Resumes only when the server allowed it. Example: 4000 bytes saved gives pos 4000
            // and a "Range: bytes=4000-" header.
            long pos = supportResume ? downloadedSize : 0L;
            conn = connect(TextUtils.isEmpty(redirectUrl) ? url : redirectUrl, pos);
            if (conn == null) {
                finishFailed(4, "too many redirects");
                return;
            }
            int code = conn.getResponseCode();
            String newTag = conn.getHeaderField("ETag");
            // A 206 whose ETag differs from the stored one means the file changed. The saved bytes
            // are dropped and url, not redirectUrl, is requested from byte 0.
            if (code == 206 && !TextUtils.isEmpty(etag) && !TextUtils.isEmpty(newTag) && !etag.equals(newTag)) {
                // the file changed on the server: fetch it again from the first byte
                conn.disconnect();
                pos = 0;
                downloadedSize = 0;
                writtenSize = 0;
                conn = connect(url, 0);
                if (conn == null) {
                    finishFailed(4, "too many redirects");
                    return;
                }
                code = conn.getResponseCode();
                newTag = conn.getHeaderField("ETag");
            }
            // Other statuses become the error code itself, for example 404 with message "HTTP
            // 404". The codes 2, 3 and 4 are otherwise set below for I/O errors, short bodies and
            // redirect loops.
            if (code != 200 && code != 206) {
                finishFailed(code, "HTTP " + code);
                return;
            }
            // Holds the host name of the final URL, not an address; getServerIp(true) resolves it.
            serverIp = conn.getURL().getHost();
            // Replaced even when the response carries no ETag, which leaves etag null for the next
            // comparison.
            etag = newTag;
            // 200 carries the whole file. If a Range was sent, the server ignored it, so the
            // counters restart at 0 and later requests omit Range.
            if (code == 200) {
                if (pos > 0) {
                    // the server ignored the Range header
                    rangeBroken = true;
                }
                pos = 0;
                downloadedSize = 0;
                writtenSize = 0;
            }
            // getContentLength returns -1 when the length is unknown or above Integer.MAX_VALUE,
            // so the header is parsed again as a long. A missing header makes parseLong throw,
            // which yields -1.
            long length = conn.getContentLength();
            if (length < 0) {
                try {
                    length = Long.parseLong(conn.getHeaderField("Content-Length"));
                } catch (NumberFormatException e) {
                    length = -1L;
                }
            }
            // A 206 proves range support; otherwise an "Accept-Ranges: bytes" header is required.
            supportResume = code == 206 || "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"));
            // Content-Length counts only the bytes still to come. Example: pos 4000 with a length
            // of 6000 gives totalSize 10000.
            totalSize = length >= 0 ? pos + length : -1L;
            if (TextUtils.isEmpty(fileName)) {
                // Names the file from the final URL, Content-Disposition and content type when no
                // name was given.
                fileName = URLUtil.guessFileName(conn.getURL().toString(), conn.getHeaderField("Content-Disposition"),
                        conn.getContentType());
            }
            if (TextUtils.isEmpty(filePath)) {
                filePath = defaultFolder(fileName);
            }
            if (infoListener != null) {
                infoListener.onTaskInfo(this);
            }
            // Clears prefetching so the next run downloads, and leaves the task paused with the
            // name and size known.
            if (prefetching) {
                prefetching = false;
                conn.disconnect();
                setStatus((byte) 6);
                dispatchEvent(EVENT_EXT);
                return;
            }
            setStatus((byte) 2);
            dispatchEvent(EVENT_PROGRESS);
            File dir = new File(filePath);
            dir.mkdirs();
            InputStream in = conn.getInputStream();
            RandomAccessFile file = new RandomAccessFile(new File(dir, fileName), "rw");
            try {
                // Writes continue at the resume offset; starting at 0 truncates any old content so
                // no stale tail remains.
                file.seek(pos);
                if (pos == 0) {
                    file.setLength(0);
                }
                byte[] buf = new byte[BUFFER_SIZE];
                int n;
                // The flag is checked before each read, so stop() ends the loop after at most one
                // more buffer.
                while (!cancelled && (n = in.read(buf)) > 0) {
                    file.write(buf, 0, n);
                    downloadedSize += n;
                    writtenSize = downloadedSize;
                    long now = System.currentTimeMillis();
                    // Progress events are sent at most once every 500 ms, and the first one right
                    // away because lastProgressTime starts at 0.
                    if (now - lastProgressTime > 500) {
                        lastProgressTime = now;
                        dispatchEvent(EVENT_PROGRESS);
                    }
                }
            } finally {
                in.close();
                file.close();
            }
            // A stopped transfer is paused, not failed; the bytes written so far stay for a later
            // Range resume.
            if (cancelled) {
                setStatus((byte) 6);
                dispatchEvent(EVENT_EXT);
                return;
            }
            // Without a known length, whatever arrived counts as the whole file.
            if (totalSize < 0) {
                totalSize = downloadedSize;
            }
            // Fewer bytes than announced means the body ended early; this fails with code 3 and
            // keeps the bytes.
            if (downloadedSize < totalSize) {
                finishFailed(3, "connection closed early");
                return;
            }
            finishOk();
        } catch (IOException e) {
            // An I/O error caused by stopping is reported as a pause instead of a failure with
            // code 2.
            if (cancelled) {
                setStatus((byte) 6);
                dispatchEvent(EVENT_EXT);
            } else {
                finishFailed(2, e.getMessage());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Opens the address at byte pos, following up to MAX_REDIRECTS redirects itself (the last
     * address is kept as redirectUrl). Returns null after too many redirects.
     */
    private HttpURLConnection connect(String address, long pos) throws IOException
    {
        // Redirects are followed by hand so each hop keeps the Range, Referer and POST settings
        // and the chain can be recorded.
        String current = address;
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(current).openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Asks for the raw bytes so Content-Length and Range offsets match the bytes written
            // to the file.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("User-Agent", UserAgentUtils.getUserAgent());
            if (!TextUtils.isEmpty(referer)) {
                conn.setRequestProperty("Referer", referer);
            }
            // Range is sent only for a real resume and never after a server has ignored it once.
            if (pos > 0 && !rangeBroken) {
                conn.setRequestProperty("Range", "bytes=" + pos + "-");
            }
            // The POST body is sent again on every hop, redirects included.
            if (post && postData != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                OutputStream out = conn.getOutputStream();
                out.write(postData.getBytes("UTF-8"));
                out.close();
            }
            // Sending the request happens here; any I/O error propagates to run().
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            // A 3xx without a Location header is returned as it is, and run() then fails with that
            // status.
            if (code < 300 || code >= 400 || location == null) {
                return conn;
            }
            conn.disconnect();
            redirectCount++;
            if (urlBeforeRedirect == null) {
                urlBeforeRedirect = current;
            }
            // Relative Location values are resolved against the current address.
            current = new URL(new URL(current), location).toString();
            redirectUrl = current;
        }
        return null;
    }

    private void finishOk()
    {
        errorCode = 0;
        doneTime = System.currentTimeMillis();
        // costTime adds up over every run, so a resumed download reports its total active time.
        costTime += doneTime - startTime;
        setStatus((byte) 3);
        dispatchEvent(EVENT_COMPLETED);
    }

    private void finishFailed(int code, String message)
    {
        errorCode = code;
        errorMessage = message;
        // retryCount rises on every failure as well as in retry().
        retryCount++;
        setStatus((byte) 5);
        dispatchEvent(EVENT_FAILED);
    }

    /** The folder of the file's category (pictures, documents, ...) under the download root. */
    private static String defaultFolder(String fileName)
    {
        // Uses the category folder for the file name, or the public Downloads folder when no
        // category path is returned.
        String path = AppFileHelper.getCategoryDirPath(fileName);
        File dir = path == null ? null : new File(path);
        if (dir == null) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        return dir.getAbsolutePath();
    }

    /** Stops the transfer; the task stays paused. */
    public void stop()
    {
        // Only signals the running thread; the transfer stops at its next read. A finished or
        // failed task keeps its status.
        cancelled = true;
        userPaused = true;
        if (status != 3 && status != 5) {
            setStatus((byte) 6);
        }
    }

    public void cancel()
    {
        stop();
    }

    /**
     * Resets to waiting without dispatching an event; clearing cancelled lets run() proceed.
     */
    public void resume()
    {
        cancelled = false;
        userPaused = false;
        pausedForNetwork = false;
        setStatus((byte) 0);
    }

    public void retry()
    {
        // Counts the attempt, then re-queues like a manual resume.
        retryCount++;
        resume();
    }

    public void markFailed()
    {
        setStatus((byte) 5);
    }

    public void markInterrupted()
    {
        // Only a connecting or receiving task is marked interrupted; onLoaded later turns 7 into
        // 6.
        if (status == 1 || status == 2) {
            setStatus((byte) 7);
        }
    }

    // ---- chunks written by section workers

    /** Writes the chunk's bytes into the file at its offset. */
    public boolean writeChunk(BufferPool.Chunk chunk)
    {
        // Without a chunk, a folder or a file name nothing is written and false is returned.
        if (chunk == null || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        RandomAccessFile file = null;
        try {
            new File(filePath).mkdirs();
            // The file is opened and closed for each chunk, so chunks can arrive in any order at
            // their own offsets.
            file = new RandomAccessFile(new File(filePath, fileName), "rw");
            file.seek(chunk.offset);
            file.write(chunk.data, 0, chunk.used);
            // Locks the task because several workers may add to writtenSize at once.
            synchronized (this) {
                writtenSize += chunk.used;
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void pushBackChunk(BufferPool.Chunk chunk)
    {
        synchronized (pendingChunks) {
            // Added at the head, so pollBuffer returns this chunk before any that were queued
            // earlier.
            pendingChunks.addFirst(chunk);
        }
    }

    public BufferPool.Chunk pollBuffer()
    {
        synchronized (pendingChunks) {
            // Returns null when no chunk is pending.
            return pendingChunks.poll();
        }
    }

    public int getPendingBufferCount()
    {
        synchronized (pendingChunks) {
            return pendingChunks.size();
        }
    }

    public void onSectionProgress(int index, long position, long bytes)
    {
        // The sum is locked so that concurrent workers do not lose bytes, while the cap below runs
        // outside the lock.
        synchronized (this) {
            downloadedSize += bytes;
        }
        // Overlapping sections can overshoot a known total, so the count is capped at totalSize.
        if (totalSize > 0 && downloadedSize > totalSize) {
            downloadedSize = totalSize;
        }
    }

    public void onSectionProgress(int index, long position, int bytes)
    {
        onSectionProgress(index, position, (long) bytes);
    }

    public boolean isSectionComplete()
    {
        // An unknown total (-1) never counts as complete.
        return totalSize > 0 && downloadedSize >= totalSize;
    }

    /** Speed in bytes per second since the last call. */
    public long updateSpeed()
    {
        long now = System.currentTimeMillis();
        long speed = 0;
        // The first call only records a sample and returns 0. Example: 1,000,000 more bytes over
        // 500 ms gives 2,000,000 bytes per second.
        if (lastSpeedTime > 0 && now > lastSpeedTime) {
            speed = (downloadedSize - lastSpeedSize) * 1000 / (now - lastSpeedTime);
        }
        lastSpeedTime = now;
        lastSpeedSize = downloadedSize;
        return speed;
    }

    public void syncProgress()
    {
        if (totalSize > 0) {
            // Stores the percent so getProgress returns this value until the next sync. Example:
            // 2500 of 10000 bytes gives 25.
            progress = (int) (downloadedSize * 100 / totalSize);
        }
    }

    public int getThrottleFactor()
    {
        return 4;
    }

    public boolean renameTo(String newName)
    {
        if (TextUtils.isEmpty(newName)) {
            return false;
        }
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
            File from = new File(filePath, fileName);
            // An existing file is renamed on disk first; if it does not exist, only the name
            // changes and true is returned.
            if (from.exists() && !from.renameTo(new File(filePath, newName))) {
                return false;
            }
        }
        fileName = newName;
        return true;
    }

    // ---- ids and names

    public int getId() { return id; }
    /**
     * Keeps the two id fields equal; setTaskId goes through here too.
     */
    public void setId(int id) { this.id = id; this.taskId = id; }
    public int getTaskId() { return taskId; }
    public void setTaskId(int id) { setId(id); }
    /**
     * Falls back to key for tasks created empty.
     */
    public String getUrl() { return url != null ? url : key; }
    public String getTaskUrl() { return url; }
    public String getPageUrl() { return referer; }
    public String getReferer() { return referer; }
    public String getBackupUrl() { return urlBeforeRedirect; }
    public String getRedirectUrl() { return redirectUrl; }
    public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
    public String getUrlBeforeRedirect() { return urlBeforeRedirect; }
    public void setUrlBeforeRedirect(String u) { this.urlBeforeRedirect = u; }
    public int getRedirectCount() { return redirectCount; }
    public void setSourceUrl(String sourceUrl) { this.sourceUrl = sourceUrl; }
    public void setExtraInfo(String info) { this.extraInfo = info; }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getSaveName() { return saveName; }
    public void setSaveName(String saveName) { this.saveName = saveName; }
    public String getDisplayName() { return !TextUtils.isEmpty(displayName) ? displayName : fileName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    /**
     * Falls back from annotation to displayName to fileName, whichever is first non-empty.
     */
    public String getDisplayFileName() { return !TextUtils.isEmpty(annotation) ? annotation : getDisplayName(); }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
    public String getAppName() { return getDisplayFileName(); }
    public String getGameName() { return getDisplayFileName(); }
    public String getPluginName() { return annotation; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getAppId() { return annotationExt; }

    public String getFileFolderPath() { return filePath; }
    public void setFileFolderPath(String folder) { this.filePath = folder; }
    public String getDirectory() { return filePath; }
    public String getFileDir() { return filePath; }
    public String getSaveDir() { return filePath; }
    public String getSavePath() { return filePath; }
    public String getFilePath() { return filePath; }
    public String getFullFilePath() { return filePath + "/" + fileName; }

    private File file()
    {
        // Null whenever the folder or the name is empty, so all the file checks below return false
        // or 0.
        return TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName) ? null : new File(filePath, fileName);
    }

    public boolean fileExists() { File f = file(); return f != null && f.exists(); }
    public boolean isFileExist() { return fileExists(); }
    public boolean isDirectory() { File f = file(); return f != null && f.isDirectory(); }
    /**
     * With an unknown total the file only has to exist.
     */
    public boolean isFileComplete() { File f = file(); return f != null && f.exists() && (totalSize <= 0 || f.length() >= totalSize); }
    public long getModifiedTime() { File f = file(); return f != null ? f.lastModified() : 0L; }
    public boolean isReadOnly() { File f = file(); return f != null && f.exists() && !f.canWrite(); }
    public boolean usesFilePath() { return !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName); }

    public boolean isOnInternalStorage()
    {
        // A path outside the external storage root counts as internal, and a null filePath counts
        // as not internal.
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        return filePath != null && !filePath.startsWith(sd);
    }

    public String getFileMd5() { return md5; }

    private String extension()
    {
        // Lower-case text after the last dot, for example "a.tar.GZ" gives "gz"; no dot gives "".
        String name = fileName == null ? "" : fileName;
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private String mimeType()
    {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension());
        // An unknown extension gives "", so the video and audio checks return false.
        return mime == null ? "" : mime;
    }

    public boolean isApk() { return "apk".equals(extension()); }
    public boolean isVideoFile() { return mimeType().startsWith("video/"); }
    public boolean isAudioFile() { return mimeType().startsWith("audio/"); }
    /**
     * A known package name marks an app task even without an .apk extension.
     */
    public boolean isAppTask() { return isApk() || !TextUtils.isEmpty(packageName); }
    public boolean isVideoCacheTask() { return hasFlag(0x40000); }
    public boolean isVideoTask() { return isVideoFile() || isVideoCacheTask(); }
    public boolean isXunleiTask()
    {
        String u = url == null ? "" : url.toLowerCase(Locale.US);
        // Prefixes are compared in lower case; a null url gives false.
        return u.startsWith("thunder://") || u.startsWith("ed2k://") || u.startsWith("magnet:");
    }

    // ---- sizes and times

    public long getTotalSize() { return totalSize; }
    public long getFileSize() { return totalSize; }
    public long getContentLength() { return totalSize; }
    public long getDownloadedSize() { return downloadedSize; }
    public long getWrittenSize() { return writtenSize; }
    /**
     * True only while section writes lag behind or run ahead of the received count.
     */
    public boolean hasRealDownloadedSize() { return writtenSize > 0 && writtenSize != downloadedSize; }
    public long getRealDownloadedSize() { return writtenSize; }
    public long getSavedTraffic() { return extendSize; }
    public long getExtend2() { return extendSize; }
    public void setExtendSize(long size) { this.extendSize = size; }

    /** Percent 0..100; an explicitly set progress wins. */
    public int getProgress()
    {
        if (progress >= 0) {
            return progress;
        }
        // Example: 2500 of 10000 bytes gives 25; an unknown total gives 0.
        return totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
    }

    public void setProgress(int progress) { this.progress = progress; }
    public boolean hasOwnProgress() { return progress >= 0; }
    public boolean isPercentProgress() { return totalSize <= 0 || progress >= 0; }
    public int getPercent() { return getProgress(); }

    public long getCreateTime() { return createTime; }
    /**
     * Also moves sortTime, which orders the task list.
     */
    public void setCreateTime(long t) { this.createTime = t; this.sortTime = t; }
    public long getCreateDate() { return createTime; }
    public long getDoneTime() { return doneTime; }
    public void setDoneTime(long t) { this.doneTime = t; }
    public long getDoneDate() { return doneTime; }
    public long getStartTime() { return startTime; }
    public long getCostTime() { return costTime; }

    // ---- status

    public byte getStatus() { return status; }
    public byte getType() { return status; }
    public boolean isRunning() { return status == 1 || status == 2; }
    /**
     * A failed task counts as completed too; isSuccessful separates the two.
     */
    public boolean isCompleted() { return status == 3 || status == 5; }
    public boolean isSuccessful() { return status == 3; }
    public boolean isStarted() { return started; }
    public boolean isPrefetching() { return prefetching; }
    public boolean isCanceled() { return cancelled; }
    public boolean isUserPaused() { return userPaused; }
    public boolean isRetrying() { return needsRetry; }
    public boolean hasRetried() { return retryCount > 0; }
    public int getRetryCount() { return retryCount; }
    public void setNeedsRetry(boolean b) { this.needsRetry = b; }
    public boolean isResumedDownload() { return resumed; }
    /**
     * Needs a paused or interrupted status, server range support and some bytes already saved.
     */
    public boolean isResumable() { return (status == 6 || status == 7) && supportResume && downloadedSize > 0; }
    public boolean canResume() { return supportResume && fileExists(); }
    public boolean isSupportResume() { return supportResume; }
    public boolean supportsResume() { return supportResume; }
    public boolean isRangeDisabled() { return rangeBroken; }
    public void setRangeBroken(boolean b) { this.rangeBroken = b; }
    public boolean isPausedForNetwork() { return pausedForNetwork; }
    public void setPausedForNetwork(boolean b) { this.pausedForNetwork = b; }
    /**
     * Waiting for wifi means both wifi-only mode and a network pause.
     */
    public boolean isWaitingForWifi() { return wifiOnly && pausedForNetwork; }
    public boolean isWifiOnly() { return wifiOnly; }
    public void setWifiOnlyMode(boolean b) { this.wifiOnly = b; }
    public boolean isForeground() { return !hidden && !silent; }
    public boolean needsStartCheck() { return isApk(); }
    public boolean isRenameRequired() { return !TextUtils.isEmpty(saveName); }

    public int getErrorCode() { return errorCode; }
    public int getErrorType() { return errorCode; }
    public int getErrorDetail() { return errorCode; }
    public String getErrorReason() { return errorMessage; }
    public String getErrorMessage() { return errorMessage; }
    public String getErrorText() { return errorMessage; }
    public String getFailedReason() { return errorMessage; }

    public String getServerIp(boolean resolve)
    {
        // Resolving does a DNS lookup on the calling thread; if it fails, the host name is
        // returned as it is.
        if (resolve && serverIp != null) {
            try {
                return InetAddress.getByName(serverIp).getHostAddress();
            } catch (IOException e) {
                return serverIp;
            }
        }
        return serverIp;
    }

    // ---- flags

    public int getFlag() { return flag; }
    public int getFlags() { return flag; }
    public void setFlags(int flag) { this.flag = flag; }
    /**
     * True only when all bits of the mask are set; for example hasFlag(0x3) needs both bit 0x1 and
     * bit 0x2.
     */
    public boolean hasFlag(int bit) { return (flag & bit) == bit; }
    public long getExtFlag() { return extFlags; }
    public long getExtFlags() { return extFlags; }
    public void setExtFlags(long f) { this.extFlags = f; }
    /**
     * Adds bits and keeps those already set.
     */
    public void setTaskFlag(long f) { this.extFlags |= f; }
    public int getTaskType() { return taskType; }
    public void setTaskType(int type) { this.taskType = type; }
    public boolean matchesType(int type) { return taskType == type; }
    /**
     * Sets or clears only that one bit and leaves the others alone.
     */
    public void setOnlineRead(boolean b) { flag = b ? flag | FLAG_ONLINE_READ : flag & ~FLAG_ONLINE_READ; }
    public boolean isPluginTask() { return (extFlags & EXT_PLUGIN) != 0; }
    public boolean isDesktopTask() { return (extFlags & EXT_DESKTOP) != 0; }
    public boolean isGameReservation() { return (extFlags & EXT_GAME_RESERVATION) != 0; }
    public boolean isWifiReservation() { return (extFlags & EXT_WIFI_RESERVATION) != 0; }
    public boolean isReserveTask() { return isGameReservation() || isWifiReservation(); }
    public boolean isPreloadTask() { return (extFlags & EXT_PRELOAD) != 0; }
    public boolean isSaveFlowTask() { return (extFlags & EXT_SAVE_FLOW) != 0; }
    public boolean isInternalTask() { return (extFlags & EXT_INTERNAL) != 0 || updateTask; }
    public boolean isStatEnabled() { return isAppTask(); }
    public boolean isShareDisabled() { return hidden || isInternalTask(); }
    public boolean isUpdateTask() { return updateTask; }
    public void setUpdateTask(boolean b) { this.updateTask = b; }
    public boolean isHidden() { return hidden; }
    public boolean isHiddenTask() { return hidden; }
    public void setHidden(boolean b) { this.hidden = b; }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean b) { this.silent = b; }
    public boolean isTemporary() { return temporary; }
    public void setTemporary(boolean b) { this.temporary = b; }
    public boolean isAutoStart() { return autoStart; }
    public void setAutoStart(boolean b) { this.autoStart = b; }
    public boolean isConfirmRequired() { return needsConfirm; }
    public boolean isInstalled() { return installed; }
    public void setInstalled(boolean b) { this.installed = b; }
    public void setDeleted(boolean b) { this.deleted = b; }
    public boolean isNotified() { return notified; }
    public void setNotifyEnabled(boolean b) { this.notifyEnabled = b; }
    public void setShowNotification(boolean b) { this.showNotification = b; }
    /**
     * Completion is notified only when both switches are on and the task is neither hidden nor
     * silent.
     */
    public boolean shouldNotifyComplete() { return notifyEnabled && showNotification && !hidden && !silent; }
    public boolean isNotificationPersistent() { return isRunning() && !userPaused; }
    /**
     * Offset by 0x1000 from taskId, for example taskId 5 gives 4101, and -1 gives 4095.
     */
    public int getNotificationId() { return 0x1000 + taskId; }
    public boolean isLinkedTask() { return bundledTask != null; }
    public void setBundledTask(DownloadTaskInfo2 info) { this.bundledTask = info; }
    public DownloadTaskInfo2 getNextRequest() { return bundledTask; }

    public boolean isSingleThread() { return threadNum <= 1; }
    public int getThreadNum() { return threadNum; }
    public int getThreadCount() { return threadNum; }
    public void setThreadNum(int n) { this.threadNum = n; }

    /**
     * Only a finished APK whose file exists and has no icon yet needs one.
     */
    public boolean checkIconUpdate() { return icon == null && isApk() && isSuccessful() && fileExists(); }
    public Bitmap getIcon() { return icon; }
    public void setIcon(Bitmap icon) { this.icon = icon; }

    // ---- table columns

    public String getETag() { return etag; }
    public void setEtag(String etag) { this.etag = etag; }
    public String getAnnotation() { return annotation; }
    public void setAnnotation(String a) { this.annotation = a; }
    public String getAnnotationExt() { return annotationExt; }
    public void setAnnotationExt(String a) { this.annotationExt = a; }
    /**
     * The extend getters expose packageName, urlBeforeRedirect and postData under these column
     * names.
     */
    public String getExtend1() { return packageName; }
    public String getExtend3() { return urlBeforeRedirect; }
    public String getExtend4() { return postData; }
    public String getPostData() { return postData; }
    public void setPostData(String data) { this.postData = data; }
    public boolean isPost() { return post; }
    public void setPost(boolean b) { this.post = b; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String v) { this.versionName = v; }
    public String getDomainName() { return domainName; }
    /**
     * setQua writes the field that getDomainName reads.
     */
    public void setQua(String qua) { this.domainName = qua; }
    /**
     * Returns annotationExt, the same field read by getAppId and getEpisodeId.
     */
    public String getExtraStatus() { return annotationExt; }
    /** A video download keeps its episode id in annotationExt; -1 when there is none. */
    public int getEpisodeId()
    {
        // Example: a video task with annotationExt " 12 " gives 12; a non-video task or a text
        // that is not a number gives -1.
        if (!isVideoTask() || TextUtils.isEmpty(annotationExt)) {
            return -1;
        }
        try {
            return Integer.parseInt(annotationExt.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
