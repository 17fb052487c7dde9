/*
 * Turns numbered download messages into what the user sees: toasts, notifications through
 * DownloadNotifier and confirmation dialogs, plus calls back into the download manager to start,
 * restart, remove or delete tasks. handleMessage switches on msg.what and reads obj, arg1 and arg2
 * in a layout that differs per code, so a sender must pack each message to match its case. One
 * shared instance comes from getInstance. attachStore must supply the manager and notifier before
 * codes 25 and 26, the only cases that read them. The private helpers build single dialogs, and
 * every click listener here branches on view ids 100 and 101.
 */
package com.tencent.mtt.browser.download.task;

import MTT.TipsMsg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.boot.browser.StartupFlags;
import com.tencent.mtt.browser.appdownload.AppDownloadHelper;
import com.tencent.mtt.browser.download.app.AppDownloadManager;
import com.tencent.mtt.browser.download.DownloadChooserDialog;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.update.upgrade.UpgradeInstaller;
import com.tencent.mtt.external.imageviewer.ImageViewerWindow;
import com.tencent.mtt.intl.R;

public class DownloadMessageHandler
  extends TaskHandler
{
  /**
   * Created lazily by getInstance under the class lock; no code here clears it, so later calls
   * return the same object.
   */
  private static DownloadMessageHandler instance = null;
  Dialog dialog;
  
  /**
   * True only while the dialog field holds a dialog that is currently showing; a null field gives
   * false.
   */
  @Override
public boolean isAttached()
  {
    return (dialog != null) && (dialog.isShowing());
  }
  
  /**
   * Used only by code 25, which passes it to showDownloadConfirm; it stays null until attachStore
   * runs.
   */
  DownloadManager2 taskManager;
  /**
   * Used only by code 26, which dereferences it at once to park the pending request, so
   * attachStore must be called before that code arrives.
   */
  TaskNotifier taskQueue;
  
  public static synchronized DownloadMessageHandler getInstance()
  {
    if (instance == null) {
      instance = new DownloadMessageHandler();
    }
    return instance;
  }
  
  /**
   * Replaces both references; a later call overwrites the earlier pair.
   */
  @Override
public synchronized void attachStore(DownloadManager2 taskStore, TaskNotifier taskQueue)
  {
    taskManager = taskStore;
    this.taskQueue = taskQueue;
  }
  
  @Override
public void handleMessage(Message msg)
  {
    // Each case reads the message its own way. Code 21 uses arg1, arg2 and a DownloadTask. Code 1
    // takes a TaskNotifier.PendingMessage in obj and the mode in arg2. Code 3 takes a task id in
    // arg1. A code with no case is ignored.
    switch (msg.what)
    {
    case 17: 
      ToastUtils.show(R.string.download_task_cancelling, Toast.LENGTH_SHORT);
      break;
    case 4: 
      ToastUtils.show(R.string.download_task_started_already, Toast.LENGTH_SHORT);
      break;
    case 21: 
      DownloadNotifier.showFailureNotification(msg.arg1, msg.arg2, (DownloadTask)msg.obj);
      break;
    case 8: 
      pushResumeTip();
      break;
    case 5: 
      BrowserEngineManager.getInstance().getDownloadManager().startTask((DownloadTask)msg.obj);
      break;
    case 10: 
      DownloadNotifier.cancelNotification((DownloadTask)msg.obj);
      break;
    case 9: 
      DownloadNotifier.updateProgressNotification((DownloadTask)msg.obj);
      break;
    case 1: 
    {
      // With no foreground activity there is nothing to host the chooser, so the request is
      // dropped and its callback is never handed to a dialog.
      Activity window = FunctionWindowManager.getInstance().getCurrentActivity();
      
      if (window == null) {
        return;
      }
      TaskNotifier.PendingMessage m = (TaskNotifier.PendingMessage)msg.obj;
      
      DownloadTask task = m.task;
      DownloadTaskInfo2 info = m.info;
      // The mode starts from arg2, but the video branch below overwrites it.
      info.mode = msg.arg2;
      
      String name = task.getDisplayName();
      if (!StringUtils.isEmpty(name)) {
        info.displayName = name;
      }
      info.confirmRequired = task.isConfirmRequired();
      
      String filePath = task.getFileName();
      
      long fileSize = task.getFileSize();
      String strFileSize = StringUtils.getSizeString(fileSize);
      // A size of 0 counts as unknown and is shown with the unknown-size text instead of a
      // formatted number.
      if (fileSize == 0L) {
        strFileSize = SkinUtils.getString2(R.string.download_file_size_unknown_des);
      }
      DownloadManager2.RequestCallback callback = m.listener;
      
      // forced becomes the chooser dialog's second argument, and a behaviour event is reported
      // once when it is set.
      boolean forced = false;
      if ((FileUtils2.isVideoFile(filePath, info.pageUrl)) || (FileUtils2.isMediaFile(filePath)) || (FileUtils2.isMediaFile(filePath)))
      {
        forced = true;
        StatManager2.getInstance().reportUserBehavior("N105");
      }
      
      // An .m3u8 playlist gets mode 1 and size -1. Any other video gets mode 0, and size -1 only
      // if its size was 0: a 0-byte video becomes -1 while a 5 MB one keeps its size. The size
      // text is redone whenever the size changes, the url becomes the file path and no
      // confirmation is asked.
      if (FileUtils2.isVideoFile(filePath, info.pageUrl))
      {
        if (filePath.toLowerCase().endsWith(".m3u8"))
        {
          info.mode = 1;
          info.fileSize = -1L;
          strFileSize = StringUtils.getSizeString(info.fileSize);
        }
        else
        {
          info.mode = 0;
          if (info.fileSize == 0L)
          {
            info.fileSize = -1L;
            strFileSize = StringUtils.getSizeString(info.fileSize);
          }
        }
        info.url = filePath;
        info.confirmRequired = false;
      }
      // A url equal to the package name string is swapped for the file path.
      if ((info.url != null) && (info.url.equals("com.tencent.android.qqdownloader")))
      {
        info.url = filePath;
      }
      IntentUtils2.getPackageInfo("com.tencent.android.qqdownloader", BrowserEngineManager.getInstance().getContext());
      
      int autoInstall = BrowserEngineManager.getInstance().getAppConfig().getAutoInstallMode();
      String hintStr = "";
      
      // The task type is picked in order: the safe-version mode, else the secure-app mode, else 3
      // when a path is set and AppDownloadHelper allows dispatch, else 0. The hint follows the
      // rule that matched, with retry counts 1 or 2 picking the other secure-app text. It stays
      // empty when only the path rule or nothing matched.
      int taskType = DownloadChooserDialog.getSafeVersionMode(info);
      if (taskType == 0)
      {
        taskType = DownloadChooserDialog.getSecureAppMode(info);
        if (taskType == 0)
        {
          if (!TextUtils.isEmpty(info.getPath())) {
            taskType = AppDownloadHelper.canDispatchDownload(info) ? 3 : 0;
          }
        }
        else
        {
          hintStr = (info.getRetryTime() == 1) || (info.getRetryTime() == 2) ? SkinUtils.getString2(R.string.download_guanjia_fornosafe) : SkinUtils.getString2(R.string.download_guanjia_forpaysafe);
        }
      }
      else {
        hintStr = SkinUtils.getString2(R.string.download_use_the_earn_money_url);
      }
      // Confirmation is skipped for APK files, and for type 3 unless the auto-install mode is 3.
      if (AppFileHelper.isApkType(filePath)) {
        info.confirmRequired = false;
      }
      if ((taskType == 3) && (autoInstall != 3)) {
        info.confirmRequired = false;
      }
      // The third argument is true unless source is 5, and the sixth is true only for showType 1.
      DownloadChooserDialog dlg = new DownloadChooserDialog(window, forced, info.source != 5, false, taskType, info.showType == 1, hintStr);
      
      // The dialog is fully configured and shown before the security check below, which is handed
      // the shown dialog.
      dlg.startCleanupThread();
      dlg.setDownloadTask(info);
      dlg.setFileName(filePath);
      dlg.setFileSize(strFileSize);
      
      dlg.setProgressListener(callback);
      dlg.setHint(window.getString(R.string.download_confirm_safesetting_on_tips));
      
      dlg.show();
      // Only type-0 dialogs are registered with AppDownloadManager for this request.
      if (taskType == 0) {
        AppDownloadManager.getInstance().registerDialog(info, dlg);
      }
      // from is 1 by default. An APK with type 0, or a file path equal to the package name string,
      // gives 2, or 5 when startup flag 67108864 is set and no package info is found for that
      // name.
      int from = 1;
      if (((AppFileHelper.isApkType(filePath)) && (taskType == 0)) || ((filePath != null) && (filePath.equals("com.tencent.android.qqdownloader"))))
      {
        PackageInfo packageInfo = IntentUtils2.getPackageInfo("com.tencent.android.qqdownloader", BrowserEngineManager.getInstance().getContext());
        if ((StartupFlags.hasFlag(67108864)) && (packageInfo == null)) {
          from = 5;
        } else {
          from = 2;
        }
      }
      BrowserEngineManager.getInstance().getSecurityManager().check(info.downloadUrl, filePath, from, dlg, false);
      // A request that still needs confirmation gets its task created now, bound to the open
      // chooser.
      if (info.confirmRequired) {
        BrowserEngineManager.getInstance().getDownloadManager().createTaskFromRequest(info).bindChooserDialog(dlg);
      }
      break;
    }
    case 16: 
    {
      // Here obj carries a file name, which is used to look the task up in the manager's lists.
      String fileName = (String)msg.obj;
      
      final DownloadManager2 taskStore = BrowserEngineManager.getInstance().getDownloadManager();
      
      final DownloadTask task = taskStore.findTaskInLists(fileName);
      if ((task != null) && (task.isConfirmRequired())) {
        return;
      }
      boolean deleteContext = false;
      int taskId = -1;
      String url = "";
      if (task != null) {
        // Only an existing task whose status is not 3 is acted on; a missing task leaves
        // deleteContext false and nothing happens.
        deleteContext = task.getStatus() != 3;
        taskId = task.getTaskId();
        task.getFileName();
        url = task.getUrl();
      }
      if (deleteContext)
      {
        // A negative id or an empty url ends the case without touching the task.
        if (taskId < 0) {
          break;
        }
        if (StringUtils.isEmpty(url)) {
          break;
        }
        // The task is removed from the store before the dialog appears. The listener still holds
        // the task and its id, so id 100 starts it again and 101 deletes its record and file.
        taskStore.removeTask(taskId);
        if (!task.isConfirmRequired())
        {
          final int finalId = taskId;
          
          DialogBuilder builder = new DialogBuilder();
          builder.setTitle((String)null);
          builder.setPositiveTextRes(R.string.browser_update_continue_download);
          builder.setNegativeTextRes(R.string.cancel);
          builder.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              int id = v.getId();
              if (id == 100) {
                taskStore.startTask(task);
              } else if (id == 101) {
                taskStore.deleteTaskAndFile(finalId, true);
              }
            }
          });
          builder.setMessageRes(R.string.batch_download_dager_info_warning);
          
          ConfigurableAlertDialog dialog = builder.create();
          dialog.setTitleColor(SkinUtils.getColor(com.tencent.mtt.R.color.dialog_title_red_text));
          dialog.show();
        }
      }
      break;
    }
    case 2: 
    {
      // arg1 carries the id of the task to restart.
      final int taskId = msg.arg1;
      final int taskMode = msg.arg2;
      
      DialogBuilder builder = new DialogBuilder();
      
      builder.setPositiveButton(SkinUtils.getString2(R.string.download_re_download), 1);
      builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);
      
      final ConfigurableAlertDialog dialog = builder.create();
      
      dialog.addMessageView(SkinUtils.getString2(R.string.download_restart_dialog_message), SkinUtils.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal), SkinUtils.getDimensionPixelOffset2(R.dimen.textsize_18));
      
      dialog.setClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          switch (v.getId())
          {
          case 100: 
            DownloadManager2 taskStore = BrowserEngineManager.getInstance().getDownloadManager();
            
            // restartTask may return null; then no toast is shown, but the dialog is still
            // dismissed.
            DownloadTask task = taskStore.restartTask(taskId);
            if (task != null) {
              // The top bit of the task flags picks the alternate toast text, which has an empty
              // action label.
              if ((task.getFlags() & 0x80000000) != 0) {
                NotifyUtils.postToastWithAction(SkinUtils.getString2(R.string.notify_wifitask_add_to_task_list), "");
              } else {
                NotifyUtils.postToastWithAction(SkinUtils.getString2(R.string.notify_add_to_task_list), SkinUtils.getString2(R.string.notify_check_img));
              }
            }
            dialog.dismiss();
            break;
          case 101: 
            dialog.dismiss();
            break;
          }
        }
      });
      dialog.show();
      break;
    }
    case 7: 
    {
      DialogBuilder builder = new DialogBuilder();
      builder.setTitleRes(R.string.prompt);
      builder.setMessageRes(R.string.no_space_on_sdcard);
      builder.setPositiveTextRes(R.string.ok);
      ConfigurableAlertDialog dialog = builder.create();
      dialog.show();
      break;
    }
    case 3: 
      ToastUtils.show(R.string.download_file_not_exist, Toast.LENGTH_SHORT);
      // After the toast, the task whose id is in arg1 is removed and deleted.
      BrowserEngineManager.getInstance().getDownloadManager().removeAndDeleteTask(msg.arg1);
      break;
    case 6: 
    {
      DialogBuilder builder = new DialogBuilder();
      builder.setMessageRes(R.string.file_picker_sdcard_not_exist);
      builder.setPositiveTextRes(R.string.ok);
      ConfigurableAlertDialog dialog = builder.create();
      dialog.show();
      break;
    }
    case 24: 
      FunctionWindowManager.getInstance().startWindow(119);
      break;
    case 11: 
    {
      // Hidden tasks get no notification at all. Internal tasks and tasks without a file name get
      // the notification but no follow-up.
      DownloadTask task = (DownloadTask)msg.obj;
      if (task.isHidden()) {
        return;
      }
      DownloadNotifier.showSuccessNotification(task);
      String fileName = task.getFileName();
      if ((task.isInternalTask()) || (TextUtils.isEmpty(fileName))) {
        return;
      }
      // Each follow-up needs shut state -1. The .apk match is case-sensitive, while .qbs and .qbx
      // lowercase the name first, so "A.APK" is not reported.
      if ((fileName.endsWith(".apk")) && (AppShutManager.getShutState() == -1))
      {
        // A set flag bit 1, plugin tasks, update tasks and a missing current activity each skip
        // the download report.
        if (((task.getFlags() & 1) != 1) && (!task.isPluginTask()) && (!task.isUpdateTask())) {
          QbActivityBase window = FunctionWindowManager.getInstance().getCurrentActivity();
          if (window != null) {
            reportDownloadStat(window, task);
          }
        }
      }
      else if ((fileName.toLowerCase().endsWith(".qbs")) && (AppShutManager.getShutState() == -1))
      {
        BrowserEngineManager.getInstance().getSettingsStore().installSkin(task.getFileFolderPath(), task.getFileName(), task.getDisplayName(), true);
      }
      else if ((fileName.toLowerCase().endsWith(".qbx")) && (AppShutManager.getShutState() == -1))
      {
        UpgradeInstaller.getInstance().verifyAndInstall(task);
      }
      break;
    }
    case 23: 
    {
      DialogBuilder builder = new DialogBuilder();
      builder.setMessageRes(R.string.download_xunlei_bad_bt_file);
      builder.setPositiveTextRes(R.string.ok);
      ConfigurableAlertDialog dialog = builder.create();
      
      dialog.show();
      break;
    }
    case 18: 
    {
      // obj is a Bundle whose "url" and "refer" entries go to the image viewer.
      Bundle bundle = (Bundle)msg.obj;
      String imageUrl = bundle.getString("url");
      msg.obj = bundle;
      ImageViewerWindow.showImageUrl(imageUrl, bundle.getString("refer"));
      break;
    }
    case 25: 
    {
      // A null request is ignored before any dialog is built.
      DownloadTaskInfo2 info = (DownloadTaskInfo2)msg.obj;
      if (info == null)
      {
        return;
      }
      showDownloadConfirm(taskManager, info);
      break;
    }
    case 26: 
    {
      DownloadTaskInfo2 info = (DownloadTaskInfo2)msg.obj;
      if (info == null)
      {
        return;
      }
      // arg1 equal to 1 picks the 44 dialog. Both paths park the request in the notifier first so
      // that cancel can clear it.
      if (msg.arg1 == 1)
      {
        taskQueue.setPendingTask(info);
        showSdcard44SwitchDialog(taskQueue);
      }
      else
      {
        taskQueue.setPendingTask(info);
        showSdcardSwitchDialog(taskQueue);
      }
      break;
    }
    case 27: 
    {
      DialogBuilder builder = new DialogBuilder();
      builder.setPositiveButton(SkinUtils.getString2(R.string.download), 2);
      builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);
      
      final ConfigurableAlertDialog alertDlg = builder.create();
      // The dialog is configured and shown, and ATNR2 reported, only when create returned one.
      if (alertDlg != null)
      {
        alertDlg.addTextLine(SkinUtils.getString2(R.string.download_file_abnormal_changed));
        // Id 100 starts the same task object again; 101 deletes it and its file by task.id.
        final DownloadTask task = (DownloadTask)msg.obj;
        alertDlg.setClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            switch (v.getId())
            {
            case 100: 
              BrowserEngineManager.getInstance().getDownloadManager().startTask(task);
              StatManager2.getInstance().reportUserBehavior("ATNR3");
              break;
            case 101: 
              BrowserEngineManager.getInstance().getDownloadManager().deleteTaskAndFile(task.id, true);
              break;
            }
          }
        });
        alertDlg.show();
        StatManager2.getInstance().reportUserBehavior("ATNR2");
      }
      break;
    }
    }
  }
  
  /**
   * Mode 99 shows the data-usage text, with the size formatted by getSaveFlowSizeString, and a
   * download label. Any other mode uses the video text and label. Confirming creates the task in
   * the given store and passes it to info.listener. Cancelling passes the request back; with a
   * null listener the dialog only closes.
   */
  private static void showDownloadConfirm(final DownloadManager2 taskStore, final DownloadTaskInfo2 info)
  {
    long FILE_SIZE = info.fileSize;
    String txt;
    String strOK;
    if (info.mode != 99)
    {
      txt = SkinUtils.getString2(R.string.video_download_confirm_msg);
      strOK = SkinUtils.getString2(R.string.video_cp_cache_ok_bnt);
    }
    else
    {
      txt = SkinUtils.getFormattedString(R.string.save_flow_note_without_wifi, new Object[] { StringUtils.getSaveFlowSizeString(FILE_SIZE) });
      strOK = SkinUtils.getString2(R.string.download);
    }
    DialogBuilder builder = new DialogBuilder();
    builder.setPositiveButton(strOK, 1);
    builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);
    final ConfigurableAlertDialog alertDlg = builder.create();
    alertDlg.addTextLine(txt);
    alertDlg.setClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        switch (v.getId())
        {
        case 100: 
          DownloadTask task = taskStore.createDownloadTask(info);
          if (info.listener != null) {
            info.listener.onTaskCreated(task);
          }
          alertDlg.dismiss();
          break;
        case 101: 
          if (info.listener != null) {
            info.listener.onTaskCancelled(info);
          }
          alertDlg.dismiss();
        }
      }
    });
    alertDlg.show();
  }
  
  /**
   * The message starts with the internal-storage text when the storage type is 0, else the
   * external one. Confirming opens window 104 with ViewID 1 and showSecondView 25 and keeps the
   * pending request; cancelling clears it.
   */
  private static void showSdcardSwitchDialog(TaskNotifier taskQueue)
  {
    DialogBuilder builder = new DialogBuilder();
    builder.setPositiveButton(SkinUtils.getString2(R.string.video_switch_message), 1);
    builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);
    final ConfigurableAlertDialog alertDlg = builder.create();
    String txt;
    if (BrowserEngineManager.getInstance().getPrefsStore().getDownloadStorageType() == 0) {
      txt = SkinUtils.getString2(R.string.setting_download_internal_sdcard);
    } else {
      txt = SkinUtils.getString2(R.string.setting_download_external_sdcard);
    }
    txt = txt + SkinUtils.getString2(R.string.download_switch_sdcard);
    alertDlg.addTextLine(txt);
    alertDlg.setClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        switch (v.getId())
        {
        case 100: 
          Bundle args = new Bundle();
          args.putInt("ViewID", 1);
          args.putInt("showSecondView", 25);
          FunctionWindowManager.getInstance().startWindow(104, args);
          alertDlg.dismiss();
          break;
        case 101: 
          alertDlg.dismiss();
          taskQueue.setPendingTask((DownloadTaskInfo2)null);
          break;
        }
      }
    });
    alertDlg.show();
  }
  
  /**
   * Same flow as showSdcardSwitchDialog, but with a fixed message that does not depend on the
   * storage type.
   */
  private static void showSdcard44SwitchDialog(TaskNotifier taskQueue)
  {
    DialogBuilder builder = new DialogBuilder();
    builder.setPositiveButton(SkinUtils.getString2(R.string.video_switch_message), 1);
    builder.setNegativeButton(SkinUtils.getString2(R.string.cancel), 3);
    final ConfigurableAlertDialog alertDlg = builder.create();
    String txt = SkinUtils.getString2(R.string.download_switch_44_external_sdcard);
    alertDlg.addTextLine(txt);
    alertDlg.setClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        switch (v.getId())
        {
        case 100: 
          Bundle args = new Bundle();
          args.putInt("ViewID", 1);
          args.putInt("showSecondView", 25);
          FunctionWindowManager.getInstance().startWindow(104, args);
          alertDlg.dismiss();
          break;
        case 101: 
          alertDlg.dismiss();
          taskQueue.setPendingTask((DownloadTaskInfo2)null);
          break;
        }
      }
    });
    alertDlg.show();
  }
  
  /**
   * Returns silently on a null context or task; otherwise it reports the folder, the name and the
   * task id as text with code 11.
   */
  private static void reportDownloadStat(Context context, DownloadTask task)
  {
    if (context == null) {
      return;
    }
    if (task == null) {
      return;
    }
    String taskId = "" + task.getTaskId();
    
    FileUtils2.reportDownload(task.getFileFolderPath(), task.getFileName(), taskId, 11, null);
  }
  
  /**
   * Builds a type-1 tip with a fixed tipsId and hands it to the push tips handler, with zeros for
   * the handler's other arguments.
   */
  public static void pushResumeTip()
  {
    TipsMsg tipMsg = new TipsMsg();
    tipMsg.title = SkinUtils.getString2(R.string.download);
    tipMsg.content = SkinUtils.getString2(R.string.download_resume_task_msg);
    tipMsg.type = 1;
    tipMsg.tipsId = "downoad_resume_push_msg";
    
    EngineConfig.getInstance().getPushTipsHandler().showTips(0, 0, 0L, tipMsg);
  }
}
