/*
 * Routes permission work through the QbActivityBase that FunctionWindowManager reports as current.
 * requestPermission registers the caller's callback with that activity, together with a wrapping
 * listener. The wrapper forwards onResult or onCancel to the caller's listener and then
 * unregisters the callback, so each registration lasts for one outcome. hasPermission reports
 * granted below Android M or when no activity is current, and otherwise asks the activity.
 */
package com.tencent.mtt.base.utils.permission;

import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

public class PermissionUtils {
	
	public static void requestPermission(final PermissionCallback permissionCallback, final PermissionCallback.PermissionCheckListener permissionCheckListener, boolean isNow){
		
		final QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
		// With no current activity nothing is registered, and the caller's listener is never
		// called.
		if(activity != null){
			
			activity.registerPermissionCheck(permissionCallback, new PermissionCallback.PermissionCheckListener() {
				
				@Override
				public void onResult(boolean isOK) {
					if(permissionCheckListener != null)
						permissionCheckListener.onResult(isOK);
					
					activity.unRegisterPermissionCheck(permissionCallback);
				}
				
				@Override
				public void onCancel() {
					if(permissionCheckListener != null)
						permissionCheckListener.onCancel();

					activity.unRegisterPermissionCheck(permissionCallback);
				}
			});
			
			// With isNow false the callback stays registered, but the check is not started here.
			if(isNow)
				activity.startCheckPermission();
		}
	}
	
	public static boolean hasPermission(String permission) {

		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			QbActivityBase activity = FunctionWindowManager.getInstance().getCurrentActivity();
			if (activity != null) {
				result = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			}
		}
		return result;
	}
}
