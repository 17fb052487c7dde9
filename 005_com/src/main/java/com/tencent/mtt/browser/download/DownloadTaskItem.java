/*
 * Builds one editable row in the download window: an icon, a single-line name and a trailing
 * arrow, laid out in a ListItemLayout that becomes the holder's content view. The constructor
 * creates these views once. updateState then stores a state code and copies the window's edit mode
 * onto the row, and for state 1 it fills in the icon and name of the dispatch package. openTask
 * reads the same stored state to decide what a tap launches, and it drops taps that come within
 * 500 ms of the previous one.
 */
package com.tencent.mtt.browser.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.browser.appdownload.AppDownloadHelper;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;
import com.tencent.mtt.uifw2.base.ui.widget.ListItemLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

public class DownloadTaskItem extends EditableViewHolder {
    private String name;
    private DrawableHost iconView = null;
    private StateTextView nameView = null;
    private DrawableHost arrowView = null;
    ListItemLayout rootView = null;
    protected Drawable icon = null;
    /**
     * Icon box size comes from AppFileHelper.getFileIconSize() and is reused for the icon frame,
     * the icon view and the arrow, so all three share one size.
     */
    protected int iconWidth = 0;
    protected int iconHeight = 0;
    DownloadWindow callback = null;
    private FrameLayout iconFrame = null;
    /**
     * State code last passed to updateState, 0 until then; only the value 1 changes what the row
     * shows or what openTask does.
     */
    private int state = 0;
    /**
     * Time in ms of the last tap seen by openTask; it is updated even for ignored taps, so taps
     * arriving every 400 ms keep being ignored.
     */
    private long lastClickTime = 0;
    private DownloadManager2 task = null;

    public DownloadTaskItem(Context context, DownloadManager2 task, DownloadWindow callback) {
        this.task = task;
        this.callback = callback;
        // The row starts with the inherited editable flag cleared.
        editable = false;

        LayoutParams normalParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        normalParams.weight = 1;

        rootView = new ListItemLayout(context);
        rootView.setPadding(
                SkinUtils.getDimensionPixelOffset2(R.dimen.dl_file_icon_left_margin), 0,
                SkinUtils.getDimensionPixelSize2(R.dimen.dl_file_icon_right_margin), 0);

        iconFrame = new FrameLayout(context);
        IntPair iconSize = AppFileHelper.getFileIconSize();
        iconWidth = iconSize.first;
        iconHeight = iconSize.second;
        // The icon frame is sized to the file-icon box and gets a right margin, which leaves a gap
        // before the name.
        LayoutParams lp =
                new LayoutParams(iconWidth, iconHeight);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.setMargins(0, 0,
                SkinUtils.getDimensionPixelOffset2(R.dimen.dl_file_icon_right_margin),
                0);
        iconView = new DrawableHost(context);
        iconView.setThemeEnabled(true);
        android.widget.FrameLayout.LayoutParams smallParams =
                new android.widget.FrameLayout.LayoutParams(iconWidth, iconHeight);
        // The icon view is the same size as its frame, so anchoring it bottom-right just makes it
        // fill the frame.
        smallParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        smallParams.setMargins(0, 0, 0, 0);
        iconView.setLayoutParams(smallParams);
        iconFrame.addView(iconView);

        rootView.addItemView(iconFrame, lp, 1);


        LinearLayout.LayoutParams nameParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameParams.setMargins(0, 0, 0, 0);
        nameView = new StateTextView(context);
        nameView.setSingleLine(true);
        // Middle ellipsizing keeps both the start and the end of a long name visible, including
        // its extension.
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        nameView.setGravity(Gravity.LEFT);
        nameView.setStateColorValues(com.tencent.mtt.R.color.theme_common_color_a1,
                0, 0,
                128);
        nameView.setTextSize(SkinUtils.getDimension2(R.dimen.textsize_T3));
        rootView.addItemView(nameView, nameParams, 2);

        arrowView = new DrawableHost(context);
        LinearLayout.LayoutParams arrowParams =
                new LinearLayout.LayoutParams(iconWidth, iconHeight);
        arrowParams.setMargins(SkinUtils.getDimensionPixelSize2(R.dimen.dl_item_right_margin), 0, 0,
                0);
        rootView.addItemView(arrowView, arrowParams, 4);

        arrowView.setImageIds(com.tencent.mtt.R.drawable.theme_item_arrow_normal);

        // Hands the assembled row to the base holder as the view it displays.
        this.contentView = rootView;
    }

