/*
 * Footer row for a list that loads more items. It shows a progress image and a status text chosen
 * by a numeric state.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.resource.dimen.Dimens;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;

public class LoadingFooterView extends ImageTextView {

  public int state = 0;
  LoadMoreListener listener;
  /**
   * Starts in the loading look, with text and progress image shown, even though the state field is
   * 0. Its height is fixed to the footer dimension.
   */
  public LoadingFooterView(Context context, com.tencent.mtt.uifw2.base.ui.widget.ImageTextView.Style config, boolean hasTextView) {
    super(context, config, hasTextView);
    
    this.setFocusable(true);
    setText("正在加载...");
    setTextColorName("theme_common_color_c3");

    setImage(com.tencent.mtt.uifw2.base.resource.ResourceManager.getDrawable("uifw_recycler_refresh_progress"));

    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dimens.footerHeight));

    updateLayout();
    this.setFocusable(true);
  }
  
  public void setListener(LoadMoreListener listener) {
    this.listener = listener;
  }

  @Override
  public void onThemeChanged() {
    super.onThemeChanged();

    // The progress drawable is fetched again after the theme change, so the image follows the new
    // theme's resources.
    setImage(com.tencent.mtt.uifw2.base.resource.ResourceManager.getDrawable("uifw_recycler_refresh_progress"));
  }

  // 0 hidden, 1 loading, 2 no more data, 3/4/5 load failed, 6 back to top, 7 empty, 8 loaded count
  public void setState(int state,int arg) {
    // The new state is stored even when it matches none of the branches below. In that case
    // visibility and text are left as they were. arg is read only for state 8, where it is put
    // into the text.
    this.state = state;
    if (this.state == 1) {
      setTextVisibility(View.VISIBLE);
      setText("正在加载...");
      setIconVisibility(View.VISIBLE);
    } else if (this.state == 2) {
      setTextVisibility(View.VISIBLE);
      setText("没有更多");
      setIconVisibility(View.GONE);
    } else if (this.state == 3) {
      setTextVisibility(View.VISIBLE);
      setText("加载失败");
      setIconVisibility(View.GONE);
    } else if (this.state == 4) {
      setTextVisibility(View.VISIBLE);
      setText("加载失败，点击重试");
      setIconVisibility(View.GONE);
    } else if (this.state == 5) {
      setTextVisibility(View.VISIBLE);
      setText("加载失败");
      setIconVisibility(View.GONE);
      // State 5 shows a failure text, then 500 ms later swaps the text and asks the listener to
      // load more, which retries automatically. The delayed call still runs if the state has
      // changed in between. The load request is skipped when no listener is set.
      postDelayed(new Runnable() {
        @Override
        public void run() {
          setText("上拉加载");
          if (listener != null) {
            listener.loadMore();
          }
        }
      }, 500);
    } else if (this.state == 6) {
      setTextVisibility(View.VISIBLE);
      setText("回到顶部");
      setIconVisibility(View.GONE);
    } else if (this.state == 7) {
      setTextVisibility(View.VISIBLE);
      setText("");
      setIconVisibility(View.GONE);
    } else if (this.state == 8) {
      setTextVisibility(View.VISIBLE);
      setText("成功加载" + arg + "条数据");
      setIconVisibility(View.GONE);
    } else if (this.state == 0) {
      setTextVisibility(View.GONE);
      setIconVisibility(View.GONE);
    }
  }

  public static interface LoadMoreListener {
    void loadMore();
  }
}
