/*
 * Lazily created singleton that routes dialog operations to the DialogManager of an activity
 * obtained from FunctionWindowManager. Some methods target the current activity and others the
 * main one. Each does nothing, or returns false or null, when that activity has no manager.
 */
package com.tencent.mtt.base.ui.dialog.manager;

import android.app.Activity;
import android.content.Context;

import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

import java.util.Iterator;
import java.util.Set;

public class DialogManagerHelper {
	private static DialogManagerHelper instance;
	private DialogManagerHelper(){
		
	}
	/**
	 * The helper holds no state of its own and forwards each call to a DialogManager.
	 */
	public static DialogManagerHelper getInstance(){
		if(instance == null){
			instance = new DialogManagerHelper();
		}
		return instance;
	}
	
	/**
	 * Only Activity contexts get a listener, so a dialog built with any other context, or null, is
	 * not tracked by a manager.
	 */
	public void attachListener(BaseDialog dialog, Context context){
		if(dialog != null){
		if(context != null && context instanceof Activity){
			DialogManager dialogMgr = FunctionWindowManager.getInstance().getDialogManager((Activity) context);
			if(dialogMgr != null){
				dialog.setDialogEventListener(dialogMgr);
			}
		}
		}
		
	}
	
	/**
	 * Uses the main activity's manager, while hasVisibleDialog, dismissByType and
	 * hasShowingManagedDialog use the current activity's.
	 */
	public void dismissUrlDialogs(){
		DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(
				FunctionWindowManager.getInstance().getMainActivity());
		if(dialogManager != null)
			dialogManager.dismissOnUrlOpen();
	}
	
	public boolean hasVisibleDialog(boolean skip2ndMenu){
		DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(
				FunctionWindowManager.getInstance().getCurrentActivity());
		if(dialogManager != null)
			return dialogManager.hasVisibleDialog(skip2ndMenu);
		return false;
	}
	
	public Set<BaseDialog> getDialogs(Activity activity){
		DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(activity);
		if(dialogManager != null)
			return dialogManager.getDialogs();
		return null;
	}
	
	public void dismissByType(int dialogType){
		DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(
				FunctionWindowManager.getInstance().getCurrentActivity());
		if(dialogManager != null)
			dialogManager.dismissByType(dialogType);
	}
	
	/**
	 * Only showing ManagedDialogs are updated; hints becomes the short side and quality the long
	 * side in setSizeHints.
	 */
	public void onScreenSizeChanged(int hints, int quality, Activity activity)
	{
	    Set<BaseDialog> dialogs = getDialogs(activity);
        if(dialogs == null || dialogs.size() == 0 )
            return;
        
        Iterator<BaseDialog> it = dialogs.iterator();
        while(it.hasNext())
        {
            BaseDialog dlg = it.next();
            if(dlg instanceof ManagedDialog)
            {
                if(dlg.isShowing())
                {
                    ManagedDialog md = (ManagedDialog)dlg;
                    md.setSizeHints(hints, quality);
                }
            }
        }
	}
	
	public void notifyConfigChange(Activity activity){
		Set<BaseDialog> dialogs = getDialogs(activity);
		if(dialogs == null || dialogs.size() == 0 )
			return;
		// Iterates an array snapshot so the loop is unaffected if an onConfigChange changes the
		// set.
		Object[] data = dialogs.toArray();
		for(Object obj : data){
			BaseDialog dlg = (BaseDialog) obj;
			dlg.onConfigChange();
		}
	}
	
	/**
	 * 关闭主 activity 中的可关闭对话框
	 */
	public void dismissAllDialogs(){
		// Closes the main activity's closeable ManagedDialogs, then restores the main fragments
		// even when no manager exists.
		DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(
				FunctionWindowManager.getInstance().getMainActivity());
		if(dialogManager != null)
			dialogManager.dismissCloseableDialogs();
		FunctionWindowHost.getInstance().restoreMainFragments();
	}
	
	public boolean hasShowingManagedDialog(){
		DialogManager dialogManager = FunctionWindowManager.getInstance().getDialogManager(
				FunctionWindowManager.getInstance().getCurrentActivity());
		if(dialogManager != null)
			return dialogManager.hasShowingManagedDialog();
		return false;
	}
}
