/*
 * Declares the surface the browser hands a plugin, with no implementation here. Plugins call these
 * methods and get results back directly or, for dialogs, sheets and animations, through the nested
 * listener interfaces. Several operations come in overloads that add one argument, such as a
 * listener, a count or a source byte.
 */
package com.tencent.mtt.extension;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.plugin.IPluginBase;

import java.util.ArrayList;
import java.util.List;

/**
 * What the browser offers a running plugin: page snapshots, dialogs, toasts, notifications,
 * windows, downloads, statistics and its data directory.
 */
public interface IPluginCallback {

    /** Buttons of a dialog shown for a plugin. */
    interface DialogClickListener {
        /**
         * One method per button a dialog can show, matching the positive, negative and other
         * button texts of the longer showDialog.
         */
        void onOK();

        void onCancel();

        void onOther();
    }

    /** Start and end of a floating widget's animation. */
    interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /** Told about a url opened for a plugin. */
    interface OpenUrlListener {
    }

    /** A pick in a bottom sheet or list. */
    interface BottomSheetClickListeners {
        /**
         * index is the position of the picked entry in the names array given to showBottomSheet.
         */
        void onListItemClick(int index);
    }

    /**
     * The caller waits for the boolean result. path is the target file, and type is passed the
     * same way as to getPageSnapshot.
     */
    boolean getSnapshotToFileSynchronously(String path, int type);

    Bitmap getPageSnapshot(int type);

    void doShareImage(Bitmap bitmap);

    void showFilePathToaster(String fileFullName, String fileMimeType, String uiTitle, boolean isShare);

    void userBehaviorStatistics(int type);

    void userBehaviorStatistics(String behavior);

    void userBehaviorStatistics(int behavior, int count);

    void showAlertDialog(String message, DialogClickListener listener);

    void showDialog(View view, String title, String text, String okText, String cancelText, DialogClickListener listener);

    /**
     * Unlike the other showDialog, this one takes three button texts, one for each
     * DialogClickListener method, plus a flag for centered content.
     */
    void showDialog(String title, String content, String positiveButtonText, String negativeButtonText,
            String otherButtonText, DialogClickListener listener, boolean contentAlignCenter);

    void showListDialog(String title, String[] items, int[] colors, int iconId, DialogClickListener clickListener);

    /**
     * The Dialog is returned so the plugin can keep it and dismiss it itself.
     */
    Dialog showBottomSheet(String title, String[] names, BottomSheetClickListeners listeners);

    void showConfirmDialog(DialogClickListener listener);

    void closeDialog();

    void download(ArrayList<PluginPojo.DownFileInfo> arr, IDownloadClient dl);

    void downloadUrl(ArrayList<PluginPojo.DownFileInfo> files, IDownloadClient client);

    /**
     * The caller supplies both bitmaps and both points, and the listener hears the animation's
     * start and end.
     */
    void showFloatWidget(int dispearAfter, Bitmap icon, Bitmap closeIcon, Point startPos, Point endPos,
            AnimationListener listener, int animType);

    boolean refreshWindow(List<Integer> ids);

    void openUrl(String url, boolean openNewWindow);

    /**
     * Adds an OpenUrlListener to the two-argument form.
     */
    void openUrl(String url, boolean openNewWindow, OpenUrlListener listener);

    void requestClose(IPluginBase plugin);

    void showToaster(String message);

    int getBackgroundColor();

    int getTextColor();

    String getDataPath(IPluginBase plugin);

    Context getBrowserAppContext();

    String getBrowserInfo(String flag);

    int getFontSizeGear();

    /**
     * Ids from this list are the kind getWindowTitleByID and refreshWindow take.
     */
    List<Integer> getAllWindowID();

    int getCurrentWindowID();

    boolean isCurrentWindowHome();

    String getWindowTitleByID(int winID);

    float[] getCurrentPageScrollXY();

    boolean addFloatView(View floatView, FrameLayout.LayoutParams params);

    boolean removeFloatView(View floatView);

    Intent showNotifyBar(String launchUrl, String contentText, String tickerText, String bubblerText,
            boolean bUnavaliable, Bitmap largeBitmap, boolean invaidate);

    /**
     * Adds a source byte to the seven-argument form; both forms return an Intent.
     */
    Intent showNotifyBar(String launchUrl, String contentText, String tickerText, String bubblerText,
            boolean bUnavaliable, Bitmap largeBitmap, boolean invaidate, byte fromWhere);

    void clearNotifyBar();
}
