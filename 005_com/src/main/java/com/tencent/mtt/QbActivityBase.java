/*
 * Base activity that stacks BaseFragment pages in the view with id 16908290. It forwards
 * lifecycle, focus and configuration events to FunctionWindowManager, DebugManager, the
 * multi-window manager and an optional StatusBarController. addFragment pushes a page with phone
 * or pad transitions, and pads also get a dimming mask. back and removeFragment pop pages, while
 * addFragment and back deactivate the page leaving the top and activate the one reaching it. On
 * API 21 only, onStart arms a pre-draw observer that asks the view root for a new surface through
 * reflected methods. Permission checks go through a PermissionManager created in onCreate, and
 * framework results go to one settable callback.
 */
package com.tencent.mtt;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.permission.PermissionCallback;
import com.tencent.mtt.base.utils.permission.PermissionManager;
import com.tencent.mtt.base.utils.permission.PermissionResultCallback;
import com.tencent.mtt.base.window.MultiWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.BaseFragment;
import com.tencent.mtt.debug.DebugManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.fragment.Fragment;
import com.tencent.mtt.uifw2.base.ui.fragment.FragmentActivity;
import com.tencent.mtt.uifw2.base.ui.fragment.FragmentTransaction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class QbActivityBase extends FragmentActivity implements MultiWindowManager.WindowChangeListener {
    private static final int CONTAINER_ID = 100100;
    public static final String TAG = "QbActivityBase";
    /**
     * These two handles are filled only by the static block on API 21. If the getViewRootImpl
     * handle is missing, mViewRoot stays null and x5ViewRootDispatchGetNewSurfaceFunc never
     * invokes anything.
     */
    private static Method sViewGetViewRootImplFunc;
    private static Method sViewRootImplDispatchGetNewSurfaceFunc;
    /**
     * Set by the first addFragment, so onContentChanged runs only for the first page added.
     */
    private boolean mContentViewSetuped;
    FrameLayout mContainer;
    /**
     * Counts pre-draw passes since the last onStart or onRestart. The observer acts on passes 1 to
     * 4 and then removes itself.
     */
    int mCount;
    /**
     * Becomes true after the first attach has pushed the orientation for MainActivity, so later
     * attaches skip that step.
     */
    private boolean mIsFirstAttach;
    /**
     * Dimming layer used on pads, created and attached by initMaskViewIfNeed. Tapping it goes back
     * one page or finishes the activity.
     */
    View mMaskView;
    private PermissionManager mPermissionManager;
    /**
     * The only receiver for framework permission results. A later setter call replaces it, and
     * results that arrive while it is null are dropped.
     */
    private PermissionResultCallback mRequestPermissionsResultCallback;
    private StatusBarController mSystemBarColorManager;
    /**
     * Cached view root found by reflection. Any failure while invoking on it clears the cache, so
     * the next call looks it up again.
     */
    private Object mViewRoot;
    /**
     * Non-null while the pre-draw observer is registered. addObserver checks it to avoid
     * registering a second listener.
     */
    private ViewTreeObserver.OnPreDrawListener mObserverListener;

    // On API 21 the hidden view root methods are resolved by reflection to force surface refreshes
    static {
        QbActivityBase.sViewRootImplDispatchGetNewSurfaceFunc = null;
        QbActivityBase.sViewGetViewRootImplFunc = null;
        if(DeviceUtils.getSdkVersion() == Build.VERSION_CODES.LOLLIPOP) {
            try {
                // If the class or a method is missing, the exception is swallowed and the handles
                // stay null, which leaves the redraw path inert.
                QbActivityBase.sViewRootImplDispatchGetNewSurfaceFunc = Class.forName("android.view.ViewRootImpl").getDeclaredMethod("dispatchGetNewSurface", new Class[0]);
                QbActivityBase.sViewRootImplDispatchGetNewSurfaceFunc.setAccessible(true);
                QbActivityBase.sViewGetViewRootImplFunc = View.class.getDeclaredMethod("getViewRootImpl", new Class[0]);
                QbActivityBase.sViewGetViewRootImplFunc.setAccessible(true);
            }
            catch(ClassNotFoundException | NoSuchMethodException ex) {
            }
        }
    }

    public QbActivityBase() {
        super();
        this.mViewRoot = null;
        this.mCount = 0;
        this.mObserverListener = null;
        this.mIsFirstAttach = false;
        this.mRequestPermissionsResultCallback = null;
        this.mMaskView = null;
    }

    /**
     * Subclasses override this to report their page type; the base class reports UNKOWN.
     */
    public QbActivityBase.UiType getUIType() {
        return QbActivityBase.UiType.UNKOWN;
    }

    /**
     * On first use it looks up and caches the view root of the view with id 16908290, then invokes
     * the reflected dispatchGetNewSurface on it. It does nothing when that handle is null, and any
     * exception clears the cache.
     */
    void x5ViewRootDispatchGetNewSurfaceFunc() {
        if(QbActivityBase.sViewRootImplDispatchGetNewSurfaceFunc != null) {
            try {
                if(this.mViewRoot == null) {
                    this.mViewRoot = this.getViewRootImpl(this.getWindow().getDecorView().findViewById(16908290));
                }

                if(this.mViewRoot != null) {
                    QbActivityBase.sViewRootImplDispatchGetNewSurfaceFunc.invoke(this.mViewRoot);
                }
            }
            catch(Exception ex) {
                this.mViewRoot = null;
            }
        }
    }

    /**
     * Returns null when the handle is missing or the call fails. Callers treat null as nothing to
     * refresh.
     */
    private Object getViewRootImpl(View view) {
        if(QbActivityBase.sViewGetViewRootImplFunc != null) {
            try {
                return QbActivityBase.sViewGetViewRootImplFunc.invoke(view);
            }
            catch(IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
            }
        }

        return null;
    }

    /**
     * Runs the surface refresh on the browser engine's handler after delay milliseconds. A delay
     * of 0 just queues it behind pending messages.
     */
    void forceRedraw(int delay) {
        BrowserEngineManager.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                QbActivityBase.this.x5ViewRootDispatchGetNewSurfaceFunc();
            }
        }, delay);
    }

    // Forces redraws during the first pre-draw passes, then once more after a delay
    private void addObserver() {
        try {
            // The lookup happens before the duplicate check. A failure here or during registration
            // is swallowed, leaving no observer armed.
            View contentView = this.getWindow().getDecorView().findViewById(16908290);
            // Prevents stacking listeners when onStart runs again while one is still registered.
            if(this.mObserverListener != null) {
                return;
            }

            this.mObserverListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    QbActivityBase.this.mCount++;
                    // Trace: passes 1, 2 and 3 each post an immediate refresh. Pass 4 unregisters
                    // the observer and posts one more refresh after 500 ms, and any later pass
                    // does nothing here.
                    if(QbActivityBase.this.mCount < 4) {
                        QbActivityBase.this.forceRedraw(0);
                    }
                    else if(QbActivityBase.this.mCount == 4) {
                        QbActivityBase.this.removeObserver();
                        QbActivityBase.this.forceRedraw(500);
                    }

                    // Returning true lets every pass go on to draw normally.
                    return true;
                }
            };
            contentView.getViewTreeObserver().addOnPreDrawListener(this.mObserverListener);
        }
        catch(Exception ex) {
        }
    }

    /**
     * Clears the field so the next addObserver can arm again. If removal throws, the field stays
     * set.
     */
    void removeObserver() {
        try {
            this.getWindow().getDecorView().findViewById(16908290).getViewTreeObserver().removeOnPreDrawListener(this.mObserverListener);
            this.mObserverListener = null;
        }
        catch(Exception ex) {
        }
    }

    /**
     * Subclasses return true to let initSystemBarColorManagerIfNeed create a StatusBarController.
     */
    protected boolean shouldTintSystemBarColor() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the superclass gets no saved state to
        // restore.
        super.onCreate(null);
        // The permission methods below use this manager, so they must not be called before
        // onCreate.
        this.mPermissionManager = new PermissionManager(this);
        this.getWindow().setFormat(-3);
        // Paired with removeActivity in onDestroy.
        FunctionWindowManager.getInstance().addActivity(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the dismiss-keyguard flag that onResume may have added, on HONEYCOMB_MR2 and
        // later.
        if(DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a MainActivity pushes its orientation here, and only on the first attach of that
        // instance.
        if(!this.mIsFirstAttach && (this instanceof MainActivity)) {
            BrowserEngineManager.getInstance().getFeatureSettings().updateOrientation(this, this.getResources().getConfiguration().orientation);
            this.mIsFirstAttach = true;
        }
    }

    // Schedules a relaunch and exits when the app is shutting down or a restart is forced
    protected boolean checkShuttingStatus(boolean force) {
        boolean restarting;
        // A shut state of 0 or above means shutdown is under way. For example, a state of -1 with
        // force false simply returns false.
        if(AppShutManager.getShutState() >= 0 || force) {
            AlarmManager alarmManager = (AlarmManager)this.getSystemService("alarm");
            Intent intent = this.getIntent();
            // FLAG_CANCEL_CURRENT replaces any earlier pending relaunch for the same intent. The
            // RTC alarm fires 300 ms later and starts this activity with its current intent, after
            // this instance finishes and the process is killed.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 300, pendingIntent);
            this.finish();
            AppShutManager.killSelf();
            restarting = true;
        }
        else {
            restarting = false;
        }

        return restarting;
    }

    /**
     * Creates the controller at most once, and only when all of these hold: KitKat or later,
     * shouldTintSystemBarColor is true, and view is a ViewGroup. Otherwise the tint methods do
     * nothing and isStatusbarTinted returns false.
     */
    public void initSystemBarColorManagerIfNeed(View view) {
        if(DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            if(this.shouldTintSystemBarColor()) {
                if(this.mSystemBarColorManager == null) {
                    if(view instanceof ViewGroup) {
                        this.mSystemBarColorManager = new StatusBarController(this, (ViewGroup) view);
                    }
                }
            }
        }
    }

    public View getContentView() {
        // getDecorView is called first so the window's views exist before the lookup.
        this.getWindow().getDecorView();
        return this.findViewById(16908290);
    }

    public StatusBarController getSystemBarColorManager() {
        return this.mSystemBarColorManager;
    }

    /** Styles the status bar for a page of the given type, when this activity tints it. */
    public void tintDefaultSkin(QbActivityBase.UiType type) {
        if(this.mSystemBarColorManager != null) {
            this.mSystemBarColorManager.applyTheme(type);
        }
    }

    /** Turns the status bar tint on or off, when this activity tints it. */
    public void setSystemBarTintEnabled(boolean enabled, boolean animated) {
        if(this.mSystemBarColorManager != null) {
            this.mSystemBarColorManager.setStatusBarActive(enabled);
        }
    }

    /** Runs only the framework's pause, without this class's own pause work. */
    public void callFatherOnPause() {
        super.onPause();
    }

    /** Runs only the framework's stop, without this class's own stop work. */
    public void callFatherOnStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FunctionWindowManager.getInstance().onActivityStarted(this);
        DebugManager.getInstance(this).onActivityStart(this);
        // On API 21 each start resets the counter and arms the pre-draw observer again.
        if(DeviceUtils.getSdkVersion() == Build.VERSION_CODES.LOLLIPOP) {
            this.mCount = 0;
            this.addObserver();
        }

        // Reactivates the top page if onStop deactivated it.
        BaseFragment curFragment = this.getCurFragment();
        if(curFragment != null && !curFragment.isActive()) {
            curFragment.onActive(true);
        }

        // Registered here and removed in onStop, so multi-window callbacks arrive only while the
        // activity is started.
        if(BrowserEngineManager.getInstance().getMultiWindowManager() != null && this.needListenMultiWindowEvent()) {
            BrowserEngineManager.getInstance().getMultiWindowManager().addWindowChangeListener(this);
        }
    }

    @Override
    protected void onRestart() {
        this.mCount = 0;
        super.onRestart();
        FunctionWindowManager.getInstance().onActivityRestarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the keyguard restricts input, the window is asked to dismiss it. onPause clears
        // the flag 500 ms later, and onDetachedFromWindow also clears it.
        if(DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2 && (((KeyguardManager)this.getSystemService("keyguard")).inKeyguardRestrictedInputMode())) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        if(this.mSystemBarColorManager != null) {
            this.mSystemBarColorManager.refreshBars();
        }

        // FunctionWindowManager receives this activity's task id on every resume.
        FunctionWindowManager.getInstance().onActivityResumed(this);
        DebugManager.getInstance(this).onActivityResume(this);
        FunctionWindowManager.getInstance().setOwnerTaskId(this.getTaskId());
    }

    @Override
    protected void onPause() {
        FunctionWindowManager.getInstance().onActivityPaused(this);
        if(DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The Handler is bound to the calling thread, so the flag clear runs 500 ms after this
            // pause returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    QbActivityBase.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            }, 500);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        System.currentTimeMillis();
        FunctionWindowManager.getInstance().onActivityStopped(this);
        super.onStop();
        // The top page is deactivated after the framework stop, and onStart reactivates it.
        BaseFragment curFragment = this.getCurFragment();
        if(curFragment != null && curFragment.isActive()) {
            curFragment.onDeactive(true);
        }

        if(BrowserEngineManager.getInstance().getMultiWindowManager() != null && this.needListenMultiWindowEvent()) {
            BrowserEngineManager.getInstance().getMultiWindowManager().removeWindowChangeListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // FunctionWindowManager is notified and the activity removed before super.onDestroy, which
        // mirrors addActivity in onCreate.
        FunctionWindowManager.getInstance().onActivityDestroyed(this);
        FunctionWindowManager.getInstance().removeActivity(this);
        // Unregisters the controller's listeners so they do not outlive the activity.
        if(this.mSystemBarColorManager != null) {
            this.mSystemBarColorManager.unregisterListeners();
        }

        super.onDestroy();
        DebugManager.getInstance(this).onActivityDestroy(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FunctionWindowManager.getInstance().onWindowFocusChanged(this, hasFocus);
        if(this.mSystemBarColorManager != null) {
            this.mSystemBarColorManager.refreshWindowFlags(hasFocus);
        }

        // Each time the window gains focus, the permission manager runs its registered checks,
        // unless shouldCheckPermission returns false.
        if(hasFocus) {
            if(this.shouldCheckPermission()) {
                this.startCheckPermission();
            }
        }
    }

    protected boolean shouldCheckPermission() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The multi-window manager sees the new configuration before the superclass does. The
        // orientation from config is pushed last.
        BrowserEngineManager.getInstance().getMultiWindowManager().onConfigurationChanged(config, this);
        super.onConfigurationChanged(config);
        FunctionWindowManager.getInstance().onConfigurationChanged(this, config);
        BrowserEngineManager.getInstance().getFeatureSettings().updateOrientation(this, config.orientation);
    }

    /**
     * Caches the view with id 16908290 as mContainer and builds the mask once. Whenever the mask
     * is detached, it is re-added with an 800 ms fade-in. A tap pops a page when canBack is true
     * and otherwise finishes the activity.
     */
    private void initMaskViewIfNeed() {
        this.mContainer = ((FrameLayout)this.findViewById(16908290));
        if(this.mMaskView == null) {
            this.mMaskView = new View(this);
            this.mMaskView.setBackgroundResource(R.drawable.function_window_for_pad_mask);
            this.mMaskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.mMaskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean canGoBack = !QbActivityBase.this.canBack() ? false : true;
                    if(!canGoBack) {
                        QbActivityBase.this.finish();
                    }
                    else {
                        QbActivityBase.this.back(true);
                    }
                }
            });
        }

        if(this.mMaskView.getParent() == null) {
            this.mContainer.addView(this.mMaskView);
            ViewAnimUtils.setAlpha(this.mMaskView, 0f);
            ViewAnimator.animate(this.mMaskView).alpha(1f).setDuration(800).start();
        }
    }

    /**
     * Acts only on pads and only when a mask is attached. The mask is created only by
     * initMaskViewIfNeed, which also sets mContainer, so mContainer is set here. An animated
     * removal fades out over 100 ms and then removes the view in a message posted to the mask, not
     * inside the end action.
     */
    public void removeMaskView(boolean animated) {
        if(DeviceUtils.isPad()) {
            if(this.mMaskView != null) {
                if(this.mMaskView.getParent() != null) {
                    if(!animated) {
                        this.mContainer.removeView(this.mMaskView);
                    }
                    else {
                        ViewAnimator.animate(this.mMaskView).alpha(0f).setDuration(100).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                QbActivityBase.this.mMaskView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        QbActivityBase.this.mContainer.removeView(QbActivityBase.this.mMaskView);
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        }
    }

    public void addFragment(BaseFragment fragment, boolean animated) {
        // A null fragment is ignored.
        if(fragment == null) {
            return;
        }

        this.getWindow().getDecorView();
        BaseFragment curFragment = this.getCurFragment();
        boolean useAnimation = true;
        // The first page, or re-adding the current page, never animates. Otherwise animation
        // follows the animated flag. Pads always get the mask and pad transitions, even for the
        // first page or when animated is false.
        if(curFragment == null || (curFragment == fragment)) {
            fragment.setUseAnimation(false);
            useAnimation = false;
        }
        else if(animated) {
            fragment.setUseAnimation(true);
        }
        else {
            useAnimation = false;
        }

        if((fragment instanceof FunctionWindow)) {
            FunctionWindowHost.getInstance().registerFragment(((FunctionWindow)fragment));
        }

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        if(useAnimation) {
            // Phones use the dialog pair. Only the first and last animation slots get resources;
            // the two zero slots stay empty.
            if(!DeviceUtils.isPad()) {
                transaction.setCustomAnimations(com.tencent.mtt.intl.R.anim.function_dialog_enter, 0, 0, com.tencent.mtt.intl.R.anim.function_dialog_exit);
            }
            else {
                this.initMaskViewIfNeed();
                transaction.setCustomAnimations(com.tencent.mtt.intl.R.anim.function_window_enter_pad, 0, 0, com.tencent.mtt.intl.R.anim.function_window_exit_pad);
            }
        }
        else if(DeviceUtils.isPad()) {
            this.initMaskViewIfNeed();
            transaction.setCustomAnimations(com.tencent.mtt.intl.R.anim.function_window_enter_pad, 0, 0, com.tencent.mtt.intl.R.anim.function_window_exit_pad);
        }

        // Pages stack in the view with id 16908290. Each back-stack entry is named with the window
        // id, so removeFragment can pop by that name.
        transaction.add(16908290, fragment);
        transaction.addToBackStack(String.valueOf(fragment.getWindowId()));
        transaction.commit();
        // Pending transactions run now, so the new page is added before the old page is
        // deactivated and the new one activated.
        this.getSupportFragmentManager().executePendingTransactions();
        if(curFragment != null) {
            if(curFragment.isActive()) {
                curFragment.onDeactive(false);
            }
        }

        if(!fragment.isActive()) {
            fragment.onActive(false);
        }

        // onContentChanged runs once, for the first page. On JELLY_BEAN_MR1 and later it is
        // skipped if the activity is already destroyed, because isDestroyed exists only from that
        // level.
        if(!this.mContentViewSetuped) {
            this.mContentViewSetuped = true;
            if(DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if(!this.isDestroyed()) {
                    this.onContentChanged();
                }
            }
            else {
                this.onContentChanged();
            }
        }
    }

    /**
     * With fewer than two back-stack entries the activity finishes. Otherwise the page beneath is
     * shown first, then the stack is popped at once by the name tag. Unlike back, this calls no
     * onActive or onDeactive and unregisters no FunctionWindow.
     */
    public void removeFragment(String tag) {
        if(this.getSupportFragmentManager().getBackStackEntryCount() < 2) {
            this.finish();
        }
        else {
            this.showFragment(this.getPreFragment());
            this.getSupportFragmentManager().popBackStackImmediate(String.valueOf(tag), 2);
        }
    }

    /**
     * The top fragment is the last one in getFragments. Returns null for an empty list or on any
     * error, including a fragment that is not a BaseFragment.
     */
    public BaseFragment getCurFragment() {
        List<Fragment> fragments;
        try {
            fragments = this.getSupportFragmentManager().getFragments();
            if(fragments == null || fragments.size() <= 0) {
                return null;
            }

            return ((BaseFragment)fragments.get(fragments.size() - 1));
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Returns the second-to-last entry of getFragments, which is the page beneath the top. It
     * returns null with fewer than two fragments or on any error, such as a failed cast.
     */
    public BaseFragment getPreFragment() {
        List<Fragment> fragments;
        try {
            fragments = this.getSupportFragmentManager().getFragments();
            if(fragments == null) {
                return null;
            }

            if(fragments.size() > 1) {
                return ((BaseFragment)fragments.get(fragments.size() - 2));
            }
        }
        catch(Exception e) {
            return null;
        }

        return null;
    }

    /**
     * True with two or more back-stack entries, which is the same threshold below which
     * removeFragment finishes instead.
     */
    public boolean canBack() {
        return this.getSupportFragmentManager().getBackStackEntryCount() > 1;
    }

    /**
     * Empty, so the framework's default back handling never runs from this class.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The transaction runs immediately, so the page is visible before any pop that follows.
     */
    public void showFragment(BaseFragment fragment) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.show(fragment);
        transaction.commit();
        this.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Both pages are read before popBackStack is queued, because the pop changes what
     * getCurFragment and getPreFragment return.
     */
    public void back(boolean animated) {
        BaseFragment preFragment = this.getPreFragment();
        BaseFragment curFragment = this.getCurFragment();
        // When nothing lies beneath the current page, its exit animation is turned off.
        if(curFragment != null && preFragment == null) {
            curFragment.setUseAnimation(false);
        }

        // Makes the page beneath visible before the pop, which undoes the hide that
        // doAfterOnFrontWindowShow applies on phones.
        this.doBeforeOnFrontWindowDissmiss();
        this.getSupportFragmentManager().popBackStack();
        if(curFragment != null) {
            if(curFragment.isActive()) {
                curFragment.onDeactive(false);
            }

            // FunctionWindow pages are unregistered from FunctionWindowHost, mirroring the
            // registration in addFragment.
            if((curFragment instanceof FunctionWindow)) {
                FunctionWindowHost.getInstance().unregisterFragment(((FunctionWindow)curFragment));
            }
        }

        if(preFragment != null) {
            if(!preFragment.isActive()) {
                preFragment.onActive(false);
            }
        }
    }

    /**
     * On phones, the page beneath the new top is hidden once the top window has shown. Pads leave
     * it visible.
     */
    public void doAfterOnFrontWindowShow() {
        if(!DeviceUtils.isPad()) {
            BaseFragment preFragment = this.getPreFragment();
            if(preFragment != null) {
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.hide(preFragment);
                transaction.commit();
                this.getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * Shows the page beneath the top and commits at once. Does nothing with fewer than two
     * fragments.
     */
    public void doBeforeOnFrontWindowDissmiss() {
        BaseFragment preFragment = this.getPreFragment();
        if(preFragment != null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.show(preFragment);
            transaction.commit();
            this.getSupportFragmentManager().executePendingTransactions();
        }
    }

    protected boolean needHalfScreenSlide() {
        // Because && binds tighter than ||, isPad alone is enough; otherwise both a large screen
        // and landscape are needed. For example, a large phone in portrait returns false.
        return DeviceUtils.isPad() || DeviceUtils.isLargeScreen() && DeviceUtils.isLandscape();
    }

    public boolean isStatusbarTinted() {
        return this.mSystemBarColorManager != null ? this.mSystemBarColorManager.isStatusBarVisible() : false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // With no callback set, the results are dropped.
        if(this.mRequestPermissionsResultCallback != null) {
            this.mRequestPermissionsResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setRequestPermissionsResultCallback(PermissionResultCallback requestPermissionsResultCallback) {
        this.mRequestPermissionsResultCallback = requestPermissionsResultCallback;
    }

    public void registerPermissionCheck(PermissionCallback callback, PermissionCallback.PermissionCheckListener listener) {
        this.mPermissionManager.registerCheck(callback, listener);
    }

    public void unRegisterPermissionCheck(PermissionCallback callback) {
        this.mPermissionManager.unregisterCheck(callback);
    }

    public void startCheckPermission() {
        this.mPermissionManager.startCheck();
    }

    @Override
    public void onZoneChanged() {
        // Zone and size changes both push orientation value 0 to the feature settings.
        BrowserEngineManager.getInstance().getFeatureSettings().updateOrientation(this, 0);
    }

    @Override
    public void onSizeChanged() {
        BrowserEngineManager.getInstance().getFeatureSettings().updateOrientation(this, 0);
    }

    @Override
    public void onModeChanged(boolean enabled) {
        // With enabled false, landscape pushes 2 and portrait pushes 1. With enabled true, it
        // always pushes 1.
        if(!enabled) {
            if(!DeviceUtils.isLandscape()) {
                BrowserEngineManager.getInstance().getFeatureSettings().updateOrientation(this, 1);
            }
            else {
                BrowserEngineManager.getInstance().getFeatureSettings().updateOrientation(this, 2);
            }
        }
        else {
            BrowserEngineManager.getInstance().getFeatureSettings().updateOrientation(this, 1);
        }
    }

    /**
     * Subclasses return false to skip multi-window listener registration in onStart and onStop.
     */
    public boolean needListenMultiWindowEvent() {
        return true;
    }

    /**
     * Page types passed through tintDefaultSkin to StatusBarController.applyTheme.
     */
    public enum UiType {
        MAIN,
        FUNCTION,
        UNKOWN
    }
}
