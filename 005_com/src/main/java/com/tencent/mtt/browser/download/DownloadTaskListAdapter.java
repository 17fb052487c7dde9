/*
 * Feeds an editable recycler view with the download list. It keeps a filtered list of tasks plus a
 * flat table of rows that gives each position its view type, height and task index. reloadTasks
 * pulls sorted tasks from the download manager and filters them by taskType, then rebuildRows
 * recomputes the rows, header count, total height and item count. The binding, height, type and
 * flag callbacks all read from that table. Refreshes are posted to the main thread through
 * scheduleRefresh, and icon checks run on a background thread over a copy of the list.
 */
package com.tencent.mtt.browser.download;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.browser.appdownload.AppDownloadHelper;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTaskListAdapter extends EditableRecyclerAdapter implements EditableRecyclerAdapter.ItemListener
{
    /**
     * Set to rows.size() at the end of each rebuildRows and reported by getItemCount; it stays 0
     * until the first rebuild.
     */
    private int itemCount = 0;
    private boolean loaded = false;
    private int itemHeight = SkinUtils.getDimensionPixelSize2(R.dimen.dl_list_item_height);
    private int itemHeightPlus = SkinUtils.getDimensionPixelSize2(R.dimen.dl_list_item_height_plus);
    private int totalHeight = 0;
    /**
     * Starts at 3, but rebuildRows resets it to the number of rows placed before the tasks: 0 for
     * a filtered list, and 1 or 2 for the full list.
     */
    private int headerCount = 3;

    private DownloadManager2 taskManager;
    /**
     * Visible tasks in display order. It is null until reloadTasks first gets a list, and position
     * pos maps to index pos - headerCount.
     */
    List<DownloadTask> tasks = null;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 shows every task plus the header rows. Any other value filters tasks by matchesType, and
     * 0 keeps none.
     */
    private int taskType = -1;
    private DownloadWindow listener;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Number of refresh runnables posted but not yet run. It is guarded by refreshLock and kept
     * below 3 by scheduleRefresh.
     */
    int pendingRefreshCount = 0;
    Object refreshLock = new Object();
    /**
     * Reset to 0 and incremented for the push row, only for the full list.
     */
    private int recentCount = 0;
    private List<DownloadTask> allTasks = new ArrayList<DownloadTask>();
    private List<Row> rows = new ArrayList<Row>();
    /**
     * Makes sure the push-row statistic is reported at most once per adapter.
     */
    private boolean statReported = false;

    /**
     * Recomputes the row table from tasks. For the full list, a type 7 row comes first, then a
     * type 4 row when push intents can be shown. Each task then adds a type 3 row if its ext flag
     * has bit 0x40000 set, and a type 1 row otherwise, all at itemHeight. Example: full list, push
     * row shown and two plain tasks gives types 7, 4, 1, 1, with headerCount 2 and the tasks at
     * positions 2 and 3.
     */
    private void rebuildRows()
    {
        rows.clear();
        totalHeight = 0;
        headerCount = 0;

        int position = 0;
        int taskIndex = 0;
        if (taskType == -1)
        {
            Row watermarkRow = new Row();
            watermarkRow.position = position;
            position++;
            // Header rows take taskIndex 0 without advancing it, so the first task row also gets
            // index 0.
            watermarkRow.taskIndex = taskIndex;
            watermarkRow.height = SkinUtils.getDimensionPixelSize2(R.dimen.dl_nodownloadTask_height);
            totalHeight += SkinUtils.getDimensionPixelSize2(R.dimen.dl_nodownloadTask_height);
            watermarkRow.type = 7;
            rows.add(watermarkRow);
            headerCount++;
            recentCount = 0;
            if (AppDownloadHelper.canShowPushIntent())
            {
                Row handlerRow = new Row();
                handlerRow.position = position;
                position++;
                handlerRow.taskIndex = taskIndex;
                handlerRow.type = 4;
                handlerRow.state = 1;
                handlerRow.height = itemHeight;
                totalHeight += itemHeight;
                rows.add(handlerRow);
                recentCount++;
                headerCount++;
                if (!statReported)
                {
                    StatManager2.getInstance().reportUserBehavior("ATNX31");
                    statReported = true;
                }
            }
        }
        try
        {
        for (DownloadTask task : tasks)
        {
            Row row = new Row();
            row.position = position;
            position++;
            row.taskIndex = taskIndex++;
            // tasks carrying this flag are shown as video rows
            if ((task.getExtFlag() & 0x40000) > 0)
            {
                row.type = 3;
            }
            else
            {
                row.type = 1;
            }
            row.height = itemHeight;
            totalHeight += itemHeight;
            rows.add(row);
        }
        // taskIndex can only be 0 here when the list is empty. The tip row is added only for the
        // unfiltered list.
        if (taskIndex == 0 && tasks.size() == 0 && taskType == -1)
        {
            Row emptyTip = new Row();
            emptyTip.position = position;
            position++;
            emptyTip.taskIndex = taskIndex++;
            emptyTip.type = 9;
            emptyTip.height = SkinUtils.getDimensionPixelOffset2(R.dimen.dl_without_download_task_height);
            totalHeight += SkinUtils.getDimensionPixelOffset2(R.dimen.dl_without_download_task_height);
            rows.add(emptyTip);
        }
        }
        catch (Exception e)
        {
        }
        // Updated last, so getItemCount matches exactly the rows just built.
        itemCount = rows.size();
    }

    /**
     * One entry per adapter position. type selects the holder in onCreateViewHolder, height feeds
     * getItemHeight and totalHeight, taskIndex indexes tasks, and state is passed to
     * DownloadTaskItem.updateState for type 4 rows.
     */
    private class Row
    {
        int position;
        int taskIndex;
        int type;
        int height;
        int state;
    }

    public DownloadTaskListAdapter(DownloadWindow listener, EditableRecyclerView view, DownloadManager2 manager, int type)
    {
        super(view);
        // The adapter is its own item listener, so click, check and edit-mode callbacks arrive in
        // the methods below.
        DownloadTaskListAdapter.this.setItemListener((EditableRecyclerAdapter.ItemListener) this);
        taskType = type;
        taskManager = manager;
        this.listener = listener;
    }

    /**
     * When getSortedTasks returns null, the previous tasks and rows are kept. Otherwise tasks is
     * cleared and refilled in place, and the rows are rebuilt; the view is not notified here.
     */
    public void reloadTasks()
    {
        allTasks = taskManager.getSortedTasks(false);
        if (allTasks != null)
        {
            if (tasks == null)
            {
                tasks = new ArrayList<DownloadTask>();
            }
            tasks.clear();
            for (DownloadTask task : allTasks)
            {
                // taskType -1 keeps every task. Any other value except 0 keeps tasks whose
                // matchesType accepts it. Hidden tasks are skipped in both cases.
                if (taskType == -1 ||
                        (taskType != 0 && task.matchesType(taskType)))
                {
                    if (task.isHidden()) continue;
                    tasks.add(task);
                }
            }
            rebuildRows();
        }
    }

    public List<DownloadTask> getTasks()
    {
        return tasks;
    }

    /**
     * Drops the listed ids from the local list only and rebuilds the rows. Notifying the view is
     * left to the caller.
     */
    public void removeTasks(ArrayList<Integer> ids)
    {
        if (ids == null || ids.size() == 0) return;
        // i advances only when nothing was removed, so adjacent matches are all caught. With ids
        // [5, 6] and tasks 5, 6, 7, i stays at 0 for two removals, then moves past 7.
        for (int i=0; i<tasks.size(); )
        {
            if (ids.contains(tasks.get(i).getTaskId()))
            {
                tasks.remove(i);
                continue;
            }
            i++;
        }
        rebuildRows();
    }

    public boolean hasTasks()
    {
        // Loads lazily, so this can be asked before any refresh has run.
        if (tasks == null)
        {
            reloadTasks();
        }
        return (tasks != null && tasks.size() > 0);
    }

    /**
     * Coalesces refresh requests. While two posted refreshes are still pending, further calls are
     * dropped; for example, a third call in a burst adds nothing, and the queued refreshes will
     * read the latest state when they run. It can be called from any thread, and the refresh
     * itself runs on the main looper.
     */
    public void scheduleRefresh(final boolean reload)
    {
        synchronized (refreshLock)
        {
            if (pendingRefreshCount < 2)
            {
                boolean res = mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DownloadTaskListAdapter.this.refresh(reload);
                        synchronized (refreshLock)
                        {
                            pendingRefreshCount--;
                        }
                    }
                });
                // The count only rises when the post succeeded, so a failed post never takes up a
                // slot. The runnable's decrement waits on refreshLock, so it cannot run before
                // this increment.
                if (res)
                {
                    pendingRefreshCount++;
                }
            }
        }
    }

    public Drawable getTaskIcon(int taskId)
    {
        return null;
    }

    public synchronized void notifyDataChanged()
    {
        if (recyclerView != null && taskManager == null)
        {
            return;
        }
    }

    /**
     * With reload, tasks and rows are rebuilt, the view is redrawn and the listener updates its
     * toolbar. Without reload, only icons are rechecked and the view is redrawn from the existing
     * rows.
     */
    synchronized void refresh(boolean reload)
    {
        if (reload)
        {
            reloadTasks();
            checkTaskIcons();
            notifyDataSetChanged();
            listener.refreshToolbar();
        }
        else
        {
            checkTaskIcons();
            notifyDataSetChanged();
        }
    }

    /**
     * Converts a position to a tasks index; for example, position 3 with headerCount 2 gives task
     * 1. Header positions give negative values.
     */
    private int toTaskIndex(int pos)
    {
        return pos - headerCount;
    }

    public DownloadTask getTask(int pos)
    {
        // Returns null for header positions, positions past the last task, or an empty or unloaded
        // list.
        return (tasks == null || tasks.size() == 0 || toTaskIndex(pos) < 0 || toTaskIndex(pos) >= tasks.size()) ? null : tasks.get(toTaskIndex(pos));
    }

    /**
     * Checks every task's icon on a new background thread over a copy of tasks, so later changes
     * to the list on the main thread don't disturb the loop. The view is redrawn on the main
     * thread only when some task reports an update. Errors in the loop are swallowed, and an
     * OutOfMemoryError while copying or starting the thread simply skips the check.
     */
    private void checkTaskIcons()
    {
        if (tasks != null && tasks.size() > 0)
        {
            try
            {
                final List<DownloadTask> snapshot = new ArrayList<DownloadTask>(tasks);
                new Thread() {
                    @Override
                    public void run()
                    {
                        boolean hasUpdate = false;
                        try
                        {
                            for (DownloadTask task:snapshot)
                            {
                                if (task != null && task.checkIconUpdate())
                                {
                                    hasUpdate = true;
                                }
                            }
                        } catch (Exception e) {}
                        if (hasUpdate)
                        {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }.start();
            }
            catch (OutOfMemoryError e){}
        }
    }

    @Override
    public void onEditModeChanged(int pos)
    {
        // The value is compared as a mode: 1 calls enable on the window, 0 calls disable, and any
        // other value does nothing.
        if (pos == 1)
        {
            listener.enable();
        }
        else if (pos == 0)
        {
            listener.disable();
        }
    }

    public void shutdown()
    {
        executor.shutdown();
    }

    @Override
    public void onItemCountChanged(int count)
    {
    }

    @Override
    public void onItemEditClick(View item, int count, EditableViewHolder holder)
    {
        // Taps in edit mode still open the push row (DownloadTaskItem); other holders are ignored
        // here.
        if (count < itemCount && holder instanceof DownloadTaskItem)
        {
            DownloadTaskItem taskItem = (DownloadTaskItem) holder;
            if (taskItem != null)
            {
                taskItem.openTask();
            }
        }
    }

    @Override
    public void onItemClick(View item, int count, EditableViewHolder holder)
    {
        // clicks are ignored while the list is in edit mode
        if (recyclerView.mode != 1)
        {
            // Outside edit mode, DownloadItemView rows get onItemClick and the push row opens
            // through openTask. Positions at or past itemCount are ignored.
            if (count < itemCount)
            {
                if (holder instanceof DownloadItemView)
                {
                    DownloadItemView itemView = (DownloadItemView) holder;
                    if (itemView != null)
                    {
                        itemView.onItemClick();
                    }
                }
                else if (holder instanceof DownloadTaskItem)
                {
                    DownloadTaskItem taskItem = (DownloadTaskItem) holder;
                    if (taskItem != null)
                    {
                        taskItem.openTask();
                    }
                }
            }
        }
    }

    @Override
    public void onItemCheckChanged(View item, int count, boolean select)
    {
        if (listener != null)
        {
            // Edit buttons are enabled exactly when at least one position is checked, whichever
            // row changed.
            if (getCheckedPositions() == null || getCheckedPositions().size() == 0)
            {
                listener.setEditButtonsEnabled(false);
            }
            else
            {
                listener.setEditButtonsEnabled(true);
            }
        }
    }

    @Override
    public void onBindViewHolder(EditableViewHolder holder, final int pos, int flag)
    {
        if (holder.contentView == null) return;
        // Only positions that map into tasks are bound here. Header rows, the tip row and an empty
        // list return before any binding.
        if (tasks == null || toTaskIndex(pos) < 0 || toTaskIndex(pos) >= tasks.size()) return;
        switch (getItemViewType(pos))
        {

            case 1:
            case 3:

                super.onBindViewHolder(holder, pos, flag);

                // The listener captures pos and this index at bind time; it does not look them up
                // again on click.
                final int taskIndex = toTaskIndex(pos);
                holder.contentView.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // in edit mode a tap checks the row
                        if (recyclerView.mode == 1)
                        {
                            // Toggles the check, mirrors it in the view's selected state, and runs
                            // the same check callback so the edit buttons stay in sync.
                            boolean now = !isItemChecked(pos);
                            setItemChecked(pos, now);
                            v.setSelected(now);
                            onItemCheckChanged(v, pos, now);
                            return;
                        }
                        // The list may have shrunk since binding, so the captured index is checked
                        // again.
                        if (tasks == null || tasks.size() <= taskIndex) return;
                        DownloadTask task = tasks.get(taskIndex);
                        if (task != null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putInt("taskId", task.getTaskId());
                            Drawable d = getTaskIcon(task.getTaskId());
                            if (d instanceof BitmapDrawable)
                            {
                                Bitmap bmp = ((BitmapDrawable) d).getBitmap();
                                // A same-size scaled copy goes into the bundle under
                                // "taskFileIcon", which the details page uses as its share icon.
                                bundle.putParcelable("taskFileIcon",
                                        Bitmap.createScaledBitmap(
                                                bmp, bmp.getWidth(), bmp.getHeight(), true));
                            }
                            // Request 122 opens the task details window for this task id.
                            FunctionWindowManager.getInstance().startWindowForResult(122, bundle, 122);
                            // Opening a task's details from the list is reported as a user action.
                            StatManager2.getInstance().reportUserBehavior("H86");
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        EditableViewHolder holder = null;
        // Maps row types to holders: 1 DownloadItemView, 3 DownloadVideoTaskItem, 4
        // DownloadTaskItem, 7 DownloadTextItem, 9 a centred text view for the empty tip, and 5 a
        // bare text view. Unknown types return null.
        switch (viewType)
        {
            case 1:
                holder = new DownloadItemView(parent.getContext(), taskManager, listener);
                return holder;
            case 4:
                holder = new DownloadTaskItem(parent.getContext(), taskManager, listener);
                return holder;
            case 9:
                holder = new EditableViewHolder();
                StateTextView view = new StateTextView(parent.getContext());
                holder.contentView = view;

                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                view.setStateColorsFull("UNDEFINED", "theme_common_color_d2", "UNDEFINED", "theme_common_color_d2", "UNDEFINED", 255);
                view.setGravity(Gravity.CENTER);
                view.setLayoutParams(params);

                return holder;
            case 3:
                holder = new DownloadVideoTaskItem(parent.getContext(), taskManager, listener);
                return holder;
            case 5:
                holder = new EditableViewHolder();
                holder.contentView = new StateTextView(parent.getContext());
                return holder;
            case 7:
                holder = new DownloadTextItem(parent.getContext(), listener);
                return holder;
            default:
                    return holder;
        }
    }

    @Override
    public void onBindContentView(EditableViewHolder holder, int pos, int flags)
    {
        super.onBindContentView(holder, pos, flags);

        // Rows are looked up by position after the base binding; out-of-range positions are left
        // as the base class bound them.
        if (pos < 0 || rows == null || pos >= rows.size()) return;
        int type = rows.get(pos).type;

        if (holder instanceof DownloadItemView)
        {
            holder.setDraggable(false);
            holder.setEditable(true);
            // DownloadItemView rows are editable and deletable, and they get their task through
            // the row's taskIndex rather than through pos - headerCount.
            holder.setDeletable(true);

            if (tasks == null || tasks.size() == 0 || rows.get(pos).taskIndex > tasks.size()) return;
            DownloadTask task = tasks.get(rows.get(pos).taskIndex);
            if (task != null)
            {
                DownloadItemView itemView = (DownloadItemView) holder;
                holder.contentPaddingLeft = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);
                itemView.setTask(task, true);
            }
        }
        else if (holder instanceof DownloadTaskItem)
        {
            holder.setDraggable(false);
            // With no tasks, the push row is marked disabled and is not editable.
            if (tasks.size() > 0)
            {
                holder.setEditable(true);
                holder.disabled = false;
            }
            else
            {
                holder.setEditable(false);
                holder.disabled = true;
            }
            DownloadTaskItem taskItem = (DownloadTaskItem) holder;
            // Only the type 4 push row carries a state, which rebuildRows sets to 1.
            if (rows.get(pos).type == 4)
            {
                int state = rows.get(pos).state;
                taskItem.updateState(state);
            }

        }
        else if (holder instanceof DownloadTextItem)
        {
            holder.setDraggable(false);
            holder.setEditable(false);
            ((DownloadTextItem) holder).setName(SkinUtils.getString2(R.string.dl_download_recent_download));
        }
        else if (type == 9)
        {
            holder.setDraggable(false);
            holder.setEditable(false);
            StateTextView itemView = (StateTextView)holder.contentView;
            itemView.setText(SkinUtils.getString2(R.string.download_water_mark_string));
            itemView.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_a3));
            itemView.setTextSize(SkinUtils.getDimension2(R.dimen.common_fontsize_t2));
        }
    }


    @Override
    public int getItemCount()
    {
        return itemCount;
    }

    @Override
    public int getItemHeight(int pos)
    {
        // Out-of-range or null rows report a height of 0, so stale positions don't throw.
        return (pos < 0 || rows == null || pos >= rows.size())?0:((rows.get(pos) == null) ? 0 : rows.get(pos).height);
    }

    @Override
    public int getTotalHeight()
    {
        // Sum of all row heights from the last rebuildRows.
        return totalHeight;
    }

    @Override
    public int getItemViewType(int pos)
    {
        // Out-of-range positions give type 0, which matches no holder case in onCreateViewHolder.
        return (pos < 0 || rows == null || pos >= rows.size())?0:((rows.get(pos) == null) ? 0 : rows.get(pos).type);
    }

    @Override
    public int getItemFlags(int itemPos)
    {
        if (itemPos < 0 || rows == null || itemPos >= rows.size()) return 0;
        int type = rows.get(itemPos).type;
        // Only task rows and the push row get this flag mask; header and tip rows get 0.
        if (type == 3 ||
                type == 1 ||
                type == 4)
        {
            return 0x7FFFFF97;
        }
        return 0;
    }

    @Override
    public boolean onItemLongClick(View item, int position)
    {
        // Returns false, so long clicks are not consumed here.
        return false;
    }

    @Override
    protected EditableRecyclerView.DividerInfo getDividerInfo(int itemPos)
    {
        // Gives a zero-height divider for type 5 rows, and for the type 7 header when there are no
        // tasks. Other rows get null.
        EditableRecyclerView.DividerInfo group = null;
        int type = getItemViewType(itemPos);

        if ((type == 5)
                || (type == 7 && tasks.size() == 0))
        {
            group = new EditableRecyclerView.DividerInfo();
            group.height = 0;
        }

        return group;
    }

}
