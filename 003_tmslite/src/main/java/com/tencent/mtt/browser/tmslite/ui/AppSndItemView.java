/*
 * Row for one app in the close list: an icon on the left and, in a weighted vertical panel, the
 * app name above its formatted size. setAppItem fills the row from an AppItem. When the item
 * carries no icon, it looks one up for app rows from the installed package through the
 * PackageManager, falls back to a stock APK icon, and then stores the icon on the item so later
 * binds reuse it.
 */
package com.tencent.mtt.browser.tmslite.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.browser.tmslite.AppItem;
import com.tencent.mtt.browser.tmslite.inhost.TmsliteUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

public class AppSndItemView extends ThemeLinearLayout {

	/**
	 * AppListAdapter reads this for both the row height and the total list height, so layout and
	 * measurement agree.
	 */
	public static final int ITEM_HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_snd_item_height);
	
	AppItem mAppItem;
	DrawableHost mIvIcon;
	QBTextView mTvAppName;
	QBTextView mTvSize;
	/**
	 * The context given to the constructor, used to build the child views in initUI.
	 */
	Context mContext;
	
    public AppSndItemView(Context context) {
		super(context);
		this.mContext = context;
		
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, ITEM_HEIGHT);
		this.setLayoutParams(lp);
		this.setOrientation(LinearLayout.HORIZONTAL);
		int horPadding = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_fst_snd_item_hor_padding);
		this.setPadding(horPadding, 0, horPadding, 0);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		// Builds the three children; mIvIcon, mTvAppName and mTvSize stay null until this returns.
		initUI();
	}
    
    private void initUI() {
    	mIvIcon = new DrawableHost(mContext);
    	int iconLength = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_snd_item_icon_length);
    	LinearLayout.LayoutParams ivLP = new LinearLayout.LayoutParams(iconLength, iconLength);
    	ivLP.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_snd_item_icon_right_margin);
    	mIvIcon.setLayoutParams(ivLP);
    	mIvIcon.setUseMaskForNightMode(true);
    	mIvIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	this.addView(mIvIcon);
    	
    	ThemeLinearLayout pnl = new ThemeLinearLayout(mContext);
    	LinearLayout.LayoutParams pnlLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    			                                                        LayoutParams.MATCH_PARENT, 
    			                                                        1f);
    	pnl.setLayoutParams(pnlLP);
    	pnl.setOrientation(LinearLayout.VERTICAL);
    	pnl.setGravity(Gravity.CENTER_VERTICAL);
    	this.addView(pnl);
    	
    	mTvAppName = new QBTextView(mContext);
    	LinearLayout.LayoutParams tvNameLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    			                                                           LayoutParams.WRAP_CONTENT);
    	mTvAppName.setLayoutParams(tvNameLP);
    	mTvAppName.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_snd_item_name_fontsize));
    	mTvAppName.setTextColorId(R.color.tmslite_list_snd_item_line_one_text_color);
    	// A single line, an end ellipsis and horizontal scrolling keep a long name to one
    	// truncated line, so the fixed row height holds.
    	mTvAppName.setLines(1);
    	mTvAppName.setEllipsize(TextUtils.TruncateAt.END);
    	mTvAppName.setHorizontallyScrolling(true);
    	pnl.addView(mTvAppName);
    	
    	mTvSize = new QBTextView(mContext);
    	LinearLayout.LayoutParams tvSizeLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
    			                                                           LayoutParams.WRAP_CONTENT);
    	mTvSize.setLayoutParams(tvSizeLP);
    	mTvSize.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_snd_item_size_fontsize));
    	mTvSize.setTextColorId(R.color.tmslite_list_snd_item_line_two_text_color);
    	mTvSize.setLines(1);
    	mTvSize.setEllipsize(TextUtils.TruncateAt.END);
    	mTvSize.setHorizontallyScrolling(true);
    	pnl.addView(mTvSize);
    }
    
    public AppItem getAppItem() {
    	return mAppItem;
    }
    
    public void setAppItem(AppItem item) {
    	if (item == null) {
    		// A null item leaves the row showing its previous app.
    		return;
    	}
    	mAppItem = item;
    	
    	// 大小
    	long size = item.getSize();
    	mTvSize.setText(TmsliteUtils.transformShortType(size, true));
    	
    	// icon
    	Drawable d = item.getIcon();
    	if (d == null) {
    	    // Only app-category items get an icon lookup; for any other category d stays null and
    	    // null is stored on the item, so the lookup repeats on every bind.
    	    switch (item.getCategory()) {
    	        case AppItem.CATEGORY_SND : {
    	            String pkgName = item.getPkgName();
    	            if (!TextUtils.isEmpty(pkgName)) {
    	                PackageManager pm = MttApplication.sContext.getPackageManager();
    	                if (pm != null) {
    	                    // If the package is not found (NameNotFoundException) or loading runs
    	                    // out of memory, d is left null, and the fallback below is used
    	                    // instead of failing the bind.
    	                    try {
    	                        PackageInfo pi = pm.getPackageInfo(pkgName, 0);
    	                        ApplicationInfo ai = pi.applicationInfo;
    	                        if (ai != null) {
    	                            d = ai.loadIcon(pm);
    	                        }
    	                    } catch (PackageManager.NameNotFoundException e) {
    	                        
    	                    } catch (OutOfMemoryError e) {
    	                        d = null;
    	                    }
    	                }
    	            }
    	            
    	            if (d == null) {
    	                // Because of this fallback, every app row ends up with an icon: either the
    	                // package's own icon or this stock APK drawable.
    	                d = ResourceUtils.getDrawable(R.drawable.filesystem_icon_apk);
    	            }
    	            break;
    	        }    	        
    	    }
    	    
    	    // Storing the icon on the item means the PackageManager lookup runs once per app item
    	    // rather than on every bind during scrolling.
    	    item.setIcon(d);
    	}
    	mIvIcon.setImageDrawable(d);
    	
    	// name
    	String name = item.getAppName();
    	mTvAppName.setText(name);
    }
}
