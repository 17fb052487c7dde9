/*
 * Lets the user pick which kinds of browsing data to erase and then erases them in the background.
 * Each row is a checkable item whose state mirrors a flag on the inherited settingManager. Tapping
 * a row flips its check. The check listener writes the flag and refreshes the clear button, which
 * stays enabled only while some flag is set. The clear button opens a confirmation dialog, and
 * confirming runs clearSelectedData on an IO thread. That method reads the flags when it runs and
 * clears each selected category on its own. The location row exists only under a zh_CN locale, and
 * the extra row only when the log store reports extra data. On window resume, the cookie row is
 * put back if it has been detached.
 */
package com.tencent.mtt.external.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.functionwindow.state.WindowState;
import com.tencent.mtt.base.functionwindow.state.WindowStateListener;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.controller.LogFileStore;
import com.tencent.mtt.browser.file.data.FileRecordManager;
import com.tencent.mtt.browser.setting.item.SettingItem;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.video.engine.VideoEngineManager;
import com.tencent.mtt.browser.x5.core.cache.X5CacheManager;
import com.tencent.mtt.external.celltick.config.LocaleManager;
import com.tencent.mtt.external.pwd.data.PasswordDataManager;
import com.tencent.mtt.external.setting.base.SettingBaseView;
import com.tencent.mtt.external.setting.data.SettingDataCleaner;
import com.tencent.mtt.external.setting.inhost.R;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

final class ClearDataView extends SettingBaseView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, WindowStateListener {
    SettingItem cacheItem;
    SettingItem cookieItem;
    SettingItem formDataItem;
    SettingItem historyItem;
    SettingItem passwordItem;
    SettingItem locationItem;
    SettingItem clearAllButton;
    SettingItem extraItem;
    SettingItem videoHistoryItem;
    /**
     * Read once in the constructor. It decides whether the extra row is built and whether the
     * extra flag counts toward the button state and the clearing.
     */
    boolean hasExtraItem = false;
    /**
     * The singleton config is passed to every row. The clear flags themselves live on
     * settingManager, which comes from the base class.
     */
    private SettingItemConfig settingsProxy = SettingItemConfig.getInstance();

    public ClearDataView(Context context, Bundle param) {
        super(context);
        // Must be set before initItems, because initItems tests it to build the extra row.
        this.hasExtraItem = LogFileStore.getInstance().hasExtraData();
        initItems(context);
    }

