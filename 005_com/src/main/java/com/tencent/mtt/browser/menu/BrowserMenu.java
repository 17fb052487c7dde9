/*
 * Lazily created single instance that shows and hides the browser's grid menu as an overlay,
 * sliding it in on phones and scaling it in on pads while fading a dark backdrop. show attaches
 * the views on first use (or re-applies layout after a flagged rotation), resets them to their
 * off-screen start position, and then animates them in; hide reverses this either with an
 * animation or at once. Static showing and animating flags are shared with all callers, and window
 * flag 2 is added on show and cleared on hide. Layout params are built once per layout variant and
 * cached, and size, zone and mode callbacks recompute the menu width.
 */
package com.tencent.mtt.browser.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.task.TaskExecutor;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.window.MultiWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.nav.operate.gif.GifOperateView;
import com.tencent.mtt.browser.page.OverlayManager;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.external.pagetoolbox.inhost.PageToolBoxProxy;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.AnimateMode;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;

import java.io.File;

public class BrowserMenu implements MultiWindowManager.WindowChangeListener, RotateScreenManager.OnScreenChangeListener {
   static final byte NIGHT_MODE_STATUS_INVALID = -1;
   static final byte NIGHT_MODE_STATUS_NO = 0;
   static final byte NIGHT_MODE_STATUS_YES = 1;
   /**
    * Phone menu slots: four columns by two rows, matching MenuItemView's 8 / 4 row count.
    */
   public static final int ITEM_MAX_SIZE = 8;
   /** Items in the pad menu's grid (two rows of three). */
   public static final int SHORTCUT_COUNT = 6;
   /**
    * Single instance created on the first getInstance call; hasInstance reports whether that has
    * happened without creating it.
    */
   private static BrowserMenu mInstance = null;
   private static final String TAG = "BrowserMenu";
   public static final int BROWSER_SHOW = 0;
   public static final int BROWSER_HIDE = 1;
   static final int MSG_INIT_OPERATE_VIEW = 1;
   static final int MSG_START_OPERATE_VIEW_GIF = 2;
   static final int MSG_UPDATE_OPERATE_DATA = 3;
   static final int MSG_UPDATE_OPERATE_TEXT = 4;
   private OverlayManager floatViewManager;
   private Context mContext;
   boolean mIsPad = false;
   private boolean mFirst = true;
   private boolean mScreenRotated;
   MenuContentView mContentView;
   private boolean mHasChangedNightMode = false;
   private boolean mHardMenuKeyPressed = false;
   /**
    * Current backdrop alpha, from 0 to BG_MAX_ALPHA; kept in step with the backdrop by setBgAlpha
    * and read back by the animators through getBgAlpha.
    */
   private int mBgAlpha = 0;
   public static final int SHOW_ANIM_DURATION = 256;
   public static final int HIDE_ANIM_DURATION = 256;
   /**
    * Static, so every caller reads the same animating flag; show refuses to start and an animated
    * hide returns early while it is true.
    */
   static boolean mIsInAnimation = false;
   /**
    * Static showing flag: set at the start of show and cleared at the start of hide, before either
    * animation has finished.
    */
   static boolean mIsShowing = false;
   GifOperateView mGivOperate;
   File mOperateGifFile;
   protected ImageView mBgView;
   UiHandler mUiHandler;
   boolean mIsOperateViewInited = false;
   boolean mIsOperateGif;
   byte mNightModeStatus = -1;
   /**
    * Below API 11 the backdrop is an own ImageView added to the menu overlay; from API 11 the
    * overlay manager draws the backdrop itself.
    */
   private boolean isNineOldAndroid = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
   final byte RUNNABLE_TYPE_SHOW_START = 1;
   final byte RUNNABLE_TYPE_SHOW_END = 2;
   final byte RUNNABLE_TYPE_HIDE_END = 3;
   /**
    * Built lazily by getAnimRunnable and reused for every show and hide.
    */
   Runnable mShowEndRunnable = null;
   Runnable mShowStartRunnable = null;
   Runnable mHideEndRunnable = null;
   /**
    * Cached layout params, one per layout variant (pad, phone landscape, phone portrait), each
    * built on first need by getContentViewParams.
    */
   FrameLayout.LayoutParams mPadContentViewLP = null;
   FrameLayout.LayoutParams mLandContentViewLP = null;
   FrameLayout.LayoutParams mPortContentViewLP = null;
   /**
    * Backdrop alpha when fully shown: 102 of 255, about 40 percent black.
    */
   private static final int BG_MAX_ALPHA = 102;

