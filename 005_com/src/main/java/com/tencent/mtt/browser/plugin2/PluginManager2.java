/*
 * Keeps a catalogue of browser plugins packaged as jar files, then installs, extracts, launches,
 * hides and stops them and passes browser events on to the running ones. The catalogue (plugins
 * and pluginsByName) is filled lazily by loadPlugins from the installed-plugin store;
 * getPluginEntry and the other lookups trigger that first load. launchPlugin chooses between the
 * install or update dialogs of PluginInstallHandler and showPlugin. showPlugin fills the launch
 * bundle and starts the plugin through PluginLoader, recording it in runningPlugins and
 * activePlugins. stopPlugin, hidePlugin and requestStopPlugins take plugins out of those
 * collections. Input-method, screen, window, configuration and connectivity callbacks are fanned
 * out to activePlugins while holding that list's lock.
 */
package com.tencent.mtt.browser.plugin2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.ZipUtils;
import com.tencent.mtt.boot.browser.StartupCallback;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager.StateListener;
import com.tencent.mtt.browser.input.DecorHelper.InputMethodListener;
import com.tencent.mtt.browser.plugin.PluginDirs;
import com.tencent.mtt.browser.plugin.PluginInfoStore;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.extension.PluginPojo.NetWorkType;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.plugin.IPluginAddon;
import com.tencent.mtt.plugin.IPluginBase;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class PluginManager2 implements StartupCallback, BroadcastListener, StateListener, InputMethodListener {

	/**
	 * Lazily created singleton; hasInstance reports whether it exists yet, without creating it.
	 */
	private static PluginManager2 instance;	
	private Handler handler = null;
	/**
	 * loaded becomes true once loadPlugins has finished. loading is true while it runs, so nested
	 * calls made during the load return immediately instead of recursing.
	 */
	boolean loaded = false;
	boolean loading = false;
	/**
	 * Set while installPlugin runs and cleared by the install thread in installPluginAsync; while
	 * it is set, launchPlugin returns 1 without doing anything.
	 */
	boolean installing = false;
	/**
	 * The catalogue of known plugin jars. pluginsByName indexes the same entries by package name,
	 * and addPlugin, removePlugin and loadPlugins update both.
	 */
	ArrayList<PluginTaskInfo> plugins = new ArrayList<PluginTaskInfo>();
	HashMap<String, PluginTaskInfo> pluginsByName = new HashMap<String, PluginTaskInfo>();
	/**
	 * Plugins that were started and not yet unregistered, in start order. Every event broadcast
	 * iterates this list and locks on it.
	 */
	ArrayList<IPluginBase> activePlugins = new ArrayList<IPluginBase>();
	/**
	 * The same running plugins keyed by package name; registerRunning uses it to refuse a second
	 * instance of one package.
	 */
	private HashMap<String, IPluginBase> runningPlugins = new HashMap<String, IPluginBase>();
	
	/**
	 * The last launch bundle passed to launchPlugin for each package name, kept whichever install,
	 * update or show path is taken.
	 */
	public HashMap<String, Bundle> pendingBundles = new HashMap<String, Bundle>();

	PluginInstallHandler launcher = null;
	/**
	 * Observers told through onPluginChanged whenever stopPlugin destroys a plugin.
	 */
	ArrayList<PluginListener> listeners = new ArrayList<PluginListener>();
	
	private Context context = null;
	
	private FilenameFilter jarFilter = new FilenameFilter() {
        public boolean accept(File file, String filename) {
            return filename.endsWith(".jar");
        }
    };
    
	/**
	 * Creates the install handler and the main-thread handler, then subscribes to the engine's
	 * input-method, window-state and broadcast events so the callbacks below begin firing. The
	 * context is taken from the engine; setContext can replace it later.
	 */
	private PluginManager2()
	{	
		launcher = new PluginInstallHandler(this);
		
		initHandler();
		BrowserEngineManager.getInstance().getDecorHelper().addInputMethodListener(this);
		BrowserEngineManager.getInstance().addListener(this);
		BrowserEngineManager.getInstance().getEngineHelper().addBroadcastListener(this);
				
		// The field has no initializer, so at this point it is always null and the engine's
		// context is used.
		if(context==null)
			setContext(BrowserEngineManager.getInstance().getContext());
	}
	
	public void setContext(Context ctx)
	{
		context = ctx;
	}
	
	public PluginInstallHandler getLauncher()
	{
		return launcher;
	}
	
	public static PluginManager2 getInstance() 
	{	
		if(instance == null)
		{			
			instance = new PluginManager2();			
		}

		return instance;
	}
	public static boolean hasInstance()
	{
		return (instance != null);
	}
	private void initHandler() {
		
		// Bound to the main looper, so stopping plugins from requestStopPlugins always runs on the
		// UI thread whichever thread posts it.
		handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
				// Each plugin is stopped with ingoreDestroyPlugin true, so an addon whose onHide
				// returns true is only hidden; it stays in activePlugins and runningPlugins.
				case 1: 
				{
					ArrayList<IPluginBase> stoppedPlugins = new ArrayList<IPluginBase>();
					if(activePlugins==null)
						break;
					
					Iterator<IPluginBase> iterator = activePlugins.iterator();
					while(iterator!=null&&iterator.hasNext())
					{
						IPluginBase activePlugin = iterator.next();
						if (activePlugin != null) {
							boolean bSuccess = stopPlugin(activePlugin, true);
							if (bSuccess)
								stoppedPlugins.add(activePlugin);
						}
					}
								
					// Unregistering happens after the loop because it removes from activePlugins,
					// which the iterator above is still walking. Every plugin that stopped is
					// passed here.
					for(IPluginBase stoppedPlugin : stoppedPlugins)
						PluginManager2.getInstance().unregisterRunning(stoppedPlugin);
				}
				break;
				}
			}
			
		};
	}
	
	/**
	 * Builds the catalogue once. Plugins the service lists as installed but that have no valid
	 * local jar are then disabled. Repeat calls do nothing after the first load completes.
	 */
	public void loadPlugins()
	{
		// While a load is running, getPluginEntry (reached through disablePlugin and removePlugin
		// below) calls back in here; this guard returns at once in that case.
		if(loading==true||loaded==true)
		{
			return ;
		}
		
		loading = true;
		// Each entry must pass both the jar parse in scanInstalledPlugins and the package-info
		// check in createEntry; any entry that fails either one is left out.
		HashMap<String, PluginDescriptor> map = scanInstalledPlugins();
        if (map != null) {
            synchronized (plugins) {
                if (map.size() > 0) {
                    Set<Entry<String, PluginDescriptor>> set = null;
                    set = map.entrySet();    
                    Iterator<Entry<String, PluginDescriptor>> iterator = set.iterator();
                    while(iterator.hasNext()) {
                    	
                       Entry<String, PluginDescriptor> entry = iterator.next();                       
                       PluginDescriptor descriptor = null;
                       descriptor = entry.getValue();
                       
                       PluginTaskInfo task = createEntry(descriptor);
                       if(task!=null)
                       {
                    	   task.progress = 0;                        
                           plugins.add(task);
                       }
                       
                    }
                }
            }
            
            // The name index is rebuilt from the list. For a package that appears twice in the
            // list, the later entry wins.
            pluginsByName.clear();
            for(int i=0; i < plugins.size(); i++)
            {
            	PluginTaskInfo entry = plugins.get(i);
            	pluginsByName.put(entry.packageName, entry);
            }
            
            ArrayList<QBPluginItemInfo> allPluginList = null;
            
            try {
				allPluginList = (ArrayList<QBPluginItemInfo>) PluginService.getInstance().getAllPluginList();
			} catch (RemoteException e) {	
			}
            
            if(allPluginList!=null)
            {
            	 Iterator<QBPluginItemInfo> iterator = allPluginList.iterator();
                 while(iterator!=null&&iterator.hasNext())
                 {
                	 QBPluginItemInfo event = iterator.next();
                	 // Only entries flagged installed (mIsInstall 1) with a package name are
                	 // checked against the freshly built index.
                	 if(event!=null             			 
                			&&event.mIsInstall==1
                			&&event.mPackageName!=null)
                	 {
                		 PluginTaskInfo taskInfo = pluginsByName.get(event.mPackageName);
                		 if(taskInfo==null)
                		 {
                			 // A plugin the service thinks is installed, but which has no
                			 // catalogue entry, has its service flag cleared and is dropped from
                			 // the catalogue.
                			 disablePlugin(event.mPackageName);
                		 }
                	 }
                 }
            }
            
            // These flags are only set when map is non-null, which scanInstalledPlugins always
            // returns.
            loading = false;
            loaded = true;
            
        }
	}
	
	public void addListener(PluginListener listener)
	{
		this.listeners.add(listener);
	}

	public void removeListener(PluginListener listener)
	{
		this.listeners.remove(listener);
	}
		
	public boolean isLoaded()
	{
		return loaded;
	}
	
	/**
	 * Returns null unless the descriptor has a savePath and the jar there yields package info
	 * (queried with 4096 as the flag argument); otherwise copies the descriptor's fields into a
	 * new task entry.
	 */
	private PluginTaskInfo createEntry(PluginDescriptor descriptor)
	{
		if(descriptor!=null&&descriptor.savePath!=null)
		{		
			if(PluginParser.getPackageInfo(descriptor.savePath, 4096)!=null)
			{
				PluginTaskInfo entry = new PluginTaskInfo();
                entry.title = descriptor.title;
                entry.packageName = descriptor.packageName;                                                                                        
                entry.fileSize = descriptor.fileSize;
                entry.version = descriptor.version;
                entry.icon = descriptor.icon;
                entry.savePath = descriptor.savePath;
                entry.downloadUrl = descriptor.downloadUrl;
                entry.installPath = descriptor.installPath;
                entry.extra = descriptor.extra;
                entry.errorMessage = descriptor.errorMessage;
                return entry;
			}
            
		}	
		return null;
	}
		
    /**
     * Reads the installed list from PluginInfoStore and parses each plugin's jar. Jars that are
     * missing, fail to parse or are marked ignored are skipped. The result is keyed by the package
     * name read from the jar.
     */
    private HashMap<String, PluginDescriptor> scanInstalledPlugins() {

        HashMap<String, PluginDescriptor> map = new HashMap<String, PluginDescriptor>();
        final ArrayList<QBPluginItemInfo> installedPlugins = 
        		PluginInfoStore.getInstance(context).getInstalledPlugins();
        if(installedPlugins!=null)
        {           
        	Iterator<QBPluginItemInfo> iterator = installedPlugins.iterator();
            while(iterator!=null&&iterator.hasNext())
            {
            	QBPluginItemInfo info = iterator.next();
                // The jar is expected at installDir/packageName.jar; for example, mInstallDir
                // "/p/x" and package "a.b" give "/p/x/a.b.jar", the same layout installPlugin
                // writes.
                String fileName = info.mInstallDir + "/" + info.mPackageName + ".jar";
                File file = new File(fileName);
                if (file.exists()) {
                	PluginDescriptor descriptor = new PluginDescriptor();
                	boolean result = PluginParser.parse(file.getAbsolutePath(), descriptor);
                    if (!descriptor.ignored && result) {
						descriptor.savePath = file.getAbsolutePath();
						// Two store entries whose jars declare the same package collapse into one
						// map entry, and the later one overwrites the earlier.
						map.put(descriptor.packageName, descriptor);
                    }
                }
            } 
        }
       
        return map;
    }
    
    /**
     * Parses the jar and adds it to the catalogue. Returns true only when a new entry was added; a
     * package already in the catalogue, or a jar that fails parsing or validation, gives false.
     */
    public boolean addPlugin(String file)
    {
    	if(TextUtils.isEmpty(file))
    		return false;
    	
    	PluginDescriptor desc = new PluginDescriptor();
    	boolean result = PluginParser.parse(file, desc);
    	if(result==false||desc.packageName==null)
    		return false;
    	
    	// The path is set only for jars that are not marked ignored.
    	if(desc.ignored==false)
    	{
    		desc.savePath = file;
    	}
    	
    	PluginTaskInfo taskInfo = getPluginEntry(desc.packageName);
    	// Calling getPluginEntry here can trigger the initial load, so the catalogue is complete
    	// before the duplicate check.
    	if(taskInfo==null)
    	{
    		 PluginTaskInfo entry = createEntry(desc);
    		 if(entry!=null)
        	 {
                synchronized (plugins) {                                                    
                    plugins.add(entry);
                    pluginsByName.put(entry.packageName, entry);
                 }
                return true;
        	 }
    	}
    	
    	return false;
    }
    
    /**
     * Removes the first catalogue entry whose package matches (ignoring case) and the index entry
     * for the exact name. If the entry's errorMessage is set, the file of that name in the
     * plugin's data directory is deleted.
     */
    public boolean removePlugin(String packageName)
    {
    	if(TextUtils.isEmpty(packageName))
    		return false;
    	
    	PluginTaskInfo taskInfo = getPluginEntry(packageName);
    	if(taskInfo==null)
    		return false;
    	
    	synchronized (plugins) {
    				
    		int index = 0;    		
    		Iterator<PluginTaskInfo> iterator = plugins.iterator();
    		while(iterator!=null&&iterator.hasNext())
    		{
    			PluginTaskInfo entry = iterator.next();
    			// When no entry matches, index ends equal to plugins.size(), and the size check
    			// below then removes nothing.
    			if(entry!=null&&entry.packageName.equalsIgnoreCase(packageName))
    			{
    				File rootDir = PluginDirs.getRootDir(context);
    		    	File dataDir = FileUtils.createDir(rootDir, packageName);	
    		    	
    		    	// errorMessage is used as a file name relative to the data directory; deletion
    		    	// failures are ignored.
    		    	if(TextUtils.isEmpty(entry.errorMessage)==false)
    		    	{
    		    		File endPath = new File(dataDir, entry.errorMessage);
    		    		if(endPath.exists())
    		    		{
    		    			try {
    		    					FileUtils.delete(endPath);	
    		    			}catch(Exception e)
    		    			{
    		    				
    		    			}
    		    		}
    		    		
    		    	}    		    	
    				break;
    			}
    			index++;
    		}
    		
    		if(plugins.size()>index)
    			plugins.remove(index);
    	}
    	
    	pluginsByName.remove(packageName);
    	
        return false;
    }
    
    /**
     * Lookup by exact package name; an empty name gives null, and the first lookup triggers
     * loadPlugins.
     */
    public PluginTaskInfo getPluginEntry(String packageName)
    {
    	if(TextUtils.isEmpty(packageName))
    		return null;
    	
    	if(loaded==false)
    		loadPlugins();
    	return pluginsByName.get(packageName);
    }
	
    /**
     * Records a started plugin in both running collections. Returns false for an empty name, a
     * null plugin, or a package that already has a running instance, and in that case nothing is
     * recorded.
     */
    boolean registerRunning(String taskInfoPackageName, IPluginBase plugin) {

    	if(TextUtils.isEmpty(taskInfoPackageName)
    		||runningPlugins==null	
    			||runningPlugins.get(taskInfoPackageName)!=null
    				||plugin==null)
    		return false;
    	
    	if(activePlugins!=null)
    	{
    		// Locked because the event broadcasts iterate activePlugins under the same lock.
    		synchronized (activePlugins) {	
       			activePlugins.add(plugin);
    		}
    	}
    	runningPlugins.put(taskInfoPackageName, plugin);
        return true;
      
    }
    
    /**
     * Removes the plugin from runningPlugins by its reported package name and from activePlugins
     * by identity. Returns false only for a null plugin or an empty package name.
     */
    public boolean unregisterRunning(IPluginBase plugin) {

    	if(plugin==null||TextUtils.isEmpty(plugin.getPackageName()))
    		return false;
    	
    	runningPlugins.remove(plugin.getPackageName());
    	
    	if(activePlugins!=null)
    	{
    		synchronized (activePlugins) {	
       			activePlugins.remove(plugin);
    		}
    	}
    	
        return true;
    }
	
    /**
     * Only IPluginAddon instances can be stopped; any other plugin gives false. With
     * ingoreDestroyPlugin false the addon is always stopped and destroyed. With true, onHide is
     * tried first and the addon is destroyed only if onHide returns false. Returns true exactly
     * when the addon was destroyed. Callers unregister it themselves.
     */
    public boolean stopPlugin(IPluginBase plugin, boolean ingoreDestroyPlugin) {

    	boolean ret = false;
		if(plugin==null)
			return ret;
		
        if(plugin instanceof IPluginAddon) {
        	
        	// extra handling for the screen cut plugin
        	if("com.tencent.qb.plugin.screencut".equalsIgnoreCase(plugin.getPackageName()))
        	{
        		BrowserEngineManager.getInstance().getFeatureSettings().releaseOrientation(null, 5, 1);
        	}
        	
        	IPluginAddon pluginAddon = (IPluginAddon) plugin;
        	// The short-circuit order matters: when ingoreDestroyPlugin is false, onHide is never
        	// called.
        	if(!ingoreDestroyPlugin||!pluginAddon.onHide()) 			
    		{	
        		plugin.onStop();
        		plugin.onDestroy();
        		
        		// Listeners are copied first, so a listener that adds or removes listeners during
        		// onPluginChanged does not disturb this loop.
        		PluginListener[] list = listeners.toArray(new PluginListener[listeners.size()]); 
            	
            	for(PluginListener listener : list) {
            		if(listener!=null)
            			
            			listener.onPluginChanged(plugin.getPackageName());
            	}
        		 		
        		ret = true;
    		}
    		
        }
        
        return ret;
    }
    
    /** Hides every running plugin, e.g. when the browser closes its overlays. */
    public void hidePanels() {
        if (runningPlugins == null)
            return;
        for (String packageName : new ArrayList<String>(runningPlugins.keySet()))
            hidePlugin(packageName);
    }

    /** Another tab came to the front: the plugins shown over the old one are hidden. */
    public void onTabSwitched(int tabId) {
        hidePanels();
    }

    /**
     * Returns false when the package has no running instance. Otherwise the instance is stopped
     * and destroyed, and true means it was also unregistered.
     */
    public boolean hidePlugin(String packageName) {

    	
    	if(runningPlugins==null)
        	return false;
    	
    	if(runningPlugins.containsKey(packageName) == false)
    	{
    		return false;
    	}
        	
        IPluginBase active = runningPlugins.get(packageName);
        if(active != null) 
        {
        	
        	// The stopped instance is destroyed, so it no longer counts as running.
        	boolean ret = stopPlugin(active, false);
        	if(ret)
        		unregisterRunning(active);
        	return ret;
        	
        }
        
        return false;
    }
	
    /**
     * True only when the catalogue has an entry for the package and its savePath exists on disk.
     */
    public boolean isPluginFileExists(String packageName)
    {
    	if(TextUtils.isEmpty(packageName))
    		return false;
    	
    	if(loaded==false)
    		loadPlugins();
    	
    	PluginTaskInfo taskInfo = getPluginEntry(packageName);
    	if(taskInfo!=null)
    	{
    		String savePath = taskInfo.savePath;
        	if(savePath!=null)
        	{
        		File f = new File(savePath);
                if(f.exists())
                {
                	return true;
                }        
        	}
    	}
    	
    	return false;
    }
        
	/**
	 * Runs on the install thread. It drops the old catalogue entry, verifies the signature, moves
	 * the jar to installDir/packageName.jar, extracts it into a fresh data directory, then records
	 * the install directory, re-adds the catalogue entry and sets the service flag. Any failing
	 * step returns false.
	 */
	private boolean installPlugin(String filePath, String toPackageName)	
	{
		if(TextUtils.isEmpty(filePath)||TextUtils.isEmpty(toPackageName))
			return false;
		
		installing = true;
		
		// Runs before the signature check, so a failed install still leaves the package out of the
		// catalogue.
		removePlugin(toPackageName);
		
		if(PluginService.checkSignature(filePath)==false)
		{
			ToastUtils.show(R.string.plugin_sign_error, Toast.LENGTH_SHORT);
			return false;
		}
						
		File installDir = PluginService.getPluginInstallDir(context,toPackageName,true);
		if(installDir==null||!installDir.exists())
			return false;
		
		File source = new File(filePath);
		File dest = new File(installDir, toPackageName + ".jar");
		boolean ret = false;

		// If source and destination are already the same file, the existing file is kept and the
		// rename below acts on it.
		if(dest.exists()==true)
		{
			if(!source.getAbsolutePath().equalsIgnoreCase(dest.getAbsolutePath()))
			{
				try {
					FileUtils.delete(dest);
				}catch(Exception e)
				{
					return false;
				}
			}
		}
		
		if(FileUtils.renameTo(source, dest)==false) {
			return false;
		}
		
		// deleteOld true wipes and recreates the plugin's data directory before extracting.
		ret = extractPlugin(dest.getAbsolutePath(), toPackageName, true);
		
		if(ret==true) {
			
			PluginInfoStore.getInstance(context).setInstallDir(toPackageName, installDir.getAbsolutePath());			
			addPlugin(dest.getAbsolutePath());
			PluginService.getInstance().updatePluginFlag(toPackageName, true);				
		}

		return ret;
	}
    
	public void sendUpdateMessage(String packageName) {
		Message msg = PluginService.getInstance().getHandler().obtainMessage();		
    	msg.obj = packageName;
    	msg.what = PluginService.MSG_PACKAGE_REMOVE;
    	PluginService.getInstance().getHandler().sendMessage(msg);
	}
	
	public void sendRemoveMessage(String packageName) {
		Message msg = PluginService.getInstance().getHandler().obtainMessage();		
    	msg.obj = packageName;
    	msg.what = PluginService.MSG_PACKAGE_ADD;
    	PluginService.getInstance().getHandler().sendMessage(msg);

	}
	
	/**
	 * Loads the jar at the catalogue entry's savePath, registers the instance and calls onCreate
	 * with the bundle. Any exception, a missing entry, a failed extraction or a null load gives
	 * false.
	 */
	public boolean startPlugin(String packageName, Bundle data, boolean bShow)
	{
		try {
			PluginTaskInfo taskInfo = getPluginEntry(packageName);

			if (taskInfo != null) {
				// A non-empty errorMessage causes the jar to be extracted again, keeping the
				// existing data directory.
				if (!TextUtils.isEmpty(taskInfo.errorMessage)) {
					boolean bOk = extractPlugin(taskInfo.savePath, packageName,
							false);
					if (!bOk)
						return false;
				}

				IPluginBase plugin = PluginLoader.load(taskInfo.savePath,
						null, data, bShow);
				if (plugin != null) {
					// Registered under the package name the loaded plugin reports, which is the
					// key unregisterRunning removes.
					registerRunning(plugin.getPackageName(), plugin);
					if (plugin != null) {
						plugin.onCreate(data);
						return true;
					}
				}

			}
		}catch( Exception e) {
		}
		
		return false;
	}
	
	// Returns 1 when shown or while installing, 2 when the plugin is unknown,
	// 3 when an install or update dialog was started, 6 when showing failed.
	public int launchPlugin(String packageName, Bundle params, boolean forceSelfExtract) {
		
		// Checked before anything else, so no bundle is stored and no dialog is shown while an
		// install is in progress.
		if(installing)
		{
			return 1;
		}
		
		QBPluginItemInfo installPluginInfo = null;
		try {
			installPluginInfo = PluginService.getInstance().getPluginInfo(packageName);
		} catch (RemoteException e) {
			installPluginInfo = null;
		}
		
		if(installPluginInfo==null)
		{
			return 2;
		}
		
		Bundle data = params;
		if(data == null)
			data = new Bundle();
		
		// data is never null here, so only an empty package name skips storing the bundle.
		if(TextUtils.isEmpty(packageName)==false&&data!=null)
			pendingBundles.put(packageName, data);
		
		// isInstalled reads the PluginInfoStore flag, while bExist reads the catalogue. The
		// branches below handle a catalogue entry with or without that flag.
		boolean bInstall = isInstalled(packageName);
		boolean bExist = (getPluginEntry(packageName)!=null);
		
		if(bExist)
		{
			if(!bInstall)			
			{
				// A catalogue entry whose jar has vanished is disabled and the install flow is
				// restarted, giving 3.
				if(isPluginFileExists(packageName)==false)
				{
					disablePlugin(packageName);
					launcher.requestPluginInstall(packageName,data, forceSelfExtract);
					return 3;
				}
				
				if(showPlugin(packageName, data) == false)
					return 6;
				return 1;
			}
			else
			{				
				boolean local = hasNewVersion(packageName);
				
				boolean ignored = true;
				boolean  silent = false;
				
				PluginTaskInfo taskInfo = getPluginEntry(packageName);
				if(taskInfo!=null)
				{
					ignored = taskInfo.ignored;
					// Any update type above zero counts as silent. A missing entry keeps ignored
					// true and silent false, which disables the update branch.
					silent =  (getUpdateType(packageName)) > 0 ?  true : false;
				}
				
				// An update is offered when the remote version is newer and the entry is either
				// not ignored or marked silent. For example, local "10", remote "12" and
				// mUpdateType 1 take this branch even when ignored is true.
				if((local&&ignored == false)||(local&&silent))
				{
				
					String url = installPluginInfo.mUrl;					

					DownloadManager2 downloadManager = 
						BrowserEngineManager.getInstance().getDownloadManager();
					
					// If a download for the plugin's URL is already queued, its progress is shown
					// instead of a new update dialog.
					if(downloadManager.findTaskInLists(url) != null)
					{
						launcher.showDownloadProgressDialog(packageName, data);
						return 3;
					}
					else
					{
						launcher.showUpdateDialog(packageName,data);
						return 3;
					}					
				}
				else
				{	
					if(isPluginFileExists(packageName)==false)
					{
						disablePlugin(packageName);
						launcher.requestPluginInstall(packageName,data, forceSelfExtract);						
						return 3;
					}
					
					if(showPlugin(packageName, data) == false)
						return 6;
					return 1;
				}
			}
						
		}
		else
		{
			// Packages with no catalogue entry always go to the install flow.
			launcher.requestPluginInstall(packageName, data, forceSelfExtract);
			return 3;
		}

	}
	
	/**
	 * Returns the download task for the URL only if it is in state 3 and can resume. A task in
	 * state 3 that cannot resume is deleted with the file flag false, and null is returned.
	 */
	public DownloadTask findPluginTask(String url)
	{
		if(TextUtils.isEmpty(url)==false)
		{
			DownloadManager2 downloadManager = BrowserEngineManager.getInstance().getDownloadManager();
			
			DownloadTask downloadTask = downloadManager.getTaskByUrl(url);
			
			// a task in state 3 is returned if it can resume, otherwise it is deleted
			if(downloadTask!=null
					&&downloadManager!=null
					&&downloadTask.state==3)
			{	
										
					if(downloadTask.canResume())
					{
						
						return downloadTask;
					}
					else
					{
						downloadManager.deleteTaskAndFile(downloadTask.getTaskId(), false);						
					}
				
			}			
		}	
		
		return null;
	}
	
	/**
	 * Needs an activity (main first, then current), the service's info for the package and a
	 * catalogue entry; otherwise returns false. The behaviour then depends on the entry's extra
	 * value. Only "Dialog" starts or restarts anything. "Service", "FullScreen", "Activity",
	 * "Player" and any other value return true without starting a plugin.
	 */
	public boolean showPlugin(String packageName,  Bundle data)
	{
		if(TextUtils.isEmpty(packageName)==false)
		{
			if(loaded==false)
				loadPlugins();
			
			QbActivityBase activity = FunctionWindowManager.getInstance().getMainActivity();
			if(activity == null)
				activity = FunctionWindowManager.getInstance().getCurrentActivity();
			if(activity!=null)
			{
				// The usage report is sent before any of the checks below, so it is also sent for
				// launches that then fail.
				StatManager2.getInstance().reportUserBehavior("N18_" + packageName);
				
				if(data==null)
					data = new Bundle();
									
				QBPluginItemInfo pluginInfo = null;
				
				try {
					pluginInfo = PluginService.getInstance().getPluginInfo(packageName);
				} catch (RemoteException e) {
					pluginInfo = null;
				}
				
				if(pluginInfo==null)
				{
					ToastUtils.show(R.string.plugin_notfind, Toast.LENGTH_SHORT);
					return false;
				}					
					
				PluginTaskInfo taskInfo = getPluginEntry(packageName);
								
				if(taskInfo!=null)
				{
					String path = taskInfo.savePath;
					// When errorMessage names a file that is missing under the plugin's data
					// directory, the jar is extracted again; if extraction fails, showing fails.
					if(TextUtils.isEmpty(taskInfo.errorMessage)==false)
					{
						File rootDir = FileUtils.createDir(PluginDirs.getRootDir(context), packageName);	
						fileNotExist:{	
						if((new File(rootDir, taskInfo.errorMessage)).exists()==false)
						{
							boolean bOk = extractPlugin(taskInfo.savePath, packageName,false);
							if(bOk)
								break fileNotExist;
							else
								return false;
						}
						}
					}
					
					// Fills default paths, night mode and network type into the bundle before any
					// start.
					if(prepareBundle(data, packageName) == false)
					{
						return false;
					}

					if(taskInfo.extra!=null&&taskInfo.extra.equalsIgnoreCase("Service"))
					{
							
					}
					else if(taskInfo.extra!=null
							&&(taskInfo.extra.equalsIgnoreCase("FullScreen")
							||taskInfo.extra.equalsIgnoreCase("Activity")))
					{
						
					}
					else if(taskInfo.extra!=null
							&&(taskInfo.extra.equalsIgnoreCase("Player")))
					{
							
					}
					else if(taskInfo.extra!=null
							&&(taskInfo.extra.equalsIgnoreCase("Dialog")))
					{
						
						// extra handling for the screen cut plugin
						if("com.tencent.qb.plugin.screencut".equalsIgnoreCase(packageName))
						{
				        	BrowserEngineManager.getInstance().getFeatureSettings().applyOrientation(null, 5, 1);						
						}
						
						// A "notcache" true flag, or the screen cut package, always gets a fresh
						// instance. The screen cut plugin is hidden first, so that registerRunning
						// does not refuse the new instance as a duplicate.
						if((data!=null
								&&data.containsKey("notcache")
									&&data.getBoolean("notcache")==true)
							||"com.tencent.qb.plugin.screencut".equalsIgnoreCase(packageName))
						{		
							if("com.tencent.qb.plugin.screencut".equalsIgnoreCase(packageName))
							{
								hidePlugin(packageName);
							}
							
							return startPlugin(packageName, data, true);	
						}
							
						// Otherwise an existing instance is reused through onRestart, and a new
						// one is started only when none is running.
						IPluginBase active = runningPlugins.get(packageName);
						if(active == null)
							return startPlugin(packageName, data, true);
							
						active.onRestart();	
					}
					else			
					{
						
					}
					return true;

				}	
			}
			
		}
		
		return false;
	}
	
	
	/**
	 * Extracts the libraries from the jar into rootDir/packageName. With deleteOld the directory
	 * is deleted and recreated first, and errors from both steps are ignored. Returns the
	 * extraction result, or false for empty arguments or when the directory cannot be created.
	 */
	private boolean extractPlugin(String filePath, String packageName, boolean deleteOld)
	{
		if(TextUtils.isEmpty(packageName)||TextUtils.isEmpty(filePath))
			return false;
		
		boolean ret = false;
		
		File rootDir = PluginDirs.getRootDir(context);
		File dataDir = FileUtils.createDir(rootDir, packageName);
		if(dataDir==null)
			return ret;
		
		if(deleteOld)
		{			
			if(dataDir.exists())
				try {
					FileUtils.delete(dataDir);	
				}catch(Exception e)
				{
					
				}
			try {
				FileUtils.forceMkdir(dataDir);
			} catch (IOException e) {			}
		}
		
		File dataDirData = FileUtils.createDir(dataDir, packageName);
		if(dataDirData!=null)
		{
			try {
				FileUtils.forceMkdir(dataDir);
			} catch (IOException e) {			}
			
			ret = ZipUtils.extractLibs(filePath, dataDir.getAbsolutePath(),false, null);			
		}
		return ret;
		
	}
	
	
	/**
	 * Adds defaults only for keys the caller left out, except IsNightMode, which is always
	 * overwritten with the current setting. A null bundle, or failing to create the data
	 * directory, gives false.
	 */
	private boolean prepareBundle(Bundle data, String packageName)
	{
		if(data!=null)
		{
			// DataPath uses PluginDirs.getRootDir() without a context, while LibsPath and
			// BrowserDir use the context variant.
			if(data.containsKey("DataPath")==false)
			{
				File rootDir = PluginDirs.getRootDir();
		    	File dataDir = FileUtils.createDir(rootDir, packageName);
		    	try {
		    		FileUtils.forceMkdir(dataDir);
		    		if(dataDir!=null)
		    		{
		    			data.putString("DataPath", dataDir.getAbsolutePath());
		    		}
				} catch (IOException e) {				
					return false;
				}
		    	
			}
			
			// LibsPath ends with a separator; for example, root "/r" and package "p" give "/r/p/".
			if(!data.containsKey("LibsPath"))
			{
				File rootDir = PluginDirs.getRootDir(context);
		    	String dataDir = rootDir+File.separator+packageName+File.separator;
		    	if(dataDir!=null)
		    		data.putString("LibsPath", dataDir);
			}
			
			if(BrowserEngineManager.getInstance().getSettingsStore().isNightMode())
				data.putInt("IsNightMode", 1);
			else
				data.putInt("IsNightMode", 0);
			
			// The network type is stored as the enum ordinal. The checks run in the order 2G, 3G,
			// Wi-Fi, and the first true one wins; if none is true the type stays UNKNOWN.
			if(!data.containsKey("networkType"))
			{
				NetWorkType curNetWorkType = NetWorkType.NETWORK_TYPE_UNKNOWN;
				if(Apn.is2GMode())
				{
					curNetWorkType = NetWorkType.NETWORK_TYPE_2G;
				}
				else if(Apn.is3GMode())
				{
					curNetWorkType = NetWorkType.NETWORK_TYPE_3G;
				}
				else if(Apn.isWifiMode())
				{
					curNetWorkType = NetWorkType.NETWORK_TYPE_WIFI;
				}
					
				curNetWorkType.ordinal();				   
				data.putInt("networkType", curNetWorkType.ordinal());
			}
			
			if(!data.containsKey("BrowserDir"))
			{
				String browserPath = PluginDirs.getRootDir(context).getAbsolutePath();
				if(!TextUtils.isEmpty(browserPath))
					data.putString("BrowserDir", browserPath);
			}
			
		}
		else
		{
			return false;
		}
		
		return true;
	}
	@Override
	public void onShowInputMethod() {
		
		if(activePlugins==null)
			return;
		
		// Held for the whole loop, so registerRunning and unregisterRunning on other threads
		// cannot change the list mid-iteration.
		synchronized (activePlugins) {
			if(activePlugins==null)
				return;
				
			for(IPluginBase plugin: activePlugins) {
				
				if(plugin!=null)
					plugin.onShowInputMethod();
			}
		}
	}

	@Override
	public void onHiddenInputMethod() {
		
		if(activePlugins==null)
			return;
		
		synchronized (activePlugins) {
				
			for(IPluginBase plugin: activePlugins) {
				
				if(plugin!=null)
					plugin.onHiddenInputMethod();
			}
		}
	
	}

	@Override
	public void onInputMethodViewSizeChange(int left, int top, int right,
			int bottom) {
		
		if(activePlugins==null)
			return;
		
		synchronized (activePlugins) {
			if(activePlugins==null)
				return;
				
			for(IPluginBase plugin: activePlugins) {
				
				if(plugin!=null)
					plugin.onInputMethodViewSizeChange(left, top, right, bottom);
			}
		}
		
	}
	
	/**
	 * Only IPluginAddon instances receive window-changed and window-closed notices; the push value
	 * is passed through unchanged.
	 */
	public void notifyBrowserWindowChanged(int push) {
		if(activePlugins==null)
			return;
		
		synchronized (activePlugins) {
				
			for(IPluginBase plugin: activePlugins) {
				
				if(plugin!=null) {
				
					if(plugin instanceof IPluginAddon) {						
						IPluginAddon pluginAddon = (IPluginAddon) plugin;
						pluginAddon.onBrowserWindowChanged(push);
					}
				}
			}
		}
		
	}
	
	public void notifyBrowserWindowClosed(int push) {
		
		if(activePlugins==null)
			return;
		
		synchronized (activePlugins) {				
			for(IPluginBase plugin: activePlugins) {
				
				if(plugin!=null) {
					
					if(plugin instanceof IPluginAddon) {
						
						IPluginAddon pluginAddon = (IPluginAddon) plugin;
						pluginAddon.onBrowserWindowClosed(push);
						
					}
				}
			}
		
		}
	}
		
	/**
	 * Screen on, screen off and configuration changes reach every active plugin, not just addons.
	 */
	public void notifyScreenOff() {		
		if(activePlugins==null)
			return;
		
		synchronized (activePlugins) {			
			for(IPluginBase plugin: activePlugins) {				
				if(plugin!=null) {					
					plugin.onScreenOff();
				}
			}		
		}
	}
	
	public void notifyScreenOn() {
		
		if(activePlugins==null)
			return;
		
		synchronized (activePlugins) {
					
			for(IPluginBase plugin: activePlugins) {				
				if(plugin!=null) {					
					plugin.onScreenOn();
				}
			}		
		}
	}
	
	public void dispatchConfigurationChanged(Configuration newConfig) {
		
		if(activePlugins==null)
			return;
		
		synchronized (activePlugins) {
			
			for(IPluginBase plugin: activePlugins) {				
				if(plugin!=null) {					
					plugin.onConfigurationChanged(newConfig);
				}
			}		
		}
	}
	
	/**
	 * Calls onDestroy on active addons only. The plugins stay in both running collections.
	 */
	public void notifyDestroy() {		
		if(activePlugins==null)
			return;
	
		synchronized (activePlugins) {
			
			for(IPluginBase plugin: activePlugins) {
				
				if(plugin!=null&&plugin instanceof IPluginAddon) {
					
					IPluginAddon pluginAddon = (IPluginAddon) plugin;
					pluginAddon.onDestroy();
				}
			}
		}	
	}
	
	public void notifyBrowserStop() {
		
		if(activePlugins==null)
			return;
		
		synchronized (activePlugins) {
			
			for(IPluginBase plugin: activePlugins) {
				if(plugin!=null&&plugin instanceof IPluginAddon) {
					
					IPluginAddon pluginAddon = (IPluginAddon) plugin;
					pluginAddon.onBrowserStop();
				}
			}
		}

	}
	
	public void notifyBrowserRestart() {
		
		if(activePlugins==null)
			return;
		
		synchronized (activePlugins) {
			for(IPluginBase plugin: activePlugins) {
				if(plugin!=null&&plugin instanceof IPluginAddon) {
					
					IPluginAddon pluginAddon = (IPluginAddon) plugin;
					pluginAddon.onBrowserRestart();
				}
			}
		}
	}
	
	/**
	 * App exit only destroys addons through notifyDestroy; no plugin is unregistered.
	 */
	@Override
	public void onAppExit() {
				
		notifyDestroy();			
		
	}
	@Override
	public void onBroadcastReceiver(Intent intent) {
		
		// Only connectivity changes are handled. The network type is derived with the same 2G, 3G,
		// Wi-Fi order as prepareBundle and sent to active addons as the enum value, not its
		// ordinal.
		if(intent!=null&&intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
		{			
			NetWorkType curNetWorkType = NetWorkType.NETWORK_TYPE_UNKNOWN;
			if(Apn.is2GMode())
			{
				curNetWorkType = NetWorkType.NETWORK_TYPE_2G;
			}
			else if(Apn.is3GMode())
			{
				curNetWorkType = NetWorkType.NETWORK_TYPE_3G;
			}
			else if(Apn.isWifiMode())
			{
				curNetWorkType = NetWorkType.NETWORK_TYPE_WIFI;
			}
			
			if(activePlugins==null)
				return;
			
			synchronized (activePlugins) {
				for(IPluginBase plugin: activePlugins) {
					if(plugin!=null&&plugin instanceof IPluginAddon) {
					
						IPluginAddon pluginAddon = (IPluginAddon) plugin;
						pluginAddon.onConnectivityChanged(curNetWorkType);
					}
				}
			}
		}
	}

	/**
	 * Accepts only paths ending in ".jar" (any case) for packages the service knows. It installs
	 * on a new thread, then posts MSG_INSTALL_SUCCESS or MSG_INSTALL_FAILED to the service
	 * handler, with the caller's packageName as obj.
	 */
	public void installPluginAsync(final String filePath, final String packageName) {

		if (TextUtils.isEmpty(filePath)
				|| !filePath.toLowerCase().endsWith(".jar"))
			return;
				
		try {
			final QBPluginItemInfo info = PluginService.getInstance().getPluginInfo(packageName);
			
			if (info != null) 
			{
				
				// The install uses the service's mPackageName, which the catalogue and install
				// directory are keyed by.
				StatManager2.getInstance().reportUserBehavior("N15_" + info.mPackageName);
				new Thread("plugin-install") {
					@Override
					public void run() {
						
						boolean bSuccess = false;

						try
						{
							bSuccess = installPlugin(filePath,
									info.mPackageName);							
							// installing is cleared on both the normal path and the out-of-memory
							// path. An out-of-memory error leaves bSuccess false, so a failure
							// message is posted.
							installing = false;
						}catch(OutOfMemoryError e)
						{ 
							installing = false;
							System.gc();							
						}
								
						Message msg = PluginService.getInstance().getHandler().obtainMessage();								
				    	msg.obj = packageName;
				    	if(bSuccess)
				    		msg.what = PluginService.MSG_INSTALL_SUCCESS;
				    	else
				    		msg.what = PluginService.MSG_INSTALL_FAILED;
				    					    	
				    	PluginService.getInstance().getHandler().sendMessage(msg);
				    	}
				    }.start();
			}
		} catch (RemoteException e) {
			return;
		}
	}
	/**
	 * State 0 restarts the active addons and state 1 stops them; any other state is ignored.
	 */
	@Override
	public void onWindowStateChanged(int nState) {
		
		if(hasInstance())
		{
			if(nState==0)
			{
				notifyBrowserRestart();
			}
			else if(nState==1)
			{
				notifyBrowserStop();
			}
		}
		
	}
	
	/**
	 * Posts message 1, which makes the main-thread handler stop every
	 * active plugin with ingoreDestroyPlugin set.
	 */
	public void requestStopPlugins()
	{
		if(handler!=null)
			handler.sendEmptyMessage(1); 
	}
		
	/**
	 * Clears the service's installed flag and then drops the catalogue entry; an empty name does
	 * nothing.
	 */
	public void disablePlugin(String packageName)
	{
		if(!TextUtils.isEmpty(packageName))
		{
			PluginService.getInstance().updatePluginFlag(packageName, false);
			removePlugin(packageName);
			
		}
	}

	/**
	 * True only when both the service info and a catalogue entry exist and the remote version
	 * parses to a number greater than the local one. An unparsable local version counts as -1, so
	 * for example local "x" against remote "3" gives true.
	 */
	public boolean hasNewVersion(String name){
		boolean local = false;
		if(!TextUtils.isEmpty(name))
		{
			QBPluginItemInfo remoteInfo = null;
	        try {
	        	remoteInfo = PluginService.getInstance().getPluginInfo(name);
			} catch (RemoteException e) {
				remoteInfo = null;
			}	
			
			PluginTaskInfo localEntry = getPluginEntry(name);
			if (localEntry != null && remoteInfo!=null) {
				final String remoteVersion = remoteInfo.mVersion; 
				if(TextUtils.isEmpty(remoteVersion))
					return false;
				
				// The remote version, parsed as an integer, is compared with the local entry's
				// version. For example, "12" against "10" gives true. An unparsable remote value
				// parses to -1 and gives false.
				final int localVersion = StringUtils.parseInt(localEntry.version, -1);				
				int remote = StringUtils.parseInt(remoteVersion, -1);
				if(remote==-1)
					return false;
				if(remote > localVersion)
					local = true;
			}
		}
		
		return local;
	}

	/**
	 * Returns the service's mUpdateType for the package, or 0 when the name is empty or the
	 * service has no info; launchPlugin treats any value above 0 as a silent update.
	 */
	public int getUpdateType(String name){
		int type=0;
		if(!TextUtils.isEmpty(name))
		{
			QBPluginItemInfo remoteInfo = null;
	        try {
	        	remoteInfo = PluginService.getInstance().getPluginInfo(name);
			} catch (RemoteException e) {
				remoteInfo = null;
			}	
			if(remoteInfo != null)
				type = remoteInfo.mUpdateType;
		}
		
		return type;
	}
	
	/**
	 * Returns null for null or empty input. Otherwise every "\n" becomes "\r\n"; for example
	 * "a\nb" gives "a\r\nb", and an existing "a\r\nb" gives "a\r\r\nb".
	 */
	public static String normalizeNewlines(String s)
	{
		if(TextUtils.isEmpty(s))
			return null;
		
		 Pattern p;
		 Matcher m;
		 String stringNeeded;
		 p = Pattern.compile("\n");
		 m = p.matcher (s );
		 stringNeeded = m.replaceAll ("\r\n" );
		 return stringNeeded;
	}

	/**
	 * Reads the installed flag from the local PluginInfoStore, not from the service; only
	 * mIsInstall equal to 1 counts.
	 */
	public boolean isInstalled(String name) {
		
		if(!TextUtils.isEmpty(name))
		{
			QBPluginItemInfo localEntry = PluginInfoStore.getInstance(context).getInstalledInfo(name);
			return (localEntry!=null&&localEntry.mIsInstall==1)?true:false;
		}
		
		return false;
	}	
	
}
