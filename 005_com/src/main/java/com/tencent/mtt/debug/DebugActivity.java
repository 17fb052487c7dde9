/*
 * Builds an in-app debug menu of switches and queries for browser settings, server environments
 * and collected statistics. onCreate first checks whether the browser's main activity is the base
 * of the top task. If it is not, onCreate launches it and finishes; if it is, a vertical
 * LinearLayout inside a ScrollView is filled with grouped rows by buildMenu. Each row is an
 * anonymous DebugItem whose getStatus supplies the value text and whose performAction runs on
 * click, usually flipping a preference and then re-reading the status. onResume repeats the task
 * check and calls refresh on every item, so values changed elsewhere are shown again.
 */
package com.tencent.mtt.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.stat.StatCollector2;
import com.tencent.mtt.base.stat.UserActionRecorder;
import com.tencent.mtt.base.stat.UserPvFormatter;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.AppInfoUtils;
import com.tencent.mtt.base.wifi.OpenWifiSettings;
import com.tencent.mtt.base.wup.WupUtils;
import com.tencent.mtt.browser.SuggestServerConfig;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.push.remote.RemoteServiceManager;
import com.tencent.mtt.browser.push.service.PushEnvSettings;
import com.tencent.mtt.browser.push.service.PushRemoteService;
import com.tencent.mtt.browser.safety.SafetyDebugSettings;
import com.tencent.mtt.browser.setting.prefs.FeatureSettings;
import com.tencent.mtt.browser.setting.prefs.SettingPreferences;
import com.tencent.mtt.browser.setting.prefs.SettingsStore;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.x5.engine.X5CoreManager;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.intl.R;

import java.util.ArrayList;
import java.util.List;

public class DebugActivity extends Activity {
    /**
     * Static, so the choice made by the "功能窗口" row is kept in memory for the whole process and
     * shared by every instance; it is not written to the preferences and is true again whenever
     * the class is loaded.
     */
    public static boolean isFragment = true;
    /**
     * Set in onCreate only after the main-activity check passes and before buildMenu, so every row
     * that reads it sees a non-null value.
     */
    SettingPreferences settings;
    ScrollView scrollView;
    LinearLayout container;

    /**
     * Stays null until buildMenu has added every group's views; refreshItems treats null or empty
     * as nothing to refresh.
     */
    ArrayList<DebugGroup> groups = null;

    /**
     * Action captions shown on each row; they do not choose behaviour, which comes only from each
     * row's performAction.
     */
    private final String copyLabel = "复制";
    private final String switchLabel = "切换";
    private final String queryLabel = "查询";
    private final String removeLabel = "移除";
    private final String exportLabel = "导出";
    private final String triggerLabel = "触发";

