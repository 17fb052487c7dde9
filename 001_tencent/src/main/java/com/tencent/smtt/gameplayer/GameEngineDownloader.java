/*
 * Downloads a game engine made of one or more plugin parts one at a time, then loads its jar
 * through a cached DexClassLoader and hands the engine to the GamePlayer. LoadGameEngine or
 * preLoadGameEngine resets the part index, records part sizes and asks GameEngineSession to
 * prepare part 0. Each onPrepareFinished either requests the next part or, after the last one,
 * installs the engine or wakes a waiting preload caller. A loading view tracks progress and
 * errors, and is suppressed while a preload event is set. installEgretInternal instead copies a
 * bundled engine out of the assets and installs it straight away.
 */
package com.tencent.smtt.gameplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.common.download.DownloadTaskInfo;
import com.tencent.common.download.DownloadTaskObserver;
import com.tencent.common.plugin.IQBZipPluginSessionListener;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.smtt.gameengine.IGameEngine;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEngineDownloader implements DownloadTaskObserver,
        IQBZipPluginSessionListener {
    private static final String TAG = "GameEngineDownloader";
    /**
     * Static, so loaders outlive a single downloader and are shared by every instance. Keyed by
     * full jar path; install failures remove their entry so a retry builds a fresh loader.
     */
    private static Map<String, DexClassLoader> mClassLoaderCache = new HashMap<String, DexClassLoader>();
    private Context mContext = null;
    private GamePlayer mGamePlayer = null;
    private IGameEngine mGameEngine = null;
    private GameEngineLoadingView mLoadingView = null;
    private boolean mIsDownloading = false;
    private String mJarPath = null;
    private String mSoPath = null;
    /**
     * Set only by a download failure in onPrepareFinished; reLoadGameEngine checks and clears it
     * before telling the player.
     */
    private boolean isDownloadingGameEngineFailed = false;
    /**
     * When true, no parts are downloaded: sizes are skipped, onPrepareFinished(0,0) is called at
     * once, and the jar and so paths are built from local directories.
     */
    private boolean LOCAL_DEBUG = false;
    private Handler mHandlerOnUi = null;
    private GameEngineInfo mGameEngineInfo = null;
    /**
     * Index into mGameEngineInfo.getData() of the part being prepared; onPrepareFinished advances
     * it and reaching the array length means every part is done.
     */
    private int mDataIndex = 0;
    /**
     * Sum of the recorded sizes of the parts already finished, used to turn one part's progress
     * into overall progress.
     */
    private int mHasDownloadSize = 0;
    private int mScreenOrientation = -1;
    /**
     * Monitor that a preload caller waits on; while it is non-null, completion notifies it instead
     * of installing, and the loading-view methods do nothing.
     */
    private Object mPreLoadFinishEvent = null;

    public GameEngineDownloader(Context context, GamePlayer gamePlayer){
        mGamePlayer = gamePlayer;
        mContext = context;
    }


    public GameEngineDownloader(Context context, GamePlayer gamePlayer, boolean debug){
        mGamePlayer = gamePlayer;
        mContext = context;
        LOCAL_DEBUG = debug;
    }

    public void setLoadingViewOrientation(int orientation){
        mScreenOrientation = orientation;
    }

    /**
     * 设置调试方式
     * @param localDebug
     */
    public void setLocalDebug(boolean localDebug) {
        Log.d(TAG,"GameEnginePlayer.setLocalDebug");
        LOCAL_DEBUG = localDebug;
    }


    /**
     * 获取多dex load实例
     * @param ctx 当前Activity上下文
     * @param strDexFilePath Dex文件多路径
     * @return  返回多Dex ClassLoader
     */
    private DexClassLoader getDexClassLoader(Context ctx, String strDexFilePath) {
        // Looks up the cache first, so a jar path is turned into a loader only once per process
        // unless an install failure removes it.
        DexClassLoader loader = mClassLoaderCache.get(strDexFilePath);

        if (null == loader) {
            Log.d(TAG, "createClassLoader jar path:" + strDexFilePath);
            // The optimized-dex directory is private and named after the engine, so different
            // engines do not share output; mGameEngineInfo must already be set.
            File opimizedDir = mContext.getDir("game_engine_" + mGameEngineInfo.getName() ,Context.MODE_PRIVATE);
            loader = new DexClassLoader(strDexFilePath,
                    opimizedDir.getAbsolutePath(), null, this
                    .getClass().getClassLoader());

            if (null != loader) {
                mClassLoaderCache.put(strDexFilePath, loader);
            }
        }

        return loader;
    }

    /**
     * The download-task callbacks below only log; progress reaches this class through the
     * IQBZipPluginSessionListener callbacks instead.
     */
    @Override
    public void onTaskCreated(DownloadTaskInfo info) {
        Log.d(TAG,"GameEnginePlayer.onTaskCreated");
    }

    @Override
    public void onTaskStarted(DownloadTaskInfo info) {
        Log.d(TAG,"GameEnginePlayer.onTaskStarted");
    }

    @Override
    public void onTaskProgress(DownloadTaskInfo info) {
        Log.d(TAG,"GameEnginePlayer.onTaskProgress");
    }

    @Override
    public void onTaskCompleted(DownloadTaskInfo info) {
        Log.d(TAG,"GameEnginePlayer.onTaskCompleted");
    }

    @Override
    public void onTaskFailed(DownloadTaskInfo info) {
        Log.d(TAG,"GameEnginePlayer.onTaskFailed");
    }

    @Override
    public void onTaskExtEvent(DownloadTaskInfo info) {
        Log.d(TAG,"GameEnginePlayer.onTaskExtEvent");
    }

    @Override
    public IBinder asBinder() {
        // No binder is provided; the observer is only used in-process.
        return null;
    }

    @Override
    public void onPrepareFinished(int status, int errorCode){
        Log.d(TAG, "GameEnginePlayer.onPrepareFinished status="+status + "errorCode=" + errorCode);

        // Any non-zero error code stops the chain. Code 17 only shows the space error text and
        // leaves mIsDownloading set, while other codes mark the download failed so
        // reLoadGameEngine can act; code 18 also skips the error text.
        if(errorCode != 0){
            GamePlayerStatistics.gameStartStatStatistics(null,mContext,"","adr_2_engine_down_err");
            if(errorCode == 17){
                Log.d(TAG,"GameEnginePlayer.onPrepareFinished no space");
                if (mLoadingView != null) {
                    mLoadingView.setText(GameEngineLoadingView.LoadingStatue.SPACE_NOT_ENOUGHT_ERROR, null,0);
                }
            }else{
                if (mLoadingView != null && errorCode != 18) {
                    mLoadingView.setText(GameEngineLoadingView.LoadingStatue.PLUGIN_LOAD_ERROR, "",0);
                }
                isDownloadingGameEngineFailed = true;
                mIsDownloading = false;
            }

            return ;
        }

        // Statuses 12 and 15 are handled as failures even with no error code, with the same flags
        // as a general error but no text change.
        if(status == 12 || status == 15){
            GamePlayerStatistics.gameStartStatStatistics(null,mContext,"","adr_2_engine_down_err");
            isDownloadingGameEngineFailed = true;
            mIsDownloading = false;
            return ;
        }

        // Adds the finished part's size before moving on. In local debug the short-circuit leaves
        // mDataIndex unchanged, so the else branch always runs.
        mHasDownloadSize += mGameEngineInfo.getSize(mDataIndex);
        // More parts remain, so the same listener is passed again and this method runs once per
        // part until the index reaches the array length.
        if (!LOCAL_DEBUG && ++mDataIndex < mGameEngineInfo.getData().length) {
            int pluginInnerType = getPluginType(mDataIndex);
            GameEngineSession preload = GameEngineSession.getInstance(mContext);
            preload.prepareSoSessionIfNeed(pluginInnerType, this, false, true);
        } else {
            if (mLoadingView != null) {
                mLoadingView.setText(GameEngineLoadingView.LoadingStatue.PLUGIN_LOADING,
                        mGameEngineInfo.getGameEngineName(),100);
            }
            mIsDownloading = false;

            // In local debug no session reports paths through setJarSoPath, so they are built
            // here: the so directory under the app files dir and the jar at the external storage
            // root.
            if(LOCAL_DEBUG){
                mSoPath = mContext.getFilesDir().getAbsolutePath() + "/"
                        + "plugins" + "/" + "com.tencent.qb.plugin."+ mGameEngineInfo.getName() + File.separator;
                mJarPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            }

            // A preload caller only needs to know the files are ready; installing is left for a
            // later LoadGameEngine-driven path.
            if (mPreLoadFinishEvent != null) {
                notifyPreLoadFinish();
            } else {
                final String jarName = mGameEngineInfo.getJarName();
                String strJarPath = mJarPath + jarName + ".jar";
                IGameEngine engine = installGameEngine(strJarPath);
                // Dropping the cached loader for this path lets a later attempt build a new one
                // instead of reusing one that failed.
                if (engine == null) {
                    Log.d(TAG, "installPlugin failed");
                    mClassLoaderCache.remove(strJarPath);
                    mGamePlayer.dispatchMessage(GamePlayer.MSG_INSTALL_GAME_ENGINE_FAILED, null);
                    hiddenLoadingView();
                    GamePlayerStatistics.gameStartStatStatistics(null,mContext,"","adr_3_engine_install_err");
                } else if(mGamePlayer != null){
                    // The proxy is given both directories before the finish message, so the engine
                    // can find its native library.
                    mGamePlayer.getGameEngineProxy().setJarSoPath(mJarPath,mSoPath);
                    mGamePlayer.dispatchMessage(GamePlayer.MSG_INSTALL_GAME_ENGINE_FINISH, engine);
                }
            }

        }
    }


    /**
     * Posts to a Handler bound to the main looper, created on first use, so the runnable runs on
     * the UI thread whatever thread calls this.
     */
    private void runOnUiThread(Runnable r) {
        if (mHandlerOnUi == null) {
            mHandlerOnUi = new Handler(Looper.getMainLooper());
        }
        mHandlerOnUi.post(r);
    }

    /**
     * Stops and detaches the view, then clears the field so the next show call creates a new one.
     */
    public void hiddenLoadingView(){
        if(mLoadingView != null){
            mLoadingView.stop();
            mGamePlayer.hideLoadingView(mLoadingView);
            mLoadingView = null;
        }
    }

    /**
     * Creates and shows the view the first time. An existing view is reset to the plugin-loading
     * state only if it shows something else, such as an error, and is shown again; one already in
     * that state is left alone.
     */
    public void showLoadingView(){
        if (mPreLoadFinishEvent != null) {
            return;
        }
        if(mLoadingView == null){
            Log.d(TAG,"create GameEngineLoadingView");
            mLoadingView = new GameEngineLoadingView(mContext,this);
            mLoadingView.init();
            mLoadingView.setText(GameEngineLoadingView.LoadingStatue.PLUGIN_LOADING,
                    mGameEngineInfo != null ? mGameEngineInfo.getGameEngineName():"", 0);
        }else{
            if(mLoadingView.getCurrentLoadingStatu() != GameEngineLoadingView.LoadingStatue.PLUGIN_LOADING){
                mLoadingView.setText(GameEngineLoadingView.LoadingStatue.PLUGIN_LOADING,
                        mGameEngineInfo != null ? mGameEngineInfo.getGameEngineName():"", 0);
            }else{
                return;
            }

        }

        mGamePlayer.showLoadingView(mLoadingView);
    }


    /**
     * Unlike showLoadingView, an existing view just gets its text changed and is not shown again.
     */
    public void showNetworkErrForRuntimeLoadingGame(){
        if (mPreLoadFinishEvent != null) {
            return;
        }
        if(mLoadingView == null){
            mLoadingView = new GameEngineLoadingView(mContext,this);
            mLoadingView.init();
            mLoadingView.setText(GameEngineLoadingView.LoadingStatue.RUNTIME_GAME_LOADING_ERROR,null,0);
            mGamePlayer.showLoadingView(mLoadingView);
        }else{
            mLoadingView.setText(GameEngineLoadingView.LoadingStatue.RUNTIME_GAME_LOADING_ERROR,null,0);
        }
    }

    /**
     * progress is passed straight to the view; the view is added to the player only when first
     * created here.
     */
    public void showLoadingViewForRuntimeLoadGame(int progress){
        if (mPreLoadFinishEvent != null) {
            return;
        }
        if(mLoadingView == null){
            mLoadingView = new GameEngineLoadingView(mContext,this);
            mLoadingView.init();
            mLoadingView.setText(GameEngineLoadingView.LoadingStatue.RUNTIME_GAME_LOADING,null,progress);
            mGamePlayer.showLoadingView(mLoadingView);
        }else{
            mLoadingView.setText(GameEngineLoadingView.LoadingStatue.RUNTIME_GAME_LOADING,null,progress);
        }
    }

    public boolean isLoadingViewShowing() {
        // A view that exists but has no parent has been created but not attached to a layout, so
        // it counts as hidden.
        if(mLoadingView == null || mLoadingView.getParent() == null){
            return false;
        }  else {
            return true;
        }
    }

    @Override
    public void onPrepareStart(){
        Log.d(TAG,"GameEnginePlayer.onPrepareStart");
        // Checks whether the current part's plugin directory exists; the view is shown only when
        // it is missing, so an already-installed part loads without a flash of the loading screen.
        String strSoPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "plugins"+ File.separator + "com.tencent.qb.plugin."
                + mGameEngineInfo.getData()[mDataIndex].mDataName + File.separator;
        File jarFile = new File(strSoPath);
        if(!jarFile.exists()){
            showLoadingView();
        }
    }

    @Override
    public void onDownloadStart(int totalSize){
        Log.d(TAG,"GameEnginePlayer.onDownloadStart totalSize="+totalSize);
        // showLoadingView may return early during a preload, leaving mLoadingView null, hence the
        // check below.
        showLoadingView();
        if (mLoadingView != null) {
            mLoadingView.setDownloadSize(totalSize);
        }
    }
    @Override
    public void onDownloadProgress(int progress) {
        // Overall progress weights this part by its size. setGameEngineSize stores the total at
        // index getData().length. Example: parts of 300 and 700 give a total of 1000; with the
        // first done (mHasDownloadSize 300) and the second at 50, the result is (700*50 + 300*100)
        // / 1000 = 65.
        int mHasDownloadSizeTmp = mGameEngineInfo.getSize(mDataIndex) * progress  +  mHasDownloadSize * 100 ;
        int progressFinal = 0;
        // If the total was never recorded or is zero, the current part's raw progress is shown to
        // avoid dividing by zero.
        if(mGameEngineInfo.getSize(mGameEngineInfo.getData().length) != 0){
            progressFinal = mHasDownloadSizeTmp / mGameEngineInfo.getSize(mGameEngineInfo.getData().length);
        }else{
            progressFinal = progress;
        }

        Log.d(TAG,"GameEnginePlayer.onDownloadProgress progress="+progress+"mHasDownloadSize="+mHasDownloadSizeTmp);
        Log.d(TAG,"GameEnginePlayer.onDownloadProgress Progress="+progressFinal);
        if (mLoadingView != null) {
            mLoadingView.setText(GameEngineLoadingView.LoadingStatue.PLUGIN_LOADING,
                    mGameEngineInfo.getGameEngineName(), progressFinal);
        }
    }

    @Override
    public void onDownloadSuccessed(String filePath) {
        Log.d(TAG,"GameEnginePlayer.onDownloadSuccessed index:"+mDataIndex + " filePath="+filePath);
    }

    @Override
    public void onNeedDownloadNotify(boolean canLoadLocal){
        Log.d(TAG,"GameEnginePlayer.onNeedDownloadNotify canLoadLocal="+canLoadLocal);

        // Asks the session to download or use the local copy of the current part; the result comes
        // back through the prepare callbacks.
        int pluginInnerType = getPluginType(mDataIndex);
        GameEngineSession preload = GameEngineSession.getInstance(mContext);

        preload.downloadPluginOrLoadLocal(pluginInnerType, false);
    }

    /**
     * Stores the path according to the current part's type: 1 means jar, 2 means so, and any other
     * type sets both. Calls after every part is done are ignored.
     */
    public void setJarSoPath(String path){
        if(mDataIndex < mGameEngineInfo.getData().length){
            if(mGameEngineInfo.getData()[mDataIndex].mType == 1){
                mJarPath = path;
            }else if(mGameEngineInfo.getData()[mDataIndex].mType == 2){
                mSoPath = path;
            }else{
                mJarPath = path;
                mSoPath  = path;
            }
        }
    }

    /**
     * Maps a part's data name to the plugin type the session APIs expect; datatIndex must be
     * inside the data array.
     */
    private int getPluginType(int datatIndex){
        return QBZipPluginSessionManager.getInstance(mContext).getPluginType(mGameEngineInfo.getData()[datatIndex].mDataName);
    }

    /**
     * Records each part's size at its own index and the sum at index getData().length, one past
     * the last part. onDownloadProgress reads that extra slot as the total.
     */
    private void setGameEngineSize(GameEngineInfo info, GameEngineSession preload){
        int totalSize = 0;
        Log.d(TAG,"GameEnginePlayer.setGameEngineSize len："+mGameEngineInfo.getData().length);
        int i = 0;
        for(i = 0;i < mGameEngineInfo.getData().length ;++i){
            int pluginInnerType = getPluginType(i);
            int size = preload.getPluginSize(pluginInnerType);
            mGameEngineInfo.setSize(i,size);
            totalSize += size;
            Log.d(TAG,"GameEnginePlayer.setGameEngineSize size："+size);
        }

        info.setSize(i, totalSize);
        Log.d(TAG,"GameEnginePlayer.setGameEngineSize total size："+totalSize);
    }


    private void notifyPreLoadFinish() {
        // Object.notify needs the object's monitor, hence the synchronized block; only one waiting
        // thread is woken.
        synchronized(mPreLoadFinishEvent) {
            mPreLoadFinishEvent.notify();
        }
    }


    /**
     * Same start-up as LoadGameEngine, except that the finish event is stored first so completion
     * notifies it instead of installing. If a download is already running, the caller is woken at
     * once rather than starting a second chain.
     */
    public void preLoadGameEngine(String engineName, Object finishEvent) {
        Log.d(TAG, "GameEngineDownloader.LoadGameEngine engine name："+engineName);
        mPreLoadFinishEvent = finishEvent;
        if (mIsDownloading) {
            notifyPreLoadFinish();
        } else {
            mDataIndex = 0;
            mHasDownloadSize = 0;

            mGameEngineInfo = new GameEngineInfo(engineName);
            GameEngineSession preload = GameEngineSession.getInstance(mContext);

            // Sizes are needed only for progress, so local debug skips the session queries.
            if(!LOCAL_DEBUG)
                setGameEngineSize(mGameEngineInfo,preload);


            if(LOCAL_DEBUG){
                onPrepareFinished(0,0);
                showLoadingView();
            }else{
                // Set before the first request so a second LoadGameEngine call during the chain is
                // ignored.
                mIsDownloading = true;
                preload.setLoader(this);
                int pluginInnerType = getPluginType(mDataIndex);
                preload.prepareSoSessionIfNeed(pluginInnerType, this, false, true);
            }
        }
    }


    /**
     * Starts the part-by-part download for the named engine; the call is a no-op while a previous
     * chain is still running.
     */
    public void LoadGameEngine(String engineName){
        Log.d(TAG,"GameEngineDownloader.LoadGameEngine engine name："+engineName);
        if(mIsDownloading){
            return;
        }
        mDataIndex = 0;
        mHasDownloadSize = 0;

        mGameEngineInfo = new GameEngineInfo(engineName);
        GameEngineSession preload = GameEngineSession.getInstance(mContext);

        if(!LOCAL_DEBUG)
            setGameEngineSize(mGameEngineInfo,preload);


        if(LOCAL_DEBUG){
            // In local debug onPrepareFinished installs and dispatches to the player before the
            // loading view is requested.
            onPrepareFinished(0,0);
            showLoadingView();
        }else{
            mIsDownloading = true;
            preload.setLoader(this);
            int pluginInnerType = getPluginType(mDataIndex);
            preload.prepareSoSessionIfNeed(pluginInnerType, this, false, true);
        }
    }

    /**
     * Refreshes using the first part's plugin type; mGameEngineInfo is created from gameType only
     * if none exists, so an existing engine's info takes priority.
     */
    public void refreshPluginList(String gameType){
        if(mGameEngineInfo == null){
            mGameEngineInfo = new GameEngineInfo(gameType);
        }
        GameEngineSession preload = GameEngineSession.getInstance(mContext);
        int pluginInnerType = getPluginType(0);
        preload.refreshPluginList(pluginInnerType);
    }


    public void stopDownloadPlugin(){
        // Nothing to stop if no engine was started or every part has already finished.
        if(mGameEngineInfo == null || mDataIndex >= mGameEngineInfo.getData().length){
            return;
        }
        GameEngineSession preload = GameEngineSession.getInstance(mContext);
        preload.stopDownloadPlugin(getPluginType(mDataIndex), null,2, false);
    }

    /**
     * Sends the running engine a JSON message whose type is reload_game; a JSONException from
     * building it is ignored.
     */
    public void resumeLoadGame() {
        if (mGamePlayer != null) {
            try {
                JSONObject msg = new JSONObject();
                msg.put("type", "reload_game");
                mGamePlayer.getGameEngine().game_engine_send_msg(msg);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Only acts after a recorded download failure and clears the flag first, so repeated calls
     * dispatch the failure message once.
     */
    public void reLoadGameEngine(){
        if(mGamePlayer != null && isDownloadingGameEngineFailed){
            isDownloadingGameEngineFailed = false;
            mGamePlayer.dispatchMessage(GamePlayer.MSG_DOWNLOAD_GAME_ENGINE_FAILED, null);
        }
    }

    /**
     * Loads the entry class from the jar and constructs it with the context through getInstance.
     * Any exception, including a missing class or a result that is not an IGameEngine, gives null.
     */
    public IGameEngine installGameEngine(String strJarPath) {
        IGameEngine engine = null;
        try {
            Log.d(TAG, "GameEnginePlayer.installPlugin path:" + strJarPath);

            DexClassLoader loader = getDexClassLoader(mContext, strJarPath);

            Class<?> pluginClass = loader.loadClass("com.tencent.qb.plugin.gameengine.GameEngine");
            engine = (IGameEngine)getInstance(pluginClass, mContext);


        } catch (Exception e) {
            Log.d(TAG, "Exception:" + e.getMessage());
            e.printStackTrace();
            engine = null;
        }

        return engine;
    }


    /**
     * 返回CallbackClass的实例对象
     *
     * @param dexClass
     * @param constructorPara
     * @return 返回CallbackClass的实例对象，若CallbackClass为空、或者方法失败则返回null.
     */
    public Object getInstance(Class dexClass, Object... constructorPara) {

        Object instance = null;

        if (null != dexClass) {
            Constructor con = null;
            Constructor<Class<?>> cons[] = null;
            Class<?> paraTypes[] = null;

            // 获取构造函数参数类型
            if ((null == constructorPara) || (0 > constructorPara.length)) {
                paraTypes = null;
            } else {
                paraTypes = new Class[constructorPara.length];

                for (int i = 0; i < constructorPara.length; i++) {
                    Object p = constructorPara[i];
                    // Types come from the arguments' runtime classes, so a primitive parameter
                    // such as int will not match a boxed Integer argument.
                    Class<?> pType = p.getClass();
                    paraTypes[i] = pType;
                }
            }

            try {
                // 获取所有构造函数
                cons = dexClass.getDeclaredConstructors();

                // 挑选适合的构造函数
                if (null != cons) {
                    for (int i = 0; i < cons.length; i++) {
                        Constructor<Class<?>> cc = cons[i];
                        Class<?> p[] = cc.getParameterTypes();

                        boolean Matched = false;

                        if (null == p) {
                            if (null == paraTypes) {
                                Matched = true;
                            }
                        } else {
                            if (null != paraTypes
                                    && p.length == paraTypes.length) {
                                Matched = true;

                                for (int j = 0; j < paraTypes.length; j++) {
                                    if (!p[j]
                                            .isAssignableFrom(paraTypes[j])) {
                                        Matched = false;
                                        break;
                                    }
                                }
                            }
                        }

                        if (Matched) {
                            con = cc;
                            break;
                        }

                    }
                }
            } catch (IllegalArgumentException e) {

                e.printStackTrace();

            }

            // 如果找不到，实例化的Class返回为NULL
            if (con != null) {
                try {
                    // Passes the varargs array as the argument list; reflective failures are
                    // printed and leave instance null.
                    instance = con.newInstance(constructorPara);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            }
        }

        return instance;
    }

    /**
     * Returns false when no loading view exists, so the caller handles the key itself.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(mLoadingView == null){
            return false;
        }
        return mLoadingView.dispatchKeyEvent(event);
    }

    //install Egret internal from assets; returns false if copying or installing fails, otherwise true
    public boolean installEgretInternal() {
        if(mGameEngineInfo == null){
            mGameEngineInfo = new GameEngineInfo("egretInternal");
        }
        // Both paths point to the same plugin directory, since the bundled jar and native library
        // are copied side by side.
        mSoPath = mContext.getFilesDir().getAbsolutePath() + "/"
                + "plugins" + "/" + "com.tencent.qb.plugin."+ mGameEngineInfo.getName() + File.separator;
        mJarPath = mSoPath;

        File soFolder = new File(mSoPath);
        // A directory holding only one of the two files counts as broken. Both files and then the
        // directory are deleted so the copy below runs again.
        if(soFolder.exists()){
            File egretJAR = new File(mSoPath,"egret.jar");
            File egretSO = new File(mSoPath,"libEgretFrameworkNative.so");
            if(!egretJAR.exists() || !egretSO.exists()){
                egretJAR.delete();
                egretSO.delete();
                soFolder.delete();
            }
        }

        if(!soFolder.exists()){
            soFolder.mkdirs();
            Log.d(TAG,"copy egretInternal from assert");
            try {
                FileUtils.copyAssetsFileTo(mContext,
                        "plugin/egret.jar",
                        new File(mSoPath, "egret.jar"));
                FileUtils.copyAssetsFileTo(mContext,
                        "plugin/libEgretFrameworkNative.so",
                        new File(mSoPath, "libEgretFrameworkNative.so"));
                File egretJAR = new File(mSoPath,"egret.jar");
                File egretSO = new File(mSoPath,"libEgretFrameworkNative.so");
                LinuxToolsJni linuxtools_jni = new LinuxToolsJni();
                // Files get mode 644 and the directory 755, so both are readable when the class
                // loader and native loader open them.
                linuxtools_jni.Chmod(egretJAR.getAbsolutePath(), "644");
                linuxtools_jni.Chmod(egretSO.getAbsolutePath(), "644");
                linuxtools_jni.Chmod(mSoPath, "755");

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        String strJarPath = mJarPath + "egret.jar";
        IGameEngine engine = installGameEngine(strJarPath);
        // Without an Activity the engine is only installed and cached, and success is reported
        // regardless of the result. The loading view and player messages need an Activity.
        if(!(mContext instanceof Activity)) {
            return true;
        }
        if (engine == null) {
            Log.d(TAG, "installPlugin failed");
            mClassLoaderCache.remove(strJarPath);
            mGamePlayer.dispatchMessage(GamePlayer.MSG_INSTALL_GAME_ENGINE_FAILED, null);
            hiddenLoadingView();
            GamePlayerStatistics.gameStartStatStatistics(null,mContext,"","adr_3_engine_install_err");
            return false;
        } else {
            showLoadingView();
        }

        if(mGamePlayer != null){
            mGamePlayer.getGameEngineProxy().setJarSoPath(mJarPath,mSoPath);
            mGamePlayer.dispatchMessage(GamePlayer.MSG_INSTALL_GAME_ENGINE_FINISH, engine);
        }

        return true;
    }

    /**
     * Reports only whether the egret plugin directory exists, not whether its files are complete.
     * A null context gives true.
     */
    static boolean egretEngineExits(Context context){
        if (context != null) {
            File soFolder = new File(context.getFilesDir().getAbsolutePath() + "/"
                    + "plugins" + "/" + "com.tencent.qb.plugin.egret" + File.separator);
            return soFolder.exists();
        }
        return true;
    }

    GamePlayer getGamePlayer(){
        return mGamePlayer;
    }
}
