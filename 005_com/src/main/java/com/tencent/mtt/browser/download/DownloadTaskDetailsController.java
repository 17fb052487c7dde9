/*
 * Shows the details page for one download task and lets the user rename or share it. The
 * constructor reads the task id and an optional icon from the bundle. On every rebuild, onReset
 * looks the task up again in the download manager and fills the page's info rows and action
 * buttons from its current state. The rename action opens window 124, and its result comes back
 * through onResultReceived, which renames the task by URL and rebuilds the page. The copy action
 * builds a share payload, using getFileType for the numeric file type, and posts it.
 */
package com.tencent.mtt.browser.download;

import MTT.DownloadShareInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.FileTypeUtils;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.file.FileManager;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.intl.R;

public class DownloadTaskDetailsController extends FileDetailPage {
    final String tag = "DownloadTaskDetailsController";

    /**
     * Stays -1 when no bundle is given, and a bundle without the key gives 0. In both cases
     * onReset adds nothing, because it only acts on ids above zero.
     */
    int taskId = -1;
    /**
     * Optional icon passed in by the list under "taskFileIcon". When it is null, the share action
     * falls back to a skin bitmap chosen from the file name.
     */
    Bitmap fileIcon;

    public DownloadTaskDetailsController(Context context, FunctionWindow2 target, Bundle bundle) {
        super(context, target);

        if (bundle != null) {
            taskId = bundle.getInt("taskId");
            fileIcon = (Bitmap) bundle.getParcelable("taskFileIcon");
        }

        openSubPage(SkinUtils.getString2(R.string.func_download_task_info_title));
        // onReset fills the info rows and actions before refresh draws them, so these two calls
        // must stay in this order.
        onReset();
        refresh();
    }

    @Override
    public void onReset() {
        if (taskId > 0) {
            DownloadTask task = BrowserEngineManager.getInstance().getDownloadManager().getTaskById(taskId);
            if (task != null) {
                String fileName = task.getFileName();
                if (TextUtils.isEmpty(fileName)) {
                    fileName = SkinUtils.getString2(R.string.unknown_file_name);
                }
                setTitle(fileName);

                // Info rows and actions are cleared first because onReset runs again after each
                // successful rename; without clearing, the rows would pile up.
                clearInfo();
                String fileType = AppFileHelper.getFileTypeTitle(fileName);
                addInfo(R.string.file_type, fileType);
                addInfo(R.string.size, StringUtils.getDownloadSizeString(task.getTotalSize()));
                // The modification date row is added only when the task status is 3.
                if (task.getStatus() == 3)
                    addInfo(R.string.modify_date, formatTime(task.getModifiedTime()));
                addInfo(R.string.location, StorageUtils.getDisplayPath(task.getFileFolderPath()));
                addInfo(R.string.download_url, task.getUrl());

                clearActions();
                // The rename action uses id 1 when the status is 3 and id 4 otherwise. In both
                // cases it is left out for read-only tasks and for folders the file manager treats
                // as protected.
                if (task.getStatus() == 3)
                {
                    if (!task.isReadOnly() && !FileManager.getInstance().isProtectedPath(task.getFileFolderPath()))
                        addAction(R.string.func_file_info_rename, 1);
                }
                if (task.getStatus() != 3)
                {
                    if (!task.isReadOnly() && !FileManager.getInstance().isProtectedPath(task.getFileFolderPath()))
                        addAction(R.string.func_file_info_rename, 4);
                }
                // Action id 3 is the copy/share entry handled in onClick.
                if (!task.isShareDisabled())
                    addAction(R.string.func_task_info_copy, 3);
            }
        }
    }

