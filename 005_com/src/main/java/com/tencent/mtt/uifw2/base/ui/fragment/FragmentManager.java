/*
 * Queues committed transactions and runs them from a main-thread post, or earlier when
 * executePendingTransactions is called directly. A transaction's ops are applied in order. An add
 * attaches and creates the fragment, puts its view into the container, starts the enter animation
 * and brings the fragment to activityState. Show and hide toggle the view's visibility. A
 * transaction marked for the back stack is pushed after it runs; popping walks its ops backwards,
 * removing what it added and swapping show and hide. dispatchState records the activity's state
 * and moves every added fragment up or down to it.
 */
package com.tencent.mtt.uifw2.base.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments of one activity: runs transactions, keeps the back stack and moves the fragments'
 * lifecycle along with the activity's.
 */
public class FragmentManager {
    private final FragmentActivity activity;
    /**
     * Oldest first; whether it is empty decides a new fragment's controller type.
     */
    private final ArrayList<Fragment> added = new ArrayList<Fragment>();
    private final ArrayList<BackStackEntry> backStack = new ArrayList<BackStackEntry>();
    private final ArrayList<FragmentTransaction> pending = new ArrayList<FragmentTransaction>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards against re-entry: a fragment callback that calls executePendingTransactions gets
     * false, and anything it committed still runs in the outer loop.
     */
    private boolean executing = false;
    /**
     * Counts every commit; commit returns the count before the increment, so the first commit
     * returns 0.
     */
    private int commitCount = 0;
    /** The state the activity is in; added fragments follow it. */
    int activityState = Fragment.CREATED;

    /**
     * A transaction that was run and pushed; name may be null, and null matches null in
     * popBackStackImmediate.
     */
    private static class BackStackEntry {
        final String name;
        final FragmentTransaction transaction;

        BackStackEntry(String name, FragmentTransaction transaction) {
            this.name = name;
            this.transaction = transaction;
        }
    }

    private final Runnable executeRunnable = new Runnable() {
        @Override
        public void run() {
            executePendingTransactions();
        }
    };

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    int enqueue(FragmentTransaction transaction) {
        pending.add(transaction);
        // Removing before posting keeps at most one run queued, so three quick commits lead to one
        // run that drains all three.
        handler.removeCallbacks(executeRunnable);
        handler.post(executeRunnable);
        return commitCount++;
    }

    /** Runs the committed transactions now; commits made meanwhile run in the same call. */
    public boolean executePendingTransactions() {
        if (executing) {
            return false;
        }
        boolean didWork = false;
        executing = true;
        try {
            while (!pending.isEmpty()) {
                // First in, first out: transactions run in commit order.
                FragmentTransaction t = pending.remove(0);
                run(t);
                didWork = true;
            }
        } finally {
            // Reset even if a callback throws, so later calls can run; the failing transaction is
            // already off the queue.
            executing = false;
        }
        return didWork;
    }

