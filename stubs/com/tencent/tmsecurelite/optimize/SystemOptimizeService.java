// Stand-in for the outside security app's system optimize service (tmsecurelite). It runs in the
// same process: the scan walks the directories it is given (APK files are reported as APKs, every
// other file as trash), the clean deletes the paths it is given, and running apps and memory come
// from ActivityManager.
package com.tencent.tmsecurelite.optimize;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.tmsecurelite.commom.DataEntity;
import com.tencent.tmsecurelite.commom.ITmsCallback;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemOptimizeService extends Service {

    private static final List<File> sScanRoots = new ArrayList<>();

    /** Directories the rubbish scan walks; none given means the app's cache directories. */
    public static synchronized void setScanRoots(File... roots) {
        sScanRoots.clear();
        sScanRoots.addAll(Arrays.asList(roots));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new SystemOptimizeBinder(this);
    }

    /** The service's binder; it does the work on the calling thread. */
    public static class SystemOptimizeBinder extends Binder implements ISystemOptimize {
        private final Context mContext;
        private volatile boolean mCanceled;

        public SystemOptimizeBinder(Context context) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private ActivityManager am() {
            return (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        }

        @Override
        public void getAllRuningTaskAsync(boolean userOnly, ITmsCallback callback) throws RemoteException {
            ArrayList<DataEntity> list = new ArrayList<>();
            // This runs in the caller's own process, so it sees only what the platform lets this
            // app see. From Android 5.1 on, getRunningAppProcesses returns only the app's own
            // processes, and the package check below skips those, so the list can come back empty.
            List<ActivityManager.RunningAppProcessInfo> procs = am().getRunningAppProcesses();
            PackageManager pm = mContext.getPackageManager();
            if (procs != null) {
                for (ActivityManager.RunningAppProcessInfo p : procs) {
                    String pkg = p.pkgList != null && p.pkgList.length > 0 ? p.pkgList[0] : p.processName;
                    if (pkg == null || pkg.equals(mContext.getPackageName())) {
                        continue;
                    }
                    String name = pkg;
                    try {
                        ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
                        if (userOnly && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                        name = String.valueOf(pm.getApplicationLabel(ai));
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    long ram = 0;
                    try {
                        android.os.Debug.MemoryInfo[] mi = am().getProcessMemoryInfo(new int[] { p.pid });
                        if (mi != null && mi.length > 0 && mi[0] != null) {
                            ram = mi[0].getTotalPss() * 1024L;
                        }
                    } catch (RuntimeException e) {
                        // the process's memory can't be read: counted as 0
                    }
                    DataEntity e = new DataEntity();
                    try {
                        e.put("AppName", name);
                        e.put("PackageName", pkg);
                        e.put("RamSize", ram);
                    } catch (JSONException ignored) {
                    }
                    list.add(e);
                }
            }
            callback.onArrayResultGot(0, list);
        }

        @Override
        public void killTasksAsync(ArrayList<String> pkgs, ITmsCallback callback) throws RemoteException {
            for (String pkg : pkgs) {
                am().killBackgroundProcesses(pkg);
            }
            callback.onResultGot(0, new DataEntity());
        }

        @Override
        public void getMemoryUsageAsync(ITmsCallback callback) throws RemoteException {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am().getMemoryInfo(mi);
            int usage = mi.totalMem > 0 ? (int) ((mi.totalMem - mi.availMem) * 100 / mi.totalMem) : 0;
            DataEntity e = new DataEntity();
            try {
                e.put("IntValue", usage);
            } catch (JSONException ignored) {
            }
            callback.onResultGot(0, e);
        }

        @Override
        public void updateTmsConfigAsync(ITmsCallback callback) throws RemoteException {
            callback.onResultGot(0, new DataEntity());
        }

        @Override
        public void startScanRubbish(IRubbishScanListener listener) throws RemoteException {
            mCanceled = false;
            List<File> roots;
            synchronized (SystemOptimizeService.class) {
                roots = new ArrayList<>(sScanRoots);
            }
            if (roots.isEmpty()) {
                roots.add(mContext.getCacheDir());
                if (mContext.getExternalCacheDir() != null) {
                    roots.add(mContext.getExternalCacheDir());
                }
            }
            listener.onScanStarted();
            for (int i = 0; i < roots.size(); i++) {
                if (!scan(roots.get(i), listener)) {
                    listener.onScanCanceled();
                    return;
                }
                listener.onScanProgressChanged((i + 1) * 100 / roots.size());
            }
            listener.onScanFinished();
        }

        /** Reports every file under {@code f}; false once the scan is canceled. */
        private boolean scan(File f, IRubbishScanListener listener) throws RemoteException {
            if (mCanceled) {
                return false;
            }
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    if (!scan(c, listener)) {
                        return false;
                    }
                }
                return true;
            }
            if (!f.isFile()) {
                return true;
            }
            boolean apk = f.getName().toLowerCase().endsWith(".apk");
            DataEntity e = new DataEntity();
            try {
                e.put("rubbish.suggest", true);
                e.put("rubbish.size", f.length());
                e.put("app.pkg", apk ? f.getName() : "");
                e.put("app.name", "");
                e.put("rubbish.desc", apk ? f.getAbsolutePath() : f.getName());
                e.put("rubbish.path.array", new JSONArray().put(f.getAbsolutePath()));
            } catch (JSONException ignored) {
            }
            listener.onRubbishFound(apk ? 2 : 4, e);
            return true;
        }

        @Override
        public void cancelScanRubbish() {
            mCanceled = true;
        }

        @Override
        public void cleanRubbishAsync(ITmsCallback callback, ArrayList<String> paths) throws RemoteException {
            int failed = 0;
            for (String p : paths) {
                if (!delete(new File(p))) {
                    failed++;
                }
            }
            callback.onResultGot(failed == 0 ? 0 : -1, new DataEntity());
        }

        private static boolean delete(File f) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    delete(c);
                }
            }
            return f.delete() || !f.exists();
        }
    }
}