    /**
     * Posts to the main looper, so it can be called from any thread. The page is rebuilt from the
     * task's current state in the download manager.
     */
    public void rebuildContent()
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                onReset();
                refresh();
            }
        });
    }

    /**
     * Handles the result of the rename window opened with request 124. The task is renamed by its
     * URL. On success the title is set at once and the page is rebuilt. When renameTask returns
     * false, a toast is shown only if the new name differs from the current one, so a rejected
     * request with an unchanged name gives no message.
     */
    @Override
    public void onResultReceived(int requestType, int retCode, Intent intent)
    {
        if (requestType == 124 && intent != null) {
            String fileName = intent.getStringExtra("newFileName");
            if (!TextUtils.isEmpty(fileName)) {
                DownloadManager2 downloadManager = BrowserEngineManager.getInstance().getDownloadManager();
                DownloadTask task = downloadManager.getTaskById(taskId);
                if (task != null && downloadManager.renameTask(task.getUrl(), fileName)) {
                    setTitle(fileName);
                    rebuildContent();
                } else {
                    if (task != null && !fileName.equals(task.getFileName()))
                        ToastUtils.show(R.string.file_rename_fail, Toast.LENGTH_LONG);
                }
            }
        }
    }
    /**
     * Maps a file name to the numeric type sent in the share payload. typeCode is checked first: 4
     * gives 5, 3 gives 10, 6 gives 11, 1 gives 1 and 2 gives 8. Any other code falls through to
     * iconType (PPT 9, EPUB 2, Excel 3, PDF 7) and then to the suffix (.ipad 4, .html 6). For
     * example, "page.html" whose kind matches none of those codes or icon types gives 6. An empty
     * or unmatched name gives 0.
     */
    int getFileType(String targetName) {
        int fileType = 0;
        if (!TextUtils.isEmpty(targetName)) {

            FileTypeUtils.FileKind kind = AppFileHelper.getFileType(targetName);
            if (kind.typeCode == 4)
                fileType = 5;
            else if (kind.typeCode == 3)
                fileType = 10;
            else if (kind.typeCode == 6)
                fileType = 11;
            else  if (kind.typeCode != 1)
            {
                if (kind.typeCode == 2) {
                    fileType = 8;
                } else {
                    if (kind.iconType == FileTypeUtils.FileIconType.FILE_ICON_PPT.id)
                        fileType = 9;
                    else if (kind.iconType == FileTypeUtils.FileIconType.FILE_ICON_EPUB.id)
                        fileType = 2;
                    else if (kind.iconType == FileTypeUtils.FileIconType.FILE_ICON_EXCEL.id)
                        fileType = 3;
                    else if (kind.iconType == FileTypeUtils.FileIconType.FILE_ICON_PDF.id)
                        fileType = 7;
                    else if (targetName.endsWith(".ipad"))
                        fileType = 4;
                    else if (targetName.endsWith(".html"))
                        fileType = 6;
                }
            } else
                fileType = 1;
        }
        return fileType;
    }

    @Override
    public void onClick(View v) {
        // The base page handles its own clicks first; ids 1 and 3 are the action ids added in
        // onReset.
        super.onClick(v);
        switch (v.getId()) {
            case 1:
            {
                DownloadTask task = BrowserEngineManager.getInstance().getDownloadManager().getTaskById(taskId);
                Bundle bundle = new Bundle();
                bundle.putString("fileParentPath", task.getFileFolderPath());
                bundle.putString("fileName", task.getFileName());
                // Request code 124 routes the chosen name back to onResultReceived.
                FunctionWindowManager.getInstance().startWindowForResult(124, bundle, 124);
                break;
            }
            case 3:
            {
                DownloadTask task = BrowserEngineManager.getInstance().getDownloadManager().getTaskById(taskId);
                ShareInfo2 info = new ShareInfo2(0);
                info.setTitle(task.getFileName()).setUrl(task.getUrl()).setSourceType(100).setContentType(10000).setStatId(1003);
                if (fileIcon != null) {
                    info.setIcon(fileIcon);
                }
                else {
                    info.setIcon(SkinUtils.getBitmap(AppFileHelper.getFileTypeExtra(task.getFileName())));
                }
                String shareContent = SkinUtils.getFormattedString(R.string.func_task_info_download_content, task.getFileName());
                info.setContent(shareContent);
                info.setSummary(shareContent);
                String targetName = task.getFileName();
                // The download details travel as extra share data serialized to UTF-8 bytes.
                // fileType keeps its default when the name is empty.
                DownloadShareInfo rqdMsg = new DownloadShareInfo();
                rqdMsg.fileName = targetName;
                rqdMsg.url = task.getUrl();
                rqdMsg.fileSize = task.getTotalSize();
                if (!TextUtils.isEmpty(targetName))
                    rqdMsg.fileType = getFileType(targetName);
                info.setExtraData(rqdMsg.toByteArray("utf-8"));
                info.setShareFlags(15);
                BrowserEngineManager.getInstance().postShareInfo(info);
                StatManager2.getInstance().reportUserBehavior("H87");
                break;
            }
        }
    }
}
