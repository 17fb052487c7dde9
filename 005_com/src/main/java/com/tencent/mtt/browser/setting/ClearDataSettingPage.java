/*
 * Builds a settings page of checkable rows, one per kind of browsing data, plus a clear button,
 * and wipes the checked kinds on request. Each row's checked state is loaded from settingManager
 * in the constructor and written back in onCheckedChanged, while onClick turns a tap on a row into
 * a check flip chosen by view id. updateClearButtonState reads the same settingManager flags to
 * enable the button only when something is checked. Tapping the button opens a confirmation dialog
 * whose confirm click calls clearAllData, which reads the flags again on a background thread and
 * clears each chosen kind on its own.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;

/**
 * The rows use view ids 0, 1, 6, 2, 3, 4 and 7, and the button uses 100. onClick switches on
 * exactly these ids, so a new row needs a fresh id there as well as a matching branch in
 * onCheckedChanged.
 */
public class ClearDataSettingPage extends SettingPage implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    ThemeLinearLayout itemContainer;
    ThemeLinearLayout buttonContainer;

    SettingItemView inputHistoryItem;
    SettingItemView browsingHistoryItem;
    SettingItemView offenVisitedItem;
    SettingItemView passwordItem;
    SettingItemView cacheItem;
    SettingItemView cookieItem;
    SettingItemView geolocationItem;
    SettingItemView clearButton;

    /**
     * Read once in the constructor. It decides whether the geolocation row exists and whether the
     * geolocation flag counts in updateClearButtonState and clearAllData; when it is false,
     * geolocationItem stays null.
     */
    boolean geolocationSupported = false;
    private SettingItemStyle itemFactory = new SettingItemStyle();

    public ClearDataSettingPage(Context context, Bundle params) {
        super(context);

        geolocationSupported = EngineConfig.getInstance().isGeolocationSupported();

        if (itemContainer == null)
            itemContainer = createItemContainer(0);

        // Rows are added to itemContainer in the order they are created here, so this sequence is
        // the on-screen order; offenVisitedItem comes third even though its id is 6.
        if (inputHistoryItem == null) {
            // The second constructor argument is 100 for the first row, 101 for the rows in
            // between and 102 for the last row; the cookie row below shows how the last row
            // changes.
            inputHistoryItem = new SettingItemView(getContext(), 102, 100, itemFactory);
            inputHistoryItem.setOnCheckedChangeListener(this);
            inputHistoryItem.setChecked(settingManager.isClearInputHistory());
            inputHistoryItem.setId(0);
            inputHistoryItem.setOnClickListener(this);
            inputHistoryItem.setTitle(SkinUtils.getString2(R.string.setting_title_clear_input_history));

            itemContainer.addView(inputHistoryItem);
        }

        if (browsingHistoryItem == null) {
            browsingHistoryItem = new SettingItemView(getContext(), 102, 101, itemFactory);
            browsingHistoryItem.setOnCheckedChangeListener(this);
            browsingHistoryItem.setChecked(settingManager.isClearBrowsingHistory());
            browsingHistoryItem.setId(1);
            browsingHistoryItem.setOnClickListener(this);
            browsingHistoryItem.setTitle(SkinUtils.getString2(R.string.setting_title_clear_history));

            itemContainer.addView(browsingHistoryItem);
        }
        
        if (offenVisitedItem == null) {
            offenVisitedItem = new SettingItemView(getContext(), 102, 101, itemFactory);
            offenVisitedItem.setOnCheckedChangeListener(this);
            offenVisitedItem.setChecked(settingManager.isClearOffenVisited());
            offenVisitedItem.setId(6);
            offenVisitedItem.setOnClickListener(this);
            offenVisitedItem.setTitle(SkinUtils.getString2(R.string.setting_title_clear_offenvisited));
            
            itemContainer.addView(offenVisitedItem);
        }

        if (passwordItem == null) {
            passwordItem = new SettingItemView(getContext(), 102, 101, itemFactory);
            passwordItem.setOnCheckedChangeListener(this);
            passwordItem.setChecked(settingManager.isClearPassword());
            passwordItem.setId(2);
            passwordItem.setOnClickListener(this);
            passwordItem.setTitle(SkinUtils.getString2(R.string.setting_title_clear_password));

            itemContainer.addView(passwordItem);
        }

        if (cacheItem == null) {
            cacheItem = new SettingItemView(getContext(), 102, 101, itemFactory);
            cacheItem.setOnCheckedChangeListener(this);
            cacheItem.setChecked(settingManager.isClearCache());
            cacheItem.setId(3);
            cacheItem.setOnClickListener(this);
            cacheItem.setTitle(SkinUtils.getString2(R.string.setting_title_clear_cache));

            itemContainer.addView(cacheItem);
        }

        if (cookieItem == null) {
            // Cookie is the last row when geolocation is unsupported, so it then takes 102, the
            // value the geolocation row takes when that row follows it; otherwise it takes the
            // in-between value 101.
            cookieItem = new SettingItemView(getContext(), 102,
                    geolocationSupported ? 101 : 102, itemFactory);
            cookieItem.setOnCheckedChangeListener(this);
            cookieItem.setChecked(settingManager.isClearCookie());
            cookieItem.setId(4);
            cookieItem.setOnClickListener(this);
            cookieItem.setTitle(SkinUtils.getString2(R.string.setting_title_clear_cookies));

            itemContainer.addView(cookieItem);
        }

        // When geolocation is unsupported, no view has id 7 and geolocationItem stays null, so
        // onClick case 7 and the geolocation branch of onCheckedChanged never match.
        if (geolocationSupported && geolocationItem == null) {
            geolocationItem = new SettingItemView(getContext(), 102, 102, itemFactory);
            geolocationItem.setOnCheckedChangeListener(this);
            geolocationItem.setChecked(settingManager.isClearGeolocation());
            geolocationItem.setId(7);
            geolocationItem.setOnClickListener(this);
            geolocationItem.setTitle(SkinUtils.getString2(R.string.setting_title_clear_geolocation_permission));

            itemContainer.addView(geolocationItem);
        }

        // The getParent check keeps the container from being added twice, since Android's addView
        // throws for a child that already has a parent.
        if (itemContainer.getParent() == null)
            addView(itemContainer);

        if (buttonContainer == null) {
            buttonContainer = createItemContainer(1);
        }

        if (clearButton == null) {
            clearButton = new SettingItemView(getContext(), 101, 103, itemFactory);
            clearButton.setId(100);
            clearButton.setOnClickListener(this);

            clearButton.content.normalColor = com.tencent.mtt.R.color.theme_common_color_b2;
            clearButton.content.pressedColor = com.tencent.mtt.R.color.theme_common_color_a4;
            clearButton.content.disabledColor = SkinUtils.getColor(clearButton.content.normalColor);

            // Run before the button is added so that its first enabled state matches the flags
            // loaded from settingManager rather than the view's default.
            updateClearButtonState();

            clearButton.setTitle(SkinUtils.getString2(R.string.setting_clear_button));

            buttonContainer.addView(clearButton);
        }

        if (buttonContainer.getParent() == null)
            addView(buttonContainer);
    }

    // The clear button is enabled only while at least one item is selected.
    private void updateClearButtonState() {
        if (clearButton != null) {
            // Plain | rather than || calls every getter, and the result is true only when all six
            // flags are false. With only the cookie flag set, the OR is true, disableClear is
            // false and the button is enabled.
            boolean disableClear = !(settingManager.isClearInputHistory()
                    | settingManager.isClearBrowsingHistory()
                    | settingManager.isClearPassword()
                    | settingManager.isClearCache()
                    | settingManager.isClearCookie()
					| settingManager.isClearOffenVisited());

            // Geolocation counts only when supported. With every other flag false and the
            // geolocation flag true, disableClear becomes true & !true = false, so the button
            // stays enabled; when unsupported, a stored geolocation flag is ignored.
            if (geolocationSupported) {
                disableClear = disableClear & !settingManager.isClearGeolocation();
            }

            clearButton.setEnabled(!disableClear);

            if (clearButton != null) {
                disableClear = !(settingManager.isClearInputHistory()
                        | settingManager.isClearBrowsingHistory()
                        | settingManager.isClearPassword()
                        | settingManager.isClearCache()
                        | settingManager.isClearCookie()
						| settingManager.isClearOffenVisited());

                if (geolocationSupported) {
                    disableClear = disableClear & !settingManager.isClearGeolocation();
                }

                clearButton.setEnabled(!disableClear);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each row case flips that row's own checked state and then refreshes the button. The
        // stored flag is written by onCheckedChanged, which this page registers on every row.
        switch (v.getId()) {

            case 0:
                inputHistoryItem.setChecked(!inputHistoryItem.isChecked());
                updateClearButtonState();
                break;
            case 1:
                browsingHistoryItem.setChecked(!browsingHistoryItem.isChecked());
                updateClearButtonState();
                break;
            case 6:
                offenVisitedItem.setChecked(!offenVisitedItem.isChecked());
                updateClearButtonState();
                break;
            case 2:
                passwordItem.setChecked(!passwordItem.isChecked());
                updateClearButtonState();
                break;
            case 3:
                cacheItem.setChecked(!cacheItem.isChecked());
                updateClearButtonState();
                break;
            case 4:
                cookieItem.setChecked(!cookieItem.isChecked());
                updateClearButtonState();
                break;
            case 7:
                geolocationItem.setChecked(!geolocationItem.isChecked());
                updateClearButtonState();
                break;

            case 100:
                // Code 370 is recorded as soon as the dialog opens, before the user confirms or
                // cancels.
                StatReport.getInstance().recordCode(370);

                DialogBuilder builder = new DialogBuilder();

                builder.setTitle(null);
                builder.setPositiveButton(SkinUtils.getString2(R.string.setting_clear_data), 2);
                builder.setSubMessage(SkinUtils.getString2(R.string.cancel));
                builder.setMessage(SkinUtils.getString2(R.string.setting_clear_data_text));
                // Only a click on a view with id 100 runs clearAllData; any other id, such as the
                // cancel option, does nothing here.
                builder.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {

                                    case 100:
                                        clearAllData();
                                        break;

                                    default:
                                        break;
                                }
                            }

                        });

                builder.create().show();
                break;

            default:
                break;
        }
    }

    /**
     * The work runs on a new thread named clearHistory, so the engine and cache calls do not block
     * the caller, and each confirmed click starts another thread. The flags are read when the
     * thread runs, not when the button was tapped.
     */
    void clearAllData() {
        Thread thread = new Thread() {

            @Override
            public void run() {
                // suc becomes true once any category gets far enough, and the toast at the end is
                // shown if at least one did. If only the cache is selected and clearCache throws,
                // suc stays false and no toast appears.
                boolean suc = false;

                if (settingManager.isClearInputHistory()) {
                    // Each category has its own try block that swallows exceptions, so a failure
                    // in one category still lets the later categories run.
                    try {
                        BrowserEngineManager.getInstance().getDataCache().clearInputHistory();
                        BrowserEngineManager.getInstance().getDataCache().clearSearchHistory();
                        EngineConfig.getInstance().clearFormData();
                        suc = true;
                    } catch (Exception e) {
                    }
                }

                if (settingManager.isClearBrowsingHistory()) {
                    try {
                        BrowserEngineManager.getInstance().getDataCache().clearBrowsingHistory();
                        // suc is set before the video history call, so the category counts as done
                        // even if clearHistroy throws.
                        suc = true;
                        BrowserEngineManager.getInstance().getVideoDataManager().clearHistroy();
                        suc = true;
                    } catch (Exception e) {
                    }
                }

                if (settingManager.isClearOffenVisited()) {
                	try {
						BrowserEngineManager.getInstance().getDataCache().clearOffenVisited(false);
						suc = true;
						
                        StartPage page = BrowserEngineManager.getInstance().getWindowManager().getTabContainer().getHomeView();
                        if (page != null) {
                            page.showBottomBar(true);
                        }
						suc = true;
					} catch (Exception e) {
					}
				}

                if (settingManager.isClearPassword()) {
                    try {
                        EngineConfig.getInstance().clearPasswords();
                        suc = true;
                    } catch (Exception e) {
                    }
                }

                if (settingManager.isClearCache()) {
                    try {
                        // Cache clearing covers the image cache, the engine cache, web storage,
                        // the session manager and, when a video manager exists, its cache files;
                        // the app config is also marked as cleared. An exception at any step skips
                        // the steps after it.
                        BrowserEngineManager.getInstance().getImageCache().clear();
                        EngineConfig.getInstance().clearCache();
                        EngineConfig.getInstance().clearWebStorage();
                        BrowserEngineManager.getInstance().getAppConfig().setWonderCacheCleared(true);
                        BrowserEngineManager.getInstance().getSessionManager().clear();
                        IQbVideoManager videoManager = VideoPlayerManager.getInstance().getQbVideoManager();
                        if (videoManager != null) {
                            videoManager.getWonderCacheMgr().userDeleteCacheFile();
                        }
                        suc = true;
                    } catch (Exception e) {
                    }
                }

                if (settingManager.isClearCookie()) {
                    try {
                        EngineConfig.getInstance().clearCookies();
                        suc = true;

                        StartPage page = BrowserEngineManager.getInstance().getWindowManager().getTabContainer().getHomeView();
                        if (page != null) {
                            page.onLeave();
                        }
                        BrowserEngineManager.getInstance().getPushManager().clearPushState();
                        suc = true;
                    } catch (Exception e) {
                    }
                }

                // Guarded by geolocationSupported as well, so a stored geolocation flag is ignored
                // where geolocation is unsupported.
                if (geolocationSupported && settingManager.isClearGeolocation()) {
                    try {
                        EngineConfig.getInstance().clearGeolocation();
                        suc = true;
                        StatManager2.getInstance().reportUserBehavior("AWNL105");
                    } catch (Exception e) {
                    }
                }

                if (suc) {
                    ToastUtils.show(SkinUtils.getString2(R.string.setting_title_clear_data_suc), Toast.LENGTH_SHORT);
                }
            }

        };

        thread.setName("clearHistory");

        thread.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Rows are matched by the parent of the changed button, so this relies on each row's
        // CompoundButton being a direct child of its SettingItemView. A button nested deeper
        // matches no branch, and only the button refresh runs.
        if (button.getParent() == inputHistoryItem) {
            settingManager.setClearInputHistory(isChecked);
        } else if (button.getParent() == browsingHistoryItem) {
            settingManager.setClearBrowsingHistory(isChecked);
        } else if (button.getParent() == passwordItem) {
            settingManager.setClearPassword(isChecked);
        } else if (button.getParent() == cacheItem) {
            settingManager.setClearCache(isChecked);
        } else if (button.getParent() == cookieItem) {
            settingManager.setClearCookie(isChecked);
        } else if (button.getParent() == geolocationItem) {
            settingManager.setClearGeolocation(isChecked);
        } else if (button.getParent() == offenVisitedItem) {
        	settingManager.setClearOffenVisited(isChecked);
        }

        // Called after every change so the clear button follows the newly stored flags.
        updateClearButtonState();
    }
}
