/*
 * Drives an update button through numbered display states while an upgrade package downloads and
 * installs. The button listens to download manager task events and to install callbacks from
 * UpgradeInstaller and IncrementalUpdateManager. It turns each event into a message and lets the
 * inner handler apply the state change; setState then picks the button text and style for that
 * state. Entering state 101 starts a self-repeating message 100 that polls the named download task
 * each second. statusCode records the outcome as a separate number alongside state, and setOwner
 * supplies the dialog whose task status the poll consults.
 */
package com.tencent.mtt.browser.setting.update;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.update.upgrade.IncrementalUpdateManager;
import com.tencent.mtt.browser.update.upgrade.UpgradeInstaller;
import com.tencent.mtt.browser.update.upgrade.UpdateUrlHelper;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import java.io.File;

public class UpdateProgressButton extends StyledButton
    implements TaskListener
{
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the button; every state change posted here is applied on that thread.
     */
    private class UpdateMessageHandler extends Handler
    {

        @Override
        public void handleMessage(Message message)
        {
            if(message == null)
            {
                return;
            }
            switch (message.what)
            {
            default:
                break;

            case 100:
                // Message 100 looks up the task by taskName; when there is no such task nothing
                // changes and polling stops.
                DownloadTask downloadTask = BrowserEngineManager.getInstance().getDownloadManager().getTask(taskName);
                if(downloadTask != null)
                {
                    int i = downloadTask.getErrorCode();
                    // For task state 0, 1 or 2 the task's progress is copied in; otherwise the
                    // dialog's task status decides the fallback state.
                    if(isTaskFinished(downloadTask))
                    {
                        int k = downloadTask.getProgress();
                        setProgress(k);
                        // keep polling the progress once a second while downloading
                        if(k < 100 && state == 101)
                        {
                            setEnabled(false);
                            UpdateProgressButton.this.handler.removeMessages(100);
                            UpdateProgressButton.this.handler.sendEmptyMessageDelayed(100, 1000L);
                        }
                    } else
                    {
                        // statusListener must have been set through setOwner before this branch
                        // runs.
                        int l = statusListener.getTaskStatus();
                        switch(l)
                        {
                        // Any status other than 1006, 5, 6 or 7 resets to state 100 with
                        // statusCode 1000; status 1006 leaves everything as it is.
                        default:
                            setEnabled(true);
                            setState(100);
                            statusCode = 1000;
                            break;

                        case 1006: 
                            break;

                        case 5:
                            // Error code 3 maps to state 104 with code 1005; any other error code
                            // maps to 103 with code 1004.
                            if(i == 3)
                            {
                                setState(104);
                                statusCode = 1005;
                                setEnabled(true);
                            } else
                            {
                                setState(103);
                                statusCode = 1004;
                                setEnabled(true);
                            }
                            break;

                        case 6:
                        case 7:
                            setState(104);
                            statusCode = 1005;
                            setEnabled(true);
                            break;
                        }
                    }
                    invalidate();
                }
                break;

            case 101:
                // Message 101 carries the completed task posted by onTaskCompleted.
                handleTaskResult((BaseTask)message.obj);
                break;

            case 102:
                setState(107);
                statusCode = 1007;
                break;

            case 103:
                // Message 103 uses the same error-code split as status 5 above, but only the 103
                // branch re-enables the button.
                boolean flag = ((DownloadTask)message.obj).getErrorCode() == 3;
                if(flag)
                {
                    setState(104);
                    statusCode = 1005;
                } else
                {
                    setState(103);
                    statusCode = 1004;
                    setEnabled(true);
                }
                break;

            case 104:
                // Message 104 takes its target state from arg1, so install callbacks arriving on
                // other threads change state here.
                setState(message.arg1);
                break;
            }
        }

        boolean isTaskFinished(DownloadTask task)
        {
            // True only for task states 0, 1 and 2.
            return task != null && (task.getState() == 2 || task.getState() == 0 || task.getState() == 1);
        }

        private UpdateMessageHandler()
        {
        }

    }


    String taskName;
    String newVersion;
    /**
     * Current display state, from 100 to 112; it starts at 100.
     */
    int state;
    private int progress;
    Handler handler;
    /**
     * Stays -1 until setUpdateType is called; values 2, 4 and 5 register install callbacks and
     * also change how handleTaskResult ends a download.
     */
    protected int updateType;
    private Drawable bkgDrawable;
    private Drawable progressDrawable;
    private int progressWidth;
    private String tipArgument;
    UpdateDialog statusListener;
    private int targetId;
    /**
     * Outcome code set alongside state changes, for example 1001 when a download finishes and 1005
     * when it can be continued.
     */
    public int statusCode;

    public UpdateProgressButton()
    {
        // Uses the engine manager's context, so BrowserEngineManager must be initialised before
        // any button is built.
        super(BrowserEngineManager.getInstance().getContext());
        state = 100;
        progress = 0;
        handler = new UpdateMessageHandler();
        updateType = -1;
        targetId = -1;
        loadDrawables();
    }

    private void loadDrawables()
    {
        bkgDrawable = SkinUtils.getDrawable(R.drawable.theme_common_btn_loading_bkg);
        progressDrawable = SkinUtils.getDrawable(R.drawable.theme_common_btn_loading_progress);
        progressWidth = progressDrawable.getIntrinsicWidth();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // While downloading, every redraw reapplies style 11 and the stored progress before the
        // base class draws.
        if(101 == state)
        {
            setStyle(11);
            setProgress(progress);
        }
        super.onDraw(canvas);
    }

    public void setNewVersion(String s)
    {
        newVersion = s;
    }

    public void setTipArgument(String s)
    {
        tipArgument = s;
    }

    public void setState(int i)
    {
        state = i;
        switch(state)
        {
        default:
            return;

        case 100:
            // Update types 3 and 5 get the incremental download label; all other types get the
            // full update label.
            if(updateType == 3 || updateType == 5)
            {
                setStateText(10, SkinUtils.getString2(com.tencent.mtt.intl.R.string.download_incr_now));
                return;
            } else
            {
                setStateText(10, SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_update_now));
                return;
            }

        case 101:
            setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_downloading));
            // Removing any pending 100 before sending a new one keeps a single polling chain, so
            // re-entering 101 never doubles the poll rate.
            handler.removeMessages(100);
            handler.sendEmptyMessage(100);
            return;

        case 102:
            setStateText(7, SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_install_now));
            return;

        case 103:
            setStateText(10, SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_retry_download));
            return;

        case 104:
            setStateText(10, SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_continue_download));
            return;

        case 105:
            setStyle(6);
            setEnabled(false);
            return;

        case 106:
            // State 106 formats newVersion into its label; onFileReady stores a size string there
            // before posting 106.
            setStateText(10, String.format(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_retry_download_x5), new Object[] {
                newVersion
            }));
            return;

        case 107:
            setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.save_flow_note_1));
            setStateText(7, SkinUtils.getString2(com.tencent.mtt.intl.R.string.save_flow_note_1));
            setEnabled(false);
            return;

        case 108:
            setStateText(10, SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_startcore_dialog_title));
            return;

        case 109:
            setStateText(10, SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_stopcore_dialog_title));
            return;

        case 110:
            // tipArgument should be set before entering 110, because it fills the label's
            // placeholder.
            setStateText(10, String.format(SkinUtils.getString2(com.tencent.mtt.intl.R.string.browser_update_startcore_net_dialog_title), new Object[] {
                tipArgument
            }));
            return;

        case 111:
            setStateText(7, SkinUtils.getString2(com.tencent.mtt.intl.R.string.save_floa_installing));
            setEnabled(false);
            return;

        case 112:
            setStateText(10, SkinUtils.getString2(com.tencent.mtt.intl.R.string.core_update_reboot));
            return;
        }
    }

    public void setTaskId(int i)
    {
        targetId = i;
    }

    public void setProgress(int i)
    {
        // Out-of-range values are ignored and keep the previous progress: setProgress(-1) after
        // setProgress(40) leaves 40.
        if(i >= 0 && i <= 100)
        {
            progress = i;
        }
    }

    public void setTaskName(String s)
    {
        taskName = s;
    }

    public void setUpdateType(int i)
    {
        updateType = i;
        // Only types 2, 4 and 5 replace the install listeners; setting any other type leaves
        // listeners from an earlier call in place.
        if(updateType == 2 || updateType == 4 || updateType == 5)
        {
            UpgradeInstaller.getInstance().setInstallListener(new UpgradeInstaller.InstallListener() {

                @Override
                public void onInstallSuccess()
                {
                    // arg1 105 makes the handler show state 105, which disables the button.
                    handler.sendMessage(handler.obtainMessage(104, 105, -1));
                    postInvalidate();
                    postInvalidate();
                }

                @Override
                public void onFileReady(String path)
                {
                }

                @Override
                public void onInstallFailed()
                {
                }

            });
            IncrementalUpdateManager.getInstance().setCallback(new UpgradeInstaller.InstallListener() {

                @Override
                public void onInstallSuccess()
                {
                    // State 112 shows the reboot prompt. statusCode is set here on the callback's
                    // thread, while the state change waits for the handler.
                    handler.sendMessage(handler.obtainMessage(104, 112, -1));
                    statusCode = 1009;
                    setEnabled(true);
                    postInvalidate();
                }

                // IncrementalUpdateManager calls onInstallFailed once the patches are applied
                // (installing) and onFileReady with the full package size when the patch failed.
                @Override
                public void onInstallFailed()
                {
                    handler.sendMessage(handler.obtainMessage(104, 111, -1));
                    postInvalidate();
                }

                @Override
                public void onFileReady(String path)
                {
                    // newVersion is set before posting so that setState(106) formats this size
                    // text into its label.
                    newVersion = UpdateUrlHelper.formatSize(path);
                    handler.sendMessage(handler.obtainMessage(104, 106, -1));
                    statusCode = 1008;
                    setEnabled(true);
                    postInvalidate();
                }

            });
        }
    }

    protected void handleTaskResult(BaseTask task)
    {
        // A paused task stops listening and offers to continue (state 104), whatever the update
        // type or task name.
        if(task.isPaused())
        {
            BrowserEngineManager.getInstance().getDownloadManager().removeListener(this);
            setState(104);
            setEnabled(true);
        } else
        if(updateType == 5 && (task instanceof DownloadTask))
        {
            String name = task.getTaskName();
            // Only a task whose name matches taskName, ignoring case, is acted on; other tasks are
            // dropped.
            if(!StringUtils.isEmpty(name) && name.equalsIgnoreCase(taskName))
            {
                DownloadTask downloadTask = (DownloadTask)task;
                // The APK path is the folder, a separator and the file name: folder dl and file
                // x.apk give dl/x.apk.
                String apkPath = (new StringBuilder()).append(downloadTask.getFileFolderPath()).append(File.separator).append(downloadTask.getFileName()).toString();
                // State 107 is shown before the file goes to the incremental installer, whose
                // callbacks registered in setUpdateType later move the button to 111, 106 or 112.
                setState(107);
                statusCode = 1007;
                postInvalidate();
                IncrementalUpdateManager.getInstance().installFromPath(apkPath);
            }
        } else
        if(updateType != 2 && updateType != 4)
        {
            String name = task.getTaskName();
            if(!StringUtils.isEmpty(name) && name.equalsIgnoreCase(taskName))
            {
                // Types other than 2, 4 and 5 switch to the install-ready state 102 with
                // statusCode 1001 and stop listening.
                setState(102);
                statusCode = 1001;
                setEnabled(true);
                postInvalidate();
                BrowserEngineManager.getInstance().getDownloadManager().removeListener(this);
            }
        } else
        {
            // Types 2 and 4 only stop listening here; their state changes come from the install
            // listener.
            BrowserEngineManager.getInstance().getDownloadManager().removeListener(this);
        }
    }

    @Override
    public void onTaskCreated(BaseTask task)
    {
    }

    @Override
    public void onTaskStarted(BaseTask task)
    {
    }

    @Override
    public void onTaskProgress(BaseTask task)
    {
        if(task == null)
        {
            return;
        }
        String s = task.getTaskName();
        // The first matching progress event moves the button to 101, which starts the one-second
        // poll; the state check ignores later events.
        if(state != 101 && !StringUtils.isEmpty(s) && s.equalsIgnoreCase(taskName))
        {
            setState(101);
        }
    }

    @Override
    public void onTaskCompleted(BaseTask task)
    {
        // Completion and failure are posted as messages 101 and 103 so that the state change runs
        // on the handler's thread, not on the download callback's thread.
        Message message = new Message();
        message.what = 101;
        message.obj = task;
        handler.sendMessage(message);
    }

    @Override
    public void onTaskFailed(BaseTask task)
    {
        Message message = new Message();
        message.what = 103;
        message.obj = task;
        handler.sendMessage(message);
    }

    @Override
    public void onTaskExtEvent(BaseTask task)
    {
        if(task != null && (task instanceof DownloadTask))
        {
            // With updateType 1, only the task whose id equals targetId (default -1) leads to
            // state 107; any other type accepts every download task.
            if(targetId == ((DownloadTask)task).getTaskId() || updateType != 1)
            {
                Message message = new Message();
                message.what = 102;
                message.obj = task;
                handler.sendMessage(message);
            }
        }
    }

    public void setOwner(UpdateDialog updatedialog)
    {
        statusListener = updatedialog;
    }

    @Override
    public void onThemeChanged()
    {
        super.onThemeChanged();
        // State 101 is skipped because setState(101) would restart polling; other states are
        // re-applied to refresh their themed text.
        if(101 != state)
        {
            setState(state);
        }
        bkgDrawable = SkinUtils.getDrawable(R.drawable.theme_common_btn_loading_bkg);
        progressDrawable = SkinUtils.getDrawable(R.drawable.theme_common_btn_loading_progress);
        setTextColor(SkinUtils.getColor(R.color.mttapp_btn_add_text));
    }

    private void setStateText(int i, String s)
    {
        // Null or empty text leaves both style and text unchanged.
        if(TextUtils.isEmpty(s))
        {
            return;
        } else
        {
            setStyle(i);
            setText(s);
            return;
        }
    }
}
