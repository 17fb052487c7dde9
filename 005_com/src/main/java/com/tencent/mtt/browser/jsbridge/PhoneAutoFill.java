package com.tencent.mtt.browser.jsbridge;

import android.database.ContentObserver;
import android.text.TextUtils;

import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.x5.x5webview.WebPageContainer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fills a Wi-Fi portal's login form in the current page: the phone number and the random code
 * that the system's Wi-Fi assistant sends, and a click on the login button. The values go into
 * the page by script.
 */
public class PhoneAutoFill {
    /** The system's portal flag (HW_WIFI_PRO_PORTAL_FLAG): non-zero while a portal waits for login. */
    public static AtomicInteger pendingCount = new AtomicInteger(0);
    /** Watches the portal flag while MainActivity lives. */
    public static ContentObserver callback;
    public static String phoneNumId;
    public static String phoneNumName;
    public static String phoneNum;

    public static void fillPhoneNumber(String number, String inputId, String inputName) {
        runScript(findElementScript(inputId, null, inputName) + "if(e){e.value=" + quote(number) + ";}");
    }

    public static void fillRandomCode(String code, String inputId, String inputClass, String inputName) {
        runScript(findElementScript(inputId, inputClass, inputName) + "if(e){e.value=" + quote(code) + ";}");
    }

    public static void clickButton(String buttonId) {
        runScript(findElementScript(buttonId, null, null) + "if(e){e.click();}");
    }

    /** Script that sets e to the first element found by id, then class, then name. */
    private static String findElementScript(String id, String className, String name) {
        StringBuilder sb = new StringBuilder("var e=null;");
        if (!TextUtils.isEmpty(id)) {
            sb.append("e=document.getElementById(").append(quote(id)).append(");");
        }
        if (!TextUtils.isEmpty(className)) {
            sb.append("if(!e){e=document.getElementsByClassName(").append(quote(className)).append(")[0];}");
        }
        if (!TextUtils.isEmpty(name)) {
            sb.append("if(!e){e=document.getElementsByName(").append(quote(name)).append(")[0];}");
        }
        return sb.toString();
    }

    private static String quote(String value) {
        if (value == null) {
            return "''";
        }
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
    }

    private static void runScript(String body) {
        PageController page = BrowserEngineManager.getInstance().getActiveTab();
        if (page instanceof WebPageContainer) {
            ((WebPageContainer) page).loadUrl("javascript:(function(){" + body + "})()");
        }
    }
}
