/*
 * Shows a `SearchInputView` in mode 3 as the whole activity content. `onCreate` and `onNewIntent`
 * both clean the intent extras and build a fresh view through `init`, unless `onCreate` finds the
 * shut state at 0 or above and restarts with the intent instead. Each resume sends a refresh
 * message and, except the first after creation, refreshes suggestions. `init` also logs in through
 * `QBServiceProxy` when the stored last login date differs from today, and otherwise records a
 * stat for shortcut launches. The activity finishes when the input view reports a stop.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.DateUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.CommonServiceImpl;
import com.tencent.mtt.browser.addressbar.suggest.SearchInputView;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.PublicSettings;

public class SearchActivity extends QbActivityBase implements SearchInputView.InputWindowListener {
    private static final String TAG = "SearchActivity";
    SearchInputView mInputView = null;
    boolean mCreate = false;
    @Override
    protected void onResume() {
        super.onResume();
        // The view is null when `onCreate` chose the restart path, and then resume does nothing.
        if (null != mInputView) {
            mInputView.sendRefreshMessage(false);
            if (!mCreate) {
                mInputView.refreshSuggestions();
            } else {
                mCreate = false;
            }
        }
    }

    private void init(Intent intent) {
        BrowserEngineManager.getInstance().getSettingsStore();
        mInputView = new SearchInputView(this, 3);
        mInputView.incomingIntent = intent;
        setContentView(mInputView);
        mInputView.addListener(this);
        mInputView.updateSuggest(false, false);
        PublicSettings settings = BrowserEngineManager.getInstance().getAppConfig();
        String currentDate = DateUtils.getCurrentDate();
        String lastLoginDate = settings.getLastLoginDate();
        // An empty current date or one that differs from the stored date, ignoring case, triggers
        // the login with code 33. Matching dates skip it and only record the stat when the intent
        // has a `shortcut_type` extra; an exception from reading extras is ignored.
        if(TextUtils.isEmpty(currentDate) || !currentDate.equalsIgnoreCase(lastLoginDate)){
            QBServiceProxy.getInstance(this).setLoacalService(new CommonServiceImpl());
            QBServiceProxy.getInstance(this).doLogin((byte) 33);
        } else {
            try {
                if(null != intent && intent.hasExtra("shortcut_type")){
                    StatManager2.getInstance().reportUserBehavior("H70");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentRouter.sanitizeExtras(intent);
        init(intent);
                
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        // The extras are cleaned before `super.onCreate` sees the launch intent.
        IntentRouter.sanitizeExtras(getIntent());
        super.onCreate(savedInstanceState);
        if(AppShutManager.getShutState()>=0) {
            FunctionWindowManager.restartWithIntent(this, getIntent());
        } else {
            // Marks the first onResume after creation. That resume skips refreshSuggestions and clears
            // the flag; every later resume calls it.
            mCreate = true;
            DeviceUtils.applyWindowFlags(this);
            init(getIntent());
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onInputWindowDismiss(SearchInputView self) {
    }

    @Override
    public void onInputWindowStop(SearchInputView self) {
        // The input view's stop ends the activity; a dismiss callback alone does not.
        finish();
    }    
}