    private void initItems(Context context) {
        // Each row is built only while its field is null. A second call to initItems therefore
        // adds only the rows still missing.
        if (this.cacheItem == null) {
            this.cacheItem = new SettingItem(getContext(), 102, 100, this.settingsProxy);
            this.cacheItem.setOnCheckedChangeListener(this);
            this.cacheItem.setChecked(this.settingManager.isClearCache());
            // The ids 0 to 4 and 6 to 8 are what onClick switches on to find the tapped row, and
            // 100 marks the clear button. No row here uses id 5.
            this.cacheItem.setId(0);
            this.cacheItem.setOnClickListener(this);
            this.cacheItem.setTitle(ResourceUtils.getString(R.string.clear_cache));
            // Only the first row and the clear button get the top margin, which sets them apart
            // from the rows between.
            this.cacheItem.setMargins(0, this.itemTopMargin, 0, 0);
            addView(this.cacheItem);
        }
        if (this.cookieItem == null) {
            this.cookieItem = new SettingItem(getContext(), 102, 101, this.settingsProxy);
            this.cookieItem.setOnCheckedChangeListener(this);
            this.cookieItem.setChecked(this.settingManager.isClearCookie());
            this.cookieItem.setId(1);
            this.cookieItem.setOnClickListener(this);
            this.cookieItem.setTitle(ResourceUtils.getString(R.string.clear_cookie));
            addView(this.cookieItem);
        }
        // Under any other locale locationItem stays null. Id 6 then never occurs in onClick, so
        // the null field is not dereferenced there.
        if (this.locationItem == null && LocaleManager.getInstance().getCurrentLocale().contains("zh_CN")) {
            this.locationItem = new SettingItem(getContext(), 102, 101, this.settingsProxy);
            this.locationItem.setOnCheckedChangeListener(this);
            this.locationItem.setChecked(this.settingManager.isClearLocation());
            this.locationItem.setId(6);
            this.locationItem.setOnClickListener(this);
            this.locationItem.setTitle(ResourceUtils.getString(R.string.clear_location));
            addView(this.locationItem);
        }
        if (this.formDataItem == null) {
            this.formDataItem = new SettingItem(getContext(), 102, 101, this.settingsProxy);
            this.formDataItem.setOnCheckedChangeListener(this);
            this.formDataItem.setChecked(this.settingManager.isClearFormData());
            this.formDataItem.setId(2);
            this.formDataItem.setOnClickListener(this);
            this.formDataItem.setTitle(ResourceUtils.getString(R.string.clear_form_data));
            addView(this.formDataItem);
        }
        if (this.historyItem == null) {
            this.historyItem = new SettingItem(getContext(), 102, 101, this.settingsProxy);
            this.historyItem.setOnCheckedChangeListener(this);
            this.historyItem.setChecked(this.settingManager.isClearHistory());
            this.historyItem.setId(3);
            this.historyItem.setOnClickListener(this);
            this.historyItem.setTitle(ResourceUtils.getString(R.string.clear_history));
            addView(this.historyItem);
        }
        if (this.passwordItem == null) {
            this.passwordItem = new SettingItem(getContext(), 102, 101, this.settingsProxy);
            this.passwordItem.setOnCheckedChangeListener(this);
            this.passwordItem.setChecked(this.settingManager.isClearPassword());
            this.passwordItem.setId(4);
            this.passwordItem.setOnClickListener(this);
            this.passwordItem.setTitle(ResourceUtils.getString(R.string.clear_password));
            addView(this.passwordItem);
        }
        if (this.videoHistoryItem == null) {
            this.videoHistoryItem = new SettingItem(getContext(), 102, 101, this.settingsProxy);
            this.videoHistoryItem.setOnCheckedChangeListener(this);
            this.videoHistoryItem.setChecked(this.settingManager.isClearVideoHistory());
            this.videoHistoryItem.setId(8);
            this.videoHistoryItem.setOnClickListener(this);
            this.videoHistoryItem.setTitle(ResourceUtils.getString(R.string.clear_video_history));
            addView(this.videoHistoryItem);
        }
        // Without extra data, extraItem stays null and id 7 never reaches onClick.
        if (this.hasExtraItem && this.extraItem == null) {
            this.extraItem = new SettingItem(getContext(), 102, 102, this.settingsProxy);
            this.extraItem.setOnCheckedChangeListener(this);
            this.extraItem.setChecked(this.settingManager.isClearExtra());
            this.extraItem.setId(7);
            this.extraItem.setOnClickListener(this);
            this.extraItem.setTitle(ResourceUtils.getString(R.string.clear_extra));
            addView(this.extraItem);
        }
        if (this.clearAllButton == null) {
            // The button is not a checkbox row. It gets no check listener and is only clicked.
            this.clearAllButton = new SettingItem(getContext(), 101, 103, this.settingsProxy);
            this.clearAllButton.setId(100);
            this.clearAllButton.setOnClickListener(this);
            this.clearAllButton.textStyle.textColorId = R.color.clear_button_text;
            this.clearAllButton.textStyle.textColorPressedId = R.color.clear_button_text_pressed;
            this.clearAllButton.textStyle.textColor = ResourceUtils.getColor(R.color.clear_button_text);
            // Sets the enabled state from the stored flags before the button is shown. Example: a
            // clear flag left on from an earlier visit makes the button start enabled.
            updateClearButton();
            this.clearAllButton.setTitle(ResourceUtils.getString(R.string.clear_button));
            this.clearAllButton.setMargins(0, this.itemTopMargin, 0, 0);
            addView(this.clearAllButton);
        }
    }

