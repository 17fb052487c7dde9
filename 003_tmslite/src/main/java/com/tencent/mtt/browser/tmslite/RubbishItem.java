/*
 * Holds one row of a junk-cleanup result list: a category code, display name and description,
 * optional package name, the file paths behind it, a byte size, a checked flag and a lazily loaded
 * icon. RubbishItemManager builds these, using FST_* categories for group header rows and SND_*
 * categories for the entries under them, and compareTo orders items by category number.
 */
package com.tencent.mtt.browser.tmslite;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class RubbishItem implements Comparable<RubbishItem>
{
    
    public static final int CATEGORY_INVALID             = -1;
    
    /**
     * FST_* values (1 to 4) tag group headers and SND_* values (5 to 8) tag entries; each SND
     * value is its FST counterpart plus 4.
     */
    public static final int CATEGORY_BANNER              = 0;
    public static final int CATEGORY_FST_APP_CACHE       = 1;
    public static final int CATEGORY_FST_APK             = 2;
    public static final int CATEGORY_FST_UNIN_REMAIN     = 3;
    public static final int CATEGORY_FST_TRASH           = 4;
    public static final int CATEGORY_SND_APP_CACHE       = 5;
    public static final int CATEGORY_SND_APK             = 6;
    public static final int CATEGORY_SND_UNIN_REMAIN     = 7;
    public static final int CATEGORY_SND_TRASH           = 8;
    
    int mCategory                       = CATEGORY_INVALID;
    String mPkgName;
    String mName;
    String mDesc;
    ArrayList<String> mPaths;
    long mSize; 
    /**
     * Defaults to true, so items built with the category-only constructor, such as group headers,
     * start checked.
     */
    boolean mChecked                    = true;
    Drawable mIcon;

    /**
     * Used for header rows: every other field stays at its default (null name and paths, size 0).
     */
    public RubbishItem(int category) {
        mCategory = category;
    }

    public RubbishItem(
            String          name,
            boolean         nameIsPkgName,
            String          desc,
            int             category,
            long            size,
            boolean         checked
             )
    {
        mName = name;
        // Only when the name is a package name is it copied to mPkgName, which loadPkgIcon in
        // RubbishItemManager needs to look up an icon; otherwise mPkgName stays null.
        if (nameIsPkgName) {
            mPkgName = name;
        }
        mDesc = desc;
        mCategory = category;
        mSize = size;
        mChecked = checked;
    }
    
    public RubbishItem(
            String          name,
            boolean         nameIsPkgName,
            String          desc,
            int             category,
            long            size,
            boolean         checked,
            ArrayList<String> paths
             )
    {
        this(name, nameIsPkgName, desc, category, size, checked);
        // Stores the caller's list itself, so later changes to that list show through getPaths.
        mPaths = paths;
    }
    
    public RubbishItem(
            String          name,
            boolean         nameIsPkgName,
            String          desc,
            int             category,
            long            size,
            boolean         checked,
            String          path
             )
    {
        this(name, nameIsPkgName, desc, category, size, checked);
        // A null path leaves mPaths null rather than holding an empty list.
        if (null != path)
        {
            mPaths = new ArrayList<String>(1);
            mPaths.add(path);
        }
    }
    

    public int getCategory() {
        return mCategory;
    }
    
    public void setCategory(int category) {
        mCategory = category;
    }

    public String getName() {
        return mName;
    }
    
    public void setName(String name) {
        mName = name;
    }

    public long getSize() {
        return mSize;
    }
    
    public void setSize(long size) {
        mSize = size;
    }

    public ArrayList<String> getPaths() {
        return mPaths;
    }
    
    public void setPaths(ArrayList<String> paths) {
        mPaths = paths;
    }

    public boolean isChecked() {
        return mChecked;
    }
    
    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public String getPkgName() {
        return mPkgName;
    }
    
    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public String getDesc() {
        return mDesc;
    }
    
    public void setDesc(String desc) {
        mDesc = desc;
    }

    public Drawable getIcon() {
        return mIcon;
    }
    
    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    @Override
    public int compareTo(RubbishItem another)
    {
        // A null argument yields -1, placing this item first. Otherwise the result is the category
        // difference: a header of category 1 compared with an entry of category 5 gives 1 - 5 =
        // -4, so sorting puts all header categories ahead of all entry categories.
        int ret = -1;
        if (null != another)
        {
            int anotherCat = another.getCategory();
            ret = mCategory - anotherCat;
        }
        return ret;
    }
    
}
