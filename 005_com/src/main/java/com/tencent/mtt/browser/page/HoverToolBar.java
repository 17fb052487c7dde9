/*
 * A draggable toggle that folds and unfolds a column of four action buttons floating over the
 * page. The buttons are not children: onAttachedToWindow adds them as siblings in the toggle's
 * parent, and every moveWithinBounds call re-places them in a column directly above or below the
 * toggle. updateLayout recomputes the drag bounds from screen size, margin, address-bar visibility
 * and the fold state, leaving room for the column when expanded. setScreenSize, setAddressBarShown
 * and onTap call it before re-clamping the position. The animating flag is shared by onTap and
 * snapToEdge, so taps do not fold or unfold while either animation runs. Before Honeycomb, touches
 * on the buttons are hit-tested here by hand, and hiding uses alpha instead of visibility.
 */
package com.tencent.mtt.browser.page;

import android.app.Activity;
import com.tencent.mtt.base.stat.StatManager2;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;

public class HoverToolBar extends DraggableView implements View.OnClickListener {
	/**
	 * Height of the address bar plus its tab strip, kept clear at the top while the address bar is
	 * shown.
	 */
	private static final int ADDRESS_BAR_TOTAL_HEIGHT = SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_height)+SkinUtils.getDimensionPixelSize2(R.dimen.addressbar_tab_height);
	private int buttonGap = SkinUtils.getDimensionPixelSize2(R.dimen.hover_tool_button_gap);	
	private int margin = SkinUtils.getDimensionPixelSize2(R.dimen.hover_tool_button_portrait_margin);
	/**
	 * expanded means the button column is shown. buttonsBelow is chosen in updateLayout; when
	 * true, moveWithinBounds stacks the column above the toggle, otherwise beneath it.
	 */
	private boolean expanded = true, buttonsBelow = true;	
	private DrawableHost[] buttons = new DrawableHost[4];
	/**
	 * Parallel to pressedIcons and buttons; the same index also picks the action in onClick.
	 */
	private int[] normalIcons = {
		com.tencent.mtt.R.drawable.hovertoolbar_btn_home_bg_normal,
		com.tencent.mtt.R.drawable.hovertoolbar_btn_refresh_bg_normal,
		com.tencent.mtt.R.drawable.hovertoolbar_btn_forward_bg_normal,
		com.tencent.mtt.R.drawable.hovertoolbar_btn_back_bg_normal,
	};
	private int[] pressedIcons = {
		com.tencent.mtt.R.drawable.hovertoolbar_btn_home_bg_pressed,
		com.tencent.mtt.R.drawable.hovertoolbar_btn_refresh_bg_pressed,
		com.tencent.mtt.R.drawable.hovertoolbar_btn_forward_bg_pressed,
		com.tencent.mtt.R.drawable.hovertoolbar_btn_back_bg_pressed
	};
	
	private boolean addressBarShown = true;
	private int screenWidth, screenHeight;	
	boolean animating; // 动画中不响应收起/展开
	
	private int buttonWidth, buttonHeight;
	/**
	 * Height of the whole column (four buttons, each with a gap), reserved in the bounds while
	 * expanded. For example, 48 px buttons and 8 px gaps give 224.
	 */
	private int foldOffset;
	
	public HoverToolBar(Context context) {
		super(context);
		// The fold drawable sets the size of the toggle and of every button; if it is missing,
		// both sizes stay 0.
		Drawable d = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.hovertoolbar_btn_fold_bg_normal);
		if(d != null){
			buttonWidth = d.getIntrinsicWidth();
			buttonHeight = d.getIntrinsicHeight();
		}
		setBackgroundIds(com.tencent.mtt.R.drawable.hovertoolbar_btn_fold_bg_normal, 0, com.tencent.mtt.R.drawable.hovertoolbar_btn_fold_bg_pressed, 0);
		foldOffset = (buttonGap+buttonHeight)*4;
		setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonHeight));

		// Screen size is read from the tab container here; if it is absent, both stay 0 until
		// setScreenSize.
		HomePageView hpv = BrowserEngineManager.getInstance().getWindowManager().getTabContainer();
		if (hpv != null) {
			screenWidth = hpv.getWidth();
			screenHeight = hpv.getHeight();
		}
		// The initial bounds match what updateLayout gives for the starting state: expanded,
		// address bar shown, and column room taken above the toggle.
		setBounds(margin, ADDRESS_BAR_TOTAL_HEIGHT+foldOffset+margin, screenWidth-margin*2, screenHeight-ADDRESS_BAR_TOTAL_HEIGHT-foldOffset-margin*2);

		// 初始化，贴右下角
		int x = bounds.right-buttonWidth, y = bounds.bottom-buttonHeight;
		
		// 按钮
		for(int i = 0; i < buttons.length; i++) {
			buttons[i] = new DrawableHost(context);
			buttons[i].setBackgroundIds(normalIcons[i], 0, pressedIcons[i], 0);
			buttons[i].setClickable(true);
			buttons[i].setOnClickListener(this);
			buttons[i].setLayoutParams(new ViewGroup.LayoutParams(buttonWidth, buttonHeight));
		}
		
		setClickable(true);		
		// Clamps the start position and lays out the buttons around it.
		moveWithinBounds(x, y);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		ViewGroup parent = (ViewGroup)getParent();
		if(parent != null){
			// 按钮作为兄弟View加入父容器
			for (int i = 0; i < buttons.length; i++) {
				// A view can have only one parent, so a button left in an earlier parent is
				// detached before it is added again.
				if (buttons[i].getParent() instanceof ViewGroup) {
					((ViewGroup)buttons[i].getParent()).removeView(buttons[i]);
				}
				parent.addView(buttons[i], buttons[i].getLayoutParams());
				buttons[i].setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void bringToFront() {
		// The buttons are raised first and the toggle last, so the toggle ends up above them.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].bringToFront();
		}
		super.bringToFront();
	}	
	
	@Override
	public void onScreenChange(Activity a, int toState) {
	}
	
	/**
	 * Index of the button under a pre-Honeycomb press, or -1 when none.
	 */
	int pressedIndex = -1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
			if(expanded) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Each button's position is shifted down by the status bar height before being
					// compared with the event coordinates. The hit box uses the toggle's width and
					// height, which equal each button's.
					int offsetH = DeviceUtils.getStatusBarHeight();
					for (int i = 0; i < buttons.length; i++) {
						int x = (int)ViewAnimUtils.getX(buttons[i]);
						int y = (int)ViewAnimUtils.getY(buttons[i]) + offsetH;					
						
						if (event.getX() > x && event.getX() < (x + getWidth()) && event.getY() > y && event.getY() < (y + getHeight())) {
							pressedIndex = i;
							downRawX = (int) event.getRawX();
							downRawY = (int) event.getRawY();
							
							if(buttons[i].getBackground() != null) {
								buttons[i].getBackground().setAlpha(255);
							}
							
							return true;
						}
						
						// A miss clears the index before the next button is tried, so only a hit
						// leaves it set.
						pressedIndex = -1;
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:
					// While a button is held, moves are consumed here and never reach the base
					// dispatch.
					if (pressedIndex != -1)
						return true;
					break;
				case MotionEvent.ACTION_UP:
					if (pressedIndex != -1) {
						lastRawX = (int) event.getRawX();
						lastRawY = (int) event.getRawY();
						int xd = downRawX - lastRawX;
						int yd = downRawY - lastRawY;
						
						if(buttons[pressedIndex].getBackground() != null) {
							buttons[pressedIndex].getBackground().setAlpha(128);
						}

						// A release within 12 px of the press counts as a click (144 is 12
						// squared). A drift of 8 by 8 gives 128 and clicks; 9 by 9 gives 162 and
						// does not.
						if (xd * xd + yd * yd < 144){
							onClick(buttons[pressedIndex]);
							
							return true;
						}
					}
					break;
				}
			}
			
			return super.dispatchTouchEvent(event);
		}

		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Claims every touch that reaches this view's own handler.
		return true;
	}	

	@Override
	protected void onTap() {
		if(!animating){
			if(expanded){
				StatManager2.getInstance().reportUserBehavior("ARAXF2");
				// Each button slides onto the toggle over 200 ms and is then hidden; each end
				// action also clears animating and swaps in the unfold icon. expanded and the
				// bounds change at once, not after the animation.
				animating = true;
				float oy = ViewAnimUtils.getY(this);
				for(int i = 0; i < buttons.length; i++) {
					final View icon = buttons[i];
					ViewAnimator.animate(icon).y(oy).setDuration(200L).withEndAction(new Runnable() {
						@Override
						public void run() {
							if(DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
								ViewAnimUtils.setAlpha(icon, 0);
							}else{
								icon.setVisibility(View.INVISIBLE);
							}
							animating = false;
							
							setBackgroundIds(com.tencent.mtt.R.drawable.hovertoolbar_btn_unfold_bg_normal, 0, com.tencent.mtt.R.drawable.hovertoolbar_btn_unfold_bg_pressed, 0);
						}
					}).start();
				}
				expanded = false;
				updateLayout();
				
			}else{
				// expanded is set before updateLayout so the bounds shrink for the column and
				// buttonsBelow is chosen again from the current position. moveWithinBounds then
				// pulls the toggle inside the bounds and lays out the column.
				expanded = true;				
				updateLayout();
				moveWithinBounds((int)ViewAnimUtils.getX(this), (int)ViewAnimUtils.getY(this));
				for(int i = 0; i < buttons.length; i++) {
					if(DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
						ViewAnimUtils.setAlpha(buttons[i], 1f);
						buttons[i].invalidate();
					}else{
						buttons[i].setVisibility(View.VISIBLE);
					}
				}
				
				setBackgroundIds(com.tencent.mtt.R.drawable.hovertoolbar_btn_fold_bg_normal, 0, com.tencent.mtt.R.drawable.hovertoolbar_btn_fold_bg_pressed, 0);
				
				invalidate();
				StatManager2.getInstance().reportUserBehavior("ARAXF1");				
			}
		}
	}
	
	private void updateLayout() {
		int addressBarHeight = 0;
		if(addressBarShown)
			addressBarHeight = ADDRESS_BAR_TOTAL_HEIGHT;
		// top starts at the margin plus the address bar when it is shown. When expanded, the
		// column's room is taken from above if the toggle sits at least
		// addressBarHeight+foldOffset down, otherwise from below. For example, with a 100 px bar,
		// foldOffset 224, margin 16 and the toggle at y 500: 500 ≥ 324, so top is 340.
		int top = margin + addressBarHeight;

		int height = screenHeight - addressBarHeight - margin*2;
		if(expanded) {
			// 判断自己处于上方还是下方
			buttonsBelow = ViewAnimUtils.getY(this) >= addressBarHeight+foldOffset;
			if(buttonsBelow) {
				top += foldOffset;
			}
			height -= foldOffset;
		}
		setBounds(margin, top, screenWidth-margin*2, height);		
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity. Index 0 posts byte message 0, 1 reloads the active tab,
		// 2 goes forward and 3 goes back; each also reports an event code.
		for(int i = 0; i < buttons.length; i++) {
			if(buttons[i] == v) {
				switch (i) {
				case 0:
					BrowserEngineManager.getInstance().postByteMessage((byte)0);
					StatManager2.getInstance().reportUserBehavior("ARAXF6");
					break;
					
				case 1:
					BrowserEngineManager.getInstance().getActiveTab().reload();
					StatManager2.getInstance().reportUserBehavior("ARAXF3");
					break;
					
				case 2:
					BrowserWindowManager.getInstance().onToolbarAction(BrowserWindowManager.ACTION_FORWARD);
					StatManager2.getInstance().reportUserBehavior("ARAXF4");
					break;
					
				case 3:
					BrowserWindowManager.getInstance().onToolbarAction(BrowserWindowManager.ACTION_BACK);
					StatManager2.getInstance().reportUserBehavior("ARAXF5");
					break;

				default:
					break;
				}
				return;
			}
		}
	}
	
	@Override
	protected void moveWithinBounds(int x, int y) {
		super.moveWithinBounds(x, y);
		// Reads the clamped position after super has moved the toggle.
		float ox = ViewAnimUtils.getX(this);
		float oy = ViewAnimUtils.getY(this);
		for(int i = 0; i < buttons.length; i++) {
			ViewAnimUtils.setX(buttons[i], ox);			
			if(buttonsBelow) {
				// With buttonsBelow, button 0 is nearest and the column climbs upward; otherwise
				// button 3 is nearest and the column runs downward. For 48 px buttons, an 8 px gap
				// and the toggle at y 1000, buttons 0 to 3 sit at 944, 888, 832, 776, or in the
				// other case at 1224, 1168, 1112, 1056.
				ViewAnimUtils.setY(buttons[i], oy - (buttonHeight+buttonGap)*(i+1));
			}else{
				ViewAnimUtils.setY(buttons[i], oy + (buttonHeight+buttonGap)*(buttons.length-i));
			}
			buttons[i].invalidate();
		}		
	}

	@Override
	protected void snapToEdge() {
		// Snaps to the side that holds the toggle's left edge: x below half the width goes to the
		// left margin, else to the right. For example, width 1080, a 48 px button and a 16 px
		// margin with x 600 give 1016. animating blocks fold toggles for the 500 ms.
		animating = true;
		int x = 0;
		if(ViewAnimUtils.getX(this) < screenWidth/2)
			x = margin;
		else
			x = screenWidth-buttonWidth-margin;
		
		ViewAnimator.animate(this).x((float) x).setDuration(500L).setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable() {
			@Override
			public void run() {
				animating = false;
			}
		}).start();
		
		if(expanded) {
			// Collapsed buttons are not moved here; the next moveWithinBounds repositions them.
			for(int i = 0; i < buttons.length; i++) {
				ViewAnimator.animate(buttons[i]).x((float) x).setDuration(500L).setInterpolator(new DecelerateInterpolator()).start();
			}
		}
	}

	// 输入当前屏幕尺寸
	public void setScreenSize( int w, int h ) {
		screenWidth = w;
		screenHeight = h;
		// Portrait (height greater than width) picks the portrait margin, otherwise the landscape
		// one.
		margin = SkinUtils.getDimensionPixelSize2(screenHeight>screenWidth?R.dimen.hover_tool_button_portrait_margin:R.dimen.hover_tool_button_landscape_margin);
		updateLayout();
		// The toggle stays on the left only if it sits exactly at the new margin; any other x
		// moves it to the right edge of the new bounds.
		moveWithinBounds(ViewAnimUtils.getX(this)==margin?margin:bounds.right-buttonWidth, (int)ViewAnimUtils.getY(this));
	}

	public void setAddressBarShown(boolean shown) {
		addressBarShown = shown;
		updateLayout();
		// Re-clamps so the toggle keeps out of, or may move into, the address-bar area.
		moveWithinBounds((int)ViewAnimUtils.getX(this),(int)ViewAnimUtils.getY(this));
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
		for(int i = 0; i < buttons.length; i++) {
			// Collapsed buttons stay hidden, except before Honeycomb, where folding only zeroes
			// their alpha, so making them visible still leaves them unseen.
			if(expanded || DeviceUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
				buttons[i].setVisibility(View.VISIBLE);
			}
		}
		moveWithinBounds((int)ViewAnimUtils.getX(this),(int)ViewAnimUtils.getY(this));
	}
	
	public void hide() {
		setVisibility(View.INVISIBLE);
		for(int i = 0; i < buttons.length; i++) {
			buttons[i].setVisibility(View.INVISIBLE);
		}
	}
}
