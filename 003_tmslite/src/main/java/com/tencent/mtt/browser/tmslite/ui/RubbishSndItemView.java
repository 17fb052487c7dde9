/*
 * Builds one checkable second-level rubbish row: an icon followed by a column with a single-line
 * name and a single-line size. setRubbishItem fills the size line, resolves an icon when the item
 * has none, and then shows the name. Icons come from the installed app for app-cache and APK
 * items, from keywords in the name for trash items, and otherwise from category defaults. The
 * resolved icon, and any label found along the way, are stored back on the item, so later binds of
 * the same item skip the lookup.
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
import com.tencent.mtt.browser.tmslite.RubbishItem;
import com.tencent.mtt.browser.tmslite.RubbishItemManager;
import com.tencent.mtt.browser.tmslite.inhost.TmsliteUtils;
import com.tencent.mtt.external.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

public class RubbishSndItemView
  extends ThemeLinearLayout
{
  /**
   * Keywords looked for in trash item names to choose the folder or photo icon.
   */
  private static final String ICON_TYPE_FOLDER = ResourceUtils.getString(R.string.tmslite_clean_icon_type_folder);
  private static final String ICON_TYPE_THUMNAIL = ResourceUtils.getString(R.string.tmslite_clean_icon_type_thumnail);
  /**
   * Shared with RubbishListAdapter for row and total height, so the fixed row height here must
   * match what the list measures.
   */
  public static final int ITEM_HEIGHT = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_snd_item_height);
  Context mContext;
  DrawableHost mIvIcon;
  RubbishItem mRubbishItem;
  QBTextView mTvName;
  QBTextView mTvSize;
  
  public RubbishSndItemView(Context context)
  {
    super(context);
    this.mContext = context;
    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ITEM_HEIGHT);
    setLayoutParams(layoutParams);
    // Horizontal, with children centred vertically.
    setOrientation(HORIZONTAL);
    int horPadding = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_fst_snd_item_hor_padding);
    setPadding(horPadding, 0, horPadding, 0);
    setGravity(Gravity.CENTER_VERTICAL);
    initUI();
  }
  
  /**
   * The icon is added first and the text panel second, which puts the text to the right of the
   * icon.
   */
  private void initUI()
  {
    this.mIvIcon = new DrawableHost(this.mContext);
    int iconLength = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_snd_item_icon_length);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconLength, iconLength);
    layoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_snd_item_icon_right_margin);
    this.mIvIcon.setLayoutParams(layoutParams);
    this.mIvIcon.setUseMaskForNightMode(true);
    this.mIvIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    addView(this.mIvIcon);
    ThemeLinearLayout textPanel = new ThemeLinearLayout(this.mContext);
    // Zero-basis width with weight 1 lets the text panel take whatever width the icon leaves, so
    // long text is ellipsized instead of pushing the row wider.
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
    textPanel.setLayoutParams(layoutParams);
    textPanel.setOrientation(LinearLayout.VERTICAL);
    textPanel.setGravity(Gravity.CENTER_VERTICAL);
    addView(textPanel);
    this.mTvName = new QBTextView(this.mContext);
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    this.mTvName.setLayoutParams(layoutParams);
    this.mTvName.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T3));
    this.mTvName.setTextColorId(R.color.tmslite_list_snd_item_line_one_text_color);
    this.mTvName.setLines(1);
    this.mTvName.setEllipsize(TextUtils.TruncateAt.END);
    // Together with a single line, horizontal scrolling stops wrapping so the END ellipsis
    // applies.
    this.mTvName.setHorizontallyScrolling(true);
    this.mTvName.setIncludeFontPadding(false);
    textPanel.addView(this.mTvName);
    this.mTvSize = new QBTextView(this.mContext);
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // The top margin is the gap between the name line and the size line.
    layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_list_snd_item_mid_margin);
    this.mTvSize.setLayoutParams(layoutParams);
    this.mTvSize.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T1));
    this.mTvSize.setTextColorId(R.color.tmslite_list_snd_item_line_two_text_color);
    this.mTvSize.setLines(1);
    this.mTvSize.setEllipsize(TextUtils.TruncateAt.END);
    this.mTvSize.setHorizontallyScrolling(true);
    this.mTvSize.setIncludeFontPadding(false);
    textPanel.addView(this.mTvSize);
  }
  
  public RubbishItem getRubbishItem()
  {
    return this.mRubbishItem;
  }
  
  public void setRubbishItem(RubbishItem rubbishItem)
  {
    // A null item leaves the row showing whatever it showed before.
    if (rubbishItem == null) {
      return;
    }
    this.mRubbishItem = rubbishItem;
    long size = rubbishItem.getSize();
    String desc = rubbishItem.getDesc();
    if (!TextUtils.isEmpty(desc)) {
      // With a description, the size line reads as the formatted size, two spaces, then the
      // description.
      this.mTvSize.setText(TmsliteUtils.transformShortType(size, true) + "  " + desc);
    } else {
      this.mTvSize.setText(TmsliteUtils.transformShortType(size, true));
    }
    Drawable icon = rubbishItem.getIcon();
    // Only items without a cached icon go through the lookup below.
    if (icon == null)
    {
      int category = rubbishItem.getCategory();
      switch (category)
      {
      case RubbishItem.CATEGORY_SND_APP_CACHE: 
      case RubbishItem.CATEGORY_SND_APK: 
      {
        // Take label and icon from the installed app, falling back to the cached app name
        String pkgName = rubbishItem.getPkgName();
        if (!TextUtils.isEmpty(pkgName))
        {
          PackageManager pkgManager = MttApplication.sContext.getPackageManager();
          if (pkgManager != null) {
            try
            {
              // Throws NameNotFoundException when the package is not installed; the catch then
              // falls back to a name cached in RubbishItemManager and leaves the icon null.
              PackageInfo pkgInfo = pkgManager.getPackageInfo(pkgName, 0);
              ApplicationInfo appInfo = pkgInfo.applicationInfo;
              if (appInfo != null)
              {
                CharSequence appLabel = appInfo.loadLabel(pkgManager);
                if (!TextUtils.isEmpty(appLabel)) {
                  rubbishItem.setName(appLabel.toString());
                }
                icon = appInfo.loadIcon(pkgManager);
              }
            }
            catch (PackageManager.NameNotFoundException e)
            {
              String appName = RubbishItemManager.getInstance().getAppName(pkgName);
              if (!TextUtils.isEmpty(appName)) {
                rubbishItem.setName(appName);
              }
            }
            catch (Exception e)
            {
              // Any other failure or running out of memory leaves the icon null, though a label
              // set just before the failure is kept.
              icon = null;
            }
            catch (OutOfMemoryError e)
            {
              icon = null;
            }
          }
        }
        if (icon == null) {
          // The generic APK icon covers every path where no app icon was loaded.
          icon = ResourceUtils.getDrawable(R.drawable.filesystem_icon_apk);
        }
        break;
      }
      case RubbishItem.CATEGORY_SND_UNIN_REMAIN: 
        icon = ResourceUtils.getDrawable(R.drawable.filesystem_icon_default);
        break;
      case RubbishItem.CATEGORY_SND_TRASH: 
      {
        String name = rubbishItem.getName();
        if (!TextUtils.isEmpty(name)) {
          // Folder is tested before thumbnail, so a name containing both keywords gets the folder
          // icon.
          if (name.contains(ICON_TYPE_FOLDER)) {
            icon = ResourceUtils.getDrawable(R.drawable.filesystem_icon_folder);
          } else if (name.contains(ICON_TYPE_THUMNAIL)) {
            icon = ResourceUtils.getDrawable(R.drawable.filesystem_icon_photo);
          }
        }
        if (icon == null) {
          icon = ResourceUtils.getDrawable(R.drawable.filesystem_icon_default);
        }
        break;
      }
      default: 
        icon = ResourceUtils.getDrawable(R.drawable.filesystem_icon_default);
        break;
      }
      // Even a default icon is cached, so the next bind of this item goes straight to display.
      rubbishItem.setIcon(icon);
    }
    this.mIvIcon.setImageDrawable(icon);
    // The name is read after the lookup so an app label set above is the one shown.
    String name = rubbishItem.getName();
    this.mTvName.setText(name);
  }
}
