/*
 * Tracks orientation requests per activity and turns them into setRequestedOrientation calls. Each
 * OrientationRecord holds a current request and one saved request; applyOrientation pushes a new
 * request and releaseOrientation pops it. Both end in updateOrientation, which maps the current
 * request type, or the global rotate setting when there is none, to an Android orientation
 * constant. setOrientation is the common gate that honours the lock flag and skips finishing
 * activities. updateOrientation(Activity, int) handles an actual orientation change, adjusting
 * fullscreen, toolbar and window flags for the main activity before notifying the registered
 * listeners.
 */
package com.tencent.mtt.browser.setting.prefs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.page.BrowserWindowManager;

import java.util.ArrayList;

public class RotateScreenManager {

    private static RotateScreenManager sInstance;

    /**
     * When true, setOrientation ignores every request; restoreOrientation does not check it.
     */
    private boolean orientationLocked = false;

    /**
     * Holds records registered by applyOrientation; getActivityState can return records that are
     * not in this list.
     */
    private ArrayList<OrientationRecord> activityStates;

    /**
     * Listeners notified by updateOrientation(Activity, int) in the order they were added.
     */
    private ArrayList<OnScreenChangeListener> screenChangeListeners;

    private static String TAG = "RotateScreenManager";

    public interface OnScreenChangeListener {
        public abstract void onScreenChange(Activity activity, int orientation);
    }

    /**
     * One request: type selects the rule applied in updateOrientation and value is compared
     * numerically when requests are pushed or released; type 0 means no request.
     */
    public class OrientationState {

        public int type;

        public int value;

        public OrientationState() {
            type = 0;
            value = 0;
        }

        public void set(int type, int value) {
            this.type = type;
            this.value = value;
        }

        public void copyFrom(OrientationState orientationState) {
            this.type = orientationState.type;
            this.value = orientationState.value;
        }

        public void reset() {
            this.type = 0;
            this.value = 0;
        }
        
    }


    /**
     * Per-activity pair of the active request and the one it displaced; only one displaced request
     * is kept.
     */
    public class OrientationRecord {
        public Activity activity;

        public OrientationState currentState;

        public OrientationState savedState;

        public OrientationRecord(Activity activity) {
            this.activity = activity;
            this.currentState = new OrientationState();
            this.savedState = new OrientationState();
        }
    }

    private RotateScreenManager() {
        this.orientationLocked = false;
        this.activityStates = new ArrayList<OrientationRecord>();
        this.screenChangeListeners = new ArrayList<OnScreenChangeListener>();
    }

    public void setOrientationLocked(boolean locked) {
        this.orientationLocked = locked;
    }

    /**
     * A null activity means the one returned by getCurrentActivity. If no record matches, a fresh
     * unregistered record is returned, so a caller that changes it must add it to activityStates
     * itself.
     */
    public OrientationRecord getActivityState(Activity activity) {
        if (activity == null) {
            activity = (Activity) FunctionWindowManager.getInstance().getCurrentActivity();
        }

        if (activity == null) {
            return null;
        }

        for (OrientationRecord record : this.activityStates) {
            if (record.activity == activity) {
                return record;
            }
        }

        return new OrientationRecord(activity);
    }

    static {
        sInstance = null;
    }
    