    // The clear button is enabled only while at least one data type is selected
    private void updateClearButton() {
        // The flags are combined with the non-short-circuit |, so every getter is called.
        // isClearOther also counts, though no row in this view sets it. Example: only history
        // checked gives true and the button is enabled; all flags off gives false.
        if (this.clearAllButton != null) {
            boolean hasSelection = this.settingManager.isClearCache() | this.settingManager.isClearCookie() | this.settingManager.isClearFormData() | this.settingManager.isClearHistory() | this.settingManager.isClearPassword() | this.settingManager.isClearLocation() | this.settingManager.isClearVideoHistory() | this.settingManager.isClearOther();
            if (this.hasExtraItem) {
                // The extra flag counts only when the extra row exists, so a flag stored earlier
                // cannot enable the button while that row is hidden.
                hasSelection |= this.settingManager.isClearExtra();
            }
            this.clearAllButton.setEnabled(hasSelection);
            if (this.clearAllButton != null) {
                boolean hasSelection2 = this.settingManager.isClearCache() | this.settingManager.isClearCookie() | this.settingManager.isClearFormData() | this.settingManager.isClearHistory() | this.settingManager.isClearPassword() | this.settingManager.isClearLocation() | this.settingManager.isClearVideoHistory() | this.settingManager.isClearOther();
                if (this.hasExtraItem) {
                    hasSelection2 |= this.settingManager.isClearExtra();
                }
                this.clearAllButton.setEnabled(hasSelection2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // checked starts true and becomes false when the row is already checked, so setChecked
        // inverts the row. Example: an unchecked cookie row becomes checked. The settingManager
        // flag itself is written in onCheckedChanged, not here.
        boolean checked = true;
        switch (v.getId()) {
            case 0:
                if (this.cacheItem.isChecked()) {
                    checked = false;
                }
                this.cacheItem.setChecked(checked);
                updateClearButton();
                return;
            case 1:
                if (this.cookieItem.isChecked()) {
                    checked = false;
                }
                this.cookieItem.setChecked(checked);
                updateClearButton();
                return;
            case 2:
                if (this.formDataItem.isChecked()) {
                    checked = false;
                }
                this.formDataItem.setChecked(checked);
                updateClearButton();
                return;
            case 3:
                if (this.historyItem.isChecked()) {
                    checked = false;
                }
                this.historyItem.setChecked(checked);
                updateClearButton();
                return;
            case 4:
                if (this.passwordItem.isChecked()) {
                    checked = false;
                }
                this.passwordItem.setChecked(checked);
                updateClearButton();
                return;
            case 6:
                if (this.locationItem.isChecked()) {
                    checked = false;
                }
                this.locationItem.setChecked(checked);
                updateClearButton();
                return;
            case 7:
                if (this.extraItem.isChecked()) {
                    checked = false;
                }
                this.extraItem.setChecked(checked);
                updateClearButton();
                return;
            case 8:
                if (this.videoHistoryItem.isChecked()) {
                    checked = false;
                }
                this.videoHistoryItem.setChecked(checked);
                updateClearButton();
                return;
            case 100:
                // Counts the tap on the clear button before the dialog appears, even if the user
                // cancels.
                StatCollector2.getInstance().collect(370);
                DialogBuilder builder = new DialogBuilder();
                builder.setTitle(null);
                builder.setMessage(ResourceUtils.getString(R.string.clear_dialog_message), 2);
                builder.setNegativeText(ResourceUtils.getString(R.string.dialog_cancel));
                builder.setPositiveText(ResourceUtils.getString(R.string.clear_dialog_confirm));
                builder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing runs only for a dialog view whose id is 100; any other id
                        // returns without clearing.
                        switch (v.getId()) {
                            case 100:
                                ClearDataView.this.clearSelectedData();
                                return;
                            default:
                                return;
                        }
                    }
                });
                builder.create().show();
                return;
            default:
                return;
        }
    }

