/*
 * Installs the video implementation jar and its config from the app assets into the shared
 * "x5_share/videoDexOutput" directory. needsUpdate compares the build number in the asset config
 * with the one in the copied config, and installDex runs only when they differ. It then wipes and
 * recreates the directory, copies both files and sets their Unix permissions through the JNI
 * helper. The loaded flag keeps a single instance from repeating the copy, and the singleton keeps
 * the first context it is given.
 */
package com.tencent.mtt.browser.video;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.ConfigUtils;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.intl.R;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class VideoDexLoader implements Loadable
{
    private static VideoDexLoader sInstance = null;
    private Context context;
    /**
     * Set once the native copy-and-chmod path has run, even if a copy raised IOException, so later
     * load() calls on this instance skip the work.
     */
    private boolean                loaded = false;
    private File              shareDir, dexOutputDir;

    private VideoDexLoader(Context context)
    {
        this.context = context;
        // Mode 0 is private; getDir creates the directory if it is missing.
        shareDir = context.getDir("x5_share", 0);
        dexOutputDir = new File(shareDir, "videoDexOutput");
    }

    /**
     * The first caller's context is kept, and later contexts are ignored.
     */
    public static VideoDexLoader getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new VideoDexLoader(context);
        }
        return sInstance;
    }

    @Override
    public void load()
    {
        installDex();
    }

    private void installDex()
    {
        // Any previous output is removed first, with failures ignored, so a stale jar never
        // survives next to a new config.
        if (!loaded && needsUpdate())
        {
            try
            {
                FileUtils.delete(dexOutputDir);
            }
            catch (Exception e)
            {
            }
            if (!dexOutputDir.exists())
                dexOutputDir.mkdir();

            // Without the native library nothing is copied and loaded stays false, so a later
            // load() tries again.
            if (LinuxToolsJni.gJniloaded)
            {
                File dexFile = new File(dexOutputDir, "video_impl_dex.jar");
                File versionFile = new File(dexOutputDir, "video.conf");

                LinuxToolsJni linuxTool = new LinuxToolsJni();
                // Octal 711 lets other users pass through the directory to known file names
                // without listing it. The 644 below makes the files readable by others and
                // writable only by the owner.
                linuxTool.Chmod(dexOutputDir.getAbsolutePath(), "711");

                try
                {
                    Context context = BrowserEngineManager.getInstance().getContext();
                    FileUtils.copyAssetsFileTo(context, "dex/video_impl_dex.jar", dexFile);
                    FileUtils.copyAssetsFileTo(context, "dex/video.conf", versionFile);
                }
                catch (IOException e)
                {
                    ToastUtils.show(R.string.no_data_space_note, Toast.LENGTH_SHORT);
                }

                linuxTool.Chmod(dexFile.getAbsolutePath(), "644");
                linuxTool.Chmod(versionFile.getAbsolutePath(), "644");
                loaded = true;
            }
            // Plugin directory permissions are adjusted whenever an update was needed, whether or
            // not the copy ran.
            PluginService.chmodPluginDir(BrowserEngineManager.getInstance().getContext());
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal. On a first run the asset has a build number but
     * no local video.conf exists, so the local value is null, the strings differ and the result is
     * true. If neither config has the key, the result is false.
     */
    private boolean needsUpdate()
    {
        Properties assetVersion = ConfigUtils.readAssetProperties(context, "dex/video.conf");
        String assetVerString = null;
        if (assetVersion != null)
        {
            assetVerString = assetVersion.getProperty("video_dex_build_number");
        }

        File dexConfigFile = new File(dexOutputDir, "video.conf");
        Properties versionConf = ConfigUtils.readProperties(dexConfigFile);

        String localVerString = null;
        if (versionConf != null)
        {
            localVerString =  versionConf.getProperty("video_dex_build_number");
        }

        return !TextUtils.equals(assetVerString, localVerString);
    }
}
