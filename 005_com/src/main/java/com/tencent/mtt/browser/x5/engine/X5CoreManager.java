/*
 * Decides whether the bundled browser core can be used and manages its files under a private
 * x5_share directory with an x5core subdirectory. Availability needs a native core library, a dex
 * jar, and an asset or local config that passes isConfigValid. updateCore copies the asset jars
 * and config into those directories when needsUpdate finds the assets newer. loadCore instead
 * picks the newest .qbx package from the app core dir, checks a jar signature inside it, and
 * unzips it into coreDir. isInstallValid copies an unpacked core into coreDir after similar
 * checks.
 */
package com.tencent.mtt.browser.x5.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.ConfigUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.JarCertUtils;
import com.tencent.mtt.base.utils.SystemInfoUtils;
import com.tencent.mtt.base.utils.ZipUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.boot.browser.StartupFlags;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.update.upgrade.IncrementalUpdateManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class X5CoreManager {

    /**
     * Receives the outcome of loadCore: onLoaded when coreDir exists after extraction, onFailed on
     * the earlier rejections.
     */
    public interface LoadCallback {
        void onLoaded();

        void onFailed();
    }

    private static X5CoreManager instance = null;
    /**
     * Filled by getCoreVersion on the first non-empty read; nothing here resets it, so later
     * copies do not change the returned value.
     */
    private String coreVersion = null;
    /**
     * Set as a side effect of needsUpdate from the asset config and compared there with the local
     * build number.
     */
    private String coreBuildNumber = null;
    private File coreDir;
    private File shareDir;
    private Context context;

    /**
     * getDir creates shareDir if it is absent, but coreDir is only a path until copyAssetsToCore
     * or extractCore calls mkdirs.
     */
    public X5CoreManager(Context context) {
        this.context = context;
        shareDir = context.getDir("x5_share", Context.MODE_PRIVATE);
        coreDir = new File(shareDir, "x5core");
    }

    public File getCoreDir() {
        return coreDir;
    }

    public File getShareDir() {
        return shareDir;
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized X5CoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new X5CoreManager(context);
        }
        return instance;
    }

    /**
     * Returns true only when X5 is not enabled in settings and the ROM version lies in 1..170; a
     * zero or negative version counts as not legacy.
     */
    public static boolean isLegacyDevice() {
        if (BrowserSettings.getInstance().isX5Enabled()) {
            return false;
        }
        int version = DeviceUtils.getRomVersion();
        if (version > 0 && version <= 170) {
            return true;
        }
        return false;
    }

    public boolean shouldUseX5() {
        if (isLegacyDevice()) {
            return false;
        }

        return isCoreAvailable();
    }

    /**
     * Core files must exist first. A valid asset config then decides; otherwise the local config
     * in coreDir decides. If both are unreadable, the result is false.
     */
    public boolean isCoreAvailable() {
        if (hasCoreFiles()) {
            Properties assetProps = readAssetConfig();
            if (assetProps != null && isConfigValid(assetProps)) {
                return true;
            }

            Properties localProps = readLocalConfig();
            if (localProps != null) {
                return isConfigValid(localProps);
            }
        }
        return false;
    }

    /**
     * Adding the startup flag before copying makes later needsUpdate calls return true at the flag
     * check for as long as the flag stays set.
     */
    public void updateCore() {
        if (needsUpdate()) {
            StartupFlags.addFlag(8388608);
            copyAssetsToCore();
        }
    }

    /**
     * While an update is pending, the version comes from the asset config that will replace the
     * local one; otherwise it comes from coreDir's copy. An unreadable config returns null. A
     * missing key also yields null and is read again on the next call because of the isEmpty
     * check.
     */
    public String getCoreVersion() {
        if (TextUtils.isEmpty(coreVersion)) {
            Properties props;
            if (needsUpdate()) {
                props = ConfigUtils.readProperties(context, "webkit/qbx5.conf");
            } else {
                props = readLocalConfig();
            }
            if (props == null) {
                return null;
            }
            coreVersion = props.getProperty("browser_core_version");
        }
        return coreVersion;
    }

    /**
     * Order matters: pick the newest valid package, verify the signature of its embedded jar, then
     * wipe coreDir and unzip into it. Success is judged only by whether coreDir exists, because
     * extractCore deletes it when unzipping fails.
     */
    public void loadCore(LoadCallback callback) {
        CoreInfo coreInfo = findLatestCoreInfo();
        if (coreInfo == null) {
            callback.onFailed();
            return;
        }

        if(!verifyJarSignature(coreInfo.path)){
            callback.onFailed();
            return ;
        }
        
        FileInputStream coreIn = null;
        try {
            coreIn = new FileInputStream(coreInfo.path);
            extractCore(coreIn);
            if (callback != null) {
                if (coreDir.exists()) {
                    callback.onLoaded();
                } else {
                    callback.onFailed();
                }
            }
        } catch (FileNotFoundException e) {
            if (callback != null) {
                callback.onFailed();
            }
        } finally {
            if (coreIn != null) {
                try {
                    coreIn.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    // Extracts webview_dex.jar next to the package and checks its signing certificate
    private boolean verifyJarSignature(String qbxpath){
    	if(qbxpath == null){
    		return false;
    	}
    	File qbxFile = new File(qbxpath);
        File parent = qbxFile.getParentFile();
        File unzip = null;
        // Any stale copy of the jar is deleted before unzipping, so an old file cannot pass the
        // exists check below.
        if(parent.isDirectory()){
        	File unzipFile = new File(parent, "webview_dex.jar");
        	FileUtils.deleteQuietly(unzipFile);
        	ZipUtils.unzipFile(qbxFile, parent, "webview_dex.jar");
        	File dexFile = new File(parent, "webview_dex.jar");
        	unzip = dexFile;
        }
        if(unzip == null || !unzip.exists()) return false;
        // The temporary jar is deleted right after its signatures are read, whether or not one of
        // them matches.
        String[] ss = JarCertUtils.getSignatures(unzip.getAbsolutePath());
        FileUtils.deleteQuietly(unzip);
        // A single matching signature among those returned is enough; a null or empty signature
        // array fails.
        if(ss != null && ss.length > 0){
        	for(String s : ss){
        		if(s.equals("3082023f308201a8a00302010202044c46914a300d06092a864886f70d010105050030"+
            "64310b30090603550406130238363110300e060355040813074265696a696e673110300e"+
            "060355040713074265696a696e673110300e060355040a130754656e63656e74310c300a"+
            "060355040b13035753443111300f0603550403130873616d75656c6d6f301e170d313030"+
            "3732313036313835305a170d3430303731333036313835305a3064310b30090603550406"+
            "130238363110300e060355040813074265696a696e673110300e060355040713074265696a"+
            "696e673110300e060355040a130754656e63656e74310c300a060355040b13035753443111"+
            "300f0603550403130873616d75656c6d6f30819f300d06092a864886f70d01010105000381"+
            "8d0030818902818100c209077044bd0d63ea00ede5b839914cabcc912a87f0f8b390877e0f"+
            "7a2583f0d5933443c40431c35a4433bc4c965800141961adc44c9625b1d321385221fd097e"+
            "5bdc2f44a1840d643ab59dc070cf6c4b4b4d98bed5cbb8046e0a7078ae134da107cdf2bfc"+
            "9b440fe5cb2f7549b44b73202cc6f7c2c55b8cfb0d333a021f01f0203010001300d06092a"+
            "864886f70d010105050003818100b007db9922774ef4ccfee81ba514a8d57c410257e7a2eb"+
            "a64bfa17c9e690da08106d32f637ac41fbc9f205176c71bde238c872c3ee2f83135"+
            "02bee44c80288ea4ef377a6f2cdfe"+
            "4d3653c145c4acfedbfbadea23b559d41980cc3cdd35d79a68240693739aabf5c5ed261487"+
            "56cf88264226de394c8a24ac35b712b120d4d23a")){
        			return true;
        		}
        	}
        }
        return false;
    }
    
    /**
     * Returns whatever ConfigUtils yields for coreDir/qbx5.conf; callers treat null as having no
     * local config.
     */
    public Properties readLocalConfig() {
        return ConfigUtils.readProperties(new File(coreDir, "qbx5.conf"));
    }

    /**
     * Candidate package chosen by findLatestCoreInfo: its parsed core version, modification time
     * and absolute path.
     */
    private static class CoreInfo {
        public int version;
        public long lastModified;
        public String path;
    }

    /**
     * Scans the app core dir from AppFileHelper, not coreDir. Each .qbx file is opened as a zip
     * and must contain a qbx5.conf that passes isConfigValid and has an integer
     * browser_core_version; otherwise it is skipped. The highest version wins, and equal versions
     * go to the newer modification time. For example, v5 at t=100 beats v5 at t=50 but loses to v6
     * at t=10.
     */
    private CoreInfo findLatestCoreInfo() {
        File coreDir = AppFileHelper.getCoreDir();
        if (coreDir == null || !coreDir.isDirectory()) {
            return null;
        }
        File[] qbxFiles = coreDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".qbx");
            }

        });

        // A null listing gives the same result as a directory with no packages: null.
        if (qbxFiles == null) {
            return null;
        }

        CoreInfo info = null;
        for (File qbxFile : qbxFiles) {
            Properties props = null;
            ZipFile zipFile = null;
            InputStream is = null;
            try {
                zipFile = new ZipFile(qbxFile);

                ZipEntry entry = zipFile.getEntry("qbx5.conf");
                // Even when continue runs inside the try, the finally below still executes, so
                // skipped packages are closed too.
                if (entry == null) {
                    continue;
                }

                is = zipFile.getInputStream(entry);
                props = new Properties();
                props.load(is);

                if (!isConfigValid(props)) {
                    continue;
                }

                int version;
                try {
                    version = Integer.parseInt(props.getProperty("browser_core_version"));
                } catch (Exception e) {
                    continue;
                }

                String path = qbxFile.getAbsolutePath();
                long lastModified = qbxFile.lastModified();

                if (info == null) {
                    info = new CoreInfo();
                    info.path = path;
                    info.lastModified = lastModified;
                    info.version = version;
                } else if (version > info.version) {
                    info.path = path;
                    info.lastModified = lastModified;
                    info.version = version;
                } else if (version == info.version && lastModified > info.lastModified) {
                    info.path = path;
                    info.lastModified = lastModified;
                    info.version = version;
                }
            } catch (Exception e) {

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }

                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return info;
    }

    /**
     * Returns false on x86 support, an unreadable asset config, or an invalid asset config.
     * Otherwise, an update is needed if the startup flag is set, the local config is missing or
     * invalid, the asset version is higher, or the versions are equal but the build numbers
     * differ.
     */
    private boolean needsUpdate() {
        if (SystemInfoUtils.checkX86Support()) {
            return false;
        }

        Properties assetProps = readAssetConfig();
        if (assetProps == null) {
            return false;
        }

        String assetCoreVersion = assetProps.getProperty("browser_core_version");
        // coreBuildNumber is stored even when the asset config turns out to be invalid just below.
        coreBuildNumber = assetProps.getProperty("browser_core_build_number");
        if (!isConfigValid(assetProps)) {
            return false;
        }

        if (StartupFlags.hasFlag(8388608)) {
            return true;
        }

        Properties localProps = readLocalConfig();
        if (localProps == null) {
            return true;
        }

        String localCoreVersion = localProps.getProperty("browser_core_version");
        String localBuildNumber = localProps.getProperty("browser_core_build_number");

        if (!isConfigValid(localProps)) {
            return true;
        }

        int assetVersion = 0;
        int localVersion = 0;
        // A parse failure leaves later values at 0. For example, asset "12" with local "x" gives
        // 12 against 0, so an update is chosen. If the asset version fails to parse, both stay 0
        // and the build numbers decide.
        try {
            assetVersion = Integer.parseInt(assetCoreVersion.trim());
            localVersion = Integer.parseInt(localCoreVersion.trim());
        } catch (NumberFormatException e) {
        }

        if (assetVersion > localVersion) {
            return true;
        }

        // Only the asset build number is trimmed, and case is ignored. For example, asset "1024 "
        // equals local "1024", but local " 1024" differs from asset "1024".
        if (assetVersion == localVersion && coreBuildNumber != null && localBuildNumber != null
                && ! coreBuildNumber.trim().equalsIgnoreCase(localBuildNumber)) {
            return true;
        }

        return false;
    }

    /**
     * Wipes shareDir and a fixed older core directory, ignoring failures, then recreates coreDir.
     * Next it copies the dex jar and config into coreDir and the interfaces jar into shareDir.
     * Every step after mkdirs depends on LinuxToolsJni.gJniloaded; when that is false, coreDir
     * stays empty.
     */
    private void copyAssetsToCore() {
        try {
            FileUtils.delete(shareDir);
            FileUtils.delete(new File("/data/data/com.tencent.mtt/app_x5_core"));
        } catch (Exception e) {
        }

        coreDir.mkdirs();

        LinuxToolsJni jniTools = new LinuxToolsJni();
        if (LinuxToolsJni.gJniloaded) {
            // Directories get 711 and files 644, so other processes can read the copied files and
            // traverse the directories but cannot list them.
            jniTools.Chmod(coreDir.getAbsolutePath(), "711");

            try {
                FileUtils.copyAssetsFileTo(BrowserEngineManager.getInstance().getContext(), "webkit/webview_dex.jar", new File(coreDir,
                        "webview_dex.jar"));
                FileUtils.copyAssetsFileTo(BrowserEngineManager.getInstance().getContext(), "webkit/qbx5.conf", new File(coreDir,
                        "qbx5.conf"));

                File dexFile = new File(coreDir, "webview_dex.jar");
                File configFile = new File(coreDir, "qbx5.conf");
                jniTools.Chmod(dexFile.getAbsolutePath(), "644");
                jniTools.Chmod(configFile.getAbsolutePath(), "644");
                jniTools.Chmod(shareDir.getAbsolutePath(), "711");
                FileUtils.copyAssetsFileTo(BrowserEngineManager.getInstance().getContext(), "webkit/webview_interfaces_dex.jar", new File(shareDir,
                        "webview_interfaces_dex.jar"));
                File jarFile = new File(shareDir, "webview_interfaces_dex.jar");
                jniTools.Chmod(jarFile.getAbsolutePath(), "644");

            } catch (IOException e) {
            }
        }
    }

    /**
     * The config bundled in assets serves as the reference for availability and update decisions.
     */
    private Properties readAssetConfig() {
        return ConfigUtils.readProperties(context, "webkit/qbx5.conf");
    }

    /**
     * Needs both a native library and a dex jar; each may come from a fallback location.
     */
    public boolean hasCoreFiles() {
        File nativeLib = findCoreLibrary();
        if (nativeLib == null) {
            return false;
        }

        return hasDexInAssets();
    }

    /**
     * Search order is coreDir, then the app's native library dir, then the system lib dir; the
     * first existing file wins.
     */
    public File findCoreLibrary() {
        File file = new File(coreDir, "libmttwebcore.so");
        if (file.exists()) {
            return file;
        }

        String appLibDirName = FileUtils.getNativeLibraryDir(context);
        file = new File(appLibDirName, "libmttwebcore.so");
        if (file.exists()) {
            return file;
        }

        file = new File("/system/lib/libmttwebcore.so");
        if (file.exists()) {
            return file;
        }

        return null;
    }

    /**
     * A jar already in coreDir counts. Otherwise, the asset is opened only to test that it is
     * present, and is then closed.
     */
    private boolean hasDexInAssets() {
        File file = new File(coreDir, "webview_dex.jar");
        if (file.exists()) {
            return true;
        }

        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open("webkit" + File.separator + "webview_dex.jar");
            return is != null;
        } catch (IOException e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * The four keys read first must be present. The shell target version must equal "11" after
     * trimming, and the device SDK must lie within min..max inclusive. If max fails to parse, min
     * is never parsed and both stay 0, so any positive SDK is rejected. If only min fails, just
     * the upper bound applies; for example, max "28" with min "x" accepts SDK 19.
     */
    public boolean isConfigValid(Properties props) {
        String browserCoreVersion = props.getProperty("browser_core_version");
        String x5ApiVersion = props.getProperty("browser_shell_target_version");
        String androidSdkVersion_max = props.getProperty("android_sdk_max_supported");
        String androidSdkVersion_min = props.getProperty("android_sdk_min_supported");
        String buildVersionRelease_max = props.getProperty("build_version_release_max_supported");
        if (browserCoreVersion == null || x5ApiVersion == null || androidSdkVersion_max == null || androidSdkVersion_min == null) {
            return false;
        }

        int androidSdkVersionMax = 0;
        int androidSdkVersionMin = 0;
        try {
            androidSdkVersionMax = Integer.parseInt(androidSdkVersion_max.trim());
            androidSdkVersionMin = Integer.parseInt(androidSdkVersion_min.trim());
        } catch (NumberFormatException e) {
        }

        if (!x5ApiVersion.trim().equals("11")) {
            return false;
        }

        if (DeviceUtils.getSdkVersion() > androidSdkVersionMax) {
            return false;
        }
        if (DeviceUtils.getSdkVersion() < androidSdkVersionMin) {
            return false;
        }

        return true;
    }

    /**
     * Always starts from an empty coreDir. If unzipping fails, coreDir is deleted again so that
     * loadCore sees it missing and reports failure.
     */
    private void extractCore(InputStream is) {
        try {
            FileUtils.delete(coreDir);
        } catch (IOException e) {
        }
        coreDir.mkdirs();

        boolean success = ZipUtils.unzipStream(is, coreDir);
        if (!success) {
            try {
                FileUtils.delete(coreDir);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Packs baseDir/classes.dex and each file listed in baseDir/META-INF into
     * baseDir/webview_dex.jar at compression level 1. Returns true only after all entries are
     * written. IOException, and the IllegalStateException that writeZipEntry throws, both give
     * false.
     */
    private boolean buildDexJar(File baseDir) {
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            long startTime = System.currentTimeMillis();

            File zipFile = new File(baseDir, "webview_dex.jar");

            out = new BufferedOutputStream(new FileOutputStream(zipFile));
            ZipOutputStream zipOut = new ZipOutputStream(out);
            zipOut.setLevel(1);

            File classesDexFile = new File(baseDir, "classes.dex");

            in = new BufferedInputStream(new FileInputStream(classesDexFile));
            writeZipEntry(zipOut, in, "classes.dex");
            out.flush();

            File metaInfDir = new File(baseDir, "META-INF");
            for (File file : FileUtils.getFiles(metaInfDir.getAbsolutePath())) {
                // Each META-INF file gets its own stream, which is closed in the finally even when
                // the flush fails.
                InputStream metaIn = new BufferedInputStream(new FileInputStream(file));
                writeZipEntry(zipOut, metaIn, "META-INF/" + file.getName());
                try {
                    out.flush();
                }catch (IOException e) {
                    throw e;
                } finally {
                    metaIn.close();
                }
            }

            zipOut.flush();
            // Closing zipOut finishes the archive and also closes out; the later close in the
            // finally then acts on an already closed stream.
            zipOut.close();

            return true;

        } catch (IOException e) {

        } catch (IllegalStateException e) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Copies the stream into a new entry in 64 KB chunks until read returns -1; the next
     * putNextEntry or close ends the entry. IOException is rethrown unchecked, so buildDexJar's
     * IllegalStateException catch handles it.
     */
    private void writeZipEntry(ZipOutputStream zipOut, InputStream in, String zipName) {
        try {
            ZipEntry entry = new ZipEntry(zipName);
            zipOut.putNextEntry(entry);
            byte[] bytes = new byte[1024 * 64];
            while (true) {
                int len = in.read(bytes);
                if (len == -1) {
                    break;
                }

                zipOut.write(bytes, 0, len);
            }
            zipOut.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Validates an unpacked core in srcDir and copies it into coreDir. It needs qbx5.conf. If
     * classes.dex exists, a jar is built from it first. At least one of the native library or the
     * dex jar must exist. The config is then validated and copied, followed by the jar and then
     * the library.
     */
    public boolean isInstallValid(File srcDir) {
        if (srcDir == null || !srcDir.exists()) {
            return false;
        }

        File configFile = new File(srcDir, "qbx5.conf");
        File nativeLibFile = new File(srcDir, "libmttwebcore.so");
        File dexZipFile = new File(srcDir, "webview_dex.jar");
        File classesDexFile = new File(srcDir, "classes.dex");

        // Because && binds tighter than ||, this rejects three cases: a missing config,
        // classes.dex present but the jar build failed, and neither the library nor the jar
        // present.
        if (!configFile.exists() || classesDexFile.exists() && !buildDexJar(srcDir) || !nativeLibFile.exists() && !dexZipFile.exists()) {
            return false;
        }

        // A rejected or uncopied config returns without deleting coreDir, unlike the later
        // failures.
        if (!copyConfigIfValid(configFile)) {
            return false;
        }

        // A jar failure or a library failure deletes all of coreDir, including the config copied
        // just before.
        if (dexZipFile.exists() && !copyDexIfValid(dexZipFile)) {
            try {
                FileUtils.delete(coreDir);
            } catch (IOException e) {
            }
            return false;
        }

        if (nativeLibFile.exists() && !copyLibIfValid(nativeLibFile)) {
            try {
                FileUtils.delete(coreDir);
            } catch (IOException e) {
            }
            return false;
        }

        return true;
    }

    /**
     * Loads the config only to validate it, then copies the original file byte for byte rather
     * than the parsed properties.
     */
    private boolean copyConfigIfValid(File configFile) {
        InputStream is = null;
        try {
            Properties props = new Properties();
            is = new FileInputStream(configFile);
            props.load(is);
            is.close();

            if (!isConfigValid(props)) {
                return false;
            }
            return IncrementalUpdateManager.copyFile(configFile, new File(coreDir, "qbx5.conf"));
        } catch (IOException e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Accepts the jar only if one of its signatures equals the same embedded certificate string
     * that verifyJarSignature uses, then copies it into coreDir.
     */
    private boolean copyDexIfValid(File dexFile) {
        long t1 = System.currentTimeMillis();
        String[] sigs = JarCertUtils.getSignatures(dexFile.getAbsolutePath());

        if (sigs == null || sigs.length <= 0) {
            return false;
        }

        boolean valid = false;
        for (String sig : sigs) {
            if (sig
                    .equals("3082023f308201a8a00302010202044c46914a300d06092a864886f70d010105050030"
                            + "64310b30090603550406130238363110300e060355040813074265696a696e673110300e"
                            + "060355040713074265696a696e673110300e060355040a130754656e63656e74310c300a"
                            + "060355040b13035753443111300f0603550403130873616d75656c6d6f301e170d313030"
                            + "3732313036313835305a170d3430303731333036313835305a3064310b30090603550406"
                            + "130238363110300e060355040813074265696a696e673110300e060355040713074265696a"
                            + "696e673110300e060355040a130754656e63656e74310c300a060355040b13035753443111"
                            + "300f0603550403130873616d75656c6d6f30819f300d06092a864886f70d01010105000381"
                            + "8d0030818902818100c209077044bd0d63ea00ede5b839914cabcc912a87f0f8b390877e0f"
                            + "7a2583f0d5933443c40431c35a4433bc4c965800141961adc44c9625b1d321385221fd097e"
                            + "5bdc2f44a1840d643ab59dc070cf6c4b4b4d98bed5cbb8046e0a7078ae134da107cdf2bfc"
                            + "9b440fe5cb2f7549b44b73202cc6f7c2c55b8cfb0d333a021f01f0203010001300d06092a"
                            + "864886f70d010105050003818100b007db9922774ef4ccfee81ba514a8d57c410257e7a2eb"
                            + "a64bfa17c9e690da08106d32f637ac41fbc9f205176c71bde238c872c3ee2f83135"
                            + "02bee44c80288ea4ef377a6f2cdfe"
                            + "4d3653c145c4acfedbfbadea23b559d41980cc3cdd35d79a68240693739aabf5c5ed261487"
                            + "56cf88264226de394c8a24ac35b712b120d4d23a")) {
                valid = true;
                break;
            }
        }

        if (!valid) {
            return false;
        }

        long t3 = System.currentTimeMillis();

        return IncrementalUpdateManager.copyFile(dexFile, new File(coreDir, "webview_dex.jar"));
    }

    /**
     * The library is copied without any content or signature check, so the result depends only on
     * the copy.
     */
    private boolean copyLibIfValid(File libFile) {
        long t3 = System.currentTimeMillis();
        return IncrementalUpdateManager.copyFile(libFile, new File(coreDir, "libmttwebcore.so"));
    }
}