   public static boolean hasInstance() {
      return mInstance != null;
   }

   /**
    * Creates the instance on first use, bound to the main activity current at that moment; later
    * calls return the same object even if that activity changes.
    */
   public static BrowserMenu getInstance() {
      if(mInstance == null) {
         Activity act = FunctionWindowManager.getInstance().getMainActivity();
         mInstance = new BrowserMenu(act);
      }

      return mInstance;
   }

   private BrowserMenu(Context ctx) {
      this.mContext = ctx;
      this.init();
   }

   /**
    * Builds the content view and backdrop, then registers for window and screen changes; the black
    * backdrop and its starting alpha of 0 are set only on phones, so pads get no dimming.
    */
   private void init() {
      this.mIsPad = DeviceUtils.isPad();
      this.mContentView = new MenuContentView(this.mContext);
      this.mContentView.setFocusableInTouchMode(false);
      this.mContentView.setFocusable(false);
      // Tapping the old-platform backdrop closes the menu through the engine, but only while it is
      // marked as showing.
      if(this.isNineOldAndroid) {
         this.mBgView = new ImageView(this.mContext);
         this.mBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(BrowserMenu.isShowing()) {
                  BrowserEngineManager.getInstance().dismissBrowserMenu();
               }

            }
         });
      }

      this.floatViewManager = BrowserEngineManager.getInstance().getInputHandler();
      if(!this.mIsPad) {
         if(this.isNineOldAndroid) {
            this.mBgView.setImageDrawable(new ColorDrawable(Color.BLACK));
         } else {
            this.floatViewManager.setMenuBackground(Color.BLACK);
         }

         this.setBgAlpha(this.mBgAlpha);
      }

      BrowserEngineManager.getInstance().getMultiWindowManager().addWindowChangeListener(this);
      BrowserEngineManager.getInstance().getFeatureSettings().addScreenChangeListener(this);
   }

   /** Grid columns: three on pads, four on phones. */
   public int getNumPerLine() {
      return this.mIsPad ? 3 : 4;
   }

   public MenuContentView getContentView() {
      return this.mContentView;
   }

   public void setContentViewTouchEnable(boolean isEnable) {
      this.mContentView.setEnabled(isEnable);
   }

   public void setHardMenuKeyState(boolean state) {
      this.mHardMenuKeyPressed = state;
   }

   public boolean isHardMenuKeyPressed() {
      return this.mHardMenuKeyPressed;
   }

   public static boolean getIsAnimation() {
      return mIsInAnimation;
   }

   public static boolean isShowing() {
      return mIsShowing;
   }

   public static void setIsShowing(boolean isShow) {
      mIsShowing = isShow;
   }

   public boolean hasChangedNightMode() {
      return this.mHasChangedNightMode;
   }

   public void resetChangedNightMode() {
      this.mHasChangedNightMode = false;
   }

   /**
    * needAnim true slides (phone) or scales and fades (pad) the menu away and hides the overlay in
    * the end runnable; needAnim false snaps everything back to the start position and hides the
    * overlay at once.
    */
   public void hide(boolean needAnim) {
      // An animated hide is ignored when already hidden or mid-animation; an immediate hide always
      // proceeds, so it can cut short a running show.
      if((!mIsShowing || mIsInAnimation) && needAnim) {
         return;
      }

      if(this.mContentView != null) {
         setIsShowing(false);
         if(this.mUiHandler != null) {
            // Drops any pending MSG_START_OPERATE_VIEW_GIF so it cannot act after the menu starts
            // closing.
            this.mUiHandler.removeMessages(2);
         }

         if(this.mGivOperate != null && this.mGivOperate.getParent() != null) {
            this.mGivOperate.stopGif();
            this.mGivOperate.setVisibility(View.INVISIBLE);
         }

         if(needAnim) {
            // Duration, easing and end action are set first on the view's animator; the
            // direction-specific properties below are added to the same animator and started
            // there.
            ViewAnimator.animate((View)this.mContentView).setDuration(HIDE_ANIM_DURATION).setAnimateMode(new AnimateMode(1)).withEndAction(this.getAnimRunnable(RUNNABLE_TYPE_HIDE_END));
            if(this.mIsPad) {
               ViewAnimator.animate((View)this.mContentView).scaleX(0.9F).scaleY(0.9F).alpha(0.0F).start();
            } else {
               // In landscape the slide direction follows the gravity chosen in
               // getContentViewParams: with a short side above 320 px the menu sits at the top and
               // leaves upward, otherwise it sits at the bottom and leaves downward. For example,
               // a 480x800 screen gives 480, so the menu moves by minus its height.
               if(this.isLandscapeMode()) {
                  int animator = Math.min(GdiMeasureImpl.getScreenHeight(MttApplication.sContext), GdiMeasureImpl.getScreenWidth(MttApplication.sContext));
                  if(animator > 320) {
                     ViewAnimator.animate((View)this.mContentView).translationY((float)(-this.mContentView.getHeight())).start();
                  } else {
                     ViewAnimator.animate((View)this.mContentView).translationY((float)this.mContentView.getHeight()).start();
                  }
               } else {
                  ViewAnimator.animate((View)this.mContentView).translationY((float)this.mContentView.getHeight()).start();
               }

               // ObjectAnimator drives the bgAlpha property by reflection through setBgAlpha and
               // getBgAlpha, so those method names must stay as they are.
               ObjectAnimator bgAnimator = ObjectAnimator.ofObject(this, "bgAlpha", new IntEvaluator(), new Object[]{Integer.valueOf(0)});
               bgAnimator.setDuration(256L);
               bgAnimator.start();
            }
         } else {
            // mBgAlpha is zeroed before setInitialTranslation, whose alpha reset still runs
            // because initBgAlpha is true.
            this.mBgAlpha = 0;
            ViewAnimator.animate((View)this.mContentView).cancel();
            this.setInitialTranslation(true);
            BrowserEngineManager.getInstance().getInputHandler().setMenuVisibility(View.INVISIBLE);
         }

         // Tells the engine the menu is closed, then clears window flag 2, the same flag show
         // adds.
         BrowserEngineManager.getInstance().notifyMenuState(false);
         BrowserWindowManager.getInstance().clearFlags(2);
      }

   }

   /**
    * Applies the alpha to whichever backdrop exists (ImageView below API 11, overlay manager
    * otherwise) and records it; the backdrop ObjectAnimators call this setter on each frame.
    */
   public void setBgAlpha(int alpha) {
      if(this.isNineOldAndroid) {
         this.mBgView.setAlpha(alpha);
      } else {
         this.floatViewManager.setMenuAlpha(alpha);
      }

      this.mBgAlpha = alpha;
   }

   public int getBgAlpha() {
      return this.mBgAlpha;
   }

   /**
    * Find and translate dialogs are closed first, even when the menu then refuses to open because
    * an animation is running.
    */
   public void show() {
      PageToolBoxProxy.dismissPageFindDialog();
      PageToolBoxProxy.dismissTranslateDialog();
      if(!mIsInAnimation && this.mContentView != null) {
         BrowserWindowManager.getInstance().addFlags(2);
         // When the toolbar is shown, the soft keyboard is hidden on a background task; any
         // exception there is swallowed, so the menu still opens.
         if(BrowserEngineManager.getInstance().getInputHandler().isToolbarShown()) {
            TaskExecutor.getInstance().execute(new Runnable() {
               @Override
               public void run() {
                  try {
                     InputMethodManager imm = (InputMethodManager)FunctionWindowManager.getInstance().getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                     imm.hideSoftInputFromWindow(BrowserEngineManager.getInstance().getWindowManager().getContainerView().getWindowToken(), 0);
                  } catch (Exception ignored) {
                     ;
                  }

               }
            });
         }

         // The showing flag is set before the views are attached and positioned, so isShowing is
         // already true when the start action runs.
         setIsShowing(true);
         this.addBrowserMenuRootView();
         // The start action makes the overlay visible and refreshes item states for the active
         // tab; the end action enables touch and focuses the first item.
         ViewAnimator.animate((View)this.mContentView).setDuration(SHOW_ANIM_DURATION).setAnimateMode(new AnimateMode(1)).withStartAction(this.getAnimRunnable(RUNNABLE_TYPE_SHOW_START)).withEndAction(this.getAnimRunnable(RUNNABLE_TYPE_SHOW_END));
         if(this.mIsPad) {
            ViewAnimator.animate((View)this.mContentView).alpha(1.0F).scaleX(1.0F).scaleY(1.0F).start();
         } else {
            // The operate view slides with the menu only in phone portrait while it is attached
            // and visible; setInitialTranslation moved it down by the same amount as the menu.
            if(!this.isLandscapeMode() && this.mGivOperate != null && this.mGivOperate.getParent() != null && this.mGivOperate.getVisibility() == View.VISIBLE) {
               ViewAnimator.animate((View)this.mGivOperate).setDuration(SHOW_ANIM_DURATION).setAnimateMode(new AnimateMode(1));
               ViewAnimator.animate((View)this.mGivOperate).translationY(0.0F).start();
            }

            ViewAnimator.animate((View)this.mContentView).translationY(0.0F).start();
            // Fades the backdrop from its current value (0 after setInitialTranslation) up to
            // BG_MAX_ALPHA over the same 256 ms as the slide.
            ObjectAnimator.ofObject(this, "bgAlpha", new IntEvaluator(), new Object[]{Integer.valueOf(BG_MAX_ALPHA)}).setDuration(SHOW_ANIM_DURATION).start();
         }

         BrowserEngineManager.getInstance().notifyMenuState(true);
      }

   }

   /**
    * Returns one cached runnable per type, creating it on first request; any other type gives
    * null.
    */
   Runnable getAnimRunnable(final byte runnableType) {
      switch(runnableType) {
      case RUNNABLE_TYPE_SHOW_START:
         if(this.mShowStartRunnable == null) {
            this.mShowStartRunnable = new Runnable() {
               @Override
               public void run() {
                  BrowserMenu.this.floatViewManager.setMenuVisibility(View.VISIBLE);
                  BrowserMenu.this.updateStatus(BrowserEngineManager.getInstance().getActiveTab());
               }
            };
         }

         return this.mShowStartRunnable;
      case RUNNABLE_TYPE_SHOW_END:
         if(this.mShowEndRunnable == null) {
            this.mShowEndRunnable = new Runnable() {
               @Override
               public void run() {
                  BrowserMenu.this.mContentView.setEnabled(true);
                  BrowserMenu.this.mContentView.focusFirstItem();
                  // In phone portrait, an operate view in gif mode is made invisible once the menu
                  // has finished opening.
                  if(!BrowserMenu.this.mIsPad && BrowserMenu.this.mGivOperate != null && BrowserMenu.this.mIsOperateGif && !BrowserMenu.this.isLandscapeMode() && BrowserMenu.this.mGivOperate.getParent() != null && BrowserMenu.this.mGivOperate.getVisibility() == View.VISIBLE) {
                     BrowserMenu.this.mGivOperate.setVisibility(View.INVISIBLE);
                  }

               }
            };
         }

         return this.mShowEndRunnable;
      case RUNNABLE_TYPE_HIDE_END:
         if(this.mHideEndRunnable == null) {
            this.mHideEndRunnable = new Runnable() {
               @Override
               public void run() {
                  BrowserEngineManager.getInstance().getInputHandler().setMenuVisibility(View.INVISIBLE);
               }
            };
         }

         return this.mHideEndRunnable;
      default:
         return null;
      }
   }

   private FrameLayout.LayoutParams getBgLayoutParams() {
      FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      fl.gravity = Gravity.TOP | Gravity.LEFT;
      return fl;
   }

   private boolean isLandscapeMode() {
      return DeviceUtils.isLandscape(FunctionWindowManager.getInstance().getMainActivity());
   }

   private FrameLayout.LayoutParams getContentViewParams() {
      if(this.mContentView == null) {
         return null;
      } else if(this.mIsPad) {
         int height = this.isLandscapeMode()?this.mContentView.getMenuHeight(5):this.mContentView.getMenuHeight(4);
         // Built once. The orientation-based height and the TOP|RIGHT gravity are fixed on
         // the first call and returned unchanged afterwards.
         if(this.mPadContentViewLP == null) {
            this.mPadContentViewLP = new FrameLayout.LayoutParams(this.mContentView.getMenuWidth(4), height);
            this.mPadContentViewLP.gravity = Gravity.TOP | Gravity.RIGHT;
         }

         return this.mPadContentViewLP;
      } else {
         if(this.isLandscapeMode()) {
            if(this.mLandContentViewLP == null) {
               this.mLandContentViewLP = new FrameLayout.LayoutParams(this.mContentView.getMenuWidth(3), this.mContentView.getMenuHeight(3));
               int screenHeight = Math.min(GdiMeasureImpl.getScreenHeight(MttApplication.sContext), GdiMeasureImpl.getScreenWidth(MttApplication.sContext));
               // Gravity TOP|RIGHT when the short screen side exceeds 320 px, otherwise
               // BOTTOM|RIGHT. Like the size, this is decided once.
               if(screenHeight > 320) {
                  this.mLandContentViewLP.gravity = Gravity.TOP | Gravity.RIGHT;
               } else {
                  this.mLandContentViewLP.gravity = Gravity.BOTTOM | Gravity.RIGHT;
               }
            }

            return this.mLandContentViewLP;
         } else {
            if(this.mPortContentViewLP == null) {
               // Full width, bottom-right aligned, with height from getMenuHeight(1).
               this.mPortContentViewLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.mContentView.getMenuHeight(1));
               this.mPortContentViewLP.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            }

            return this.mPortContentViewLP;
         }
      }
   }

   /**
    * Shows the operate view only on phones in portrait, attaching it on first use just above the
    * menu: bottom-right aligned, with a bottom margin of getMenuHeight(2). In every other case it
    * stays attached but invisible.
    */
   private void updateOperateView() {
      if(this.mGivOperate != null) {
         if(!this.mIsPad && !this.isLandscapeMode()) {
            this.mGivOperate.setVisibility(View.VISIBLE);
            if(this.mGivOperate.getParent() == null) {
               FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.menu_opera_view_width), ResourceUtils.getDimensionPixelSize(R.dimen.menu_opera_view_height));
               fl.bottomMargin = this.mContentView.getMenuHeight(2);
               fl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
               this.floatViewManager.addToMenu(this.mGivOperate, fl);
            }
         } else {
            this.mGivOperate.setVisibility(View.INVISIBLE);
         }
      }

   }

   /**
    * On the first call this attaches the backdrop, operate view and content view and refreshes the
    * content once; later calls re-apply layout params only if a rotation was flagged. Every call
    * ends by moving the views to their hidden start position and keeping the overlay invisible
    * until the show start action runs.
    */
   private void addBrowserMenuRootView() {
      if(this.mContentView != null) {
         if(this.mFirst) {
            this.mFirst = false;
            this.mContentView.refresh();
            if(this.isNineOldAndroid) {
               this.floatViewManager.addToMenu(this.mBgView, this.getBgLayoutParams());
            }

            this.updateOperateView();
            this.floatViewManager.addToMenu(this.mContentView, this.getContentViewParams());
            this.floatViewManager.updateMenuLayout();
         } else {
            this.updateOperateView();
            // Reuses the cached per-orientation params, so after a rotation the view gets the
            // params built the first time that orientation was needed.
            if(this.mScreenRotated) {
               this.mScreenRotated = false;
               this.mContentView.setLeftSide(this.isLandscapeMode());
               if(this.isNineOldAndroid) {
                  this.floatViewManager.updateView(this.mBgView, this.getBgLayoutParams());
               }

               this.floatViewManager.updateView(this.mContentView, this.getContentViewParams());
               this.floatViewManager.updateMenuLayout();
            }
         }

         this.setInitialTranslation(true);
         BrowserEngineManager.getInstance().getInputHandler().setMenuVisibility(View.INVISIBLE);
      }

   }

   /**
    * Moves the content view (and in phone portrait the operate view) to where the show animation
    * starts: on pads to 90 percent scale and zero alpha, pivoting on the top-right corner; in
    * phone landscape one menu height above or below; in phone portrait below the screen. Nothing
    * moves unless initBgAlpha is true.
    */
   private void setInitialTranslation(boolean initBgAlpha) {
      if(this.mIsPad) {
         if(initBgAlpha) {
            // the pad menu scales in from its top-right corner
            ViewAnimUtils.setPivotX(this.mContentView, (float)this.mContentView.getMenuWidth(4));
            ViewAnimUtils.setPivotY(this.mContentView, 0.0F);
            ViewAnimUtils.setScaleX(this.mContentView, 0.9F);
            ViewAnimUtils.setScaleY(this.mContentView, 0.9F);
            ViewAnimUtils.setAlpha(this.mContentView, 0.0F);
         }
      } else if(this.isLandscapeMode()) {
         if(initBgAlpha) {
            int portH = Math.min(GdiMeasureImpl.getScreenHeight(MttApplication.sContext), GdiMeasureImpl.getScreenWidth(MttApplication.sContext));
            if(portH > 320) {
               ViewAnimUtils.setTranslationY(this.mContentView, (float)(-this.mContentView.getMenuHeight(3)));
            } else {
               ViewAnimUtils.setTranslationY(this.mContentView, (float)this.mContentView.getMenuHeight(3));
            }
         }
      } else if(initBgAlpha) {
         // Phone portrait translates both views by the larger of the menu height and the operate
         // view height plus its gap, so that both start below the screen. For example, menu 300,
         // operate 60 and gap 200 gives 300; a menu of 200 with the same others gives 260.
         int menuHeight = this.mContentView.getMenuHeight(1);
         if(this.mGivOperate != null) {
            ViewGroup.LayoutParams lp = this.mGivOperate.getLayoutParams();
            int operateHeight = 0;
            if(lp != null) {
               operateHeight = lp.height;
               // Negative heights are MATCH_PARENT or WRAP_CONTENT markers, not sizes, so they
               // count as 0.
               if(operateHeight < 0) {
                  operateHeight = 0;
               }
            }

            int gap = this.mContentView.getMenuHeight(2);
            if(menuHeight > operateHeight + gap) {
               ViewAnimUtils.setTranslationY(this.mContentView, (float)menuHeight);
               ViewAnimUtils.setTranslationY(this.mGivOperate, (float)menuHeight);
            } else {
               ViewAnimUtils.setTranslationY(this.mContentView, (float)(operateHeight + gap));
               ViewAnimUtils.setTranslationY(this.mGivOperate, (float)(operateHeight + gap));
            }
         } else {
            ViewAnimUtils.setTranslationY(this.mContentView, (float)menuHeight);
         }
      }

      // The backdrop is cleared whenever positions are reset, and otherwise only when it was left
      // at full alpha.
      if(initBgAlpha || this.mBgAlpha == BG_MAX_ALPHA) {
         this.setBgAlpha(0);
      }

   }

   public void updateStatus(PageController p) {
      this.mContentView.updateItemStates(p);
      this.mContentView.postInvalidate();
   }

   /**
    * Only sets a flag; the next show re-applies layout params and side in addBrowserMenuRootView
    * and then clears it.
    */
   public void screenRotated() {
      this.mScreenRotated = true;
   }

   /**
    * Zone, size and mode changes each recompute the content width and ask the overlay to lay the
    * menu out again.
    */
   @Override
   public void onZoneChanged() {
      this.mContentView.updateWidth();
      if(this.floatViewManager != null) {
         this.floatViewManager.updateMenuLayout();
      }

   }

   @Override
   public void onSizeChanged() {
      this.mContentView.updateWidth();
      if(this.floatViewManager != null) {
         this.floatViewManager.updateMenuLayout();
      }

   }

   @Override
   public void onModeChanged(boolean isNightMode) {
      this.mContentView.updateWidth();
      if(this.floatViewManager != null) {
         this.floatViewManager.updateMenuLayout();
      }

   }

   /**
    * Screen changes recompute the width only when the device utility calls for it, and do not
    * relayout the overlay.
    */
   @Override
   public void onScreenChange(Activity activity, int state) {
      if(DeviceUtils.shouldRelayoutOnScreenChange()) {
         this.mContentView.updateWidth();
      }

   }

   /**
    * Handles operate-view messages on its looper's thread, reaching the menu state through its
    * menu field.
    */
   class UiHandler extends Handler {
      BrowserMenu menu;

      @Override
      public void handleMessage(Message msg) {
         switch(msg.what) {
         // Creates the gif operate view once, with no background and a click listener that does
         // nothing; mIsOperateViewInited prevents a second creation.
         case MSG_INIT_OPERATE_VIEW:
            if(!this.menu.mIsOperateViewInited) {
               this.menu.mGivOperate = new GifOperateView(this.menu.mContext);
               this.menu.mGivOperate.setBackgroundDrawable(null);
               this.menu.mGivOperate.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                  }
               });
               menu.mIsOperateViewInited = true;
            }
            break;
         // Hides the operate view when it is in gif mode, attached and visible; hide removes
         // pending messages of this kind.
         case MSG_START_OPERATE_VIEW_GIF:
            if(this.menu.mGivOperate != null && this.menu.mIsOperateGif && this.menu.mGivOperate.getParent() != null && this.menu.mGivOperate.getVisibility() == View.VISIBLE) {
               this.menu.mGivOperate.setVisibility(View.INVISIBLE);
            }
            break;
         case MSG_UPDATE_OPERATE_DATA:
         case MSG_UPDATE_OPERATE_TEXT:
         }

      }
   }
}
