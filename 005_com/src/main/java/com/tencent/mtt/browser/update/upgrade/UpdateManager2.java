/*
 * Rebuilds a newer APK on the device from a downloaded binary diff and hands it to the installer.
 * startUpdate first installs the file at the given path directly when it is already an APK with
 * the installed package's name and signatures. Otherwise it fills rsp from the comma-separated
 * upgradeInfo and starts a worker thread. The worker checks the diff's MD5, packs the installed
 * APK into qar1, patches it into qar2, checks qar2's MD5, restores qar2 to an APK and zipaligns it
 * back onto the same path. Results reach the main thread through handler messages.
 */
package com.tencent.mtt.browser.update.upgrade;

import MTT.UpgradeRsp;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.boot.browser.StartupFlags;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.plugin.DynamicJarLoader;
import com.tencent.mtt.browser.update.tools.BSPatch;
import com.tencent.mtt.browser.update.tools.IQar;
import com.tencent.mtt.browser.update.tools.ZipalignUtils;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class UpdateManager2 {

	
	/**
	 * When canceled is set, the worker calls onUpdateCanceled before onUpdateFinished, and
	 * onUpdateFinished receives false for every failed run.
	 */
	public interface UpdateListener {
		void onUpdateCanceled();
		void onUpdateSucceeded();
		void onUpdateFinished(boolean success);
	}
	static UpdateManager2 instance = null;
	
	/**
	 * Serves as both the diff input and the zipalign output, because startUpdate gives it the same
	 * value as diffFilePath. The finished APK therefore replaces the diff, which doPatch2 has
	 * already deleted.
	 */
	public static String updateApkPath = "";
	
	final String tag = "SamRivers";
	/**
	 * qar1 is the packed form of the installed APK, qar2 is the patched result, and apkPath is the
	 * APK restored from qar2 before zipalign; all three sit in the incremental-update directory.
	 */
	final String qar1Path = AppFileHelper.getIncrUpdateDir().getAbsolutePath()+"/android_r1.qar";
	final String qar2Path = AppFileHelper.getIncrUpdateDir().getAbsolutePath()+"/android_r2.qar";
	final String apkPath =  AppFileHelper.getIncrUpdateDir().getAbsolutePath()+"/r2.apk";
	final String qbdPath = Environment.getExternalStorageDirectory()+File.separator+"r1_r2.qbd";
	
	
	// assets中需要排除的路径  <-- 增量包不需要改变
	final String channelIniPath = "assets/channel.ini";
	final String excludePath = "assets/exclude";
	final String metaInfDir = "META-INF/";
	
	/**
	 * Handler message codes: MSG_UPDATE_DONE starts installation, and the next two open dialogs on
	 * the main thread.
	 */
	final int MSG_UPDATE_DONE = 100;
	final int MSG_SHOW_RETRY_DIALOG = 101;
	final int MSG_SHOW_DOWNLOAD_ERROR = 102;
	final int MSG_RESERVED_103 = 103;

	/**
	 * Values stored in resultCode; a later failure overwrites an earlier one, and
	 * RESULT_PATCH_FAILED is offset by the native patch return value.
	 */
	final int RESULT_DIFF_CHECK_FAILED = 200;
	final int RESULT_APK_PATH_MISSING = 201;
	final int RESULT_QAR_CREATE_NULL = 202;
	final int RESULT_QAR_CREATE_EXCEPTION = 203;
	final int RESULT_PATCH_FAILED = 204;
	final int RESULT_MD5_EXCEPTION = 205;
	final int RESULT_RESTORE_EXCEPTION = 206;
	final int RESULT_ZIPALIGN_EXCEPTION = 207;
	final int RESULT_USER_CANCELED = 208;
	final int RESULT_BSPATCH_NATIVE = 209;
	final int RESULT_ZIPALIGN_NATIVE = 210;
	final int RESULT_BOTH_NATIVE = 211;
	
	UpdateListener listener = null;
	String diffFilePath = "";
	String currentApkPath = ""; // 本地运行时的apk
	UpgradeRsp rsp = null;
	
	/**
	 * Download task id that the retry dialog passes to deleteTaskAndFile; while it is -1, no task
	 * is deleted.
	 */
	int statCode = -1;
	
	UpdateDialogs dialogs = new UpdateDialogs();
	
	public static UpdateManager2 getInstance(){
		if(instance == null){
			instance = new UpdateManager2();
		}
		return instance;
	}
	
	/**
	 * In the code shown, only startUpdate synchronizes on this lock, and the worker thread runs
	 * outside it.
	 */
	public Object lock = new Object();
	
	/**
	 * Holds a trace of each step, appended by both the calling thread and the worker; nothing here
	 * clears it.
	 */
	StringBuffer log = new StringBuffer();
	String upgradeInfo = "";
	/**
	 * The worker reads canceled only between steps, so a running patch or zipalign still finishes
	 * before the cancel takes effect.
	 */
	public void setCanceled(boolean canceled){
		this.canceled = canceled;
	}
	
	int resultCode = -1;
	
	/** A theme package from the upgrade answer has been downloaded. */
	boolean themeReady = false;
	
	public void setThemeReady(boolean ready){
		themeReady = ready;
	}
	
	public int getResultCode(){
		return resultCode;
	}
	
	/**
	 * Returns at once while an earlier run is still active. The direct-install check comes first,
	 * so a path that already holds the finished APK from an earlier successful run is installed
	 * without patching again. Without an rsp, upgradeInfo is parsed once; if that yields nothing,
	 * the listener gets onUpdateFinished(false) and updating is cleared. On the worker path,
	 * updating stays true until the worker ends.
	 */
	public void startUpdate(String path, UpdateListener listener){
		if(updating){
			return;
		}
		
		canceled = false;
		diffFilePath = path;
		updateApkPath = path;
		this.listener = listener;
		
		synchronized (lock) {
			updating = true;
			log.append("doUpdate() -> enter \n");
			
			if(checkApk2(updateApkPath)){
				FileUtils2.installApk(updateApkPath);
				
				if(this.listener != null){
					this.listener.onUpdateFinished(true);
				}
				
				updating = false;
				return;
			}
			
			if(rsp == null){
				parseUpgradeInfo();
				if(rsp == null){
			    	log.append("rsp null. \n");
					if(this.listener != null){
						this.listener.onUpdateFinished(false);
					}
					updating = false;
					return;
				}
			}
	    	log.append("start update... \n");
	    	startWorker();
		}
	}
	
	public void setUpgradeInfo(String upgradeInfo){
		this.upgradeInfo = upgradeInfo;
	}
	
	/**
	 * Fills rsp only when rsp is still null and upgradeInfo splits into exactly four fields: diff
	 * MD5, patch info, target MD5 and update text. For example, "a,b,c,d" gives diffMd5 "a" and
	 * updateText "d", while an update text containing a comma makes five fields and returns false.
	 */
	boolean parseUpgradeInfo(){
		
		if(rsp != null){
			return false;
		}
			
		if(StringUtils.isEmpty(upgradeInfo)){
			return false;
		}
			
		String[] infos = upgradeInfo.split(",");
		if(infos == null || infos.length != 4){
			return false;
		}
			
		rsp = new UpgradeRsp();
		rsp.diffMd5 = infos[0];
		rsp.patchInfo = infos[1];
		rsp.targetMd5 = infos[2];
		rsp.updateText = infos[3];
			
		return true;
	}
	
	/**
	 * Returns true only when the file exists, PackageManager can parse it as an archive and
	 * matchesInstalledPackage agrees; any exception counts as false.
	 */
	boolean checkApk2(String path){
		log.append("checkApk() -> enter \n");
		File f = new File(path);
		if(f.exists()){
			long beginTime = System.currentTimeMillis();
			boolean checkResult = true;
			try {
				android.content.Context context = BrowserEngineManager.getInstance().getContext();
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
				if(pi == null || !matchesInstalledPackage(pm, context.getPackageName(), pi)){
					checkResult = false;
				}
			} catch (Exception e) {
				checkResult = false;
			}
			long endTime = System.currentTimeMillis();
			log.append("checkApk exit:  + "+ checkResult + " | use:"+(endTime - beginTime)+" \n");
			return checkResult;
		}
		return false;
	}
	
	/**
	 * Requires the archive's package name to equal the running package and both signature arrays
	 * to be non-empty. It then compares the arrays as sets, so order and duplicates don't matter.
	 * A missing installed package throws NameNotFoundException, which checkApk2 turns into false.
	 */
	private boolean matchesInstalledPackage(PackageManager pm, String packageName, PackageInfo archive) throws PackageManager.NameNotFoundException {
		if(archive.signatures == null || archive.signatures.length == 0 || !packageName.equals(archive.packageName)){
			return false;
		}
		PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		if(installed == null || installed.signatures == null || installed.signatures.length == 0){
			return false;
		}
		return new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures))
				.equals(new HashSet<android.content.pm.Signature>(Arrays.asList(installed.signatures)));
	}
	

	
	boolean updating = false;
	boolean canceled = false;
	public void setStatCode(int statcode){
		this.statCode = statcode;
	}
	
	public void clearListener(){
		this.listener = null;
	}
	
	// guards against creating the qar twice at the same time
	boolean creatingQar = false;
	public UpdateManager2(){
		
	}
	
	/**
	 * Runs the pipeline on a new thread, where each step runs only if the previous one succeeded
	 * and canceled is still false. A failed diff MD5 check shows the download-error dialog and
	 * leaves qar2 and apkPath in place. Any later failure sets startup flag 131072 and shows the
	 * retry dialog. In every other case, success included, qar2 and apkPath are deleted, because
	 * the aligned APK has already been written to updateApkPath.
	 */
	void startWorker(){
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				long totalBegin = System.currentTimeMillis();
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
				
            	boolean finished = false;
            	boolean needRetry = true;
            	
            	// Native load failures only set resultCode and don't stop the pipeline. If both
            	// libraries failed, the third check overrides the first two and gives 211, and a
            	// later step failure may overwrite that.
            	if(BSPatch.nativeLoadFailed){
            		resultCode = RESULT_BSPATCH_NATIVE;
            	}
            	if(ZipalignUtils.nativeLoadFailed){
            		resultCode = RESULT_ZIPALIGN_NATIVE;
            	}
            	if(ZipalignUtils.nativeLoadFailed && BSPatch.nativeLoadFailed){
            		resultCode = RESULT_BOTH_NATIVE;
            	}
            	
            	if(checkQbdMd5(diffFilePath, rsp.diffMd5)){
	            	if( ensureQar1() 
	            			&& !canceled){
	            		if(doPatch2() && !canceled){
	            			if(checkQbdMd5(qar2Path, rsp.targetMd5)
	            					&& !canceled){
	            				if(doRestoreQar2() && !canceled ){
		            				if( doZipAlign2() && !canceled ){
		            					finished = true;
		            					// Posted before listener.onUpdateFinished(true), so
		            					// installation is queued on the main thread while the
		            					// listener is still running on the worker.
		            					handler.sendEmptyMessage(MSG_UPDATE_DONE);
		            				}
	            				}
	            			}
	            		}
	            	}
            	}else{
            		resultCode = RESULT_DIFF_CHECK_FAILED;
            		needRetry = false;
            	}
            	
        		if(!needRetry && !canceled){
        			handler.sendEmptyMessage(MSG_SHOW_DOWNLOAD_ERROR);
        		}
        		
        		if( !finished && needRetry && !canceled ){
        			StartupFlags.addFlag(131072);
        			handler.sendEmptyMessage(MSG_SHOW_RETRY_DIALOG);
        		}
        		
        		// On cancel, resultCode becomes RESULT_USER_CANCELED whatever the step set, and
        		// onUpdateFinished that follows receives the finished flag as it stands.
        		if(canceled){
        			resultCode = RESULT_USER_CANCELED;
        			log.append("useer canceled \n");
        			if(listener != null){
        				listener.onUpdateCanceled();
        			}
        			
        		}
        		
            	if(listener != null){
            		listener.onUpdateFinished(finished);
            	}
            
        		if(needRetry){
        			//  清理下增量文件..
        			new File(qar2Path).delete();
        			new File(apkPath).delete();
           		}
        		
        		// Cleared only after the listener calls, so a startUpdate made from inside a
        		// listener callback returns without doing anything.
        		updating = false;
        		long totalEnd = System.currentTimeMillis();
        		log.append("TotelUseTime:"+(totalEnd-totalBegin));
        		if(!finished){
        			String msg = log.toString();
        			if(!StringUtils.isEmpty(msg)){
        			}
        		}
        	}
        });
		t.setPriority(Thread.MAX_PRIORITY);
        t.start();	
	}
	
	/**
	 * Compares the Md5Utils.getMD5 result with the expected string using exact, case-sensitive
	 * equals. A mismatch or an exception deletes the file so the next run can't reuse it. A
	 * missing file just returns false and leaves resultCode unchanged.
	 */
	boolean checkQbdMd5(String path, String md5){
		log.append("checkQBDMd5() ->enter \n");
		File f = new File(path);
		if(!f.exists()){
			log.append("checkQBDMd5() ->diff no exsit \n");
		}else{
			try {
				String fileMd5 = Md5Utils.getMD5(f);
				if(fileMd5.equals(md5)){
					log.append("checkQBDMd5() Done! "+path+"\n");
					return true;
				}else{
					log.append("checkQBDMd5() ->exit: "+fileMd5+"|"+md5+"\n");
					f.delete();
				}
			} catch (Exception e) {
				resultCode = RESULT_MD5_EXCEPTION;
				f.delete();
				log.append("checkQBDMd5() ->exit: exception \n");
			}
		}
		return false;
	}
	
	/**
	 * Builds qar2 from qar1 and the diff through BSPatch, where 0 means success. The diff is
	 * deleted either way, so a rerun with the same path finds no diff and ends in the
	 * download-error dialog, unless zipalign has since written the APK there. On failure, qar1 is
	 * deleted too and gets rebuilt on the next run.
	 */
	boolean doPatch2(){
		log.append("doPatch() ->enter \n");
		// 填充差分包
		int res = BSPatch.patch(qar1Path, qar2Path, diffFilePath);
		if(res == 0){
			new File(diffFilePath).delete();
			log.append("doPatch() Done! \n");
			return true;
		}else{
			new File(diffFilePath).delete();
			new File(qar1Path).delete();
			resultCode = RESULT_PATCH_FAILED+res;
			log.append("doPatch() false! delete diff \n");
			return false;
		}
	}
	
	/**
	 * Deleting apkPath first means any file there comes from this restore. A null tool returns
	 * false without setting resultCode; only an exception sets RESULT_RESTORE_EXCEPTION.
	 */
	boolean doRestoreQar2(){
		log.append("doRestoreQar() ->enter \n");
		// 1. 将qar文件\META-INF\还原成apk
		new File(apkPath).delete();
		boolean restoreRet = false;
		try {
			IQar tool = loadQarTool();
			if(tool == null){
				log.append("tryLoadQarDynamic null \n");
			}else{
				restoreRet = tool.restoreQar(qar2Path, apkPath);
				log.append("restoreQar() "+restoreRet+" \n");
			}
		} catch (Exception e) {
			resultCode = RESULT_RESTORE_EXCEPTION;
			log.append("doRestoreQar() excption \n");
		}
		return restoreRet;
	}
	
	/**
	 * Writes the aligned APK to updateApkPath, the path the diff came from, with 0 from process
	 * meaning success. Any Error is caught as well as any Exception and reported as
	 * RESULT_ZIPALIGN_EXCEPTION, so it doesn't end the worker thread.
	 */
	boolean doZipAlign2(){
		log.append("doZipAlign() ->enter \n");
		boolean zipalignRes = false;
		
		try {
			ZipalignUtils t = new ZipalignUtils();
			String zipalignSourcePath = apkPath;
			String zipalignDestTemp = updateApkPath;
			zipalignRes = (0 == t.process(zipalignSourcePath, zipalignDestTemp)) ;
		} catch (Exception e) {
			zipalignRes = false;
			resultCode = RESULT_ZIPALIGN_EXCEPTION;
		}catch (Error e){
			zipalignRes = false;
			resultCode = RESULT_ZIPALIGN_EXCEPTION;
		}
		log.append("doZipAlign() "+zipalignRes+" \n");
		return zipalignRes;
	}
	
	/**
	 * Packs the installed APK into qar1, leaving out channel.ini, assets/exclude and everything
	 * under META-INF/. While creatingQar is set, a call returns false at once without setting
	 * resultCode. Each failure sets its own result code and logs the cause.
	 */
	boolean doCreateQar2(){
		
		if(creatingQar){
			return false;
		}
		creatingQar = true;
		
		boolean taskResult = true;
		System.currentTimeMillis();
		try {
			currentApkPath = AppFileHelper.getApkSourceDir();
			
			if(!new File(currentApkPath).exists()){
				resultCode = RESULT_APK_PATH_MISSING;
				log.append("can't find apkpath \n");
				taskResult = false;
			}else{
		    	IQar tool = loadQarTool();
		    	if(tool == null){
		    		resultCode = RESULT_QAR_CREATE_NULL;
		    		taskResult = false;
					log.append("tryLoadQarDynamic null \n");
		    	}else{
	    			List<String> orginFilePaths = new ArrayList<String>();
	    			orginFilePaths.add(channelIniPath);
	    			orginFilePaths.add(excludePath);
	    			orginFilePaths.add(metaInfDir);
	    			tool.setExceptFiles(orginFilePaths);
	    			taskResult = tool.createQar(currentApkPath, qar1Path);
	    		}
			}
		} catch (Exception e) {
			resultCode = RESULT_QAR_CREATE_EXCEPTION;
			taskResult = false;
			log.append("tryCreateQar exception \n"+e.toString());
		}
		
		creatingQar = false;
		
		return taskResult;	
	}
	
	/**
	 * Returns true when an up-to-date qar1 is on disk, either reused or rebuilt. For example,
	 * after the browser itself is updated, the installed APK is newer than qar1, so qar1 is
	 * deleted and rebuilt. A failed rebuild deletes any partial file.
	 */
	boolean ensureQar1(){
		boolean ret = false;
		log.append("doCreateQar() -> enter \n");
		File f = new File(qar1Path);
		// An existing qar1 is reused only if it is not older than the installed APK.
		if(f.exists() && f.lastModified() >= new File(AppFileHelper.getApkSourceDir()).lastModified()) {
			ret = true;
			log.append("no need create qar1. find it. \n");
			return ret;
		}
		// create qar 1
		f.delete();
		ret = doCreateQar2();
		if(!ret){
			f.delete();
		}

		return ret;
	}
	
	
	/**
	 * Creates the QarFile class from qziper_dex.jar through DynamicJarLoader. A result that is not
	 * an IQar, or any Exception or Error, gives null, which callers treat as failure.
	 */
	IQar loadQarTool(){
		Object ret = null;
		try{	
			ret = DynamicJarLoader.createInstance("qziper_dex.jar", "com.tencent.mtt.browser.update.tools.QarFile", "0" );
			if(ret != null && ret instanceof IQar){
				return (IQar)ret;
			}else{
				return null;
			}
		}catch(Exception e){
			return null;
		}catch (Error e){
			return null;
		}
	}
	
	/**
	 * Bound to the main looper, so dialogs and installation happen on the UI thread even though
	 * the worker posts the messages.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){
    	@Override
		public void handleMessage(Message msg){
    		switch(msg.what) {
    		case MSG_UPDATE_DONE:
    			// Records the aligned APK path in the app config before installation starts.
    			BrowserEngineManager.getInstance().getAppConfig().setAutoUpdatePath(updateApkPath);
    			FileUtils2.installApk(updateApkPath);
    			break;
    		case MSG_SHOW_RETRY_DIALOG:
    			// The positive button removes the stored download task when statCode is set and
    			// asks UpgradeNotifier to offer the upgrade for rsp again. The negative button
    			// only removes the task and calls dismissDialog and reset.
    			dialogs.showIncrErrorDialog(new View.OnClickListener() {
        			@Override
					public void onClick(View v) {
    					StyledButton btn = (StyledButton)v;
    					int id = btn.getId();
    					// 100: positive button, 101: negative button
    					if(id == 100) {
    						if (rsp != null) {
        						dialogs.dismissDialog();
        						dialogs.reset();
    							if(statCode != -1)
	    							BrowserEngineManager.getInstance().getDownloadManager().deleteTaskAndFile(statCode, true);
    							UpgradeNotifier.getInstance().notifyUpgrade(rsp, null, true);
    						}
    					} else if (id == 101){
    						if(statCode != -1)
    							BrowserEngineManager.getInstance().getDownloadManager().deleteTaskAndFile(statCode, true);
    						dialogs.dismissDialog();
    						dialogs.reset();
    					}
    				}
				}, rsp.fileName);
    			break;
    		case MSG_SHOW_DOWNLOAD_ERROR:
    			// Both buttons only call dismissDialog and reset; neither deletes the download
    			// task nor offers the upgrade again.
    			dialogs.showDownloadErrorDialog(new View.OnClickListener() {
        			@Override
					public void onClick(View v) {
    					StyledButton btn = (StyledButton)v;
    					int id = btn.getId();
    					if(id == 100) {
    						if (rsp != null) {
        						dialogs.dismissDialog();
        						dialogs.reset();
    						}
    					} else if (id == 101){
    						dialogs.dismissDialog();
    						dialogs.reset();
    					}
    				}
				});
    			break;
    		default:
    			break;
    		}
    	}
    };
}