    /**
     * Status and toast texts shared by several rows.
     */
    private final String prodEnvText = "当前是正式环境";
    private final String testEnvText = "当前是测试环境";
    private final String experienceEnvText = "当前是体验环境";
    private final String emptyPvText = "该PV为空";
    private final String switchSuccessText = "切换成功";
    private final String restartHintText = "切换成功，请重启浏览器";
    private final String removeSuccessText = "移除成功";
    private final String copiedText = "已复制到剪贴板";
    private final String fragmentText = "当前是fragment启动";
    private final String activityText = "当前是activity启动";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the top task is not based on the main activity, the menu is never built: the main
        // activity is started, this one finishes, and settings stays null.
        if (isMainActivityAbsent()) {
            launchMainActivity();
            finish();
            return;
        }
        settings = BrowserEngineManager.getInstance().getPrefs();
        scrollView = new ScrollView(this);
        container = new LinearLayout(this);
        // The container is vertical, so titles and rows stack in the order they are added; the
        // ScrollView lets the long list scroll.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container);
        setContentView(scrollView);
        buildMenu();
    }

    /**
     * Builds the five groups in display order and adds their views; groups is assigned only after
     * all views exist, so refreshItems never walks a partly built menu.
     */
    private void buildMenu() {
        ArrayList<DebugGroup> gs = new ArrayList<DebugGroup>();
        gs.add(buildEnvGroup());
        gs.add(buildInfoGroup());
        gs.add(buildPvGroup());
        gs.add(buildStartupGroup());
        gs.add(buildOtherGroup());
        for (DebugGroup g : gs) {
            addGroupView(g);
        }
        groups = gs;
    }

    /**
     * Rows that switch server and feature environments; most flip a stored value and then call
     * getStatus again, so the row shows what was actually stored.
     */
    private DebugGroup buildEnvGroup() {
        DebugGroup group = new DebugGroup();
        group.title = ResourceUtils.getString(R.string.debug_group_env);
        // Each row is an anonymous DebugItem subclass created inside this activity, so its methods
        // can use settings, showToast and the other members directly.
        group.addItem(new DebugItem("WUP", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // The value cycles 1→2→3→1 here. getStatus returns null for any
                // value outside 1..3.
                settings.setWupEnvironment(settings.getWupEnvironment() % 3 + 1);
                showToast("切换WUP服务器环境成功", Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                // The server address is fetched each time getStatus runs, so after a switch the
                // row shows what WupUtils reports at that moment.
                String path = "(" + WupUtils.getServerAddress() + ")";
                switch (settings.getWupEnvironment()) {
                    case 1:
                        return prodEnvText + path;
                    case 2:
                        return testEnvText + path;
                    case 3:
                        return experienceEnvText + path + "体验环境地址无效，不要用这个切换";
                }
                return null;
            }
        });
        group.addItem(new DebugItem("账号", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                boolean test = settings.isUserTest();
                settings.setUserTest(!test);
                showToast("切换帐号中心地址成功", Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return settings.isUserTest() ? testEnvText : prodEnvText;
            }
        });
        group.addItem(new DebugItem("Push", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // The flag is flipped before the service is stopped, so getStatus at the end
                // already reports the new environment even though the reload runs one second
                // later.
                PushEnvSettings.setPushTestEnv(DebugActivity.this, !PushEnvSettings.isPushTestEnv(DebugActivity.this));
                Intent intent = new Intent(DebugActivity.this, PushRemoteService.class);
                stopService(intent);
                // give the push service time to stop before reloading
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        RemoteServiceManager.getInstance().loadPushNews();
                        showToast("已切换", Toast.LENGTH_SHORT);
                    }
                }, 1000);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return PushEnvSettings.isPushTestEnv(DebugActivity.this) ? testEnvText : prodEnvText;
            }
        });
        group.addItem(new DebugItem("Smart", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // Turning Smart off needs an available core: if none is installed, the setting
                // stays on and only a warning is shown. Turning it on has no such check.
                boolean isSmart = BrowserSettings.getInstance().isSmartEnabled();
                if (isSmart) {
                    if (!X5CoreManager.getInstance(DebugActivity.this).isCoreAvailable()) {
                        showToast("对不起，您未安装X5内核", Toast.LENGTH_SHORT);
                    } else {
                        BrowserSettings.getInstance().setSmartEnabled(!isSmart);
                        showToast(restartHintText, Toast.LENGTH_SHORT);
                    }
                } else {
                    BrowserSettings.getInstance().setSmartEnabled(!isSmart);
                    showToast(restartHintText, Toast.LENGTH_SHORT);
                }
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return BrowserSettings.getInstance().isSmartEnabled() ? "当前是小包版" : "当前是正式发布大版本";
            }
        });
        group.addItem(new DebugItem("PDev", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // The develop flag is flipped and a plugin push request is marked before the
                // plugin service is asked to refresh. A RemoteException from that call is ignored,
                // so the success toast still appears.
                settings.setPluginDevelop(!settings.isPluginDevelop());
                settings.setHavePluginPushRequest(true);
                try {
                    PluginService.getInstance().refreshPluignListIfNeeded();
                } catch (RemoteException e) {
                }
                view.setValueText(getStatus());
                showToast("切换插件开发环境成功", Toast.LENGTH_SHORT);
            }

            @Override
            String getStatus() {
                return settings.isPluginDevelop() ? "插件开发者模式" : "插件使用模式";
            }
        });
        group.addItem(new DebugItem("联想词", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // Only the static field is flipped here; nothing in this method writes it to the
                // preferences.
                SuggestServerConfig.isTestEnv = !SuggestServerConfig.isTestEnv;
                showToast(restartHintText, Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return SuggestServerConfig.isTestEnv ? testEnvText : prodEnvText;
            }
        });
        group.addItem(new DebugItem("游戏环境", switchLabel) {
            // Indexed by the stored game environment.
            String[] names = {"Real", "Test", "Debug"};

            @Override
            void performAction(DebugItemView view) {
                // Steps 0→1→2→0; for example, a stored 2 gives (2+1)%3 = 0, shown as "Real".
                int gameEnv = (settings.getGameEnv() + 1) % 3;
                settings.setGameEnv(gameEnv);
                showToast(restartHintText + " GameEnv:" + names[gameEnv], Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                // The modulo keeps a stored value above 2 inside the array; for example, 4 % 3 = 1
                // shows "Test".
                return names[settings.getGameEnv() % 3];
            }
        });
        group.addItem(new DebugItem("皮肤环境", switchLabel) {
            String[] names = {};

            @Override
            void performAction(DebugItemView view) {
                boolean sit = !settings.isSkinDebugUrl();
                settings.setSkinDebugUrl(sit);
                // The toast names the new environment from the local value rather than re-reading
                // the setting.
                showToast("切换成功，请清空缓存 皮肤环境:" + (sit ? "测试环境" : "正式环境"), Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return settings.isSkinDebugUrl() ? "测试环境" : "正式环境";
            }
        });
        return group;
    }

    /**
     * Rows that show identifiers and the recorded use time.
     */
    private DebugGroup buildInfoGroup() {
        DebugGroup group = new DebugGroup();
        group.title = ResourceUtils.getString(R.string.debug_group_info);
        // Both copy rows copy exactly the text getStatus returns, read again at click time.
        group.addItem(new DebugItem("GUID", copyLabel) {
            @Override
            void performAction(DebugItemView view) {
                copyToClipboard(getStatus());
            }

            @Override
            String getStatus() {
                return BrowserEngineManager.getInstance().getWupRequester().getGuid();
            }
        });
        group.addItem(new DebugItem("QUA", copyLabel) {
            @Override
            void performAction(DebugItemView view) {
                copyToClipboard(getStatus());
            }

            @Override
            String getStatus() {
                return AppInfoUtils.getQua();
            }
        });
        group.addItem(new DebugItem("UseTime", queryLabel) {
            @Override
            void performAction(DebugItemView view) {
                // Reads the use-time list from the current stat data; a null or empty list gives a
                // long toast instead of a dialog.
                List sl = StatCollector2.getInstance().getStatData().useTimeList;
                if (sl != null && sl.size() > 0) {
                    int nSize = sl.size();
                    // The header carries the count, and every entry is appended with a trailing
                    // full-width comma; for example, entries a and b give "2个时间段，分别是：a，b，".
                    StringBuffer strUseTime = new StringBuffer(nSize + "个时间段，分别是：");
                    for (int i = 0; i < nSize; i++) {
                        Object useTime = sl.get(i);
                        strUseTime.append(useTime + "，");
                    }

                    showMessageDialog("Use Time", strUseTime.toString());
                } else {
                    showToast("使用时长为空（出错了or数据还未结算）", Toast.LENGTH_LONG);
                }
            }

            @Override
            String getStatus() {
                return "用户使用时长";
            }
        });
        return group;
    }

    /**
     * Query rows that read StatCollector2's current stat data at click time and show it in a plain
     * dialog, or the empty-PV toast when there is nothing.
     */
    private DebugGroup buildPvGroup() {
        DebugGroup group = new DebugGroup();
        group.title = ResourceUtils.getString(R.string.debug_group_pv);
        group.addItem(new DebugItem("Total", queryLabel) {
            @Override
            void performAction(DebugItemView view) {
                // The map values are copied into a list, so the dialog shows List.toString form
                // such as "[x, y]"; an empty map gives the empty-PV toast.
                List sl = new ArrayList(StatCollector2.getInstance().getStatData().totalPvMap.values());
                if (sl != null && sl.size() > 0) {
                    showMessageDialog("Total PV", sl.toString());
                } else {
                    showToast(emptyPvText, Toast.LENGTH_SHORT);
                }
            }

            @Override
            String getStatus() {
                return "Total PV日志查询";
            }
        });
        group.addItem(new DebugItem("Outer", queryLabel) {
            @Override
            void performAction(DebugItemView view) {
                List il = new ArrayList(StatCollector2.getInstance().getStatData().outerPvMap.values());
                if (il != null && il.size() > 0) {
                    showMessageDialog("Outer PV", il.toString());
                } else {
                    showToast(emptyPvText, Toast.LENGTH_SHORT);
                }
            }

            @Override
            String getStatus() {
                return "Outer PV日志查询";
            }
        });
        group.addItem(new DebugItem("Entry", queryLabel) {
            @Override
            void performAction(DebugItemView view) {
                List el = new ArrayList(StatCollector2.getInstance().getStatData().entryPvMap.values());
                if (el != null && el.size() > 0) {
                    showMessageDialog("Entry PV", el.toString());
                } else {
                    showToast(emptyPvText, Toast.LENGTH_SHORT);
                }
            }

            @Override
            String getStatus() {
                return "Entry PV日志查询";
            }
        });
        group.addItem(new DebugItem("User", queryLabel) {
            @Override
            void performAction(DebugItemView view) {
                // User PV is passed together with the whole stat data to UserPvFormatter instead
                // of being printed raw.
                ArrayList sl = new ArrayList(StatCollector2.getInstance().getStatData().userPvMap.values());
                if (sl != null && sl.size() > 0) {
                    showMessageDialog("User PV",
                            UserPvFormatter.getInstance().format(sl, StatCollector2.getInstance().getStatData()));
                } else {
                    showToast(emptyPvText, Toast.LENGTH_SHORT);
                }
            }

            @Override
            String getStatus() {
                return "User PV日志查询";
            }
        });
        group.addItem(new DebugItem("Perf", queryLabel) {
            @Override
            void performAction(DebugItemView view) {
                List eventList = new ArrayList(StatCollector2.getInstance()
                        .getStatData().performanceMap.values());
                if (eventList != null && eventList.size() > 0) {
                    showMessageDialog("Performance PV", "PerformanceStat:" + eventList.toString());
                } else {
                    showToast(emptyPvText, Toast.LENGTH_SHORT);
                }
            }

            @Override
            String getStatus() {
                return "性能统计PV日志查询";
            }
        });
        group.addItem(new DebugItem("Read", queryLabel) {
            @Override
            void performAction(DebugItemView view) {
                showReadPv();
            }

            @Override
            String getStatus() {
                return "深度阅读PV日志查询";
            }
        });
        group.addItem(new DebugItem("Market", queryLabel) {
            @Override
            void performAction(DebugItemView view) {
                showMarketPv();
            }

            @Override
            String getStatus() {
                return "软件游戏PV日志查询";
            }
        });
        return group;
    }

    private DebugGroup buildStartupGroup() {
        DebugGroup group = new DebugGroup();
        // This group's title is a literal, while the other groups read theirs from string
        // resources.
        group.title = "启动过程相关设置";
        group.addItem(new DebugItem("内核加载", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                settings.setLoadX5CoreEarly(!settings.isLoadX5CoreEarly());
                showToast(switchSuccessText, Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                // The status reads the prefs from BrowserEngineManager again instead of using the
                // settings field.
                return BrowserEngineManager.getInstance().getPrefs().isLoadX5CoreEarly() ? "提前加载内核"
                        : "延迟加载内核";
            }
        });
        group.addItem(new DebugItem("起始页加载", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                settings.setLoadHomeEarly(!settings.isLoadHomeEarly());
                showToast(switchSuccessText, Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return BrowserEngineManager.getInstance().getPrefs().isLoadHomeEarly() ? "提前加载起始页"
                        : "延迟加载起始页";
            }
        });
        return group;
    }

    /**
     * Mixed switches, an export, a core removal and the fake cell id editor.
     */
    private DebugGroup buildOtherGroup() {
        DebugGroup group = new DebugGroup();
        group.title = ResourceUtils.getString(R.string.debug_group_other);
        group.addItem(new DebugItem("布局边界", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // No toast here; only the row text changes.
                settings.setShowLayoutBounds(!settings.isShowLayoutBounds());
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return settings.isShowLayoutBounds() ? "当前显示布局边界" : "当前是正常模式";
            }
        });
        group.addItem(new DebugItem("JS限制", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                settings.setJsDomainCheck(!settings.isJsDomainCheck());
                showToast("切换JS域名限制成功", Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return settings.isJsDomainCheck() ? "当前会校验域名合法性" : "当前无域名检测限制";
            }
        });
        group.addItem(new DebugItem("Core", removeLabel) {
            @Override
            void performAction(DebugItemView view) {
                removeCore();
            }

            @Override
            String getStatus() {
                return "移除内核";
            }
        });

        group.addItem(new DebugItem("AppID", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // toggleWxAppId swaps only between its two known ids, so the status shows
                // whichever id ShareManager returns afterwards.
                toggleWxAppId();
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return ShareManager.getInstance().getWxAppId();
            }
        });

        group.addItem(new DebugItem("StartReq", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // Performance-test mode on means the startup fetches are off, which is why
                // getStatus words the true case as closed.
                settings.setPerformanceTestMode(!settings.isPerformanceTestMode());
                showToast(restartHintText, Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return settings.isPerformanceTestMode() ? "已经关闭启动的相关拉取" : "已经打开启动的相关拉取";
            }
        });
        group.addItem(new DebugItem("划屏模式", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                settings.setForceEdgeGesture(!settings.isForceEdgeGesture());
                showToast(switchSuccessText, Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return BrowserEngineManager.getInstance().getPrefs().isForceEdgeGesture() ? "开启边缘划屏"
                        : "开启正常划屏";
            }
        });

        group.addItem(new DebugItem("PUSH同步", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                settings.setPushSyncEnabled(!settings.isPushSyncEnabled());
                showToast(switchSuccessText, Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return BrowserEngineManager.getInstance().getPrefs().isPushSyncEnabled() ? "PUSH更新快链开启"
                        : "PUSH更新快链关闭";
            }
        });
        group.addItem(new DebugItem("导航页Alert弹窗", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                settings.setNaviAlertEnabled(!settings.isNaviAlertEnabled());
                showToast(switchSuccessText, Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return BrowserEngineManager.getInstance().getPrefs().isNaviAlertEnabled() ? "导航页Alert开启"
                        : "导航页Alert关闭";
            }
        });
        group.addItem(new DebugItem("导航卡片FakeHost", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                settings.setNaviHostEnabled(!settings.isNaviHostEnabled());
                showToast(switchSuccessText, Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return BrowserEngineManager.getInstance().getPrefs().isNaviHostEnabled() ? "导航页FakeHost开启"
                        : "导航页FakeHost关闭";
            }
        });
        group.addItem(new DebugItem("导航卡片WebView", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                settings.setNaviSystemWebviewEnabled(!settings.isNaviSystemWebviewEnabled());
                showToast(switchSuccessText, Toast.LENGTH_SHORT);
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return BrowserEngineManager.getInstance().getPrefs().isNaviSystemWebviewEnabled() ? "导航页使用系统Webview"
                        : "导航页使用X5Webview";
            }
        });
        group.addItem(new DebugItem("用户操作", exportLabel) {
            @Override
            void performAction(DebugItemView view) {
                // Writes the recorded user actions under the given base name; the toast names the
                // resulting file.
                UserActionRecorder.getInstance().exportToFile("debug_user_action_log");
                showToast("用户操作记录导出成功,在sdcard根目录下debug_user_action_log.txt", Toast.LENGTH_SHORT);
            }

            @Override
            String getStatus() {
                return "用户操作记录导出到sdcard";
            }
        });
        group.addItem(new DebugItem("内存监控", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // Stopping goes with disabling and starting goes with enabling, so the status,
                // which reads isEnabled, follows the running state.
                if (DbgMemWatch.isRunning()) {
                    DbgMemWatch.stopMemWatch();
                    DbgMemWatch.enable(false);
                } else {
                    DbgMemWatch.startMemWatch(getApplicationContext());
                    DbgMemWatch.enable(true);
                }

                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return DbgMemWatch.isEnabled() ? "实时内存监控已开启" : "实时内存监控已关闭";
            }
        });
        group.addItem(new DebugItem("内存监控", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // enableAutoHprof reports whether the change took effect; the row re-reads
                // isAutoHprof either way, so a refused change leaves the old text.
                boolean enabled = DbgMemWatch.isAutoHprof();
                boolean result = DbgMemWatch.enableAutoHprof(!enabled);
                if (result) {
                    if (!enabled) {
                    }
                }

                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return DbgMemWatch.isAutoHprof() ? "刷新峰值时自动生成hprof" : "刷新峰值时不生成hprof";
            }
        });
        group.addItem(new DebugItem("Js控制台", switchLabel) {
            // The prefs are fetched fresh from BrowserEngineManager instead of using the settings
            // field.
            @Override
            void performAction(DebugItemView view) {
                SettingPreferences prefs = BrowserEngineManager.getInstance().getPrefs();
                prefs.setJsConsoleEnabled(!prefs.isJsConsoleEnabled());

                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return BrowserEngineManager.getInstance().getPrefs().isJsConsoleEnabled() ? "已开启Js控制台" : "已关闭Js控制台";
            }
        });
        group.addItem(new DebugItem("隐藏文件", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                SettingPreferences prefs = BrowserEngineManager.getInstance().getPrefs();
                prefs.setShowHiddenFiles(!prefs.isShowHiddenFiles());
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return BrowserEngineManager.getInstance().getPrefs().isShowHiddenFiles() ? "文件->SD卡中显示隐藏文件"
                        : "文件->SD卡中不显示隐藏文件";
            }
        });
        group.addItem(new DebugItem("精阅正文地址", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // The flag lives in SettingsStore, while the status shows the content URL from
                // FeatureSettings, so the row displays an address rather than an on/off value.
                SettingsStore.getInstance().setReaderTestEnv(!SettingsStore.getInstance().isReaderTestEnv());
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return FeatureSettings.getInstance().getReaderContentUrl();
            }
        });
        group.addItem(new DebugItem("购物", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // The safety rows flip their debug flags and show them as "true" or "false" after
                // the prefix.
                SafetyDebugSettings.setShoppingStrongOp(!SafetyDebugSettings.isShoppingStrongOp());
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return "强运营：" + SafetyDebugSettings.isShoppingStrongOp();
            }
        });
        group.addItem(new DebugItem("中低风险", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                SafetyDebugSettings.setLowRiskStrongOp(!SafetyDebugSettings.isLowRiskStrongOp());
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return "强运营：" + SafetyDebugSettings.isLowRiskStrongOp();
            }
        });
        group.addItem(new DebugItem("openWifi", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // One minus the mode flips 0 and 1; the status shows the raw number.
                OpenWifiSettings.setStrongOpMode(1 - OpenWifiSettings.getStrongOpMode());
                view.setValueText(getStatus());
            }

            @Override
            String getStatus() {
                return "强运营：" + OpenWifiSettings.getStrongOpMode();
            }
        });
        group.addItem(new DebugItem("功能窗口", switchLabel) {
            @Override
            void performAction(DebugItemView view) {
                // The new value is written straight into the row text and matches what getStatus
                // would return.
                isFragment = !isFragment;
                view.setValueText(isFragment ? fragmentText : activityText);
            }

            @Override
            String getStatus() {
                return isFragment ? fragmentText : activityText;
            }
        });
        group.addItem(new DebugItem("CellId", switchLabel) {
            String[] names = {};

            @Override
            void performAction(DebugItemView view) {
                // The dialog updates the row only on a valid entry; cancelling changes nothing.
                showCellIdDialog(view);
            }

            @Override
            String getStatus() {
                // An empty or null stored cell id means no fake cell and is shown as the
                // current-location text.
                String cellid = settings.getFakeCell();
                if (TextUtils.isEmpty(cellid)) {
                    return "当前位置";
                } else {
                    return cellid;
                }
            }
        });
        return group;
    }

    /**
     * Adds a centred grey title bar whose height and text size come from dimension resources, then
     * one view per item in insertion order; a group without items shows only its title.
     */
    private void addGroupView(DebugGroup group) {
        TextView tvTitle = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.common_function_window_titlebar_height));
        tvTitle.setLayoutParams(lp);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(group.title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.textsize_16));
        tvTitle.setBackgroundColor(0xFFCCCCCC);
        container.addView(tvTitle);

        ArrayList<DebugItem> is = group.items;
        if (is != null) {
            for (DebugItem i : is) {
                // createView also stores the view in the item, which is what later lets refresh
                // update it.
                DebugItemView div = i.createView(this);
                container.addView(div);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so the redirect also happens when the activity returns
        // to the front in a task not based on the main activity.
        if (isMainActivityAbsent()) {
            launchMainActivity();
            finish();
            return;
        }

        // Re-reads every status, picking up changes made while this activity was paused.
        refreshItems();
    }

    private void refreshItems() {
        ArrayList<DebugGroup> gs = this.groups;
        if (gs == null || gs.size() < 1)
            return;

        for (DebugGroup g : gs) {
            ArrayList<DebugItem> is = g.items;
            if (is != null) {
                for (DebugItem i : is) {
                    i.refresh();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the new intent so later getIntent calls return it; the menu is not rebuilt
        // and no status is refreshed.
        setIntent(intent);
    }

    /**
     * Reports absent unless the activity service is available, at least one running task is
     * returned, and the first task's base activity has the main activity's class name; any failed
     * step counts as absent.
     */
    boolean isMainActivityAbsent() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am != null) {
            // Asks for a single task, the first in the returned list.
            List<ActivityManager.RunningTaskInfo> tl = am.getRunningTasks(1);
            if (tl != null && tl.size() > 0) {
                ActivityManager.RunningTaskInfo ti = tl.get(0);
                if ("com.tencent.mtt.MainActivity".equals(ti.baseActivity.getClassName())) {
                    return false;
                }
            }
        }

        return true;
    }

    void launchMainActivity() {
        // Targets the main activity by explicit package and class; any exception from
        // startActivity is swallowed, so the caller still finishes even when nothing was started.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage("com.tencent.mtt.intl");
        intent.setComponent(new ComponentName("com.tencent.mtt.intl",
                "com.tencent.mtt.MainActivity"));
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    void copyToClipboard(String str) {
        // Copies through the engine's memory cache rather than calling the system clipboard here,
        // then confirms with a toast.
        BrowserEngineManager.getInstance().getMemoryCache().copyText(str);
        showToast(copiedText, Toast.LENGTH_SHORT);
    }

    void showReadPv() {
        // All five read-related maps are copied; the dialog appears if any one is non-empty and
        // then prints all five, an empty one as "[]".
        List aReadPvStat = new ArrayList(StatCollector2.getInstance().getStatData().readPvMap.values());
        List aReadOpStat = new ArrayList(StatCollector2.getInstance().getStatData().readOpMap.values());
        List aArticlePvStat = new ArrayList(StatCollector2.getInstance().getStatData().articlePvMap
                .values());
        List aOfflineStat = new ArrayList(StatCollector2.getInstance().getStatData().offlineMap
                .values());
        List aReadDetailStat = new ArrayList(StatCollector2.getInstance()
                .getStatData().readDetailMap.values());
        if ((aReadPvStat != null && aReadPvStat.size() > 0)
                || (aReadOpStat != null && aReadOpStat.size() > 0)
                || (aArticlePvStat != null && aArticlePvStat.size() > 0)
                || (aOfflineStat != null && aOfflineStat.size() > 0)
                || (aReadDetailStat != null && aReadDetailStat.size() > 0)) {
            showMessageDialog("Read PV", "ReadPvInfo:" + aReadPvStat.toString() + ";ReadOpInfo:"
                    + aReadOpStat.toString() + ";ArticlePvInfo:" + aArticlePvStat.toString()
                    + ";OfflineInfo:" + aOfflineStat.toString() + ";readDetailStat:"
                    + aReadDetailStat.toString());
        } else {
            showToast(emptyPvText, Toast.LENGTH_SHORT);
        }
    }

    void showMarketPv() {
        List aMarketPvStat = new ArrayList(StatCollector2.getInstance().getStatData().marketPvMap
                .values());
        List aMarketPlateStat = new ArrayList(StatCollector2.getInstance()
                .getStatData().marketPlateMap.values());
        List aMarketAdStat = new ArrayList(StatCollector2.getInstance().getStatData().marketAdMap
                .values());

        // Each section is shown as its list followed by a blank line, or as "无数据" when empty; for
        // example, only plate data gives "软件操作：无数据栏目操作：[p]", a blank line, then "广告操作：无数据".
        if ((aMarketPvStat != null && aMarketPvStat.size() > 0)
                || (aMarketPlateStat != null && aMarketPlateStat.size() > 0)
                || (aMarketAdStat != null && aMarketAdStat.size() > 0)) {
            showMessageDialog("Market PV", "软件操作："
                    + ((aMarketPvStat != null && aMarketPvStat.size() > 0) ? aMarketPvStat
                            .toString() + "\n\n" : "无数据") + "栏目操作："
                    + ((aMarketPlateStat != null && aMarketPlateStat.size() > 0) ? aMarketPlateStat
                            .toString() + "\n\n" : "无数据") + "广告操作："
                    + ((aMarketAdStat != null && aMarketAdStat.size() > 0) ? aMarketAdStat
                            .toString() + "\n\n" : "无数据"));
        } else {
            showToast(emptyPvText, Toast.LENGTH_SHORT);
        }
    }

    void removeCore() {
        // The deletion is posted as a background task, so the toast appears right away, before the
        // deletion has run.
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            public void doRun() {
                CoreCleaner.deleteCore();
            }
        });
        showToast(removeSuccessText, Toast.LENGTH_LONG);
    }

    void toggleWxAppId() {
        // Only the two known ids are swapped; any other current id is left unchanged, while the
        // success toast is shown in every case.
        if (ShareManager.getInstance().getWxAppId().equals("YOUR_WX_APP_ID_A")) {
            FeatureSettings.getInstance().setWxAppId("YOUR_WX_APP_ID_B");
        } else if (ShareManager.getInstance().getWxAppId().equals("YOUR_WX_APP_ID_B")) {
            FeatureSettings.getInstance().setWxAppId("YOUR_WX_APP_ID_A");
        }

        showToast(switchSuccessText, Toast.LENGTH_SHORT);
    }

    void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    /**
     * A plain dialog with a title and message; no buttons are set.
     */
    void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Prefills the field with the stored fake cell; Cancel has no listener and only closes the
     * dialog.
     */
    void showCellIdDialog(final DebugItemView item) {
        final EditText edit = new EditText(this);
        edit.setText(settings.getFakeCell());
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("input cellid [ex: 460,0,21434,25082]").setIcon(android.R.drawable.ic_dialog_info)
                .setView(edit).setNegativeButton("Cancel", null);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                String cellid = edit.getText().toString();
                // Valid input is exactly four comma-separated non-negative integers.
                // "460,0,21434,25082" splits into four parts that all parse, so it is stored.
                // "1,2,3" fails the length check, and && stops before any parse. "a,1,2,3" or
                // parts with spaces throw NumberFormatException and give the same error toast.
                String[] infos = cellid.split(",");
                try {
                    if (infos.length == 4 && Integer.parseInt(infos[0]) >= 0
                            && Integer.parseInt(infos[1]) >= 0 && Integer.parseInt(infos[2]) >= 0
                            && Integer.parseInt(infos[3]) >= 0) {
                        // The text is saved as typed, not rebuilt from the parsed numbers.
                        settings.setFakeCell(cellid);
                        showToast("切换成功，请重启浏览器 CellId:" + cellid, Toast.LENGTH_SHORT);
                        item.setValueText(cellid);
                    } else {
                        showToast("输入错误", Toast.LENGTH_SHORT);
                    }
                } catch (NumberFormatException e) {
                    showToast("输入错误", Toast.LENGTH_SHORT);
                }
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Holds one titled group's rows in insertion order; the list is created on the first add.
     */
    private static class DebugGroup {
        String title = null;
        ArrayList<DebugItem> items = null;

        void addItem(DebugItem i) {
            // Null items are ignored.
            if (i != null) {
                if (items == null) {
                    items = new ArrayList<DebugActivity.DebugItem>();
                }
                items.add(i);
            }
        }
    }

    /**
     * Ties one row's title and action caption to its view, its status text and its click
     * behaviour; subclasses supply getStatus and performAction.
     */
    private static abstract class DebugItem {
        String title = null;
        String valueText = null;
        String actionLabel = null;
        /**
         * Set by createView; until then refresh does nothing.
         */
        DebugItemView itemView = null;

        public DebugItem(String title, String action) {
            super();
            this.title = title;
            this.actionLabel = action;
        }

        abstract String getStatus();

        abstract void performAction(DebugItemView view);

        public void refresh() {
            if (itemView != null) {
                itemView.setValueText(getStatus());
            }
        }

        /**
         * Each call creates a fresh view and replaces itemView, so only the latest view is
         * refreshed. The click listener passes that stored view to performAction.
         */
        public DebugItemView createView(Context context) {
            itemView = new DebugItemView(context);
            itemView.setTitleText(title);
            itemView.setValueText(getStatus());
            itemView.setActionText(actionLabel);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAction(itemView);
                }
            });
            return itemView;
        }
    }
}
