/*
 * Gives edit-mode behaviour to a list item that shows a check box in its bottom-right corner and
 * an extra view in its top-left corner. The parent item view calls these overrides. applyDayMode
 * and addOverlayView position the placeholder and overlay views. onContentViewSet attaches the
 * extra view in a hidden state. onSwipeStateChanged fades the check box and extra view in over 150
 * ms, and onChanged fades them out again. Both swipe and change handling do nothing unless the
 * holder is in edit mode.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;

public class CheckEditableItemView extends EditableItemView {

  public CheckEditableItemView(Context context, EditableRecyclerView delegate) {
    super(context, delegate);

  }
  
  @Override
  public void applyDayMode() {
    super.applyDayMode();
    // The placeholder is sized to the check box's own width and height, so only the box itself
    // sits in the corner rather than a full-height strip.
    FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(placeholderView.getCheckBoxWidth(), placeholderView.getCheckBoxHeight());
    lparams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    lparams.leftMargin = 0;
    placeholderView.setLayoutParams(lparams);
  }

  @Override
  public void addOverlayView(EditableRecyclerView.ItemLayoutParams lparams) {
    super.addOverlayView(lparams);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, lparams.height);
    params.leftMargin = lparams.leftMargin;
    params.rightMargin = lparams.rightMargin;
    params.gravity = Gravity.BOTTOM;
    overlayView.setLayoutParams(params);
    // Item views are used only when both are non-null. If either is missing, it falls back to the
    // two texts.
    if(lparams.leftView != null && lparams.rightView != null)
      overlayView.setItemViews(lparams.leftView, lparams.rightView);
    else
      overlayView.setItemTexts(lparams.leftText, lparams.rightText, 0, 0);
  }

  @Override
  public void onContentViewSet(View contentView) {
    if (contentView != null) {
      // The content view is kept as the extra view and starts hidden (GONE). It only appears once
      // onSwipeStateChanged runs in edit mode.
      extraView = contentView;
      if(extraView instanceof ImageView) {
        ((ImageView)extraView).setScaleType(ImageView.ScaleType.CENTER);
      }
      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.TOP | Gravity.LEFT;
      extraView.setLayoutParams(params);
      extraView.setVisibility(View.GONE);
      // id of the extra view
      extraView.setId(100002);
      addView(extraView);
    }
  }

  @Override
  public void onSwipeStateChanged(boolean swiped) {
    // The method returns early when the placeholder is null, so the extra view is not faded in
    // either in that case.
    if (!viewHolder.isEditMode() || placeholderView == null) return;
    if(placeholderView != null && viewHolder.checkBoxVisible) {
      placeholderView.setChecked(swiped);
      placeholderView.setVisibility(View.VISIBLE);
      // Alpha is forced to 0 before the animation starts, so the fade always runs from fully
      // transparent to opaque, whatever alpha was left earlier.
      ViewAnimUtils.setAlpha(placeholderView, 0.0f);
      ViewAnimator.animate(placeholderView).alpha(1.0f).setDuration(150).start();
    }
    if(extraView != null) {
      extraView.setVisibility(View.VISIBLE);
      ViewAnimUtils.setAlpha(extraView, 0.0f);
      ViewAnimator.animate(extraView).alpha(1.0f).setDuration(150).start();
    }
  }

  @Override
  public void onItemDragStateChanged(int id, boolean dragging, boolean animation) {    
    super.onItemDragStateChanged(id, dragging, animation);
  }

  @Override
  public void onChanged() {
    if (!viewHolder.isEditMode()) return;
    if(placeholderView != null && viewHolder.checkBoxVisible) {
      placeholderView.setChecked(false);
      ViewAnimUtils.setAlpha(placeholderView, 1.0f);
      ViewAnimator.animate(placeholderView).alpha(0.0f).setDuration(150).withEndAction(new Runnable() {
        @Override
        public void run() {
          // Alpha is put back to 1 before hiding, so the view is not left transparent while it is
          // GONE.
          ViewAnimUtils.setAlpha(placeholderView, 1.0f);
          placeholderView.setVisibility(View.GONE);
        }
      }).start();
    }
    if(extraView != null) {
      ViewAnimUtils.setAlpha(extraView, 1.0f);
      ViewAnimator.animate(extraView).alpha(0.0f).setDuration(150).withEndAction(new Runnable() {
        @Override
        public void run() {
          extraView.setVisibility(View.GONE);
        }
      }).start();
    }
  }

}