    public static RotateScreenManager getInstance() {
        if (sInstance == null) {
            sInstance = new RotateScreenManager();
        }
        return sInstance;
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            // Iterates over a copy so that removing from activityStates inside the loop cannot
            // throw ConcurrentModificationException; the record's activity reference is cleared
            // too.
            for (OrientationRecord r : new ArrayList<OrientationRecord>(this.activityStates)) {
                if (r.activity == activity) {
                    r.activity = null;
                    this.activityStates.remove(r);
                }
            }
        }
    }

    /**
     * Pushes a request: with no current request, e.g. type 3 value 1 simply becomes current. If
     * the current value is 2, that request is kept: a new value-2 request is ignored and any other
     * is parked in savedState. Otherwise the current request moves to savedState, overwriting it,
     * and the new one becomes current.
     */
    public void applyOrientation(Activity targetActivity, int type, int value) {
        OrientationRecord record = getActivityState(targetActivity);
        if (record == null) {
            return;
        }

        // Registering here lets refreshAllOrientations and later lookups find this record.
        if (this.activityStates.contains(record) == false) {
        	this.activityStates.add(record);
        }

        OrientationState currentState = record.currentState;
        OrientationState savedState = record.savedState;

        if (currentState.type == 0) {
            currentState.set(type, value);
        } else {
            if (currentState.value == 2) {
                if (value == 2) {
                    return;
                }
                savedState.set(type, value);
            } else {
                savedState.copyFrom(currentState);
                currentState.set(type, value);
            }
        }

        updateOrientation(targetActivity);
    }

    /**
     * Pops a request. If the type matches the current one and value is at least the current value,
     * the saved request becomes current; e.g. current (3,1), saved (4,1), release (3,1) leaves
     * (4,1) current. Otherwise a matching saved request is dropped and the current one stays in
     * force.
     */
    public void releaseOrientation(Activity targetActivity, int type, int value) {
        OrientationRecord record = getActivityState(targetActivity);
        if (record == null) {
            return;
        }

        OrientationState currentState = record.currentState;
        OrientationState savedState = record.savedState;

        // No active request means nothing to release; this also covers unregistered records.
        if (currentState.type == 0) {
            return;
        }

        if ((currentState.type != type) || (value < currentState.value)) {
            if ((savedState.type == type) && (value >= savedState.value)) {
                savedState.reset();
            }
        } else {
            currentState.copyFrom(savedState);
            savedState.reset();
        }

        updateOrientation(targetActivity);
    }

    /**
     * Applies the global rotate setting directly: 2 forces portrait, 3 landscape, and any other
     * value unspecified. Unlike setOrientation, it skips the lock, the finishing check and
     * per-activity requests.
     */
    public void restoreOrientation(Activity activity) {
        if (activity != null) {
            int rotate = BrowserSettings.getInstance().getRotate();
            if (rotate == 2) {
                int portraitOrientation = adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.setRequestedOrientation(portraitOrientation);
                return;
            }
            if (rotate == 3) {
                int landscapeOrientation = adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                activity.setRequestedOrientation(landscapeOrientation);
                return;
            }
            
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Same rule as restoreOrientation but routed through setOrientation; for the main activity in
     * forced landscape it also reports state 8 to the engine state listener.
     */
    private void resetOrientation(Activity targetActivity) {
        int rotate = BrowserSettings.getInstance().getRotate();
        if (rotate == 2) {
            int portraitOrientation = adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setOrientation(targetActivity, portraitOrientation);            
            return;
        }
        if (rotate == 3) {
            int landscapeOrientation = adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setOrientation(targetActivity, landscapeOrientation);     
            if (targetActivity == FunctionWindowManager.getInstance().getMainActivity()) {   
                BrowserEngineManager.getInstance().getStateListener().onStateChanged(8);
            }
            return;
        }

        int normalOrientation = adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setOrientation(targetActivity, normalOrientation);
    }

    /**
     * Re-applies the global setting to every activity that has no record or whose current type is
     * 0 or 6; activities with any other active request keep it.
     */
    public void refreshAllOrientations() {
        int count = FunctionWindowManager.getInstance().getActivityCount();
        for (int i = 0; i < count; i++) {
            Activity targetActivity = FunctionWindowManager.getInstance().getActivityAt(i);
            if (targetActivity != null) {
                boolean foundFlag = false;
                for (OrientationRecord record : this.activityStates) {
                    if (record.activity == targetActivity) {
                        OrientationState currentState = record.currentState;
                        if ((currentState.type == 0)
                                || (currentState.type == 6)) {
                            resetOrientation(record.activity);
                        }
                        foundFlag = true;
                        break;
                    }
                }

                if (foundFlag == false) {
                    resetOrientation(targetActivity);
                }
            }
        }
    }

    private void updateOrientation(Activity activity) {
        OrientationRecord record = getActivityState(activity);
        if (record == null) {
            return;
        }

        OrientationState currentState = record.currentState;

        // Types 0 and 6 follow the global rotate setting.
        if ((currentState.type == 0)
                || (currentState.type == 6)) {
            int rotate = BrowserSettings.getInstance().getRotate();
            if (rotate == 2) {
                int portraitOrientation = adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setOrientation(record.activity, portraitOrientation);
                return;
            }

            if (rotate == 3) {
                int landscapeOrientation = adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setOrientation(record.activity, landscapeOrientation);
                return;
            }

            int normalOrientation = adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setOrientation(record.activity, normalOrientation);
            return;
            
        } else {
            // Types 3 and 4 use sensor-adjusted portrait and landscape; 7, 8 and 9 pin reverse
            // landscape, landscape and portrait without adjustment; 10 unlocks; 5 locks to the
            // device's present orientation. Any other type leaves the activity unchanged.
            if (currentState.type == 3) {
                setOrientation(record.activity, adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            } else if (currentState.type == 4) {
                setOrientation(record.activity, adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
            } else if  (currentState.type == 8) {
                setOrientation(record.activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if  (currentState.type == 7) {
                setOrientation(record.activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if  (currentState.type == 9) {
                setOrientation(record.activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if  (currentState.type == 10) {
                setOrientation(record.activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else if  (currentState.type == 5) {
                if (DeviceUtils.isLandscape()){
                    setOrientation(record.activity, adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                } else {
                    setOrientation(record.activity, adjustOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                }
            } 
        }

    }

    /**
     * From API 9 (Gingerbread), plain landscape and portrait become their sensor variants so the
     * screen can still turn 180 degrees; other values, and older devices, pass through unchanged.
     */
    private int adjustOrientation(int orientation) {
        int sdkVersion = DeviceUtils.getSdkVersion();
        if (sdkVersion < Build.VERSION_CODES.GINGERBREAD) {
            return orientation;
        }
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        return orientation;
    }

    private void setOrientation(Activity targetActivity, int orientation) {
        // Every record-based change passes through here, so the lock blocks them all.
        if (this.orientationLocked) {
            return;
        }
        Activity act = targetActivity;

        if (act == null) {
            act = (Activity) FunctionWindowManager.getInstance().getCurrentActivity();
        }

        if (act == null || act.isFinishing()) {
            return;
        }

        // Calls setRequestedOrientation only when the value differs, avoiding a redundant request.
        if (act.getRequestedOrientation() != orientation) {
            act.setRequestedOrientation(orientation);
        }
    }

    public void addScreenChangeListener(OnScreenChangeListener listener) {
        // Duplicates are ignored, so a listener added twice is notified once.
        if (this.screenChangeListeners.contains(listener) == false) {
            this.screenChangeListeners.add(listener);
        }
    }

    public void removeScreenChangeListener(OnScreenChangeListener listener) {
        this.screenChangeListeners.remove(listener);
    }

    /**
     * Takes a Configuration orientation. For the main activity in landscape, screens above 320 dpi
     * report state 8, and flag 128 and window flag 4096 are added; any other orientation exits
     * fullscreen and clears both. Other activities only toggle window flag 4096.
     */
    public void updateOrientation(Activity activity, int orientation) {
        OrientationRecord record = getActivityState(activity);
        if (record == null) {
            return;
        }

        if (activity == FunctionWindowManager.getInstance().getMainActivity()) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(DeviceUtils.getDensityDpi() > 320){
                    BrowserEngineManager.getInstance().getStateListener().onStateChanged(8);
                }
                BrowserWindowManager.getInstance().addFlags(128);
                BrowserEngineManager.getInstance().getWidgetManager().addFlag(activity.getWindow(), 4096);

            } else {
                    BrowserWindowManager.getInstance().exitFullscreen(null);
                    int type = BrowserEngineManager.getInstance().getWidgetManager().getFlags(null);
                    // an edit field is active unless no edit bit is set or editing was cancelled (0x80)
                    boolean isInputType = !((((type & 2) == 0) &&
                                              ((type & 0x800) == 0) &&
                                              ((type & 1) == 0) &&
                                              ((type & 0x10) == 0) &&
                                              ((type & 0x20) == 0)) ||
                                              ((type & 0x80) != 0));                

                    // Without an active edit field, the reported state follows fullscreen mode and
                    // the toolbar visibility is updated. With one, state 0 is reported and the
                    // menu layout is refreshed unless bit 1, 0x20, 0x80 or 0x100 is set.
                    if(!isInputType) {
                        BrowserEngineManager.getInstance().getStateListener().onStateChanged(DeviceUtils.isFullScreenMode()?8:0);
                        BrowserEngineManager.getInstance().getWindowManager().updateToolbarVisibility(false);                    
                    } else {
                        BrowserEngineManager.getInstance().getStateListener().onStateChanged(0);
                        if (((type & 1) == 0) &&
                            ((type & 0x20) == 0) &&
                            ((type & 0x80) == 0) &&
                            ((type & 0x100) == 0)) {
                                BrowserEngineManager.getInstance().getInputHandler().updateMenuLayout();
                        }                           
                    }                
     
                BrowserWindowManager.getInstance().clearFlags(128);
                BrowserEngineManager.getInstance().getWidgetManager().removeFlag(activity.getWindow(), 4096);
            }            
            // hasInstance avoids creating a menu just to hide it and tell it about the rotation.
            if (BrowserMenu.hasInstance()) {
                BrowserMenu.getInstance().hide(false);
                BrowserMenu.getInstance().screenRotated();
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                BrowserEngineManager.getInstance().getWidgetManager().addFlag(activity.getWindow(), 4096);
            } else {
                BrowserEngineManager.getInstance().getWidgetManager().removeFlag(activity.getWindow(), 4096);
            }
        }

        StatManager2.getInstance().reportUserBehavior("N50");

        // Listeners are called on a clone so that one can add or remove listeners from inside its
        // callback.
        @SuppressWarnings("unchecked")
        ArrayList<OnScreenChangeListener> changeListeners = (ArrayList<OnScreenChangeListener>) this.screenChangeListeners.clone();
        for (OnScreenChangeListener onScreenChangeListener : changeListeners) {
            onScreenChangeListener.onScreenChange(activity, orientation);
        }

    }

}
