/*
 * Lets page scripts start file downloads through the browser's download manager. downloadFile
 * passes the same apiName-plus-method-name permission gate as the other script APIs, then
 * startDownload parses a JSON string into a DownloadTaskInfo2 and hands it to createTask. The url,
 * filename and filesize keys are required; three optional string flags can switch off the
 * notification or the confirmation and hide the task.
 */
package com.tencent.mtt.browser.jsapi;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.jsapi.AccountHelper;

import org.json.JSONObject;

public class DownloadApi {
    protected AccountHelper browser;
    private String apiName;

    public DownloadApi(AccountHelper browser, String apiName) {
        this.browser = browser;
        this.apiName = apiName;
    }

    /**
     * 此api的权限：已允许时直接通过；否则提示用户进行选择
     */
    protected boolean checkPermission() {
        boolean ret = false;
        // 调用方的方法名作为权限键
        String methodName = this.apiName + "." + Thread.currentThread().getStackTrace()[3].getMethodName();
        int access = this.browser.getAuthority(methodName);
        if (access == 1) {
            ret = true;
        } else {
            ret = this.browser.requestAuthority();
        }
        return ret;
    }

    /**
     * 尚未实现，始终返回 null
     */
    public String getBase64ImageOffLine(String url) {
        if (!this.checkPermission()) {
            return null;
        }
        return null;
    }

    public void downloadFile(String json) {
        if (!this.checkPermission()) {
            return;
        }
        startDownload(json);
    }

    private void startDownload(String json) {
        // Null or empty input creates no task.
        if (StringUtils.isEmpty(json)) {
            return;
        }
        boolean parsed = true;
        JSONObject jsonObject = null;
        String url = null;
        String filename = null;
        String filesize = null;
        String needdialog = "true";
        String neednotification = "true";
        String hidedownload = "false";
        // A missing required key, or a url or filename that is not a JSON string, throws here and
        // marks the request unparsed, so no task is created.
        try {
            jsonObject = new JSONObject(json);
            url = (String) jsonObject.get("url");
            filename = (String) jsonObject.get("filename");
            // Concatenation accepts a number or a string: 1024 and "1024" both become "1024".
            filesize = jsonObject.get("filesize") + "";
        } catch (Exception e) {
            parsed = false;
        }
        // Optional flags are read even when parsing failed, but they are used only inside the
        // parsed branch.
        if (null != jsonObject) {
            try {
                needdialog = jsonObject.optString("needdialog", needdialog);
                neednotification = jsonObject.optString("neednotification", neednotification);
                hidedownload = jsonObject.optString("hidedownload", hidedownload);
            } catch (Exception e) {
                // 可选字段，缺失时保留默认值
            }
        }
        if (parsed) {
            DownloadTaskInfo2 task = new DownloadTaskInfo2();
            task.url = url;
            task.fileName = filename;
            try {
                // A size that is not a whole number, such as "abc" or "1.5", leaves the task's
                // default fileSize.
                task.fileSize = Long.parseLong(filesize);
            } catch (NumberFormatException e) {
                // 大小无法解析时保留默认值
            }
            if (null != neednotification && neednotification.equalsIgnoreCase("false")) {
                task.showNotification = false;
            }
            if (null != hidedownload && hidedownload.equalsIgnoreCase("true")) {
                task.hidden = true;
            }
            // Unlike the two flags above, this comparison is case-sensitive: "False" turns off the
            // notification but keeps the confirmation.
            if (null != needdialog && needdialog.equals("false")) {
                task.confirmRequired = false;
            }
            BrowserEngineManager.getInstance().getDownloadManager().createTask(task);
        }
    }
}
