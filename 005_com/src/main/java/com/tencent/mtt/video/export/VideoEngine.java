package com.tencent.mtt.video.export;

import android.content.Context;

/**
 * Entry to the video player implementation. The implementation (the internal engine's
 * VideoManager) is looked up by name when first asked for, so the engine works without it:
 * getVideoManager() is then null and callers use their fallbacks.
 */
public class VideoEngine
{
    /** Version of this export interface; hosts check it before creating players. */
    public static final int VERSION = 57;

    static final String MANAGER_CLASS = "com.tencent.mtt.video.internal.engine.VideoManager";

    private static Context sAppContext;
    private static Context sHostContext;
    private static String sShareDexDir;
    private static String sPrivateDexDir;

    private VideoHost host;
    private Object manager;
    private boolean managerLooked;

    protected VideoEngine()
    {
    }

    /** Remembers the contexts and the folders the player implementation is installed into. */
    public static void init(Context appContext, Context hostContext, String shareDexDir, String privateDexDir)
    {
        sAppContext = appContext;
        sHostContext = hostContext;
        sShareDexDir = shareDexDir;
        sPrivateDexDir = privateDexDir;
    }

    public void setVideoEngineProxy(VideoHost host)
    {
        this.host = host;
    }

    public VideoHost getVideoEngineProxy()
    {
        return host;
    }

    public int getVersion()
    {
        return VERSION;
    }

    /** The implementation's manager (its static getInstance()), or null when it is not there. */
    protected synchronized Object getManager()
    {
        if (!managerLooked) {
            managerLooked = true;
            try {
                manager = Class.forName(MANAGER_CLASS).getMethod("getInstance").invoke(null);
            } catch (ReflectiveOperationException e) {
                manager = null;
            }
        }
        return manager;
    }

    public IVideoManager getVideoManager()
    {
        Object m = getManager();
        return m instanceof IVideoManager ? (IVideoManager) m : null;
    }
}
