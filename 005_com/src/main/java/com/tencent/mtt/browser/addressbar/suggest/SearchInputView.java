/*
 * Shows a full-screen search input overlay: an address bar at the top, with a dimming mask, a
 * history panel (phones only) and a suggestion list stacked below it. Text typed in the bar
 * reaches onUrlChanged, which posts ON_URL_CHANGED to the main-thread handler; the handler stores
 * the text in inputText and calls refreshSuggestList, which queries SuggestProvider, filters the
 * results, pushes them into SuggestController and then fades the list in or hides it. Row taps,
 * the Enter key and edit-text action code 8 all end in onSuggestionChosen, which opens a URL or
 * runs a search, then posts DISMISS_INPUT 250 ms later. Entry types 0 and 1 load in the current
 * window; other types hand off to MainActivity through an Intent. Dismissal clears the provider,
 * calls every registered InputWindowListener with stop and then dismiss, and then empties the
 * listener list.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.boot.browser.splash.SplashListener;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.browser.addressbar.AddressBarActionView;
import com.tencent.mtt.browser.addressbar.AddressBarInitializer;
import com.tencent.mtt.browser.addressbar.AddressBarActionView2;
import com.tencent.mtt.browser.addressbar.AddressBarView;
import com.tencent.mtt.browser.input.DecorHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.page.PageState;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

import java.util.ArrayList;

/**
 * 搜索输入联想主界面
 */
