package com.tencent.common.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One zip plugin: libraries unpacked in files/plugins/&lt;plugin name&gt;/. A plugin present there is
 * handed to the load callback; plugins can't be downloaded in this build, so a missing plugin ends
 * the prepare with STATUS_FAILED and ERROR_DOWNLOAD_UNAVAILABLE.
 */
public class QBZipPluginSession {
    /** Loads the libraries of a prepared plugin from soPath. */
    public interface ILoadLibsCallback {
        int load(boolean loadSW, boolean loadHW, String soPath, int type, QBZipPluginSession session);
    }

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PREPARING = 1;
    private static final int STATUS_LOADED = 2;
    private static final int STATUS_FAILED = 12;
    private static final int STATUS_CANCELED = 15;

    private static final int ERROR_NONE = 0;
    private static final int ERROR_DOWNLOAD_UNAVAILABLE = 1;

    private final int mType;
    private final String mPluginName;
    private final File mPluginDir;
    private ILoadLibsCallback mLoadCallback;
    private final List<IQBZipPluginSessionListener> mListeners = new ArrayList<IQBZipPluginSessionListener>();
    private int mStatus = STATUS_IDLE;

    QBZipPluginSession(int type, String pluginName, File pluginDir) {
        mType = type;
        mPluginName = pluginName;
        mPluginDir = pluginDir;
    }

    void setLoadCallback(ILoadLibsCallback callback) {
        mLoadCallback = callback;
    }

    public synchronized int getPluginSessionStatus() {
        return mStatus;
    }

    private boolean isLocalPluginPresent() {
        String[] names = mPluginDir.list();
        return names != null && names.length > 0;
    }

    public void prepare() {
        prepare(null, false, false);
    }

    /** Loads the local plugin, or tells the listener that it must be downloaded. */
    public void prepare(IQBZipPluginSessionListener listener, boolean update, boolean force) {
        synchronized (this) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
            if (mStatus == STATUS_LOADED && !force && !update) {
                finish(STATUS_LOADED, ERROR_NONE);
                return;
            }
            mStatus = STATUS_PREPARING;
        }
        if (listener != null) {
            listener.onPrepareStart();
        }
        if (isLocalPluginPresent() && !update) {
            loadLoaclPlugin();
        } else if (listener != null) {
            listener.onNeedDownloadNotify(isLocalPluginPresent());
        } else {
            startDownloadPlugin();
        }
    }

    /** No download source is available: the prepare ends as failed. */
    public void startDownloadPlugin() {
        synchronized (this) {
            mStatus = STATUS_FAILED;
        }
        finish(STATUS_FAILED, ERROR_DOWNLOAD_UNAVAILABLE);
    }

    /** Hands the local plugin to the load callback; fails when there is none. */
    public void loadLoaclPlugin() {
        if (!isLocalPluginPresent()) {
            startDownloadPlugin();
            return;
        }
        ILoadLibsCallback callback;
        synchronized (this) {
            mStatus = STATUS_LOADED;
            callback = mLoadCallback;
        }
        if (callback != null) {
            callback.load(true, false, mPluginDir.getAbsolutePath() + File.separator, mType, this);
        }
        finish(STATUS_LOADED, ERROR_NONE);
    }

    /** Stops a prepare: the listener (all listeners when null) hears no more of it. */
    public synchronized void cancelPrepare(IQBZipPluginSessionListener listener, int async, boolean deleteTask) {
        if (listener == null) {
            mListeners.clear();
        } else {
            mListeners.remove(listener);
        }
        if (mStatus == STATUS_PREPARING) {
            mStatus = STATUS_CANCELED;
        }
    }

    private void finish(int status, int errorCode) {
        List<IQBZipPluginSessionListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<IQBZipPluginSessionListener>(mListeners);
            mListeners.clear();
        }
        for (IQBZipPluginSessionListener l : listeners) {
            l.onPrepareFinished(status, errorCode);
        }
    }

    /** Bytes of the local plugin of that name (this session's directory), 0 when absent. */
    public int getPluginSize(String pluginName) {
        if (pluginName != null && !pluginName.equals(mPluginName)) {
            return 0;
        }
        long size = 0;
        File[] files = mPluginDir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return (int) Math.min(size, Integer.MAX_VALUE);
    }

    /** There is no remote list; the session's state is brought in line with the local directory. */
    public synchronized void refreshPluginList(String pluginName) {
        if (mStatus == STATUS_LOADED && !isLocalPluginPresent()) {
            mStatus = STATUS_IDLE;
        }
    }
}
