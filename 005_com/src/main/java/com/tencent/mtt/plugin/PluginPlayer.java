package com.tencent.mtt.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.browser.plugin.jar.PluginContext;
import com.tencent.mtt.extension.IPluginCallback;

import java.util.List;

/**
 * 插件播放器的伪类,用于在开发插件时继承
 *
 */
public class PluginPlayer implements IPluginPlayer
{
	private static final int MSG_SUCC = 0;
	private static final int MSG_FAILED = 1;
	protected Context  mContext = null;
	private Activity mSubActivity = null;
	/**
	 * Whether {@link #finish} has been called.
	 */
	boolean mFinished = false;
	/**
	 * 播放器View
	 */
    public View mContentView = null;
    
    protected String mApkPath = "";
    protected PackageInfo mPackageInfo;
    
	private ClassLoader mDexClassLoader = null;
	private Intent mIntent = null;
	
	/**
	 * Called when the activity is starting.  This is where most initialization
	 * should go: calling {@link #setContentView(int)} to inflate the
	 * activity's UI and using {@link #findViewById} to programmatically interact
	 * with widgets in the UI.
	 * 
	 * @param savedInstanceState If the activity is being re-created from
	 *     a previous saved state, this is the state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	}
	
	
	/**
	 * 设置播放器的显示视图
	 * @param layoutResID
	 */
	public void setContentView(int layoutResID)
	{
		// Inflates through the plugin context so the layout ID resolves against the plugin's
		// resources. The view is kept so findViewById can search it. init must have run first,
		// because mSubActivity is null until then.
		mContentView = LayoutInflater.from(mContext).inflate(layoutResID, null);
		
		mSubActivity.setContentView(mContentView);
	}
	
	public void setPluginResult(int resultCode ,Intent data){
		
		mSubActivity.setResult(resultCode,data);
		
	}
	
	public void setRequestedOrientation(int requestedOrientation){
		
		mSubActivity.setRequestedOrientation(requestedOrientation);
	}
	
	public void setContentView(View contentView)
	{
		mContentView = contentView;
		mSubActivity.setContentView(contentView);
	}
	
	/**
	 * 根据id查找视图控件
	 * @param id
	 * @return
	 */
	public View findViewById(int id)
	{
		// Returns null until setContentView has stored a view.
		if(mContentView != null)
		{
			return mContentView.findViewById(id);
		}
		return null;
	}
	