public class SearchInputView extends QBRelativeLayout implements View.OnClickListener,
        SuggestListView.SuggestListener, AddressBarView.AddressBarListener {
    /**
     * Kept for building child views, creating AppListLoader and starting activities in openUrl,
     * search and ResultListener.
     */
    Context context;

    /**
     * Created in createAddressBar during construction. Most methods below dereference it without a
     * null check, so they rely on the constructor having run initViews.
     */
    AddressBarView addressBar = null;
    SuggestListView suggestList;
    SuggestController suggestController;
    /**
     * Semi-transparent layer under the bar. Clicking it dismisses the input through onClick. It
     * starts invisible on phones and stays visible on pads.
     */
    View maskView;
    /**
     * Created only on non-pad devices and null on pads, which is why every use is null-checked.
     */
    SearchHistoryPanel hintView;
    SuggestProvider suggestProvider;
    /**
     * Handles row taps and action-button taps. createSuggestViews passes it to SuggestController.
     */
    ResultListener resultListener;

    /**
     * notifyStop and notifyDismiss call these listeners. notifyDismiss empties the list
     * afterwards, so each registration receives at most one dismiss callback.
     */
    private ArrayList<InputWindowListener> listeners = new ArrayList<InputWindowListener>();

    /**
     * 当前的搜索关键字
     */
    String inputText = "";
    /**
     * 是否有待执行的延时填充
     */
    boolean hintScheduled = false;
    /**
     * 输入框内容尚未被延时填充过
     */
    boolean isFresh = true;

    /**
     * When set, its extras are copied into the Intents that openUrl and search send. Its fromWhere
     * byte overrides the referrer, and its shortcut_type extra triggers the H71 stat.
     */
    public Intent incomingIntent;

    private boolean searchMode = false;

    /**
     * Built at most once, the first time search mode is switched on. Switching search mode off
     * later keeps the existing loader.
     */
    private AppListLoader preloader = null;
    /**
     * Drives most branching. Any value other than 0 counts as a home entry, only 0 and 1 count as
     * search entries, and 3 turns on search mode. Entry type 1 is therefore both a home entry and
     * a search entry.
     */
    int entryType = 0;

    /**
     * Computed once when the class loads. A 1080 px wide screen gives (int) 75.6 = 75 px. It is
     * used only as the left and right margin of the suggestion list on pads.
     */
    public static final int sideMargin = (int) (DeviceUtils.getScreenWidth() * 0.07);

    public void setSearchMode(boolean mode) {
        searchMode = mode;
        // The loader is created and loadApps started only on the first true call. Later calls with
        // true reuse the same loader.
        if (searchMode && preloader == null) {
            preloader = new AppListLoader(context);
            preloader.loadApps();
        }
    }

    /**
     * 构造联想页面
     * @param context 上下文
     * @param entryType 入口类型
     */
    public SearchInputView(Context context, int entryType) {
        super(context);

        // A clickable root consumes touches that no child handles, so taps on empty areas of the
        // overlay do not fall through to the views beneath it.
        this.setClickable(true);
        // 获取上下文环境
        this.context = context;
        // 设置类型
        this.entryType = entryType;

        // The provider must exist before refreshSuggestProvider() below, which refreshes it, and before
        // initViews(), which hands it to SuggestController.
        suggestProvider = new SuggestProvider(isHomeEntry());
        // Must exist before initViews, because createSuggestViews hands it to SuggestController.
        resultListener = new ResultListener();

        refreshSuggestProvider();
        // 初始化页面
        initViews();

        // Only entry type 3 enables search mode. Every other value explicitly disables it.
        if (this.entryType == 3) {
            setSearchMode(true);
        } else {
            setSearchMode(false);
        }

        if (!isHomeEntry()) {
            // status is -1 when there is no active tab, 1 while the active tab is loading and 0
            // otherwise. A value of -1 falls through to default and reports nothing.
            PageController activePage = BrowserEngineManager.getInstance().getActiveTab(); int status = activePage == null ? -1 : activePage.isLoading() ? 1 : 0;
            switch (status) {
                case 0:
                    StatManager2.getInstance().reportUserBehavior("BFH1");
                    break;

                case 1:
                    StatManager2.getInstance().reportUserBehavior("BFH3");
                    break;
                case 3:
                    StatManager2.getInstance().reportUserBehavior("BFH2");
                    break;
                default:
            }
        }
    }


    /**
     * 初始化界面
     */
    private void initViews() {
        // The address bar must be added first. The mask, the history panel and the list are all
        // placed BELOW id 1001, which the bar receives in createAddressBar.
        this.setBackgroundResource(R.drawable.transparent);
        // 创建地址栏
        createAddressBar();
        // 创建联想列表
        createSuggestViews();
    }

    /**
     * 创建搜索框,并添加到主页面
     */
    private void createAddressBar() {

        //创建搜索首页顶部 搜索输入部分
        addressBar = new AddressBarView(context, 1);
        addressBar.setInputVisible(true);
        addressBar.setListener(this);
        addressBar.getEditText().setAddressBarMode(true);
        addressBar.getEditText().setSuggestEnabled(true);
        // Action code 8 classifies the current text and goes through onInputAction, the same path
        // the address-bar listener uses, so both routes build the item in the same way.
        addressBar.getEditText().setActionListener(new MttEditTextViewNew.ActionListener() {
            @Override
            public void onAction(int param) {
                // 动作码为 8 时按输入内容的类型处理
                if (param == 8) {
                    String text = addressBar.getEditText().getInputText().toString();
                    onInputAction(AddressBarActionView2.classifyInput(text));
                }
            }
        });

        // When extras are enabled, the edit text's extras record etype 1 for home entries and 2
        // otherwise. Home entries also add the current page URL as curl, but only if it is http or
        // https. Any exception while reading the page leaves url empty, so curl is skipped.
        if (DecorHelper.isExtrasEnabled()) {
            Bundle extData = addressBar.getEditText().getExtras(true);
            extData.putByte("etype", isHomeEntry() ? (byte) 1 : (byte) 2);
            if (isHomeEntry()) {
                String url = "";
                try {
                    PageController pc = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
                    if (pc != null) {
                        url = pc.getUrl();
                    }
                } catch (Exception e) {
                }
                if (!TextUtils.isEmpty(url) && (UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url))) {
                    extData.putString("curl", url);
                }
            }
        }

        addressBar.getEditText().setInputStyle(1);
        // 设置搜索提示
        addressBar.getEditText().setInputHint(isHomeEntry() ? SkinUtils.getString2(com.tencent.mtt.intl.R.string.home_nav_searh_hint) : SkinUtils.getString2(com.tencent.mtt.intl.R.string.search_or_input_url));
        // Id 1001 is the anchor for the three BELOW rules in createSuggestViews. Changing it here
        // means changing those rules too.
        addressBar.setId(1001);

        AddressBarInitializer initializer = new AddressBarInitializer(addressBar);
        initializer.init();

        // Focus is requested before the bar is attached to the layout.
        addressBar.getEditText().requestFocus();
        // 设置搜索框参数
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.addressbar_height));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addressBar.setLayoutParams(lp);
        addView(addressBar);
    }


    /**
     * 搜索联想部分，主要是 联想的列表
     */
    private void createSuggestViews() {
        // 添加半透明区
        maskView = new ImageView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.BELOW, 1001);
        maskView.setClickable(true);
        maskView.setId(1003);
        // ARGB 0x99000000 is black at alpha 153/255, about 60 percent opacity.
        maskView.setBackgroundColor(0x99000000);
        // 设置半透明区的点击事件
        maskView.setOnClickListener(this);

        // On phones the mask stays hidden until refreshSuggestList shows it for non-empty input
        // with no results. On pads it is visible from the start.
        if (!DeviceUtils.isPad()) {
            maskView.setVisibility(INVISIBLE);
        }
        addView(maskView, lp);

        // The history panel is added after the mask, so it draws above the mask. It starts hidden
        // until showSearchBar or a refresh with empty inputText reveals it.
        if (!DeviceUtils.isPad()) {
            //添加搜索提示界面
            hintView = new SearchHistoryPanel(context, this);
            RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            lpp.addRule(RelativeLayout.BELOW, 1001);
            hintView.setClickable(true);
            hintView.setPanelVisible(false);
            addView(hintView, lpp);
        }
        // 添加联想列表view
        suggestList = new SuggestListView(context, false, false, this);
        // 初始化联想
        suggestController = new SuggestController(suggestList, resultListener, isHomeEntry(), suggestProvider);
        // 为联想列表设置控制器
        suggestList.setController(suggestController);
        suggestList.setId(1002);
        suggestList.setVisibility(INVISIBLE);
        // 填充建议列表
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        lps.addRule(RelativeLayout.BELOW, 1001);
        // On pads the list is inset by sideMargin on both sides.
        if (DeviceUtils.isPad()) {
            lps.leftMargin = sideMargin;
            lps.rightMargin = sideMargin;
        }

        addView(suggestList, lps);
    }

    /**
     * 更新清屏搜索框输入文字和 联想部分
     */
    public void updateSuggest(boolean showHint, boolean restore) {
        String keywords = "";
        if (!isHomeEntry()) {
            keywords = getCurrentPageUrl();
        }
        boolean hasTextInAddressBar = !StringUtils.isEmpty(keywords);
        if (!hasTextInAddressBar && showHint) {
            showSearchBar(restore);
        } else {
            fillInputText();
        }
        if (isHomeEntry()) {
            SearchEngineManager.noop();
        }
    }

    /**
     * Writes the display text into the bar, updates the suggestions and schedules a go-button
     * refresh 350 ms later through the handler.
     */
    void fillInputText() {
        String keywords = getDisplayText();
        addressBar.getEditText().setInputText(keywords);

        String inputKeywords = keywords;
        updateSuggestions(inputKeywords);

        sendRefreshMessage(false);
    }

    /**
     * 键入关键字联想，输入不为空的时候展示联想列表
     */
    void updateSuggestions(String text) {
        if (StringUtils.isEmpty(text)) {
            refreshSuggestList(true);
        } else {
            suggestList.setVisibility(VISIBLE);
            this.inputText = text;
        }
    }

    /**
     * 按当前关键字重新更新联想
     */
    public void refreshSuggestions() {
        updateSuggestions(inputText);
    }

    /**
     * 清理联想内容
     */
    void refreshSuggestProvider() {
        suggestProvider.refresh();
    }

    /**
     * 刷新联想列表数据
     *
     * @param showHint 是否重绘
     */
    void refreshSuggestList(boolean showHint) {
        // Queries with the pad flag, keeps the usable items, caps the count for empty input, hands
        // the data to the controller, and then chooses between fading in and the no-result layout.
        if (suggestList != null) {
            ArrayList<SearchItem> lists = null;

            if (DeviceUtils.isPad()) {
                lists = suggestProvider.search(inputText, true);
            } else {
                lists = suggestProvider.search(inputText, false);
            }

            ArrayList<SearchItem> list = new ArrayList<SearchItem>();
            boolean bAddPreItem = false;
            // Empty input is judged from the edit text, not from inputText, so the two can
            // disagree during a delayed restore.
            String url = addressBar.getEditText() == null ? "" : addressBar.getEditText().getInputText().toString();
            boolean emptyInput = StringUtils.isEmpty(url);

            int size = lists != null ? lists.size() : 0;
            SearchItem searchItem = null;
            for (int index = 0; index < size; index++) {
                searchItem = lists.get(index);
                // Null items are dropped. Items with subType 9 are kept only while the splash is
                // visible and the launch mode is not 3.
                if (searchItem != null && (searchItem.subType != 9 || (SplashManager.getInstance().isSplashVisible() && BootController.getInstance().getLaunchMode() != 3))) {
                    list.add(searchItem);
                } else {
                    continue;
                }
                // The check sits after the continue, so it runs only for kept items. The loop
                // stops right after keeping the item at source index 9, which normally limits the
                // result to the first ten positions.
                if (emptyInput && index == 9) { // 空输入时最多取前 10 条
                    break;
                }
            }

            // Pads with empty input and any results ask the controller for an extra leading item.
            if (emptyInput && size > 0 && DeviceUtils.isPad()) {
                bAddPreItem = true;
            }

            // The scroll position is reset before new data arrives, so the new list shows from its
            // top.
            suggestList.resetPosition(0);

            suggestController.setData(list, 0, bAddPreItem, inputText);

            // size counts provider results before filtering. The fade-in branch is taken whenever
            // the provider returned anything, even if filtering left the list empty.
            if (size > 0) {
                fadeInSuggestions();
            } else {
                // With no results and showHint set, the mask appears only when the edit text has
                // text, the list fades out, and the history panel shows only for empty inputText.
                // Without showHint, only the panel is updated.
                if (showHint) {
                    if (!emptyInput) {
                        maskView.setVisibility(VISIBLE);
                    }
                    hideSuggestions(true);

                    if (hintView != null) {
                        hintView.setPanelVisible(StringUtils.isEmpty(inputText));
                    }
                } else {
                    if (hintView != null) {
                        hintView.setPanelVisible(StringUtils.isEmpty(inputText));
                    }
                }
            }
        }
    }


    /**
     * Holds the running fade-in so that a new one can cancel it. It is reset to null when the
     * animation ends.
     */
    AlphaAnimation showAnimation = null;

    /**
     * 显示联想窗口，做动画
     */
    private void fadeInSuggestions() {
        // Skips while a delayed restore is pending (hintScheduled) or the list is already visible.
        // A fade-out keeps the list VISIBLE until it ends, so a fade-in requested during a
        // fade-out is skipped.
        if (hintScheduled || suggestList == null || suggestList.getVisibility() == VISIBLE) {
            return;
        }
        if (showAnimation != null) {
            showAnimation.cancel();
        }
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(200);
        // Clicks on the list are disabled for the 200 ms fade. When it ends, clicks come back, the
        // mask is hidden on phones and the history panel follows whether inputText is empty.
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (null != suggestList) {
                    suggestList.setClickable(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != suggestList) {
                    suggestList.setClickable(true);
                }
                if (maskView != null && !DeviceUtils.isPad()) {
                    maskView.setVisibility(INVISIBLE);
                }

                if (hintView != null) {
                    hintView.setPanelVisible(StringUtils.isEmpty(inputText));
                }

                showAnimation = null;
            }
        });
        // Visibility is set before starting the animation so that the animation is drawn from
        // alpha 0.
        suggestList.setVisibility(VISIBLE);
        suggestList.startAnimation(showAnimation);
    }

    /**
     * Home entries always return an empty string. Other entries return the current page URL. If
     * that URL is empty but InputCache holds uncommitted input, the method still returns an empty
     * string and schedules restoreTextDelayed to put that input into the bar 350 ms later.
     */
    private String getDisplayText() {
        String keywords = "";
        if (isHomeEntry()) {
            keywords = "";
        } else {
            keywords = getCurrentPageUrl();
            if (StringUtils.isEmpty(keywords)) {
                String unCommitedInput = InputCache.getInstance().getUncommittedInput();
                if (!StringUtils.isEmpty(unCommitedInput)) {
                    keywords = "";
                    restoreTextDelayed(unCommitedInput);
                }
            }
        }
        return keywords;
    }

    /**
     * 获取当前页面的url
     */
    private String getCurrentPageUrl() {
        // Reads the URL from the current window's page state, guarding against a missing window
        // manager or window. A missing state yields an empty string.
        PageState state = null;
        if (BrowserEngineManager.getInstance().getWindowManager() != null && BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow() != null) {
            state = BrowserEngineManager.getInstance().getWindowManager().getCurrentWindow().getPageState();
        }
        String url = "";
        if (state != null) {
            url = state.url;
            String hostName = url;
            if (StringUtils.isEmpty(hostName)) {
                hostName = url;
            }
            url = hostName;
        }
        if (!TextUtils.isEmpty(url) && (url.startsWith("qb://home") || UrlUtils.isDataBase64Url(url))) {
            url = "";
        }
        return url;
    }

    /**
     * 延时将文本填入输入框
     */
    private void restoreTextDelayed(final String text) {
        if (!StringUtils.isEmpty(text)) {
            // Setting hintScheduled first makes fadeInSuggestions hold off until the runnable has
            // run 350 ms later.
            hintScheduled = true;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hintScheduled = false;
                    InputCache.getInstance().onInputRestored(text);
                    if (addressBar != null && addressBar.getEditText() != null) {
                        // Text watching is switched off around setInputText and selectAllText, and
                        // the edit listener is cleared, before the restored text is written. The
                        // text is then faded in over 200 ms and stat N24 is reported.
                        addressBar.getEditText().setTextWatchEnabled(false);
                        addressBar.getEditText().setEditListener(null);
                        addressBar.getEditText().setInputText(text);
                        addressBar.getEditText().selectAllText();
                        addressBar.getEditText().setTextWatchEnabled(true);

                        AlphaAnimation show = new AlphaAnimation(0.0f, 1.0f);
                        show.setDuration(200);
                        addressBar.getEditText().startAnimation(show);
                        StatManager2.getInstance().reportUserBehavior("N24");
                    }
                    // Set even when the bar is gone. From then on, every non-navigation choice in
                    // onSuggestionChosen also reports N25.
                    isFresh = false;
                }
            }, 350);
        }
    }


    /**
     * The handler's REFRESH_VIEW case calls refreshGoButton without reading arg1. The 350 ms delay
     * matches the delay of restoreTextDelayed.
     */
    public void sendRefreshMessage(boolean showAnim) {
        Message message = new Message();
        message.what = REFRESH_VIEW;
        message.arg1 = !showAnim ? 1 : 0;
        handler.sendMessageDelayed(message, 350);
    }

    /**
     * 取消焦点
     */
    void releaseInputFocus() {
        if (addressBar != null && addressBar.getEditText() != null) {
            addressBar.getEditText().cancelFocus();
        }
    }

    /**
     * 显示搜索框,想做一个淡入的动画效果
     */
    private void showSearchBar(boolean showAnim) {
        // Fades in the bar and the history panel over 250 ms, then fills the bar through
        // fillInputText.
        AlphaAnimation show = new AlphaAnimation(0.0f, 1.0f);
        show.setDuration(250);
        show.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        AnimationSet suggestAnimation = new AnimationSet(true);
        AlphaAnimation listShow = new AlphaAnimation(0.0f, 1.0f);
        listShow.setDuration(250);
        suggestAnimation.addAnimation(listShow);
        if (null != hintView) {
            hintView.setPanelVisible(true);
            hintView.setAnimation(suggestAnimation);
        }

        addressBar.setVisibility(VISIBLE);
        addressBar.setAnimation(show);
        fillInputText();
    }


    @Override
    public void onClick(View v) {
        // Only the mask is registered with this listener, so a tap outside the suggestions
        // dismisses the input.
        if (v == maskView) {
            dismissInput(false);
        }
    }


    /**
     * 关闭搜索框
     */
    public void dismissInput(boolean animated) {
        // Releases focus and clears the provider. With animated true on entry types 0 and 1 the
        // list is hidden instantly; in every other case it fades. Listeners always get stop before
        // dismiss, and dismiss empties the listener list. The DISMISS_INPUT message calls this
        // with true.
        releaseInputFocus();

        if (suggestProvider != null) {
            suggestProvider.clear();
        }

        if (animated && isSearchEntry()) {
            hideSuggestions(false);
            notifyStop();
            notifyDismiss();
        } else {
            hideSuggestions(true);
            notifyStop();
            notifyDismiss();
        }
    }

    boolean isSearchEntry() {
        return entryType == 1 || entryType == 0;
    }

    AlphaAnimation hideAnimation = null;

    /**
     * 隐藏搜索提示
     */
    void hideSuggestions(boolean fade) {
        if (suggestList != null && suggestList.getVisibility() == VISIBLE) {
            if (fade) {
                if (hideAnimation != null) {
                    hideAnimation.cancel();
                }

                hideAnimation = new AlphaAnimation(1.0f, 0.0f);
                hideAnimation.setDuration(200);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (null != suggestList) {
                            suggestList.setClickable(false);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (null != suggestList) {
                            suggestList.setVisibility(INVISIBLE);
                        }

                        hideAnimation = null;
                    }
                });
                suggestList.startAnimation(hideAnimation);
            } else {
                suggestList.setVisibility(INVISIBLE);
            }
        }
    }

    public interface InputWindowListener { // 继承之后自己实现相应的方法

        void onInputWindowDismiss(SearchInputView inputView);

        void onInputWindowStop(SearchInputView inputView);
    }

    /**
     * 添加输入窗口监听
     */
    public void addListener(InputWindowListener listener) {
        // Duplicates and null are accepted. Null entries are skipped when listeners are notified.
        listeners.add(listener);
    }

    /**
     * 通知监听者输入窗口已关闭，并清空监听
     */
    public void notifyDismiss() {
        // Each listener is called once, and the list is then emptied. Listeners must register
        // again after every dismissal.
        for (InputWindowListener listener : listeners) {
            if (listener != null) {
                listener.onInputWindowDismiss(this);
            }
        }
        listeners.clear();
    }

    /**
     * 通知监听者输入窗口已停止
     */
    public void notifyStop() {
        // Unlike notifyDismiss, this keeps the listeners registered. ResultListener also calls it
        // alone after launching an item's Intent.
        for (InputWindowListener listener : listeners) {
            if (listener != null) {
                listener.onInputWindowStop(this);
            }
        }
    }


    /**
     * what codes handled by the handler below.
     */
    private static final int REFRESH_VIEW = 0;
    private static final int REFRESH_SUGGESTION = 1;
    private static final int DISMISS_INPUT = 2;
    private static final int ON_URL_CHANGED = 3;

    public boolean isHomeEntry() {
        // True for every nonzero entryType, so entry type 1 is both a home entry and a search
        // entry.
        return entryType != 0;
    }

    /**
     * Bound to the main looper, so delayed work posted from here always touches views on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW: {
                    addressBar.refreshGoButton();
                    break;
                }
                case REFRESH_SUGGESTION: {
                    refreshSuggestList(true);
                    break;
                }
                case DISMISS_INPUT: {
                    dismissInput(true);
                    break;
                }
                // ON_URL_CHANGED carries the trimmed text from onUrlChanged. The text becomes
                // inputText before the list is refreshed.
                case ON_URL_CHANGED: {
                    String key = (String) msg.obj;
                    inputText = key;
                    refreshSuggestList(true);
                    break;
                }

                default:
            }
        }

    };

    /**
     * 按当前页类型上报统计
     */
    protected void reportEngineStat() {
        // Reports H59 for a start page with home style 0, H60 for any other start-page style, and
        // H61 when the active tab is not a start page.
        PageController pc = BrowserEngineManager.getInstance().getActiveTab();
        if (pc instanceof StartPage) {
            StartPage page = (StartPage) pc;
            int type = page.getHomeStyle();
            if (type == 0) {
                StatManager2.getInstance().reportUserBehavior("H59");
            } else {
                StatManager2.getInstance().reportUserBehavior("H60");
            }
        } else {
            StatManager2.getInstance().reportUserBehavior("H61");
        }
    }

    /**
     * 打开网址
     */
    protected void openUrl(String url, byte openId) {
        // Entry types 0 and 1 load in the current window and report the engine stat only for
        // openId 35 or 21, the navigation referrers. Other types send a VIEW_IN_VALID_WND Intent
        // to MainActivity. The incoming extras are copied first, so self_request, fromWhere and
        // login_type, written afterwards, take precedence over them.
        if (isSearchEntry()) {
            if (openId == 35 || openId == 21) {
                reportEngineStat();
            }

            BrowserEngineManager.getInstance().getWindowManager().loadUrlInCurrentWindow(url, openId, null);
        } else {
            Uri uri = Uri.parse(url);
            final Intent intent = new Intent("com.tencent.mtt.intl.action.VIEW_IN_VALID_WND", uri);
            intent.setClass(context, MainActivity.class);
            if (null != incomingIntent && null != incomingIntent.getExtras()) {
                intent.putExtras(incomingIntent.getExtras());
            }

            intent.putExtra("self_request", true);
            // fromWhere uses the incoming Intent's byte when it is present, and falls back to
            // openId otherwise.
            intent.putExtra("fromWhere", null != incomingIntent && incomingIntent.hasExtra("fromWhere") ? incomingIntent.getByteExtra("fromWhere", openId) : openId);
            intent.putExtra("login_type", 10);

            // NEW_TASK lets startActivity work when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * 执行搜索
     */
    protected void search(String word, byte referrer, int virtualRefererId, boolean addToHistory) {
        // Same split as openUrl: entry types 0 and 1 search through BrowserSettings and report the
        // engine stat; other types send a SEARCH Intent carrying the word under the quary extra,
        // with the same rule for copying extras and for fromWhere.
        if (isSearchEntry()) {
            if (null != incomingIntent && incomingIntent.hasExtra("shortcut_type")) {
                StatManager2.getInstance().reportUserBehavior("H71");
            }

            BrowserEngineManager.getInstance().getBrowserSettings().doSearch(word, referrer, virtualRefererId, addToHistory, null, true);

            reportEngineStat();
        } else {
            final Intent intent = new Intent("com.tencent.mtt.intl.action.SEARCH");
            intent.putExtra("quary", word);
            intent.setClass(context, MainActivity.class);
            if (null != incomingIntent && null != incomingIntent.getExtras()) {
                intent.putExtras(incomingIntent.getExtras());
            }

            intent.putExtra("self_request", true);
            intent.putExtra("fromWhere", null != incomingIntent && incomingIntent.hasExtra("fromWhere") ? incomingIntent.getByteExtra("fromWhere", referrer) : referrer);
            intent.putExtra("login_type", 10);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            if (null != incomingIntent && incomingIntent.hasExtra("shortcut_type")) {
                StatManager2.getInstance().reportUserBehavior("H71");
            }
        }
    }

    /**
     * 处理选中的联想项
     */
    void onSuggestionChosen(SearchItem info) {
        // Navigation items open their trimmed url. Other items use the title (for search words) or
        // the url. Returning early on an empty value also skips the delayed dismissal at the end.
        if (info != null) {
            if (info.type == 6) {
                StatManager2.getInstance().reportUserBehavior("ADHZ1");
            }
            String url;
            if (info.isNavigation()) {
                if (!TextUtils.isEmpty(info.url)) {
                    info.url = info.url.trim();
                }
                if (TextUtils.isEmpty(info.url)) {
                    return;
                }

                // Referrer 35 for home entries and 21 otherwise. Both make openUrl report the
                // engine stat.
                byte referId = isHomeEntry() ? (byte) 35 : (byte) 21;
                EngineConfig.getInstance().recordUrl(info.url);
                openUrl(info.url, referId);
                // Navigation history is kept only outside incognito mode.
                if (!BrowserEngineManager.getInstance().getAppConfig().isIncognito()) {
                    BrowserEngineManager.getInstance().getDataCache().handleUrlWord(info.toHistoryRecord());
                }
                SearchEngineManager.noop();
            } else {
                if (info.isSearchWord()) {
                    url = info.title;
                } else {
                    url = info.url;
                }
                if (!TextUtils.isEmpty(url)) {
                    url = url.trim();
                }
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                url = url.trim();
                // 全角句号替换后的地址只用于按网址打开
                String fixedUrl = url.replace("。", ".");
                String rawHost = UrlUtils2.getHost(fixedUrl);

                int type = AddressBarActionView2.classifyInput(url);
                // Type 2 from classifyInput means a search, matching createItem, which turns type
                // 2 into a search item. Search-word items always count as searches.
                boolean needSearch = type == 2;
                if (info.isSearchWord()) {
                    needSearch = true;
                }

                if (!needSearch && rawHost != null && !rawHost.startsWith("#")
                        || UrlUtils2.isHttpUrl(url) || UrlUtils2.isSchemeUrl(url)) {
                    // Bare hosts from items other than type 10 go into history under a fixed
                    // untitled label. All other URLs are recorded through EngineConfig instead.
                    if (info.type != 10 && UrlUtils2.isBareHost(rawHost)) {
                        BrowserEngineManager.getInstance().getDataCache().addHistory("无标题", fixedUrl);
                    } else {
                        EngineConfig.getInstance().recordUrl(fixedUrl);
                    }
                    openUrl(fixedUrl, info.type != 10 ? (byte) 4 : (byte) 14);
                } else {
                    // Referrer 40 for type-10 items; otherwise 24 for home entries and 8 for the
                    // rest. The virtual referrer is always 33.
                    byte referrer = info.type == 10 ? (byte) 40 : (isHomeEntry() ? (byte) 24 : (byte) 8);
                    search(url, referrer, 33, BrowserEngineManager.getInstance().getAppConfig().isIncognito());
                }

                if (!isFresh) {
                    StatManager2.getInstance().reportUserBehavior("N25");
                }
            }

            // Calls dismissInput(true) 250 ms later, giving the load or search time to begin.
            handler.sendEmptyMessageDelayed(DISMISS_INPUT, 250);
        }
    }

    /**
     * 按输入框内容构造联想项
     */
    public SearchItem createItem(int type) {
        SearchItem info;
        // Type 2 builds a search item (type 3) holding only the title. Any other type builds a URL
        // item (type 0) whose title and url are both the raw text. Trimming happens later in
        // onSuggestionChosen.
        if (type == 2) {
            info = new SearchItem();
            info.title = addressBar.getEditText().getInputText().toString();
            info.type = 3;
        } else {
            info = new SearchItem();
            info.title = addressBar.getEditText().getInputText().toString();
            info.url = addressBar.getEditText().getInputText().toString();
            info.type = 0;
        }
        return info;
    }

    @Override
    public void onUrlChanged(String text) {
        // Each change is trimmed first. If an earlier change is still queued, it is replaced and
        // the new text waits 300 ms; otherwise the text is sent at once. Typing a and then b
        // quickly sends a immediately; if b arrives before a is handled, a is dropped and ab is
        // handled 300 ms later.
        Message message = handler.obtainMessage();
        message.what = ON_URL_CHANGED;
        message.obj = text.trim();
        if (handler.hasMessages(ON_URL_CHANGED)) {
            handler.removeMessages(ON_URL_CHANGED);
            handler.sendMessageDelayed(message, 300);
        } else {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onInputAction(int type) {
        // Type 0 dismisses the input with code 14. Types 1 and 2 build an item from the bar text
        // and choose it with code 2. Any other type is ignored.
        if (type == 0) {
            StatReport.getInstance().recordCode(14);
            dismissInput(false);
        } else if (type == 2 || type == 1) {
            releaseInputFocus();
            SearchItem info = createItem(type);
            onSuggestionChosen(info);
            StatReport.getInstance().recordCode(2);
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter and D-pad center follow the same rule as onInputAction: empty text dismisses,
        // anything else is classified and chosen. The event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            String text = addressBar.getEditText().getInputText().toString();
            if (TextUtils.isEmpty(text)) {
                // 没有输入任何内容，关闭输入框
                StatReport.getInstance().recordCode(14);
                dismissInput(false);
            } else {
                int type = AddressBarActionView2.classifyInput(text);
                SearchItem info = createItem(type);
                onSuggestionChosen(info);
                StatReport.getInstance().recordCode(2);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the input and reports the key as handled. Menu is also reported as
        // handled without any action. Every other key goes to super.
        boolean isEatten = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissInput(false);
        } else if (keyCode != KeyEvent.KEYCODE_MENU) {
            isEatten = super.onKeyDown(keyCode, event);
        }

        return isEatten;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and Menu presses are routed straight to onKeyDown, ahead of the focused edit text.
        // Exceptions thrown by super's dispatch are swallowed, and the event then counts as
        // unhandled.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                return onKeyDown(event.getKeyCode(), event);
            }
        }

        boolean result = false;
        try {
            result = super.dispatchKeyEvent(event);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public void onReleaseFocus() {
        releaseInputFocus();
    }

    // 丢弃已收集的可获焦视图，只保留本视图内的
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Any caller that collects focusables across a hierarchy containing this view loses
        // everything it gathered before this view.
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }

    /**
     * Handles taps on suggestion rows and on their action buttons. Depending on the item, a tap
     * fills the bar, opens or searches, launches an Intent, or closes the splash.
     */
    public class ResultListener implements SuggestItemView.ClickListener {

        @Override
        public void onItemClick(SuggestItemView view) {
            // Stats are chosen in order. Type 2 with actionType 0 or -1 reports ADHL1 or ADHL2
            // first, so ADHL3 is reported only for type-2 navigation items with other action
            // types.
            if (null == view || null == addressBar || null == addressBar.getEditText()) {
                return;
            }

            SearchItem info = view.item;

            int type = info.type;
            String keyword = info.url;
            int actionType = info.actionType;
            if (type == 2 && actionType == 0) {
                StatManager2.getInstance().reportUserBehavior("ADHL1");
            } else if (type == 3) {
                StatManager2.getInstance().reportUserBehavior("ADHL1");
            } else if (type == 2 && actionType == -1) {
                StatManager2.getInstance().reportUserBehavior("ADHL2");
            } else if (type == 2 && view.item.isNavigation()) {
                StatManager2.getInstance().reportUserBehavior("ADHL3");
            }

            // Types 1 and 8 only copy the url into the bar. Type 11 launches the item's Intent and
            // calls notifyStop without dismissing. A type-7 splash item closes the splash and the
            // input only while the splash is visible. Everything else goes through
            // onSuggestionChosen.
            if (type == 1) {
                addressBar.getEditText().setInputText(keyword);
            } else if (type == 8) {
                addressBar.getEditText().setInputText(keyword);
            } else if (type == 11 && view.item.intent != null) {
                context.startActivity(view.item.intent);
                notifyStop();
            } else if (type == 7 && view.item.subType == 9) {
                if (SplashManager.getInstance().isSplashVisible()) {
                    SplashManager.getInstance().dismissSplash();
                    dismissInput(false);
                }
            } else {
                onSuggestionChosen(view.item);
            }

            String strategy = "";
            // N32 covers types 2, 6, 8 and 9, and N37 covers 3 and 7. An iconSource of 2 overrides
            // either with N41. Other types report an empty strategy string.
            switch (view.item.type) {
                case 2:
                case 6:
                case 8:
                case 9:
                    strategy = "N32";
                    break;
                case 3:
                case 7:
                    strategy = "N37";
                    break;
            }

            if (null != view.item && view.item.iconSource == 2) {
                strategy = "N41";
            }
            StatManager2.getInstance().reportUserBehavior(strategy);
        }

        @Override
        public void onActionClick(SuggestItemView view) {
            // Action buttons mostly fill the bar instead of navigating. Type 3 fills the title.
            // For types 2 and 7, actionType -1 with a url fills the url, a positive actionType
            // with a url opens or searches, and anything else fills the title. Type 11 launches
            // its Intent, and all remaining types fill the url.
            if (null == view || null == addressBar.getEditText()) {
                return;
            }

            SearchItem info = view.item;

            int type = info.type;
            int actionType = info.actionType;
            String title = info.title;
            String url = info.url;

            if (type == 2 && view.item.isNavigation()) {
                StatManager2.getInstance().reportUserBehavior("ADHL3");
            }

            if (type == 3) {
                addressBar.setInputText(title);
                StatManager2.getInstance().reportUserBehavior("N35");
            } else if (type == 7 && view.item.subType == 9) {
                if (SplashManager.getInstance().isSplashVisible()) {
                    SplashManager.getInstance().dismissSplash();
                    dismissInput(false);
                }
            } else if (type == 7 || type == 2) {
                if (actionType == -1 && !TextUtils.isEmpty(url)) {
                    addressBar.setInputText(url);
                    StatManager2.getInstance().reportUserBehavior("N35");
                } else if (actionType > 0 && !StringUtils.isEmpty(view.item.url)) { // 点击搜索动作跳转搜索网页
                    if (type == 2) {
                        StatManager2.getInstance().reportUserBehavior("N41");
                    } else {
                        StatManager2.getInstance().reportUserBehavior("N37");
                    }
                    onSuggestionChosen(view.item);
                } else {
                    addressBar.setInputText(title);
                    StatManager2.getInstance().reportUserBehavior("N35");
                }
            } else if (type == 11 && view.item.intent != null) {
                context.startActivity(view.item.intent);
                notifyStop();
            } else {
                addressBar.setInputText(url);
                StatManager2.getInstance().reportUserBehavior("N35");
            }

        }

    }
}
