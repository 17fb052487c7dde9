/*
 * Base adapter that supplies page objects to a pager and removes them again. Each ViewGroup
 * callback casts its container to View and forwards to the matching View overload, so a subclass
 * may override either form. The View forms of instantiateItem and destroyItem throw unless they
 * are overridden. The other callbacks default to doing nothing or to fixed values. Data-set
 * observers are kept in one DataSetObservable per adapter.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    /**
     * Holds the observers added through registerDataSetObserver; each adapter has its own, and it
     * starts empty.
     */
    private DataSetObservable observable = new DataSetObservable();

    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    public abstract int getCount();

    public void startUpdate(View container) {
    }

    public Object instantiateItem(View container, int position) {
        // Reached when a subclass overrides neither instantiateItem form, because the ViewGroup
        // form forwards here.
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }

    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException(
                "Required method destroyItem was not overridden");
    }

    public void setPrimaryItem(View container, int position, Object object) {
    }

    public void finishUpdate(View container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public int getItemPosition(Object object) {
        return -1;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws on a null observer or one already registered, and unregistering
        // an observer that is not registered also throws.
        this.observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observable.unregisterObserver(observer);
    }

    public float getPageWidth(int position){
        return 1.f;
    }

    public View getPageView(int position){
        return null;
    }
}
