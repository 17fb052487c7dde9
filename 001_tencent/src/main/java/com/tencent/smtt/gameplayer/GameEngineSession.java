/*
 * Keeps one shared object that forwards game-engine plugin requests to a
 * QBZipPluginSessionManager, which it gets from the first Context passed in. Each plugin method
 * looks up the session for a play type with getPluginSession(playType, this), passing itself as
 * the callback, and then calls into that session to prepare, download or load, cancel, size or
 * refresh it. The load callback only passes the library path on to a GameEngineDownloader, so
 * setLoader must be called before load.
 */
package com.tencent.smtt.gameplayer;

import android.content.Context;
import android.util.Log;

import com.tencent.common.plugin.IQBZipPluginSession;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSession;
import com.tencent.common.plugin.QBZipPluginSessionManager;

public class GameEngineSession implements QBZipPluginSession.ILoadLibsCallback, IQBZipPluginSession {
    /**
     * Created lazily by getInstance and then reused; its constructor sets the static
     * mSessionManager that every instance method goes through.
     */
    public static GameEngineSession sInstance = null;
    private GameEngineDownloader mLoader = null;
    public static QBZipPluginSessionManager mSessionManager = null;
    public static final String TAG = "GameEngineSession";

    GameEngineSession(Context context) {
        mSessionManager = QBZipPluginSessionManager.getInstance(context);
    }

    /**
     * The Context only matters on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static GameEngineSession getInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        sInstance = new GameEngineSession(context);
        return sInstance;
    }

    public void setLoader(GameEngineDownloader loader)
    {
        mLoader = loader;
    }

    /**
     * Loads nothing itself: it hands soPath to the loader and returns -1 whatever the flags, type
     * or callBack are. mLoader must already be set through setLoader.
     */
    public int load(boolean loadSW, boolean loadHW, String soPath, int type, QBZipPluginSession callBack) {
        Log.d(TAG, "GameEngineSession.load loadSW=" + loadSW + ",loadHW=" + loadHW + ",soPath=" + soPath + ", type=" + type);
        mLoader.setJarSoPath(soPath);
        return -1;
    }

    public int getSoSessionStatus(int playType) {
        Log.d(TAG, "GameEngineSession.getSoSessionStatus playType=" + playType);
        return mSessionManager.getPluginSession(playType, this).getPluginSessionStatus();

    }

    /**
     * Returns true whenever prepare is called without throwing; update and force are passed
     * through unchanged.
     */
    public boolean prepareSoSessionIfNeed(int playType, IQBZipPluginSessionListener listener, boolean update, boolean force) {
        Log.d(TAG, "GameEngineSession.prepareSoSessionIfNeed type:" + playType);
        QBZipPluginSession session = mSessionManager.getPluginSession(playType, this);
        session.prepare(listener, update, force);
        return true;
    }


    /**
     * loadLocal picks the path: false starts a plugin download on the session, true calls
     * loadLoaclPlugin instead.
     */
    public void downloadPluginOrLoadLocal(int playType, boolean loadLocal) {
        Log.d(TAG, "GameEngineSession.downloadPluginOrLoadLocal  playType=" + playType + " loadLocal=" + loadLocal);
        if (!loadLocal) {
            mSessionManager.getPluginSession(playType, this).startDownloadPlugin();
        } else {
            mSessionManager.getPluginSession(playType, this).loadLoaclPlugin();
        }
    }

    public void stopDownloadPlugin(int playType, IQBZipPluginSessionListener listener, int async, boolean deleteTask) {
        Log.d(TAG, "GameEngineSession.stopDownloadPlugin playType=" + playType + " deleteTask=" + deleteTask);
        mSessionManager.getPluginSession(playType, this).cancelPrepare(listener, async, deleteTask);
    }

    /**
     * The size is asked for by the plugin name that the manager maps playType to, on that same
     * session.
     */
    public int getPluginSize(int playType) {
        Log.d(TAG, "GameEngineSession.getPluginSize playType=" + playType);
        return mSessionManager.getPluginSession(playType, this).getPluginSize(mSessionManager.getPluginName(playType));
    }

    /**
     * Unlike the other methods, any exception here is logged and swallowed, so a failed lookup or
     * refresh never reaches the caller.
     */
    public void refreshPluginList(int playType) {
        try {
            QBZipPluginSession session = mSessionManager.getPluginSession(playType, this);
            session.refreshPluginList(mSessionManager.getPluginName(playType));
        } catch (Exception e) {
            Log.d(TAG, "requestPluginList Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

}