    void clearSelectedData() {
        // Clearing runs on an IO thread so it does not block the UI. The flags are read when the
        // task runs, not when the dialog was confirmed.
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            public void doRun() {
                // Becomes true once any category finishes without throwing. Example: with cache
                // and history selected, if history throws, the toast still shows because cache
                // already set alert.
                boolean alert = false;
                try {
                    if (ClearDataView.this.settingManager.isClearCache()) {
                        // Each category has its own try, so a failure in one does not stop the
                        // categories after it.
                        try {
                            BrowserEngineManager.getInstance().ensureDbHelper().clearCache();
                            LogFileStore.getInstance().clearCache();
                            alert = true;
                        } catch (Exception e) {
                        }
                    }
                    if (ClearDataView.this.settingManager.isClearCookie()) {
                        try {
                            BrowserEngineManager.getInstance().ensureDbHelper().clearCookies();
                            FileRecordManager.getInstance().clearRecords();
                            alert = true;
                        } catch (Exception e2) {
                        }
                    }
                    if (ClearDataView.this.settingManager.isClearLocation()) {
                        try {
                            BrowserEngineManager.getInstance().ensureDbHelper().clearGeolocation(false);
                            // The menu check guards against a null menu. A null window manager or
                            // current page instead throws, and the exception is caught by this
                            // category's try.
                            if (BrowserEngineManager.getInstance().getWindowManager().getCurrentPage().refreshMenu() != null) {
                                BrowserEngineManager.getInstance().getWindowManager().getCurrentPage().refreshMenu().setNeedRefresh(true);
                            }
                            alert = true;
                        } catch (Exception e3) {
                        }
                    }
                    if (ClearDataView.this.settingManager.isClearFormData()) {
                        try {
                            LogFileStore.getInstance().clearFormData();
                            alert = true;
                        } catch (Exception e4) {
                        }
                    }
                    if (ClearDataView.this.settingManager.isClearHistory()) {
                        try {
                            BrowserEngineManager.getInstance().getImageCache().clear();
                            LogFileStore.getInstance().clearHistory();
                            LogFileStore.getInstance().clearInputHistory();
                            BrowserEngineManager.getInstance().getSkinHolder().clear();
                            SettingDataCleaner.getInstance().clear();
                            IQbVideoManager videoManager = VideoEngineManager.getInstance().getVideoManager();
                            // With no video manager this step is skipped, and the X5 cache files
                            // and records are still cleared.
                            if (videoManager != null) {
                                videoManager.getWonderCacheMgr().userDeleteCacheFile();
                            }
                            X5CacheManager.getInstance().clearCacheFiles();
                            X5CacheManager.getInstance().clearCacheRecords();
                            alert = true;
                        } catch (Exception e5) {
                        }
                    }
                    if (ClearDataView.this.settingManager.isClearPassword()) {
                        try {
                            LogFileStore.getInstance().clearPasswords();
                            // Set before the password manager and push manager calls, so the toast
                            // still shows if those later steps throw.
                            alert = true;
                            PasswordDataManager.getInstance().clear();
                            BrowserEngineManager.getInstance().getPushManager().clear();
                            BrowserEngineManager.getInstance().getPushManager().clear();
                            alert = true;
                        } catch (Exception e6) {
                        }
                    }
                    // Requires hasExtraItem as well as the flag, so a flag stored earlier is
                    // ignored while the extra row is not shown.
                    if (ClearDataView.this.hasExtraItem && ClearDataView.this.settingManager.isClearExtra()) {
                        try {
                            LogFileStore.getInstance().clearExtraData();
                            alert = true;
                            StatManager2.getInstance().reportUserBehavior("AWNL105");
                            alert = true;
                        } catch (Exception e7) {
                        }
                    }
                    // Has its own try like the other categories, so an exception here does not
                    // skip the toast for categories already cleared.
                    if (ClearDataView.this.settingManager.isClearVideoHistory()) {
                        try {
                            FileRecordManager.getInstance().clearRecords();
                            IVideoDataManager manager = BrowserEngineManager.getInstance().getVideoDataManager();
                            if (manager != null) {
                                manager.clearHistroy();
                            }
                            alert = true;
                        } catch (Exception e9) {
                        }
                    }
                    // Shown only when at least one selected category finished. If nothing was
                    // selected, or every category failed, no message appears.
                    if (alert) {
                        ToastUtils.show(ResourceUtils.getString(R.string.clear_done), 0);
                    }
                } catch (Exception e8) {
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (button.getParent() == this.cacheItem) {
            this.settingManager.setClearCache(isChecked);
        } else if (button.getParent() == this.cookieItem) {
            this.settingManager.setClearCookie(isChecked);
        } else if (button.getParent() == this.formDataItem) {
            this.settingManager.setClearFormData(isChecked);
        } else if (button.getParent() == this.historyItem) {
            this.settingManager.setClearHistory(isChecked);
        } else if (button.getParent() == this.passwordItem) {
            this.settingManager.setClearPassword(isChecked);
        } else if (button.getParent() == this.extraItem) {
            this.settingManager.setClearExtra(isChecked);
        } else if (button.getParent() == this.locationItem) {
            this.settingManager.setClearLocation(isChecked);
        } else if (button.getParent() == this.videoHistoryItem) {
            this.settingManager.setClearVideoHistory(isChecked);
        }
        updateClearButton();
    }

    public void onWindowStateChanged(Activity activity, WindowState state) {
        // Only a resume triggers this; other window state changes are ignored.
        if (state == WindowState.RESUMED) {
            restoreCookieItem();
        }
    }

    public void restoreCookieItem() {
        if (this.cookieItem.getParent() == null && this.cookieItem != null) {
            // Index 1 puts the cookie row back directly below the cache row, where initItems first
            // placed it.
            addView(this.cookieItem, 1);
            invalidate();
        }
    }
}
