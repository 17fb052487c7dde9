/*
 * Reports device facts to callers: the hardware-acceleration preference, the device name, and the
 * IMEI from the engine's user record. The IMEI is returned only when the account helper grants the
 * permission named by the package name plus .getDeviceIMEI.
 */
package com.tencent.mtt.browser.jsapi;

import MTT.UserBase;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;

public class DeviceInfo
{
    protected  AccountHelper accountHelper;
    private String packageName;
    private BrowserPrefs settingsManager = null;

    public DeviceInfo(AccountHelper helper, String packageName)
    {
        this.accountHelper = helper;
        this.packageName = packageName;
    }

    public boolean getHardwareAccelerated() {
        // The preference store is fetched once and cached; if the engine returns null, it is
        // retried on the next call and false is reported meanwhile.
        if (settingsManager == null) {
            settingsManager = BrowserEngineManager.getInstance().getPrefsStore();
        }
        if(settingsManager != null)
            return settingsManager.isHardwareAccelerated();
        else
            return false;
    }

    public String getDeviceName()
    {
        return DeviceUtils.getDeviceName();
    }

    public String getDeviceIMEI()
    {
        if (!accountHelper.hasPermission(packageName + ".getDeviceIMEI")) {
            return null;
        }
        String imei = null;
        UserBase usr = BrowserEngineManager.getInstance().getUserBase();

        if(usr !=null ){
            imei = usr.imei;
        }
        return imei;
    }

}
