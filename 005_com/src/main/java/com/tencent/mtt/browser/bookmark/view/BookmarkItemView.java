/*
 * Builds one list row for a bookmark: an icon, a title filling the remaining width and,
 * optionally, a button that opens the bookmark if it is a fastlink or adds it to the fastlinks.
 * bindBookmark stores the bookmark, which the button reads at click time. It then loads the
 * favicon from the thumbnail store, falling back to a default site bitmap that is tinted in night
 * mode, sets the title and restyles the button. Night mode is read once at construction for the
 * icon alpha and again on each bind for the fallback icon.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.ThumbnailStore;
import com.tencent.mtt.browser.fastlink.FastLinkItem;
import com.tencent.mtt.browser.fastlink.FastLinkManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class BookmarkItemView extends ThemeLinearLayout {
  DrawableHost iconView;
  StateTextView titleView;
  StyledButton addButton;
  Context context;
  Bookmark bookmark;
  /**
   * Fixed at construction; addButton is created only when this is true, so code touching addButton
   * checks this flag first.
   */
  boolean showAddButton;

  public BookmarkItemView(Context context, boolean showAddButton) {
    super(context);
    this.context = context;
    this.showAddButton = showAddButton;
    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SkinUtils
        .getDimensionPixelSize2(R.dimen.list_item_view_one_line_height)));

    setOrientation(LinearLayout.HORIZONTAL);
    setBaselineAligned(false);
    int padding = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);
    setPadding(padding, 0, padding, 0);
    setGravity(Gravity.CENTER_VERTICAL);

    setClickable(false);
    setLongClickable(false);

    initViews();
  }

  private void initViews() {
    // Add icon view
    iconView = new DrawableHost(context);
    // Decided once, when the row is built; a later night mode change does not update this alpha.
    if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
      com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils.setAlpha(iconView, 0.5F);
    }
    int w = SkinUtils.getDimensionPixelSize2(R.dimen.bm_his_list_item_view_icon_length);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, w);
    layoutParams.rightMargin = SkinUtils
        .getDimensionPixelSize2(R.dimen.list_item_view_icon_right_margin);
    iconView.setLayoutParams(layoutParams);
    int iconLength = SkinUtils.getDimensionPixelSize2(R.dimen.bm_his_list_item_icon_length);
    iconView.setImageSize(iconLength, iconLength);
    addView(iconView);

    // Add title view
    titleView = new StateTextView(context);
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    layoutParams.weight = 1.0f;
    // The extra right margin only exists to space the title from the button; without the button
    // the title runs to the row's padding.
    if (showAddButton)
      layoutParams.rightMargin = SkinUtils
          .getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);
    titleView.setLayoutParams(layoutParams);
    titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    titleView.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T3));
    titleView.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a1);
    titleView.setLines(1);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setHorizontallyScrolling(true);
    addView(titleView);

    if (showAddButton) {
      addButton = new StyledButton(context);
      int width = SkinUtils.getDimensionPixelSize2(R.dimen.bookmark_addto_fastlink_item_width);
      int height = SkinUtils.getDimensionPixelSize2(R.dimen.bookmark_addto_fastlink_item_height);
      layoutParams = new LinearLayout.LayoutParams(width, height);
      addButton.setLayoutParams(layoutParams);
      addButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The bookmark is read at click time, so the click follows the latest bindBookmark.
          // A fastlink opens its url, another bookmark is added to the fastlinks; clicks are
          // ignored without a bookmark or with an empty url.
          if (bookmark != null && bookmark.isFastlink && !TextUtils.isEmpty(bookmark.url))
            BrowserEngineManager.getInstance().postMessageWithArg(bookmark.url, (byte) 3,
                33);
          else if (bookmark != null && !TextUtils.isEmpty(bookmark.url))
            FastLinkManager.getInstance().addLink(new FastLinkItem(bookmark.url, null, bookmark.title, false));
        }
      });
      addView(addButton);
    }
  }

  /**
   * With a null bookmark nothing is redrawn, so a reused row keeps its old icon, title and button,
   * while its clicks become no-ops. An empty title also leaves the previous title in place.
   */
  public void bindBookmark(Bookmark b) {
    bookmark = b;

    if (bookmark != null) {
      loadIcon(bookmark.url);
      if (!TextUtils.isEmpty(bookmark.title))
        titleView.setText(bookmark.title);
      updateAddButton(bookmark.isFastlink);
    }
  }

  void loadIcon(String url) {
    Bitmap bm = null;

    // bm is always null here, so the thumbnail store lookup always runs.
    if (bm == null) {
      ThumbnailStore ts = ThumbnailStore.getInstance();
      bm = ts.getFavicon(url);

      // Mostly transparent icons are replaced by the default icon
      if (bm != null) {
        // If the favicon fails this transparency test, it is dropped and the default icon is used
        // instead.
        if (BitmapUtils.isTransparent(bm, 25))
          bm = null;
      }
    }
    if (bm != null) {
      iconView.setImageBitmap(bm);

    } else {
      Bitmap iconBg = null;

      if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
        if (iconBg == null) {
          iconBg = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.bm_his_default_icon_site);
          // In night mode the default bitmap is tinted with the icon mask color, matching the
          // arrow masks used elsewhere in night mode.
          iconBg = BitmapUtils2.tintBitmap(iconBg, SkinUtils
              .getColor(com.tencent.mtt.R.color.bm_his_item_icon_mask_color));
        }
      } else {
        iconBg = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.bm_his_default_icon_site);
      }

      // If the default bitmap can't be loaded, the icon view keeps whatever image it showed
      // before.
      if (iconBg != null) {
        iconView.setImageBitmap(iconBg);
      }
    }
  }

  /**
   * Does nothing when the row was built without a button. Fastlink bookmarks get the open label
   * and style 8; all other bookmarks get the add-to-fastlink label and style 10.
   */
  void updateAddButton(boolean isFastlink) {
    if (showAddButton) {
      if (isFastlink) {
        addButton.setStyle(8);
        addButton.setText(SkinUtils.getString2(R.string.bookmark_open));
      } else {
        addButton.setStyle(10);
        addButton.setText(SkinUtils.getString2(R.string.bookmark_addto_fastlink));
      }
    }
  }
}
