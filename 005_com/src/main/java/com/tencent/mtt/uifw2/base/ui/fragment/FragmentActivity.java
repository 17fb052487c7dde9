/*
 * Passes the activity's lifecycle on to one FragmentManager, whose dispatchState sets the state
 * the added fragments follow. On create, start and resume the activity goes first and the
 * fragments follow. On pause, stop and destroy the fragments move down before the activity's own
 * callback. Transactions committed before onStart run at the start of onStart, so their fragments
 * are added before the manager moves everything to STARTED. Configuration changes, activity
 * results and low memory go to each added fragment, oldest first.
 */
package com.tencent.mtt.uifw2.base.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * An activity that holds fragments: it gives them its lifecycle (start, resume, pause, stop,
 * destroy), its configuration changes, activity results and low memory.
 */
public class FragmentActivity extends Activity {
    /**
     * Made with the activity itself during construction, so it exists before onCreate dispatches
     * the first state.
     */
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fragments committed in onCreate are added here at the CREATED state; the next line then
        // moves them up with the others.
        fragmentManager.executePendingTransactions();
        fragmentManager.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentManager.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        // Fragments step down to STARTED while the activity is still resumed, the reverse of the
        // order used in onResume.
        fragmentManager.dispatchState(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragmentManager.dispatchState(Fragment.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragmentManager.dispatchState(Fragment.INITIALIZING);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getFragments returns a copy, so a fragment may add or remove fragments from this
        // callback without disturbing the loop.
        for (Fragment f : fragmentManager.getFragments()) {
            f.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment f : fragmentManager.getFragments()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (Fragment f : fragmentManager.getFragments()) {
            f.onLowMemory();
        }
    }
}
