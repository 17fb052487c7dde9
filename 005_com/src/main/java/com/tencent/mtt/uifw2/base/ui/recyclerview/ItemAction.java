package com.tencent.mtt.uifw2.base.ui.recyclerview;

/** An action on a list item (for example a swipe or a delete), told apart by its type. */
public class ItemAction {
    public int type;

    public ItemAction(int type) {
        this.type = type;
    }
}
