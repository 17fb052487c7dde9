/*
 * Builds and runs a download-list page inside a function window. The constructor loads tasks from
 * the download manager, creates a list backed by an adapter, and installs a normal toolbar and an
 * edit toolbar. Task events from the manager arrive through a listener and become messages on the
 * main-thread handler; these either refresh single rows or ask the adapter to rebuild on a worker
 * handler thread. Bulk delete and clear-all run on that worker thread and post toolbar updates
 * back to the main thread. Edit mode is the enabled state of the toggle base class, switched by
 * enable, disable and the back key.
 */
package com.tencent.mtt.browser.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionContainer;
import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.ToggleState;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.browser.BrowserFlags;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadWindow extends ToggleState implements FunctionPage, FunctionWindow2.WindowCallback
{
  final String logTag = "DownloadController";

  /**
   * Bound to the main looper, so every listener callback is re-dispatched onto the UI thread
   * before views are touched, whatever thread fired the callback.
   */
  Handler mainHandler = new MessageHandler(Looper.getMainLooper());
  /**
   * Handler on the "downloadDataThread" HandlerThread created in the constructor; it runs adapter
   * rebuilds and deletions; onDestroy quits its looper, after which posts to it are dropped.
   */
  Handler workHandler = null;

  /**
   * Stops showClearAllDialog from stacking a second dialog; it is set after show and cleared when
   * any dialog button is clicked.
   */
  boolean dialogShowing = false;

  DownloadManager2 downloadManager;
  private Context context;
  /**
   * Mode 1 selects the video title, a different adapter argument and the watermark set in
   * onAttach; every other value gives the general download list.
   */
  private byte mode = 0;

  FunctionWindow2 window;
  private ThemeLinearLayout container;
  EditableRecyclerView listView;
  FunctionContainer.ContainerStyle normalToolbarItem;
  FunctionContainer.ContainerStyle editToolbarItem;

  private Timer refreshTimer;

  protected DownloadTaskListAdapter adapter;

  long lastRefreshTime = 0;
  final int refreshDelay = 300;

  /**
   * Turns manager callbacks into message codes for MessageHandler: 0 completed, 1 failed, 2
   * created, 3 extension event. It is registered in the constructor and in onResume, and removed
   * in destroy.
   */
  private TaskListener taskListener = new TaskListenerAdapter()
  {
    @Override
    public void onTaskCreated(BaseTask obj)
    {
      Message message = new Message();
      // Code 2 makes MessageHandler schedule a full adapter refresh on the worker thread, since a
      // new task changes the list's contents.
      message.what = 2;
      message.obj = obj;

      mainHandler.sendMessage(message);
    }

    @Override
    public void onTaskFailed(BaseTask obj)
    {
      Message message = new Message();
      // Code 1 refreshes the failed row and may show the failure reason as a toast.
      message.what = 1;
      message.obj = obj;

      mainHandler.sendMessage(message);
    }

    @Override
    public void onTaskCompleted(BaseTask obj)
    {
      // only visible download tasks refresh the list
      if (!(obj instanceof DownloadTask) || (((DownloadTask)obj).isHiddenTask())) {
        return;
      }
      Message message = new Message();
      // Code 0 refreshes just the completed task's row.
      message.what = 0;
      message.obj = obj;

      mainHandler.sendMessage(message);
    }

    @Override
    public void onTaskExtEvent(BaseTask obj)
    {
      Message message = new Message();
      // Code 3 is handled like a created task: a full adapter refresh on the worker thread.
      message.what = 3;
      message.obj = obj;

      mainHandler.sendMessage(message);
    }

  };

  /**
   * Tasks are loaded only when the manager reports they are not yet loaded, and the listener is
   * attached before the list and adapter exist, so events can arrive during construction and are
   * queued on the main handler.
   */
  public DownloadWindow(DownloadManager2 dlManager, byte type, Context context, FunctionWindow2 fw)
  {
    this.mode = type;
    this.context = context;
    downloadManager = dlManager;

    if (!downloadManager.isLoaded()) {
      downloadManager.loadTasks();
    }
    downloadManager.addListener(taskListener);

    // This worker thread lives until onDestroy quits its looper; destroy alone does not stop it.
    HandlerThread thread = new HandlerThread("downloadDataThread");
    thread.start();
    workHandler = new Handler(thread.getLooper());

    container = new ThemeLinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

    container.setLayoutParams(lp);

    listView = new EditableRecyclerView(context, true, false);

    listView.setWatermarkEnabled(false);

    EditableViewHolder.Config itemConfig = new EditableViewHolder.Config();
    itemConfig.horizontalPadding = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);

    listView.setItemConfig(itemConfig);

    listView.setOverScrollEnabled(false);

    String downLoadTitle;


    // Both branches pick the window title and build the adapter; mode 1 passes 262144 as the
    // adapter's last argument, and all other modes pass -1.
    switch (this.mode) {
    case 1:
      downLoadTitle = SkinUtils.getString2(R.string.video_dowload_wnd_title);
      adapter = new DownloadTaskListAdapter(this, listView, downloadManager, 262144);
      break;
    default:
      downLoadTitle = SkinUtils.getString2(R.string.tab_downloadmanagement);
      adapter = new DownloadTaskListAdapter(this, listView, downloadManager, -1);
    }

    listView.setAdapter(adapter);

    container.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));

    window = fw;

    window.setTitle(downLoadTitle);

    normalToolbarItem = new FunctionContainer.ContainerStyle();

    // With hideEmptyToolbar set, the normal toolbar starts hidden; updateToolbar and
    // refreshEditStatus make it visible once tasks exist.
    if (BrowserFlags.hideEmptyToolbar)
      normalToolbarItem.visible = false;
    else
      normalToolbarItem.visible = true;
    normalToolbarItem.rightButtonType = 105;
    // The right button starts with filler text; updateToolbar swaps in the clear-task text and
    // enables it only when the list has tasks and edit mode is off.
    normalToolbarItem.rightButtonText = "　　　　";
    normalToolbarItem.rightButtonId = 100;
    normalToolbarItem.rightButtonListener = new View.OnClickListener()
    {
      public void onClick(View v) {
        StatReport.getInstance().recordCode(262);

        onClearAllClicked();
      }
    };
    normalToolbarItem.title = downLoadTitle;

    // In the edit toolbar, the left button leaves edit mode through disable, the right button
    // opens the remove dialog, and the middle button re-downloads. setEditButtonsByCount enables
    // the right and middle buttons together.
    this.editToolbarItem = new FunctionContainer.ContainerStyle();
    editToolbarItem.visible = true;

    editToolbarItem.firstButtonType = 107;
    editToolbarItem.leftButtonType = 105;
    editToolbarItem.leftButtonText = SkinUtils.getString2(R.string.done);
    editToolbarItem.leftButtonId = 101;
    editToolbarItem.leftButtonListener = new View.OnClickListener()
    {
      public void onClick(View v) {
        disable();

      }

    };
    editToolbarItem.rightButtonType = 105;
    editToolbarItem.rightButtonText = SkinUtils.getString2(R.string.delete);
    editToolbarItem.rightButtonId = 102;
    editToolbarItem.rightButtonListener = new View.OnClickListener()
    {
      public void onClick(View v) {
        StatReport.getInstance().recordCode(263);
        showRemoveDialog();
      }
    };
    editToolbarItem.middleButtonType = 105;
    editToolbarItem.middleButtonText = SkinUtils.getString2(R.string.download_re_download);
    editToolbarItem.middleButtonId = 100;
    // The re-download button restarts the selected tasks.
    editToolbarItem.middleButtonListener = new View.OnClickListener()
    {
      public void onClick(View v) {
        StatReport.getInstance().recordCode(263);
        restartSelectedTasks();
      }
    };
    editToolbarItem.title = downLoadTitle;

    // Both toolbars are installed once here; later calls pass null for whichever toolbar they
    // leave unchanged.
    window.setToolbars(this.normalToolbarItem, this.editToolbarItem);

    window.setContentView(container);
  }

  public Handler getMainHandler()
  {
    return mainHandler;
  }

  public Handler getWorkHandler() {
    return workHandler;
  }

  /**
   * Delete and re-download are always switched together, because both act on the current
   * selection.
   */
  public void setEditButtonsEnabled(boolean isEnabled) {
    editToolbarItem.middleButtonEnabled = isEnabled;
    editToolbarItem.rightButtonEnabled = isEnabled;

    window.refreshToolbars();
  }

  /**
   * The daemon timer fires first after one second and then every second. Each tick posts to the
   * main handler because TimerTask runs on the timer's own thread. Rows are redrawn only while the
   * manager reports active downloads. A second call while a timer exists does nothing, and any
   * exception from creating or scheduling the timer is swallowed.
   */
  public void startRefreshTimer()
  {
    if (refreshTimer == null) {
      try {
        refreshTimer = new Timer("DownloadRefreshTimer", true);
        TimerTask timerTask = new TimerTask()
        {
          public void run()
          {
            mainHandler.post(new Runnable()
            {
              public void run() {
                if (downloadManager.hasActiveDownloads()) {
                  listView.refreshItem(-1);
                }
              }
            });
          }
        };
        refreshTimer.schedule(timerTask, 1000L, 1000L);
      } catch (Throwable t) {
      }
    }
  }

  /**
   * A cancelled java.util.Timer cannot be scheduled again, so the field is nulled; the next
   * onAttach then builds a new timer.
   */
  private void stopRefreshTimer() {
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }
  }

  public DownloadTaskListAdapter getAdapter()
  {
    return adapter; }

  /**
   * Shuts down the adapter, unregisters the listener, stops the timer and marks the window
   * invisible in the manager. The worker looper keeps running until onDestroy.
   */
  @Override
  public void destroy() {
    if (adapter != null) {
      adapter.shutdown();
    }
    downloadManager.removeListener(taskListener);
    stopRefreshTimer();

    downloadManager.setWindowVisible(false);
  }

  /**
   * Returns early when already enabled, so repeated calls are harmless. The edit buttons start
   * enabled only if positions are already checked; a null or empty list disables them.
   */
  @Override
  public void enable()
  {
    if (isEnabled()) {
      return;
    }
    super.enable();

    window.enterEditMode();

    ArrayList<Integer> list = adapter.getCheckedPositions();
    if ((list == null) || (list.size() == 0))
      setEditButtonsEnabled(false);
    else
      setEditButtonsEnabled(true);
  }

  /**
   * super.disable runs before refreshToolbar so that isEnabled is false and the normal toolbar is
   * refreshed; the list's own edit mode is switched off here as well.
   */
  @Override
  public void disable()
  {
    if (!isEnabled()) {
      return;
    }
    super.disable();
    window.exitEditMode();
    listView.setEditMode(false);
    refreshToolbar();
  }

  @Override
  public void onSizeChanged(int width, int height)
  {
  }

  @Override
  public boolean isFullScreen()
  {
    return false;
  }

  /**
   * In edit mode, the back key is consumed to leave edit mode; otherwise it returns false so the
   * window handles the key.
   */
  @Override
  public boolean handleBackKey(int keyCode)
  {
    if (isEnabled()) {
      disable();
      return true;
    }
    return false;
  }

  /**
   * Does nothing in edit mode, where the edit toolbar's state is driven by the selection instead.
   */
  public void refreshToolbar()
  {
    if (!isEnabled())
      updateToolbar(false);
  }

  /**
   * With hideEmptyToolbar on and no tasks, the toolbar is hidden and its right button is disabled
   * with filler text. With tasks outside edit mode, it is visible and the right button is enabled
   * with the clear-task text. In edit mode, the right button is always disabled.
   */
  public void updateToolbar(boolean isEditMode)
  {
    boolean hasItems = false;

    if (adapter != null) {
      hasItems = adapter.hasTasks();
    }

    com.tencent.mtt.base.functionwindow.FunctionContainer.ContainerStyle tb = null;
    if (!isEditMode)
      tb = window.getNormalToolbar();
    else {
      tb = window.getEditToolbar();
    }
    if (null != tb)
    {
      tb.visible = (BrowserFlags.hideEmptyToolbar ? hasItems : true);
      if ((hasItems) && (!isEditMode)) {
        tb.rightButtonEnabled = true;
        tb.rightButtonText = SkinUtils.getString2(R.string.clear_download_task);
      } else {
        tb.rightButtonEnabled = false;
        tb.rightButtonText = "　　　　";
      }
      window.setToolbars(tb, null);
    }
  }

  /**
   * A null adapter or a null checked list counts as zero selected.
   */
  public void refreshSelectionState()
  {
    int selectedCount = 0;
    if ((adapter != null) && (adapter.getCheckedPositions() != null)) {
      selectedCount = adapter.getCheckedPositions().size();
    }
    setEditButtonsByCount(selectedCount);
  }

  /**
   * Zero disables both selection buttons and a positive count enables both; a negative count
   * leaves the flags unchanged but still pushes the edit toolbar again.
   */
  private void setEditButtonsByCount(int selectdCount)
  {
    if (null != editToolbarItem)
    {
      if (selectdCount == 0) {
        editToolbarItem.rightButtonEnabled = false;
        editToolbarItem.middleButtonEnabled = false;
      } else if (selectdCount > 0) {
        editToolbarItem.rightButtonEnabled = true;
        editToolbarItem.middleButtonEnabled = true;
      }

      window.setToolbars(null, editToolbarItem);
    }
  }

  public void onClearAllClicked()
  {
    showClearAllDialog();
  }

  /**
   * The delete-file checkbox starts from the app config setting. The whole row toggles it on click
   * because the checkbox itself is not focusable. Any button dismisses the dialog and clears
   * dialogShowing, and only the button with id 100 goes on to clear the list.
   */
  private void showClearAllDialog()
  {
    if (!dialogShowing) {
      final ConfigurableAlertDialog dialog = new ConfigurableAlertDialog(FunctionWindowManager.getInstance().getCurrentActivity(), null, SkinUtils.getString2(R.string.clear_all), 2, SkinUtils.getString2(R.string.cancel), 3, null, 0, ConfigurableAlertDialog.HeaderStyle.WHITE_WITHOUT_HEADER, true, (byte)101, -1);

      dialog.addTextLine(SkinUtils.getString2(R.string.download_clear_confirm_message));

      ThemeLinearLayout layout = new ThemeLinearLayout(FunctionWindowManager.getInstance().getCurrentActivity());
      layout.setFocusable(true);

      LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      lParam.gravity = Gravity.CENTER;
      lParam.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.dialog_title_content_margin_top);

      layout.setLayoutParams(lParam);

      layout.setOrientation(LinearLayout.HORIZONTAL);
      final ThemeCheckBox checkBox = new ThemeCheckBox(FunctionWindowManager.getInstance().getCurrentActivity());

      checkBox.setChecked(BrowserEngineManager.getInstance().getAppConfig().isDeleteTaskWithFileDelete());

      checkBox.setFocusable(false);

      layout.addView(checkBox, new LinearLayout.LayoutParams(checkBox.getCheckBoxWidth(), checkBox.getCheckBoxHeight()));
      StateTextView textView = new StateTextView(FunctionWindowManager.getInstance().getCurrentActivity());

      textView.setPadding(SkinUtils.getDimensionPixelSize2(R.dimen.dialog_checkbox_right_margin), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());

      layout.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v) {
          boolean bChecked = !checkBox.isChecked();
          checkBox.setChecked(bChecked);
        }
      });
      textView.setText(SkinUtils.getString2(R.string.download_note_delete_file));

      textView.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_c2);
      layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

      dialog.setCustomView(layout);

      dialog.setClickListener(new View.OnClickListener()
      {

        public void onClick(View v) {
          dialog.dismiss();
          dialogShowing = false;

          if (v.getId() == 100)
          {
            // The checkbox choice is stored as the new default, so the next clear or remove dialog
            // opens with the same setting.
            BrowserEngineManager.getInstance().getAppConfig().setDeleteTaskWithFileDelete(checkBox.isChecked());

            // Deletion runs on the worker thread, which reads the checkbox again there; the
            // toolbar refresh is posted back to the main handler at the end.
            workHandler.post(new Runnable()
            {
              public void run() {
                boolean needDeleteFile = checkBox.isChecked();
                if (downloadManager == null || adapter == null) {
                  return;
                }

                ArrayList<File> files = new ArrayList<File>();
                ArrayList<Integer> taskIds = new ArrayList<Integer>();
                ArrayList<String> names = new ArrayList<String>();

                // It walks every task in adapter.tasks, not just the checked ones, so all listed
                // tasks are cleared.
                collectTasks(adapter.tasks, needDeleteFile, files, taskIds, names);

                adapter.clearChecked();


                // The file callback is null here, so unlike the remove dialog, no toast reports a
                // failed file deletion.
                downloadManager.deleteTasks(taskIds, needDeleteFile, null, files, names);

                adapter.removeTasks(taskIds);
                adapter.scheduleRefresh(false);
                adapter.notifyDataChanged();
                mainHandler.post(new Runnable() {
                  public void run() {
                    refreshToolbar();
                  }
                });
              }

              // Each task adds exactly one id and one name, so those two lists stay index-aligned;
              // files may be shorter. For example, with three tasks where one has no file, this
              // yields three ids, three names and two files.
              private void collectTasks(List<DownloadTask> tasks, boolean needDeleteFile, ArrayList<File> files, ArrayList<Integer> taskIds, ArrayList<String> names)
              {
                for (DownloadTask task : tasks) {
                  if (needDeleteFile) {
                    File file = DownloadManager2.getTaskFile(task);
                    if ((file != null) && (files != null)) {
                      files.add(file);
                    }
                  }
                  taskIds.add(Integer.valueOf(task.getTaskId()));
                  names.add(task.getFileName());
                }
              }
            });
          }
        }
      });
      dialog.show();
      dialogShowing = true;
    }
  }

  /**
   * Restarts each selected task; the edit toolbar's re-download button
   * calls it. Nothing happens if storage is not ready or nothing is selected.
   */
  void restartSelectedTasks() {
    if (!AppFileHelper.checkSdcardAvailable())
      return;
    final ArrayList<Integer> checkedPositions = adapter.getCheckedPositions();
    if ((checkedPositions == null) || (checkedPositions.size() == 0))
      return;
    for (Integer itemId : checkedPositions) {
      DownloadTask task = adapter.getTask(itemId.intValue());
      if (task != null)
      {
        // The old id is kept because restartTask returns a task whose id may differ. The video
        // data manager is given both ids so it can remap its record.
        int id = task.getTaskId();
        // Free space is measured for the task's own folder, so tasks saved in different folders
        // are checked separately.
        long availableSpace = AppFileHelper.getSdcardFreeSpaceFor(task.getFileFolderPath());

        // A value of -1 means the free space is unknown, and a total size of zero or less also
        // skips the check. For example, with 10000 bytes free and a 9000-byte task, 9000 > 10000 -
        // 2048 = 7952, so the method returns. Later selected tasks are then not restarted, and
        // edit mode stays on.
        if ((availableSpace != -1L) && (task.getTotalSize() > 0L) && (task.getTotalSize() > availableSpace - 2048L))
        {
          return;
        }
        DownloadTask realTask = downloadManager.restartTask(task.getTaskId());

        if ((realTask != null) && (realTask.isVideoTask() || realTask.isVideoCacheTask())) {
          IVideoDataManager videoDataManager = BrowserEngineManager.getInstance().getVideoDataManager();
          if (videoDataManager != null) {
            videoDataManager.syncDownloadTaskStatus(id, realTask.getTaskId());
          }
        }

        adapter.clearChecked();
        listView.refreshItem(-2);
      }
    }

    // Leaving edit mode and notifying the adapter happen only after every selected task was
    // processed without an early return.
    disable();

    adapter.notifyDataChanged();
  }

  /**
   * Builds the same checkbox dialog as clear-all, but without the dialogShowing guard, and deletes
   * only the checked rows.
   */
  void showRemoveDialog() {
    final ConfigurableAlertDialog dialog = new ConfigurableAlertDialog(FunctionWindowManager.getInstance().getCurrentActivity(), null, SkinUtils.getString2(R.string.remove), 2, SkinUtils.getString2(R.string.cancel), 3, null, 0, ConfigurableAlertDialog.HeaderStyle.WHITE_WITHOUT_HEADER, true, (byte)101, -1);

    dialog.addTextLine(SkinUtils.getString2(R.string.download_delete_multi_item_confirm_message));

    ThemeLinearLayout layout = new ThemeLinearLayout(FunctionWindowManager.getInstance().getCurrentActivity());
    layout.setFocusable(true);

    LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lParam.gravity = Gravity.CENTER;
    lParam.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.dialog_title_content_margin_top);

    layout.setLayoutParams(lParam);

    layout.setOrientation(LinearLayout.HORIZONTAL);
    final ThemeCheckBox checkBox = new ThemeCheckBox(FunctionWindowManager.getInstance().getCurrentActivity());

    checkBox.setChecked(BrowserEngineManager.getInstance().getAppConfig().isDeleteTaskWithFileDelete());

    checkBox.setFocusable(false);

    layout.addView(checkBox, new LinearLayout.LayoutParams(checkBox.getCheckBoxWidth(), checkBox.getCheckBoxHeight()));
    StateTextView textView = new StateTextView(FunctionWindowManager.getInstance().getCurrentActivity());

    textView.setPadding(SkinUtils.getDimensionPixelSize2(R.dimen.dialog_checkbox_right_margin), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());

    layout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        boolean bChecked = !checkBox.isChecked();
        checkBox.setChecked(bChecked);
      }
    });
    textView.setText(SkinUtils.getString2(R.string.download_note_delete_file));

    textView.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_c2);
    layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

    dialog.setCustomView(layout);

    dialog.setClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        dialog.dismiss();

        if (v.getId() == 100)
        {
          BrowserEngineManager.getInstance().getAppConfig().setDeleteTaskWithFileDelete(checkBox.isChecked());

          workHandler.post(new Runnable()
          {
            public void run() {
              deleteTasks(checkBox.isChecked());
            }
          });
        }
      }

      // Runs on the worker thread and collects ids and names for checked positions whose task
      // still exists, adding each task's file only when files are to be deleted. If the checked
      // list is null, it returns before clearing the selection or deleting anything.
      public void deleteTasks(boolean deleteFlag)
      {
        ArrayList<Integer> deleteIDList = new ArrayList<Integer>();
        ArrayList<String> taskNames = new ArrayList<String>();
        ArrayList<File> files = new ArrayList<File>();
        DownloadManager2.FileDeleteCallback callback = null;

        // A callback is built only when files are being deleted, so a failed file deletion shows a
        // short toast.
        if (deleteFlag) {
          callback = new DownloadManager2.FileDeleteCallback() {
            @Override
            public void onDeleteSucceeded(File file) {
            }

            @Override
            public void onDeleteFailed(File file) {
              ToastUtils.show(R.string.download_delete_file_failed, Toast.LENGTH_SHORT);
            }
          };
        }

        if ((adapter != null) && (downloadManager != null))
        {
          ArrayList<Integer> deletePositionList = adapter.getCheckedPositions();
          if (deletePositionList != null) {
            for (Integer pos : deletePositionList) {
              DownloadTask task = adapter.getTask(pos.intValue());
              if (task != null) {
                deleteIDList.add(Integer.valueOf(task.getTaskId()));
                taskNames.add(task.getFileName());

                if (deleteFlag)
                  files.add(DownloadManager2.getTaskFile(task));
              }
            }
          }
          else {
            return;
          }
          adapter.clearChecked();


          // The manager deletes the tasks first; only then are they removed from the adapter and a
          // rebuild scheduled.
          downloadManager.deleteTasks(deleteIDList, deleteFlag, callback, files, taskNames);

          adapter.removeTasks(deleteIDList);
          adapter.scheduleRefresh(false);

          // disable runs before refreshToolbar on the main thread, so the toolbar update sees edit
          // mode off and refreshes the normal toolbar.
          mainHandler.post(new Runnable() {
            public void run() {
              disable();
              refreshToolbar();
            }
          });
        }
      }
    });
    dialog.show();
  }

  @Override
  public void onNewIntent(Intent intent)
  {
  }

  @Override
  public boolean isReusable()
  {
    return true;
  }

  /**
   * Only request code 122, with an adapter present, triggers a full refresh; all other results are
   * ignored.
   */
  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent data)
  {
    if ((reqCode == 122) &&
      (adapter != null))
      adapter.scheduleRefresh(true);
  }

  @Override
  public boolean isTinted()
  {
    return true;
  }

  @Override
  public void onPause()
  {
  }

  /**
   * Quitting the worker looper ends the thread started in the constructor; anything posted to
   * workHandler afterwards is dropped.
   */
  @Override
  public void onDestroy()
  {
    if (workHandler != null) {
      workHandler.getLooper().quit();
    }
  }

  // FunctionPage: the function window's calls, answered by the WindowCallback methods below.
  @Override
  public void onResultReceived(int requestCode, int errorCode, Intent data)
  {
    // Forwards to onActivityResult, reusing the request-code check there.
    onActivityResult(requestCode, errorCode, data);
  }

  @Override
  public void onFocusChanged(boolean focused)
  {
  }

  @Override
  public boolean onBackKey(int keyCode)
  {
    return handleBackKey(keyCode);
  }

  @Override
  public boolean isBackEnabled()
  {
    return true;
  }

  @Override
  public void onVisibilityChanged(boolean visible)
  {
    if (visible) {
      onShow();
    } else {
      onHide();
    }
  }

  @Override
  public void onPause(boolean isForeground)
  {
  }

  /**
   * Re-registers the listener that destroy removed and marks the window visible again, reversing
   * destroy's last two steps.
   */
  @Override
  public void onResume(boolean newState)
  {
    downloadManager.addListener(taskListener);
    downloadManager.setWindowVisible(true);
  }

  /**
   * On the worker thread, this sets the normal toolbar's visibility and right-button fields from
   * whether tasks exist, without pushing them to the window. It then schedules a rebuild and posts
   * notifyDataChanged to the main thread. Once the worker looper has quit, none of this runs.
   */
  public void refreshEditStatus()
  {
    if (workHandler != null)
      workHandler.post(new Runnable()
      {
        public void run() {
          boolean hasItems = adapter.hasTasks();
          boolean bEnable = BrowserFlags.hideEmptyToolbar ? hasItems : true;
          normalToolbarItem.visible = (bEnable);

          normalToolbarItem.rightButtonEnabled = (hasItems);
          normalToolbarItem.rightButtonText = (hasItems ? SkinUtils.getString2(R.string.clear_download_task) : "　　　　");

          adapter.scheduleRefresh(true);

          if (mainHandler != null)
            mainHandler.post(new Runnable() {
              public void run() {
                adapter.notifyDataChanged();
              }
            });
        }
      });
  }

  @Override
  public void onShow()
  {
    // Each time the page becomes visible, the adapter rebuilds so the list reflects changes made
    // while it was hidden.
    adapter.scheduleRefresh(true);
  }

  @Override
  public void onHide()
  {
  }

  @Override
  public void onDetach()
  {
  }

  /**
   * The label order does not matter: mode 1 goes to its case and shows the watermark with the
   * empty-list note, and every other mode clears the unread-downloads flag. All modes then refresh
   * the toolbar state, notify the list and start the refresh timer.
   */
  @Override
  public void onAttach()
  {
    switch (mode) {
    default:
      if (BrowserEngineManager.getInstance().getAppConfig().hasUnreadDownloads()) {
        BrowserEngineManager.getInstance().getAppConfig().setHasUnreadDownloads(false);
      }
      break;
    case 1:
      listView.setWatermarkEnabled(true);
      listView.setWatermark(SkinUtils.getBitmap(com.tencent.mtt.R.drawable.theme_download_watermark_normal), SkinUtils.getString2(R.string.dl_no_cache_task_note));
    }

    refreshEditStatus();
    listView.onShown();
    startRefreshTimer();
  }

  /**
   * Runs on the main looper; codes 2 and 3 are handed back to the worker thread, while codes 0 and
   * 1 refresh rows on the UI thread.
   */
  private class MessageHandler extends Handler
  {
    public MessageHandler(Looper looper)
    {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 0:
        // A completed or failed task can change which actions apply, so the edit buttons are
        // recomputed while in edit mode.
        if (isEnabled()) {
          refreshSelectionState();
        }
        final DownloadTask taskCompleted = (DownloadTask)msg.obj;

        // The row refresh is posted rather than run inline, so it runs after the current message
        // finishes.
        mainHandler.post(new Runnable()
        {
          public void run() {
            listView.refreshItem(taskCompleted.getTaskId());
          } } );
        break;
      case 2:
        workHandler.post(new Runnable()
        {
          public void run() {
            adapter.scheduleRefresh(true);
          }
        });
        break;
      case 1:
        if (isEnabled()) {
          refreshSelectionState();
        }
        final DownloadTask taskFailed = (DownloadTask)msg.obj;


        mainHandler.post(new Runnable()
        {
          public void run() {
            listView.refreshItem(taskFailed.getTaskId());
          } } );
        // The reason is shown as a long toast only when it is non-null, non-empty and the task is
        // not silent.
        String tip = ((DownloadTask)msg.obj).getFailedReason();

        if ((tip != null) && (!"".equals(tip)) && (!taskFailed.isSilent())) {
          ToastUtils.show(tip, Toast.LENGTH_LONG);
        }
        break;
      case 3:
        workHandler.post(new Runnable()
        {
          public void run() {
            adapter.scheduleRefresh(true);
          }
        });
      }
    }
  }
}
