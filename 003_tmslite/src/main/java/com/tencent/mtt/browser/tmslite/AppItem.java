/*
 * Represents one row of an app list: either a banner or header row with only a category, or an app
 * row with name, package, size, icon, check state and whitelist flag. Its natural ordering
 * arranges rows so that sorting a mixed list puts the banner first, each header before its apps,
 * and invalid rows last.
 */
package com.tencent.mtt.browser.tmslite;

import android.graphics.drawable.Drawable;

public class AppItem implements Comparable<AppItem> {

    public final static int CATEGORY_INVALID = -1;
    public final static int CATEGORY_BANNER  = 0;
    public final static int CATEGORY_FST     = 1;
    public final static int CATEGORY_SND     = 2;

    int mCategory = CATEGORY_INVALID;

    public AppItem(int category) {
        mCategory = category;
    }

    /**
     * Apps in the whitelist start unchecked; all others start checked.
     */
    public AppItem(int category, String appName, String pkgName, long size, boolean inWL) {
        mCategory     = category;
        mAppName      = appName;
        mPkgName      = pkgName;
        mSize         = size;
        mInWhiteList  = inWL;
        mChecked      = !inWL;
    }

    /**
     * Builds a header row. The flag selects which header it is, and when true the header sorts
     * directly before the whitelisted app rows.
     */
    public AppItem(int category, boolean fstItem4WhiteList) {
        mCategory = category;
        mFstItem4WhiteList = fstItem4WhiteList;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCount(int count) {
        mCount = count;
    }
    public int getCount() {
        return mCount;
    }

    public boolean getFstItem4WhiteList() {
        return mFstItem4WhiteList;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public long getSize() {
        return mSize;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public int compareTo(AppItem rightItem) {

        // The resulting order is: banner, FST header with flag false, SND items not in the
        // whitelist, FST header with flag true, SND items in the whitelist, then invalid items.
        // For example, a whitelisted SND item compared with a flag-true header reaches the
        // cross-category branch with equal flags and yields 1, so it sorts after that header.
        int res;
        if (this == rightItem) {
            res = 0;
        }
        else if (rightItem == null) {
            res = -1;
        }
        else if (mCategory == CATEGORY_INVALID) {
            res = ((rightItem.mCategory != CATEGORY_INVALID) ? 1 : 0);
        }
        else if (rightItem.mCategory == CATEGORY_INVALID) {
            res = -1;
        }
        else if ( (mCategory == CATEGORY_BANNER) || (rightItem.mCategory == CATEGORY_BANNER) ) {
            res = ( (mCategory == rightItem.mCategory) ? 0 : ((mCategory == CATEGORY_BANNER) ? -1 : 1) );
        }
        else if (mCategory != rightItem.mCategory) {
            if (mCategory == CATEGORY_FST) {
                // A flag-false header comes before every SND item; a flag-true header comes before
                // only the whitelisted ones.
                res =  ( (mFstItem4WhiteList != rightItem.mInWhiteList) ? (mFstItem4WhiteList ? 1 : -1) : -1 );
            }
            else {
                res = ( (mInWhiteList != rightItem.mFstItem4WhiteList) ? (mInWhiteList ? 1 : -1) : 1 );
            }
        }
        else if (mCategory == CATEGORY_FST) {
            res =  ( (mFstItem4WhiteList != rightItem.mFstItem4WhiteList) ?
                    (mFstItem4WhiteList ? 1 : -1) : 0 );
        }
        else if (mCategory == CATEGORY_SND) {
            res = ( (mInWhiteList != rightItem.mInWhiteList) ? (mInWhiteList ? 1 : -1) : 0 );
        }
        else {
            // Reached only when both items share a category value other than the four constants.
            res = 1;
        }

        return res;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public Drawable getIcon() {
        return mIcon;
    }


    long mSize;

    String mAppName;
    String mPkgName;
    Drawable mIcon;
    boolean mChecked;
    int mCount;

    // used for items of the 2nd Category
    boolean mInWhiteList;
    // used for items of the 1st Category
    boolean mFstItem4WhiteList;
}
