package com.tencent.mtt.uifw2.base.ui.fragment;

import java.util.ArrayList;

/**
 * A set of fragment changes made together: adds, shows and hides, with the animations to use and
 * an optional back stack entry. commit() queues it; the manager runs it.
 */
public class FragmentTransaction {
    static final int OP_ADD = 1;
    static final int OP_SHOW = 2;
    static final int OP_HIDE = 3;

    static class Op {
        final int cmd;
        final int containerId;
        final Fragment fragment;

        Op(int cmd, int containerId, Fragment fragment) {
            this.cmd = cmd;
            this.containerId = containerId;
            this.fragment = fragment;
        }
    }

    private final FragmentManager manager;
    final ArrayList<Op> ops = new ArrayList<Op>();
    int enterAnim;
    int exitAnim;
    int popEnterAnim;
    int popExitAnim;
    String backStackName;
    boolean addToBackStack = false;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        enterAnim = enter;
        exitAnim = exit;
        popEnterAnim = popEnter;
        popExitAnim = popExit;
        return this;
    }

    /** Adds the fragment, its view going into the view with the given id. */
    public FragmentTransaction add(int containerId, Fragment fragment) {
        ops.add(new Op(OP_ADD, containerId, fragment));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ops.add(new Op(OP_SHOW, 0, fragment));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ops.add(new Op(OP_HIDE, 0, fragment));
        return this;
    }

    /** The transaction becomes a back stack entry of this name; popping it undoes its adds. */
    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        backStackName = name;
        return this;
    }

    public int commit() {
        return manager.enqueue(this);
    }
}
