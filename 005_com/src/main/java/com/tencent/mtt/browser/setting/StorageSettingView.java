/*
 * Builds a settings page that picks where downloads are stored: internal storage (item 0) or the
 * first external path (item 1). Each item shows free and total space, and the selection starts
 * from settingManager's stored download storage type. Choosing external storage on API 19 or later
 * with restricted external writes asks for confirmation in a dialog first; otherwise onSelect goes
 * straight to switchStorage. switchStorage maps the item to stored type 0, 1 or 2 and flushes the
 * download notifier's pending task only when the type changes. onHide clears that pending task.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTaskInfo2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.OptionGroupLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;

public class StorageSettingView extends SettingPage implements OptionGroupLayout.OnSelectListener
{
	/**
	 * Static, so the string is resolved once, when the class initializes.
	 */
	static final String sdcardLimitTip = SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_download_44_external_sdcard_limit); 

    OptionGroupLayout storageList;
    private StateTextView tipView;

    /**
     * Fetched when the page is constructed and shared by switchStorage and onHide.
     */
    DownloadManager2 downloadManager = BrowserEngineManager.getInstance().getDownloadManager();

    public StorageSettingView(Context context)
    {
        super(context);

        storageList = new OptionGroupLayout(context, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = containerMarginTopBase;
        storageList.setBackgroundIds(0, R.color.theme_color_setting_item_bg, 0, 0);
        storageList.setLayoutParams(params);
        addView(storageList);

        // The internal item's label ends with the default-text suffix, which the setHighlight call
        // below marks in the explain color.
        storageList.addItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_download_internal_sdcard) + SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_default_text));
        storageList.addItem(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_download_external_sdcard));

        StorageUtils.StorageInfo storageInfo = StorageUtils.getStorageInfo();

		String info = formatStorageInfo(storageInfo.internalPath);
		storageList.setItemExplain(0, info);
		
		// Only the first external path is described; with none, null is passed to
		// formatStorageInfo.
		info = formatStorageInfo( 0 < storageInfo.externalPaths.size() ? storageInfo.externalPaths.get(0) : null );
		storageList.setItemExplain(1, info);


        storageList.getItem(0).titleView.setStateColorRes(R.color.theme_color_setting_item_text, R.color.theme_color_setting_item_text);

        storageList.getItem(1).titleView.setStateColorRes(R.color.theme_color_setting_item_text, R.color.theme_color_setting_item_text);

        storageList.getItem(0).setBackgroundIds(0, 0, 0, R.color.theme_color_setting_item_pressed_bg, 0, 255);
        storageList.getItem(1).setBackgroundIds(0, 0, 0, R.color.theme_color_setting_item_pressed_bg, 0, 255);


        // The parentheses in the suffix are backslash-escaped before it is passed to setHighlight.
        storageList.getItem(0).titleView.setHighlight(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_item_default_text).replace("(", "\\(").replace(")", "\\)"), R.color.theme_color_setting_item_explain_text);

        // Stored types 1 and 2 both select item 1; only type 0 selects internal storage.
        storageList.setSelectedIndex((settingManager.getDownloadStorageType() == 0) ? 0 : 1);
        addDivider(storageList.getItem(0));
        storageList.getItem(1).setPadding(0, 0, 0, 0);

        // Same condition as onSelect's confirmation check: the tip only appears when choosing
        // external storage would ask for confirmation.
        if ((DeviceUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.KITKAT) && (StorageUtils.isExternalWriteRestricted())) {
            if (tipView == null) {
                tipView = new StateTextView(getContext());
                tipView.setTextSize(SkinUtils.getDimension2(com.tencent.mtt.intl.R.dimen.textsize_14));
                tipView.setText(sdcardLimitTip);
                tipView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                tipView.setTextColor(SkinUtils.getColor(R.color.theme_color_setting_tips_text));
                ((LinearLayout.LayoutParams)tipView.getLayoutParams()).setMargins(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_margin_left),
                        SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_text_margin_top),
                        SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_margin_left),
                        0);
                tipView.setGravity(Gravity.LEFT);
                addView(tipView);
            }
        }

    }

    /**
     * Formats free and total bytes at precision 1, joined by a resource string, as in the example
     * below.
     */
    private String formatStorageInfo( String path ) {
        StorageUtils.SpaceInfo szInfo = null;
        szInfo = StorageUtils.getSpaceInfo( path );

        String freeSz = StringUtils.getSizeStringByPrecision( szInfo.freeBytes, 1 );
        String totalSz = StringUtils.getSizeStringByPrecision( szInfo.totalBytes, 1 );

        //33.7GB可用/2.1TB
        return new StringBuilder().append(freeSz).append(SkinUtils.getString2(com.tencent.mtt.intl.R.string.file_sdcard_space_info)).append(totalSz).toString();
    }

    public void onSelect(final int index)
    {
        // The confirmation is needed only for item 1 on API 19 or later with restricted external
        // writes; every other choice switches at once.
        if ((DeviceUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.KITKAT) && (1 == index) && (StorageUtils.isExternalWriteRestricted())) {
            final DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.setPositiveButton(SkinUtils.getString2(com.tencent.mtt.intl.R.string.video_switch_message), 1);
            dialogBuilder.setNegativeButton(SkinUtils.getString2(com.tencent.mtt.intl.R.string.cancel), 3);

            final ConfigurableAlertDialog dialog = dialogBuilder.create();
            dialog.addTextLine(SkinUtils.getString2(com.tencent.mtt.intl.R.string.download_switch_external_sdcard_confirm));
            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId())
                    { 
                    // 100 applies the switch; 101 reselects item 0 without calling switchStorage;
                    // each closes the dialog.
                    case 100:
                        switchStorage(index);
                        dialog.dismiss();
                        break;
                    case 101:
                        storageList.setSelectedIndex(0);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                    }
                }
            });
            
            dialog.show();
        } else {
            switchStorage(index);
        }
    }

    /**
     * For example, if the stored type is 1 and external writes are now restricted, choosing item 1
     * stores 2; since 1 differs from 2, the pending task is flushed. Reselecting the current type
     * stores the same value and skips the flush.
     */
    void switchStorage(int index)
    {
        boolean needUpdate = false;
        int curIndex = settingManager.getDownloadStorageType();
        switch (index) {
            case 0:
                needUpdate = (curIndex == 0) ? false : true;
                settingManager.setDownloadStorageType(0);
                if (needUpdate) {
                    downloadManager.getNotifier().flushPendingTask();
                }
                break;
            case 1:
                if (StorageUtils.isExternalWriteRestricted()) {
                    needUpdate = (curIndex == 2) ? false : true;
                    settingManager.setDownloadStorageType(2);
                } else {
                    needUpdate = (curIndex == 1) ? false : true;
                    settingManager.setDownloadStorageType(1);
                } 
                if (needUpdate) {
                    downloadManager.getNotifier().flushPendingTask();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // The pending download task is cleared when the page hides, after any flush that a switch
        // on this page triggered.
        downloadManager.getNotifier().setPendingTask((DownloadTaskInfo2)null);
    }
}
