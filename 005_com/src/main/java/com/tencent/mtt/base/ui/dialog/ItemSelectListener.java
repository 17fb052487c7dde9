/*
 * Reports which list row was picked, as its child index.
 */
package com.tencent.mtt.base.ui.dialog;

public interface ItemSelectListener {

    void onItemSelected(int itemIndex);

}
