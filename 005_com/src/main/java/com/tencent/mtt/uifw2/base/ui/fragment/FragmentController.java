package com.tencent.mtt.uifw2.base.ui.fragment;

/**
 * What controls a fragment's content. The fragment manager gives each fragment it adds a
 * controller of type 1 when the fragment is the activity's first (its main content) and of type
 * 2 when it is stacked on top of others. Containers of function pages subclass it.
 */
public class FragmentController {
    public static final int TYPE_MAIN = 1;
    public static final int TYPE_STACKED = 2;

    private final int type;

    public FragmentController() {
        this(0);
    }

    public FragmentController(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
