/*
 * Builds a Resources object from a separate .apk file on disk. It creates a new AssetManager, adds
 * the apk path to it through reflection, and pairs it with the host context's display metrics and
 * configuration. loadApkResources resolves the reflective handles into static fields, checks the
 * path, and returns null on any failure. The class also builds file paths under a skins directory
 * that is looked up once and cached.
 */
package com.tencent.mtt.base.drawable;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.tencent.mtt.base.utils.AppFileHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ApkResourceLoader
{

    /**
     * Filled lazily by getCacheDir. It stays null while AppFileHelper returns null, so that lookup
     * repeats on every call.
     */
    private static String cacheDir;
    public static Class<AssetManager> assetManagerClass = null;
    public static Method addAssetPathMethod = null;

    /**
     * Returns true only for a non-null path that ends in ".apk" (case-sensitive) and exists.
     * Existence is tested without checking that the path is a regular file.
     */
    public static boolean isApkAvailable(Context ctx, String filePath)
    {
        if (filePath == null)
        {
            return false;
        }
        File file = new File(filePath);
        if (isApkPath(filePath) && file.exists())
        {
            return true;
        }
        return false;
    }

    // AssetManager.addAssetPath is not public API, so it is looked up by reflection
    private static void initReflection()
    {
        // Each handle is looked up only while it is still null. A failed lookup leaves the field
        // null, so it is retried on the next call.
        if (null == assetManagerClass)
        {
            try
            {
                assetManagerClass = (Class<AssetManager>) Class.forName("android.content.res.AssetManager");
            } catch (ClassNotFoundException e)
            {
            }
        }

        if (null != assetManagerClass)
        {
            if (addAssetPathMethod == null)
            {
                try
                {
                    addAssetPathMethod = assetManagerClass.getMethod("addAssetPath", new Class[] { String.class });
                } catch (NoSuchMethodException e)
                {
                }
            }
        }
    }

    public static final boolean isApkPath(String filePath)
    {
        return (filePath != null && filePath.endsWith(".apk"));
    }

    public static SkinResources loadApkResources(Context ctx, String apkPath)
    {
        initReflection();
        SkinResources skinResource = null;
        if ((assetManagerClass != null)
                && (addAssetPathMethod != null)
                && isApkAvailable(ctx, apkPath))
        {
            try
            {
                Object asset = assetManagerClass.newInstance();
                addAssetPathMethod.invoke(asset, apkPath);
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                Configuration config = ctx.getResources().getConfiguration();
                skinResource = new SkinResources((AssetManager) asset, dm, config, ctx.getResources());
            } catch (InvocationTargetException e)
            {
            } catch (InstantiationException e)
            {
            } catch (IllegalAccessError e)
            {
            } catch (Throwable e)
            {
            }
        }
        // Null means the reflection was unavailable, the path was rejected, or any Throwable was
        // caught while building the object.
        return skinResource;
    }


    /**
     * Example: ("/d", "k", ".x") gives "/d/k.x". With a null cacheDir the cached skins directory
     * is used, and if that is also null the StringBuilder constructor throws NullPointerException.
     */
    public static String buildCachePath(String cacheDir, String key, String postFix)
    {

        if (cacheDir == null)
            cacheDir = getCacheDir();

        StringBuilder builder = new StringBuilder(cacheDir);

        return builder.append("/").append(key).append(postFix).toString();

    }

    public static String getCacheDir()
    {
        if (cacheDir == null)
        {
            File skinPath = AppFileHelper.getSkinsDir();
            if (skinPath != null)
                cacheDir = skinPath.getAbsolutePath();
        }
        return cacheDir;
    }

}
