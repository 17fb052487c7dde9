package com.tencent.common.plugin;

/**
 * Progress of preparing a zip plugin (a set of native libraries or jars unpacked in the app's
 * plugin directory). onPrepareFinished ends every prepare: errorCode 0 means the plugin is loaded.
 */
public interface IQBZipPluginSessionListener {
    void onPrepareStart();

    /** The plugin isn't present; canLoadLocal tells whether an older local copy could be loaded. */
    void onNeedDownloadNotify(boolean canLoadLocal);

    void onDownloadStart(int totalSize);

    void onDownloadProgress(int progress);

    void onDownloadSuccessed(String filePath);

    void onPrepareFinished(int status, int errorCode);
}
