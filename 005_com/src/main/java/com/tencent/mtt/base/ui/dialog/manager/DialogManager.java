/*
 * Keeps the set of BaseDialog instances shown for one activity and offers bulk operations on it:
 * dismissing on URL open, by type or all at once, hiding and restoring, and queries for visible
 * dialogs. Dialogs join through addDialog, called from BaseDialog.show or showDialog, and leave
 * through removeDialog, called from BaseDialog.dismiss. Most bulk dismissals copy their candidates
 * first because each dismiss calls back into removeDialog; dismissByType instead stops right after
 * its one dismiss. The static adjustWindowLayout sizes a dialog window below the status bar of its
 * owning activity.
 */
package com.tencent.mtt.base.ui.dialog.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 管理已显示的 dialog
 */

public class DialogManager implements DialogEventListener{

    /**
     * Created lazily by addDialog, so it is null until the first dialog is added; the other
     * methods check for that, and getDialogs may return null.
     */
    private Set<BaseDialog> dialogs;

    /**
     * 调整 dialog 的位置和大小，使 dialog 显示在非状态栏区域
     * 
     * @param dialog 要调整的 dialog
     * @param isFullscreen 为 true 时宽取屏幕短边、高取屏幕长边
     */
    public static void adjustWindowLayout(Dialog dialog, boolean isFullscreen)
    {
        if (dialog == null)
            return;
        final Context context = dialog.getContext();
        Window ownerWindow = dialog.getWindow();

        // The fullscreen flag is copied from the owning window: the dialog's own context if it is
        // an Activity, else the current activity; with neither, the layout is left unchanged.
        if (context != null && context instanceof Activity)
        {
            ownerWindow = ((Activity) context).getWindow();
        } else
        {
            final Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if(activity == null)
            {
                return;
            }
            ownerWindow = activity.getWindow();
        }
        
        boolean full = (ownerWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        
        if(full)
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
        final Window win = dialog.getWindow();
        // Example: a non-fullscreen 1080x1920 screen with a 60 px status bar gives y = 60 and,
        // with isFullscreen false, a 1080 x 1860 window; with isFullscreen true on a 1920x1080
        // screen it is 1080 x 1860, short side by long side minus top.
        int top = full ? 0 : DeviceUtils.getStatusBarHeight();
        win.getAttributes().y = top;
        
        if(isFullscreen)
        {
            win.setLayout(Math.min(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()),
                    Math.max(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight()) - top);
        }
        else
        {
            win.setLayout(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight() - top);
        }
    }

    /** The dialog manager of the current activity (of the main one when none is current). */
    public static DialogManager getInstance() {
        com.tencent.mtt.base.functionwindow.FunctionWindowManager fwm = com.tencent.mtt.base.functionwindow.FunctionWindowManager.getInstance();
        DialogManager m = fwm.getDialogManager(fwm.getCurrentActivity());
        if (m == null) {
            m = fwm.getDialogManager(fwm.getMainActivity());
        }
        return m != null ? m : sDetached;
    }

    /** Used when no activity has a manager yet. */
    private static final DialogManager sDetached = new DialogManager();

    /** Tracks and shows a dialog. */
    public void showDialog(BaseDialog dlg) {
        // Added before showing, so the dialog is tracked even without a listener of its own;
        // adding it again from show changes nothing because the set ignores duplicates.
        if (dlg == null) {
            return;
        }
        addDialog(dlg);
        dlg.show();
    }

    private Set<BaseDialog> hiddenDialogs;

    /** Hides the showing dialogs (e.g. under a splash screen); showAll() brings them back. */
    public void hideAll() {
        if (dialogs == null) {
            return;
        }
        if (hiddenDialogs == null) {
            hiddenDialogs = new HashSet<BaseDialog>();
        }
        // Iterates a copy; hidden dialogs stay in dialogs and are also remembered in hiddenDialogs
        // for showAll.
        for (BaseDialog dlg : new HashSet<BaseDialog>(dialogs)) {
            if (dlg != null && dlg.isShowing()) {
                dlg.hide();
                hiddenDialogs.add(dlg);
            }
        }
    }

    public void showAll() {
        if (hiddenDialogs == null) {
            return;
        }
        // show() goes through BaseDialog, so the finishing, shutdown and delay rules still apply;
        // the set is dropped afterwards, so a second showAll does nothing.
        for (BaseDialog dlg : hiddenDialogs) {
            dlg.show();
        }
        hiddenDialogs = null;
    }

    @Override
    public void removeDialog(BaseDialog dlg)
    {
        if (dialogs == null || dlg == null)
            return;
        dialogs.remove(dlg);
    }

    public void dismissCloseableDialogs()
    {
        if (dialogs == null || dialogs.size() == 0)
            return;
        // Candidates are copied first because dismiss removes them from dialogs through
        // removeDialog.
        List<ManagedDialog> pending = new LinkedList<ManagedDialog>();
        Iterator<BaseDialog> it = dialogs.iterator();
        while(it.hasNext())
        {
            BaseDialog item = it.next();
            if(item instanceof ManagedDialog)
            {
                pending.add((ManagedDialog)item);
            }
        }
        if (pending.size() > 0)
        {
            for (ManagedDialog dlg : pending)
            {
                // Only ManagedDialogs whose close-on-URL flag is false are closed here, after
                // onBeforeDismiss; those with it true are left for dismissOnUrlOpen.
                if (dlg.getCloseWhenOpenUrl() == true)
                {
                    continue;
                }
                // 关闭前先回调
                dlg.onBeforeDismiss();
                dlg.dismiss();
            }
        }
    }

    public void dismissOnUrlOpen()
    {
        if (dialogs == null)
            return;

        List<BaseDialog> pending = new LinkedList<BaseDialog>();

        // Managed and plain dialogs are both closed when their close-on-URL flag is true; plain
        // BaseDialogs default to true.
        for (BaseDialog dlg : dialogs)
        {
            // 依靠该标记判定是否需要在打开URL时关闭
            if(dlg.getCloseWhenOpenUrl() == false) {
                continue;
            }
           
            pending.add(dlg);
        }

        if (pending.size() > 0)
        {
            for (BaseDialog dlg : pending)
            {
                // An IllegalArgumentException from one dismiss is ignored so the remaining dialogs
                // are still closed.
                try
                {
                    dlg.dismiss();
                }
                catch (IllegalArgumentException ex)
                {
                }

            }
        }
        
        // After the dialogs, the multi-window view and the menu's toolbar are hidden too.
        if(MultiWindowManager.isShown()) 
        {
            MultiWindowManager.getInstance().hideIfOnHandlerThread();
        }
        if(BrowserMenu.isShowing()) 
        {
            BrowserEngineManager.getInstance().setToolbarVisible(false);
        }
    }

    public Set<BaseDialog> getDialogs()
    {
        return dialogs;
    }
    
    public boolean hasShowingManagedDialog()
    {
        if(dialogs == null)
        {
            return false;
        }
        Iterator<BaseDialog> it = dialogs.iterator();
        while(it.hasNext())
        {
            BaseDialog dlg = it.next();
            if(dlg instanceof ManagedDialog)
            {
                ManagedDialog d = (ManagedDialog)dlg;
                if(d.isShowing())
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * With skip2ndMenu true, any tracked ManagedDialog counts as visible, shown or not; with
     * false, ManagedDialogs are ignored. Other dialogs count only if showing and not filtered.
     * Example: {hidden ManagedDialog, showing filtered BaseDialog} gives true for true and false
     * for false.
     */
    public boolean hasVisibleDialog(boolean skip2ndMenu)
    {
        if (dialogs == null)
            return false;
        Iterator<BaseDialog> it = dialogs.iterator();
        while (it.hasNext())
        {
            BaseDialog dlg = it.next();
            if (dlg instanceof ManagedDialog)
            {
                if (skip2ndMenu) {
                    return true;
                }
                continue;
            }
            if (dlg != null && dlg.isShowing())
            {
                if (!dlg.needFilter())
                    return true;
            }
        }
        return false;
    }

    @Override
    public void addDialog(BaseDialog dlg)
    {
        // The set is created even when dlg is null, but null is never stored.
        if (dialogs == null)
        {
            dialogs = new HashSet<BaseDialog>();
        }
        if (dlg != null)
        {
            dialogs.add(dlg);
        }
    }
    
    public void dismissAll()
    {
        if(dialogs == null) {
            return;
        }
        // A copy is used because dismiss calls removeDialog; the clear afterwards also drops
        // dialogs that were not showing.
        Set<BaseDialog> _dialogs = new HashSet<BaseDialog>();
        _dialogs.addAll(dialogs);
        Iterator<BaseDialog> itr = _dialogs.iterator();
        while (itr.hasNext())
        {
            BaseDialog dlg = itr.next();
            
            if (dlg != null && dlg.isShowing())
            {
                dlg.dismiss();
            }
        }
        dialogs.clear();
    }

    public void dismissByType(int dialogType)
    {
        if (dialogs == null)
            return;
        Iterator<BaseDialog> it = dialogs.iterator();
        while(it.hasNext())
        {
            BaseDialog item = it.next();
            if(item instanceof ManagedDialog)
            {
                // Only the first ManagedDialog of the type in HashSet order, which is unspecified,
                // is closed; the loop stops right after dismiss has removed it from the set.
                if(((ManagedDialog)item).getDialogType() == dialogType)
                {
                    ManagedDialog d = (ManagedDialog)item;
                    d.onBeforeDismiss();
                    d.dismiss();
                    
                    break;
                }
            }
        }
    }
}
