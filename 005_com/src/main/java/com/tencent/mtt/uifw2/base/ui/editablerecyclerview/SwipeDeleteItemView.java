/*
 * Gives edit-mode behaviour to a list item whose check box slides in from the left while the
 * content narrows and an extra view shows on the right. A slide runs in order.
 * onItemDragStateChanged prepares each part: id 100001 is the placeholder and 100003 the content.
 * onItemSlide then moves the parts by a progress from 0 to 1. onItemMoved fixes the end state in
 * layout margins and clears expanded. applyAlpha, onItemSlide and onItemMoved do nothing while
 * expanded is false. The fade animations run only on SDK versions above 15.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.uifw2.base.resource.dimen.Dimens;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.util.DeviceUtils;

public class SwipeDeleteItemView extends EditableItemView {  
  /**
   * Content right edge captured when the content drag starts. onItemSlide measures from it, so a
   * slide must start with a 100003 drag-state call.
   */
  private int contentRight;
  public SwipeDeleteItemView(Context context, EditableRecyclerView delegate) {
    super(context, delegate);
  }
  
  @Override
  public void applyDayMode() {
    super.applyDayMode();
    if(placeholderView != null) {
      // The placeholder is a full-height strip of the check width, pushed in by the left check
      // margin.
      FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(Dimens.itemCheckWidth, LayoutParams.MATCH_PARENT);
      lparams.gravity = Gravity.LEFT;
      lparams.leftMargin = Dimens.itemCheckMarginLeft;
      placeholderView.setLayoutParams(lparams);
    }    
  }
  
  @Override
  public void addOverlayView(EditableRecyclerView.ItemLayoutParams lparams) {
    super.addOverlayView(lparams);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, lparams.height);
    params.leftMargin = lparams.leftMargin;
    params.rightMargin = lparams.rightMargin;
    params.gravity = Gravity.BOTTOM;
    overlayView.setLayoutParams(params);
    // Texts are used only when both views are null. If just one view is set, setItemViews is still
    // called with the other as null.
    if(lparams.leftView == null && lparams.rightView == null)
      overlayView.setItemTexts(lparams.leftText, lparams.rightText, 0, 0);
    else
      overlayView.setItemViews(lparams.leftView, lparams.rightView);
  }

  @Override
  public void onContentViewSet(View contentView) {
    if (contentView != null) {
      extraView = contentView;
      if(extraView instanceof ImageView) {
        ((ImageView)extraView).setScaleType(ImageView.ScaleType.CENTER);
      }
      FrameLayout.LayoutParams params =
              new FrameLayout.LayoutParams(Dimens.itemExtraWidth,
                      LayoutParams.MATCH_PARENT);
      // The extra view is a full-height column of the extra width, pinned to the right edge. This
      // width is the amount the content's right edge later shrinks by.
      params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
      extraView.setLayoutParams(params);
      extraView.setVisibility(View.GONE);
      // id of the extra view
      extraView.setId(100002);
      addView(extraView);
    }
  }
  
  @Override
  public void onSwipeStateChanged(boolean swiped) {
    if (!viewHolder.isEditMode()) return;
    if(extraView != null) {
      extraView.setVisibility(View.VISIBLE);
      // On SDK versions 15 and below the extra view just becomes visible, with no fade.
      if(DeviceUtils.getSdkVersion() > 15) {
        ViewAnimUtils.setAlpha(extraView, 0.0f);
        ViewAnimator.animate(extraView).withEndAction(new Runnable(){
          @Override
          public void run() {
            // When the extra view is disabled, its enabled state is switched on and straight back
            // off after the fade. It ends disabled.
            if(!extraView.isEnabled()) {
              extraView.setEnabled(true);
              extraView.setEnabled(false);
            }
          }
        }).alpha(1.0f).start();
      } 
    }        
  }
  
  // ids: 100001 placeholder view, 100003 content view
  @Override
  public void onItemDragStateChanged(int id, boolean dragging, boolean animation) {
    super.onItemDragStateChanged(id, dragging, animation);
    switch(id) {
      case 100001:{
        // The placeholder is moved a full check width to the left, fully off its slot, so
        // onItemSlide can bring it in from -itemCheckWidth to 0.
        placeholderView.setChecked(animation);
        ViewAnimUtils.setTranslationX(placeholderView, -Dimens.itemCheckWidth);
        break;
      }
      case 100003:{
        contentRight = contentView.getRight();
        break;
      }      
    }
  }

  @Override
  public void applyAlpha(int id) {
    if(!expanded) return;
    switch(id) {
      case 100001:{
        placeholderView.setVisibility(View.VISIBLE);
        break;
      }
    }
  }
  
  // 0 ~ 1.0f

  @Override
  public void onItemSlide(float process, int id, boolean inOrOut) {
    if(!expanded) return;
    switch(id) {
      case 100001:{
        float nv = 0;
        if(inOrOut) {
          // Translation is nv - itemCheckWidth. For example, with a check width of 48 and progress
          // 0.25 it slides in to -36, and it slides out at that same progress to -12. Progress 1
          // ends at 0 when sliding in and at -48 when sliding out.
          nv = Dimens.itemCheckWidth * process;
          ViewAnimUtils.setTranslationX(placeholderView, nv - Dimens.itemCheckWidth);
        } else {
          nv = Dimens.itemCheckWidth * (1f - process);
          ViewAnimUtils.setTranslationX(placeholderView, nv - Dimens.itemCheckWidth);
        }
        break;
      }
      case 100003:{
        // When sliding out, progress is flipped so the same formula runs the geometry backwards,
        // from full inset to none.
        if(!inOrOut) process = 1 - process;
        // Left grows to (check width minus offsetLeft) and right shrinks by the extra width. For
        // example, with a width of 48, offsetLeft 8, progress 0.5, contentRight 400 and extra
        // width 60, left is 20 and right is 370, so the content is measured at a width of 350. The
        // extra width counts as 0 when there is no extra view.
        int left = (int)((Dimens.itemCheckWidth - viewHolder.itemState.offsetLeft) * process);
        int extraWidth = extraView == null ? 0 : Dimens.itemExtraWidth;
        int right = (int)(contentRight - extraWidth * process);
        int width = right - left;
        // The content is measured and laid out directly at each step, without requesting a layout,
        // so it keeps its top and bottom while the horizontal bounds change every frame.
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
                MeasureSpec.makeMeasureSpec(contentView.getBottom() - contentView.getTop(), MeasureSpec.EXACTLY));
        
        contentView.layout(left, contentView.getTop(), right, contentView.getBottom());
        contentView.invalidate();
        break;
      }      
    }
  }
  
  @Override
  public void onItemMoved(int id, boolean inOrOut) {
    if(!expanded) return;
    switch(id) {
      case 100001:{
        // At the end of a slide out, the placeholder is hidden and its translation reset. A
        // visible extra view is hidden too.
        if(!inOrOut) {
          placeholderView.setVisibility(View.INVISIBLE);
          ViewAnimUtils.setTranslationX(placeholderView, 0.0f);
          if(extraView != null && extraView.getVisibility() == View.VISIBLE) {
            extraView.setVisibility(View.GONE);
          }
        }        
        break;
      }
      case 100003:{
        if(inOrOut) {
          // The margins repeat the final slide geometry: left inset of check width minus
          // offsetLeft, right inset of the extra width. The next normal layout therefore keeps the
          // content where the slide left it, or removes the inset when sliding out.
          FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
          params.leftMargin = Dimens.itemCheckWidth - viewHolder.itemState.offsetLeft;
          params.rightMargin = extraView == null ? 0 : Dimens.itemExtraWidth;
          contentView.setLayoutParams(params);
        } else {
          FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
          params.leftMargin = 0;
          params.rightMargin = 0;
          contentView.setLayoutParams(params);
        }
        // Clearing expanded here makes later slide, move and alpha calls return early until
        // expanded is set to true again.
        expanded = false;
        break;
      }      
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {    
    super.dispatchDraw(canvas);
  }

  @Override
  public void onChanged() {
    if (!viewHolder.isEditMode()) return;
    if(extraView != null) {
      // On SDK versions above 15 the extra view fades from its current alpha to 0 and is then set
      // to GONE. On older versions it is hidden at once.
      if(DeviceUtils.getSdkVersion() > 15) {
        extraView.setVisibility(View.VISIBLE);
        ViewAnimator.animate(extraView).alpha(0.0f).withEndAction(new Runnable() {
          @Override
          public void run() {
            extraView.setVisibility(View.GONE);
          }
        }).start();
      } else {
        extraView.setVisibility(View.GONE);
      }

    }

    if(placeholderView != null) {
    }

    if(contentView != null) {
    }
  }
}