	/**
	 * 启动一个系统Activity,会先检查一下是否有Activity可供Intent响应,如果无Activity可供响应,则会启动一个插件子Activity来响应
	 * 
	 * @param intent
	 *            Intent指定于哪个子Activity通信
	 */
	public void startActivity(Intent intent)
	{
		// If no installed activity matches the intent, it is tagged with "IsPluginActivity" and
		// this plugin's APK path. The stub side can then serve it as a plugin sub-activity.
		// Intents that do resolve are sent unchanged.
		List<ResolveInfo> list = mSubActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list == null || list.size() == 0) 
		{
			intent.putExtra("IsPluginActivity", true);	
			intent.putExtra("path", mApkPath);	
		}
		mSubActivity.startActivity(intent);	
	}
	
	public void startActivityForResult(Intent intent, int request)
	{
		// Uses the same tagging rule as startActivity.
		List<ResolveInfo> list = mSubActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(list == null || list.size() == 0) 
		{
			intent.putExtra("IsPluginActivity", true);	
			intent.putExtra("path", mApkPath);	
		}
		mSubActivity.startActivityForResult(intent, request);
	}
	
	/**
	 * 重载此方法,来处理activity的回传,下同
	 *
	 * @param requestCode The integer request code originally supplied to
	 *                    startActivityForResult(), allowing you to identify who this
	 *                    result came from.
	 * @param resultCode The integer result code returned by the child activity
	 *                   through its setResult().
	 * @param data An Intent, which can return result data to the caller
	 *               (various data can be attached to Intent "extras").
	 * 
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}
	
	/**
	 * 重载此方法让插件可以保存运行时的状态信息
	 *
	 * @param outState
	 *
	 * @see #onPause
	 * @see #onStop
	 * @see #onDestroy
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	}
	
    @Override
    public void onDestroy()
    {
    		// Only the loader reference is dropped. The context, stub activity and package info
    		// stay set.
    		mDexClassLoader = null;
    }
    
	/**
	 * Call this to finish your activity.  See {@link Activity#finish} for details.
	 */
	public void finish()
	{
		// mFinished is set only by this method. isFinishing does not reflect the stub activity
		// being finished by other means.
		mSubActivity.finish();
		mFinished = true;
	}

	/**
	 * Check to see whether {@link #finish} has been called on this plugin.
	 *
	 * @return If the activity is finishing, returns true; else returns false.
	 *
	 * @see #finish
	 */
	public boolean isFinishing()
	{
		return mFinished;
	}
	
	@Override
	public void init(String apkPath, Activity subActivity, ClassLoader dexClassLoader, PackageInfo packageInfo, IPluginCallback callback)
	{
		this.mDexClassLoader = dexClassLoader;
		mSubActivity = subActivity;
		mApkPath = apkPath;
		mPackageInfo = packageInfo;
		// Order matters: mApkPath and mDexClassLoader are assigned before the PluginContext is
		// built from them.
		mContext = new PluginContext(subActivity,0,mApkPath,mDexClassLoader);
	}
	
	public LayoutInflater getLayoutInflater()
	{
		return LayoutInflater.from(mContext);
	}
	
	/**
	 * mContext is null only before init. After init, the plugin's resources are always returned.
	 */
	public Resources getResource()
	{	
		if(mContext != null)
		{
			return mContext.getResources();
		}
		else
		{
			return mSubActivity.getResources();	
		}
	}
	
	/**
	 * Returns the host stub activity's resources, not the plugin's.
	 */
	public Resources getOutResources(){
		return mSubActivity.getResources();
	}
	
	public Object getSystemService(String name)
	{
		
		// Window and search services are taken from the stub activity. All other names go to the
		// plugin context, which needs init to have run.
		if(mSubActivity != null
                && (
                        Activity.WINDOW_SERVICE.equals(name)
                        || Activity.SEARCH_SERVICE.equals(name)))
		{
			return mSubActivity.getSystemService(name);
		}
		return mContext.getSystemService(name);
	}
	
	
	public WindowManager getWindowManager()
	{
		return mSubActivity.getWindowManager();
	}
	
	public int getChangingConfigurations(){
		return mSubActivity.getChangingConfigurations();
	}
	
	public Window getWindow()
	{
		return mSubActivity.getWindow();
	}
	
	
	@Override
	public String getPackageName()
	{
		// Requires the PackageInfo passed to init to be non-null.
		return mPackageInfo.packageName;
	}

	
	public PackageInfo getPackageInfo()
	{
		return mPackageInfo;
	}
	
	public ApplicationInfo getApplicationInfo()
	{
		return mPackageInfo.applicationInfo;
	}
	
	public Context getPluginContext()
	{
		return mContext;
	}


	@Override
	public void onRestart()
	{
		
	}

	@Override
	public void onStop()
	{
		
	}


    @Override
    public void onPause()
	{
		
	}
	
    @Override
    public void onResume()
	{
		
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return null;
	}

	@Override
	public void onPrepareDialog(int id,Dialog dialog) {
		
	}

	@Override
	public void onAttachedToWindow() {
		
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		return false;
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu){
		
		return false;
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		
		return false;
	}
	
	public byte getPluginType()
	{
		return 0;
	}

	
	@Override
	public void setIntent(Intent intent)
	{
		mIntent = intent;
	}
	
	@Override
	public Intent getIntent(){
		return mIntent;
	}
	

	@Override
	public Activity getStubActivity() {
		return mSubActivity;
	}

	@Override
	public void onShowInputMethod() {
		
	}

	@Override
	public void onHiddenInputMethod() {
		
	}

	@Override
	public void onInputMethodViewSizeChange(int width, int height, int oldWidth, int oldHeight) {
		
	}

	@Override
	public void onScreenOn() {
		
	}

	@Override
	public void onScreenOff() {
		
	}
}