    private void run(FragmentTransaction t) {
        for (FragmentTransaction.Op op : t.ops) {
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    addFragment(op.fragment, op.containerId, t.enterAnim);
                    break;
                case FragmentTransaction.OP_SHOW:
                    setHidden(op.fragment, false);
                    break;
                case FragmentTransaction.OP_HIDE:
                    setHidden(op.fragment, true);
                    break;
                default:
                    break;
            }
        }
        if (t.addToBackStack) {
            backStack.add(new BackStackEntry(t.backStackName, t));
        }
    }

    private void addFragment(Fragment f, int containerId, int enterAnim) {
        if (added.contains(f)) {
            return;
        }
        // Type depends on what is already added: add A then B gives A main and B stacked; pop B
        // and add C, and C is stacked because A remains.
        f.mController = new FragmentController(added.isEmpty() ? FragmentController.TYPE_MAIN
                : FragmentController.TYPE_STACKED);
        added.add(f);
        f.mActivity = activity;
        f.onAttach(activity);
        f.mState = Fragment.CREATED;
        f.onCreate(null);
        // An id not found in the activity gives a null container, and the view is then not
        // attached.
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        View view = f.onCreateView(LayoutInflater.from(activity), container, null);
        f.mView = view;
        if (view != null && container != null) {
            // addView throws for a view that still has a parent, so the view is detached from any
            // old parent first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        Animation anim = f.onCreateAnimation(0, true, enterAnim);
        if (anim != null && view != null) {
            view.startAnimation(anim);
        }
        // Catches up with the activity: a fragment added after onResume is moved straight up to
        // RESUMED.
        f.moveUpTo(activityState);
    }

    private void setHidden(Fragment f, boolean hidden) {
        // onHiddenChanged fires only on a real change.
        if (f.mHidden == hidden) {
            return;
        }
        f.mHidden = hidden;
        if (f.mView != null) {
            // GONE rather than INVISIBLE, so a hidden fragment takes no layout space.
            f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        f.onHiddenChanged(hidden);
    }

    private void removeFragment(Fragment f, int exitAnim) {
        // A fragment that is not added is left untouched.
        if (!added.remove(f)) {
            return;
        }
        View view = f.mView;
        if (view != null) {
            Animation anim = f.onCreateAnimation(0, false, exitAnim);
            if (anim != null) {
                view.startAnimation(anim);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // mView and mActivity are cleared only after moveDownTo returns, so they are still set
        // during the fragment's teardown callbacks.
        f.moveDownTo(Fragment.INITIALIZING);
        f.mView = null;
        f.mActivity = null;
    }

    /** Undoes the newest back stack entry: its added fragments leave. */
    public void popBackStack() {
        // Runs pending commits first so a transaction committed just before can already be popped.
        executePendingTransactions();
        if (!backStack.isEmpty()) {
            pop(backStack.remove(backStack.size() - 1));
        }
    }

    /**
     * Pops the entries above the one with this name; flags other than 0 pop that entry too.
     * Returns false when no entry has the name.
     */
    public boolean popBackStackImmediate(String name, int flags) {
        executePendingTransactions();
        int index = -1;
        // Searched from the top, so the newest entry with the name is the one matched.
        for (int i = backStack.size() - 1; i >= 0; i--) {
            String n = backStack.get(i).name;
            if (name == null ? n == null : name.equals(n)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return false;
        }
        // With stack [a, b, c] and name b (index 1): flags 0 keeps 2 entries and pops c; other
        // flags keep 1 and pop c and then b.
        int keep = flags != 0 ? index : index + 1;
        while (backStack.size() > keep) {
            pop(backStack.remove(backStack.size() - 1));
        }
        return true;
    }

    private void pop(BackStackEntry entry) {
        // Reverse order undoes later ops first: added fragments leave, hidden ones are shown, and
        // shown ones are hidden.
        for (int i = entry.transaction.ops.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = entry.transaction.ops.get(i);
            if (op.cmd == FragmentTransaction.OP_ADD) {
                removeFragment(op.fragment, entry.transaction.popExitAnim);
            } else if (op.cmd == FragmentTransaction.OP_HIDE) {
                setHidden(op.fragment, false);
            } else if (op.cmd == FragmentTransaction.OP_SHOW) {
                setHidden(op.fragment, true);
            }
        }
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    /** The added fragments, oldest first. */
    public List<Fragment> getFragments() {
        // A copy, so callers can iterate while fragments are added or removed.
        return new ArrayList<Fragment>(added);
    }

    /* The activity moved to a new state; the fragments follow. */
    void dispatchState(int state) {
        // Set before the loop so a fragment added during dispatch comes up to the new state.
        activityState = state;
        for (Fragment f : getFragments()) {
            // A fragment already at the target state goes through moveDownTo.
            if (state > f.mState) {
                f.moveUpTo(state);
            } else {
                f.moveDownTo(state);
            }
        }
    }
}