    /**
     * @param state 任务的状态
     */
    public void updateState(int state) {
        // Stored first so that a later openTask acts on this state even if the icon lookup below
        // fails.
        this.state = state;

        // Matches onEditModeEntered and onEditModeExited, so rebinding during edit mode keeps the same
        // look.
        if (callback.isEnabled()) {
            disableItem(false);
            nameView.setEnabled(false);
            arrowView.setVisibility(View.GONE);
        } else {
            enableItem();
            nameView.setEnabled(true);
            arrowView.setVisibility(View.VISIBLE);
        }

        switch (state) {
            case 1: {
                AppFileHelper.getFileTypeExtra("filename.apk");
                try {
                    // getApplicationIcon throws when the dispatch package is not installed; the
                    // catch then skips setName and setIcon, so the row keeps its earlier name and
                    // icon.
                    icon = task.getContext().getPackageManager()
                            .getApplicationIcon(AppDownloadHelper.getDispatchPackage());

                    // Sets a fixed label for this state. Each call to setName also sends one
                    // behaviour report, so every updateState(1) reports once.
                    setName("高速下载任务");
                    setIcon(icon);
                } catch (Exception e) {
                }

            }
            break;
            default:
                break;
        }
    }

    public void setIcon(Drawable drawable) {
        icon = drawable;
        // Alpha is applied to the drawable before the view receives it, so the view draws it
        // already dimmed or opaque.
        applyIconAlpha();
        iconView.setImageDrawable(icon);
        iconView.setImageSize(iconWidth, iconHeight);
    }

    public void setName(String name) {
        // A null or empty name falls back to the no_name string, so the name view is never left
        // blank.
        if (TextUtils.isEmpty(name)) {
            this.name = SkinUtils.getString2(R.string.no_name);
        } else {
            this.name = name;
        }
        // This is reported on every call, even when the name is unchanged.
        StatManager2.getInstance().reportUserBehavior("ARNX20_" + AppDownloadHelper.getDispatchPackage());

        nameView.setText(this.name);
    }

    // half-transparent icon while the setting is on
    void applyIconAlpha() {
        if (icon != null) {
            // 0x80 is 128 of 255, about half opacity; the else branch sets 0xFF, which restores
            // full opacity after the mode is switched off.
            if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode())
                icon.setAlpha(0X80);
            else
                icon.setAlpha(0XFF);
        }
    }

    public void openTask() {
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        // Example: taps at 1000, 1400 and 1800 ms. The first runs because the stored time is 0;
        // the second and third are each within 500 ms of the previous tap and are dropped. A tap
        // at 2400 runs.
        if (interval <= 500) {
            lastClickTime = now;
            return;
        }
        lastClickTime = now;
        switch (state) {
            case 1: {
                try {
                    // Any Throwable from the launch or the report is caught, and a failed launch
                    // also skips the report.
                    AppDownloadHelper.launchPushIntent();
                    StatManager2.getInstance()
                            .reportUserBehavior("ARNX21_" + AppDownloadHelper.getDispatchPackage());
                } catch (Throwable e) {
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onEditModeEntered() {
        // Same steps as the edit branch of updateState. Hiding the arrow with GONE also frees its
        // space for the name.
        disableItem(false);
        nameView.setEnabled(false);
        arrowView.setVisibility(View.GONE);
    }

    @Override
    public void onEditModeExited() {
        // Undoes onEditModeEntered with the same steps as the non-edit branch of updateState.
        enableItem();
        nameView.setEnabled(true);
        arrowView.setVisibility(View.VISIBLE);
    }
}
