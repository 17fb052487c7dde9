/*
 * Adds a circular progress play button to the download row, placed at the front of the operation
 * area, so a video can be played while it downloads. onBindStatus chooses the button's visibility
 * from the window's edit mode, the downloaded byte count and the task state. setTask, onItemClick,
 * onShow and onHide each call it after the base class has run. Tapping the button copies the
 * task's title and URL into an H5VideoInfo and passes it to the browser engine.
 */
package com.tencent.mtt.browser.download;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.AnnulusProgressButton;
import com.tencent.mtt.video.export.H5VideoInfo;

public class DownloadVideoTaskItem extends DownloadItemView {
    private static int defaultDelay = 500;

    AnnulusProgressButton playButton = null;

    public DownloadVideoTaskItem(Context context, DownloadManager2 task,
            DownloadWindow callback) {
        super(context, task, callback);

        playButton = new AnnulusProgressButton(context);
        LinearLayout.LayoutParams playParams =
                new LinearLayout.LayoutParams(
                        SkinUtils.getDimensionPixelSize2(R.dimen.dl_op_icon_width),
                        SkinUtils.getDimensionPixelSize2(R.dimen.dl_op_icon_width));
        playParams.setMargins(
                SkinUtils.getDimensionPixelSize2(R.dimen.dl_file_icon_right_margin), 0, 0, 0);
        playButton.setLayoutParams(playParams);
        playButton.setProgressColorId(com.tencent.mtt.R.color.theme_common_color_b1);
        // Index 0 puts the button before any operation views the base class already added.
        operationLayout.addView(playButton, 0);

        playButton.setImageIds(com.tencent.mtt.R.drawable.dl_operation_play);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The task field is read at click time, not at construction, so a holder rebound
                // through setTask plays its current task; with no task bound the tap does nothing.
                DownloadTask taskInfo = DownloadVideoTaskItem.this.task;
                if (taskInfo != null) {
                    H5VideoInfo msg = new H5VideoInfo();
                    msg.mWebTitle = taskInfo.getTitle();
                    msg.mVideoUrl = taskInfo.getUrl();
                    StatManager2.getInstance().reportUserBehavior("N318");
                    BrowserEngineManager.getInstance().openVideoInfo(msg);
                }
            }
        });
    }

    @Override
    public void setTask(DownloadTask task, boolean localTask) {
        super.setTask(task, localTask);
        // Runs after super.setTask so the visibility check sees the new task's size and state.
        this.onBindStatus(true);
    }

    @Override
    public void onItemClick() {
        super.onItemClick();
        onBindStatus(false);
    }

    @Override
    public void onHide() {
        super.onHide();
        onBindStatus(false);
    }

    @Override
    public void onShow() {
        super.onShow();
        onBindStatus(false);
    }

    @Override
    protected void onBindStatus(boolean byPassAnimation) {
        // In edit mode the button is hidden before any size or state check, and the method returns
        // early.
        if (host.isEnabled()) {
            playButton.setVisibility(View.GONE);
            rootView.invalidate();
            return;
        }
        long fileSize = downloadedSize;
        int taskState = getState();
        // the play button needs more than 2 MB downloaded and a state other than 4
        boolean needShowPlayButton = (fileSize > 2097152L)
                && (4 != taskState);
        boolean isButtionShowing = playButton.getVisibility() == View.VISIBLE;
        boolean isButtionGone = playButton.getVisibility() == View.GONE;
        // This skips the work when visibility already matches: visible while it should show, or
        // GONE while it should hide. An INVISIBLE button always goes through the switch.
        if ((!isButtionShowing || !needShowPlayButton) &&
                (!isButtionGone || needShowPlayButton)) {
            switch (taskState) {
                case 1:
                case 2:
                case 3:
                    if (needShowPlayButton) {
                        playButton.setState(this.state);
                        playButton.setVisibility(View.VISIBLE);
                        showPlayButton(byPassAnimation);
                    } else {
                        playButton.setVisibility(View.GONE);
                    }
                    break;
                // Only state 4 goes through hidePlayButton. States outside 1–4 are set to GONE
                // directly.
                case 4:
                    hidePlayButton(byPassAnimation);
                    break;
                default:
                    playButton.setVisibility(View.GONE);
                    break;
            }
            // The row is invalidated only when the visibility switch actually ran.
            rootView.invalidate();
        }
    }

    private void showPlayButton(boolean byPassAnimation) {
        // Visibility is set only when it differs, so repeated calls with the same result change
        // nothing.
        if (playButton.getVisibility() != View.VISIBLE) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    private void hidePlayButton(boolean byPassAnimation) {
        if (playButton.getVisibility() != View.GONE) {
            playButton.setVisibility(View.GONE);
        }
    }
}
