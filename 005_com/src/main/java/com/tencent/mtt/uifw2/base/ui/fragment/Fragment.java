package com.tencent.mtt.uifw2.base.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * A part of an activity's screen with its own lifecycle, added and removed by the activity's
 * FragmentManager. The lifecycle follows the activity: created when added, then started and
 * resumed along with the activity.
 */
public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int STARTED = 2;
    static final int RESUMED = 3;

    FragmentActivity mActivity;
    View mView;
    FragmentController mController;
    int mState = INITIALIZING;
    boolean mHidden = false;

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onLowMemory() {
    }

    /** The animation of the fragment's view when it enters or leaves; null for none. */
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /** Starts through the activity, which hands the result back to its fragments. */
    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public Resources getResources() {
        return mActivity.getResources();
    }

    public View getView() {
        return mView;
    }

    public boolean isAdded() {
        return mActivity != null;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public FragmentController getController() {
        return mController;
    }

    /* Moves the fragment up to the given state, one step at a time. */
    void moveUpTo(int state) {
        if (mState < STARTED && state >= STARTED) {
            mState = STARTED;
            onStart();
        }
        if (mState < RESUMED && state >= RESUMED) {
            mState = RESUMED;
            onResume();
        }
    }

    /* Moves the fragment down to the given state, one step at a time. */
    void moveDownTo(int state) {
        if (mState >= RESUMED && state < RESUMED) {
            mState = STARTED;
            onPause();
        }
        if (mState >= STARTED && state < STARTED) {
            mState = CREATED;
            onStop();
        }
        if (mState >= CREATED && state < CREATED) {
            mState = INITIALIZING;
            onDestroy();
            onDetach();
        }
    }
}
