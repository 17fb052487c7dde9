package com.tencent.common.plugin;

/**
 * A front over the zip plugin sessions, addressed by plugin type.
 */
public interface IQBZipPluginSession {
    int getSoSessionStatus(int playType);

    boolean prepareSoSessionIfNeed(int playType, IQBZipPluginSessionListener listener, boolean update, boolean force);

    void downloadPluginOrLoadLocal(int playType, boolean loadLocal);

    void stopDownloadPlugin(int playType, IQBZipPluginSessionListener listener, int async, boolean deleteTask);

    int getPluginSize(int playType);

    void refreshPluginList(int playType);
}
