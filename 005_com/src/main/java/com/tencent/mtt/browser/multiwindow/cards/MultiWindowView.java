/*
 * Shows the browser's open pages as a scrollable grid of cards and lets the user swipe or
 * tap-close a card to close its page. loadCards rebuilds the WindowGridLayout from
 * MultiWindowManager's page list. With prepared set, it shifts cards right with positionCard and
 * slides them back after the first layout, and thumbnail updates rebind cards only after that
 * entry animation. focusedCard is the card being dragged or closed: cardListener sets it,
 * dispatchTouchEvent drags it and decides on release, and swipeFocusedCard's end action calls
 * removeFocusedCard, which closes the page and clears it.
 */
package com.tencent.mtt.browser.multiwindow.cards;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ScrollView;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.PageCache;
import com.tencent.mtt.browser.multiwindow.WindowInfo;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;

import java.util.List;

public class MultiWindowView extends ScrollView {
    Context context;
    long lastRefreshTime;
    public WindowItemView focusedCard;
    public WindowGridLayout cardContainer;
    FrameLayout.LayoutParams containerParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

    /**
     * A card released after being dragged at least half the screen width is dismissed whatever its
     * speed.
     */
    final int swipeThreshold = DeviceUtils.getScreenWidth() / 2;
    /**
     * Release speed in pixels per second, since velocity is computed over 1000 ms, above which a
     * shorter drag still dismisses the card if the finger is over it.
     */
    final int flingThreshold = 450;
    private float downX;

    /**
     * Drag distance at which the card's fade reaches zero; on a 1080 px screen it is 640, so a 320
     * px drag leaves alpha 0.5.
     */
    private float dismissDistance = DeviceUtils.getScreenWidth() / 2 + 100;
    /**
     * Running accumulator: positionCard adds cardStep to it per offset card, and relayoutCards
     * reuses it as a running animation duration in milliseconds.
     */
    private int cardOffset = 20;
    /**
     * positionCard recomputes this as half the screen width divided by the page limit, and
     * relayoutCards uses whatever value was last set.
     */
    private int cardStep = 30;
    int animDuration = 250;
    /**
     * Row height for scrollToFocused, chosen once in initContainer from the orientation at
     * construction and not recomputed by resetContainer.
     */
    public int itemHeight = 0;
    /**
     * Obtained lazily on the first tracked move and recycled and nulled on release, so each drag
     * starts with a fresh tracker.
     */
    VelocityTracker velocityTracker;

    public MultiWindowView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    void initView() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        initContainer();
        setClipChildren(false);
    }

    /**
     * The grid is created once here and then reused; later rebuilds only clear and reconfigure it.
     */
    void initContainer() {
        cardContainer = new WindowGridLayout(context);
        if (DeviceUtils.isLandscape()) {
            if (DeviceUtils.isPad()) {
                itemHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_height_land_large);
            } else {
                itemHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_height_land);
            }
        } else {
            itemHeight = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_height);
        }
        addView(cardContainer, containerParams);
    }

    /**
     * Landscape tablets get a horizontal grid, which with layoutItem's column spec i % 2 puts two
     * cards per row. cardOffset returns to 20 so positionCard's staggering starts over.
     * containerParams is only changed here and takes effect when loadCards calls updateGravity.
     */
    void resetContainer() {
        lastRefreshTime = System.currentTimeMillis();
        if (cardContainer.getChildCount() > 0) {
            cardContainer.removeAllViews();
        }
        if (DeviceUtils.isLandscape()) {
            if (DeviceUtils.isPad()) {
                cardContainer.setOrientation(GridLayout.HORIZONTAL);
            } else {
                cardContainer.setOrientation(GridLayout.VERTICAL);
            }
            containerParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        } else {
            cardContainer.setOrientation(GridLayout.VERTICAL);
            containerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        cardOffset = 20;
    }

    /**
     * With prepared false, cards appear in place with no fade or slide and the thumbnail listener
     * is installed at once; refreshCards uses this path.
     */
    public void loadCards(boolean prepared) {
        long time = System.currentTimeMillis();
        resetContainer();
        MultiWindowManager.getInstance().getWindowView().setBackgroundDrawable(MultiWindowManager.getInstance().getBackgroundDrawable());

        List<WindowInfo> pages = MultiWindowManager.getInstance().getPages();
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                WindowInfo info = pages.get(i);
                WindowItemView itemView = new WindowItemView(context);
                itemView.bind(info);
                itemView.setController(this);
                itemView.setCloseListener(cardListener);
                // Entry offsets must be set before the card is laid out so the first frame already
                // shows it shifted.
                if (prepared) positionCard(itemView, i);

                layoutItem(itemView, i, false, true);
            }
        }

        // The window view fades in from fully transparent, and touch is unblocked only when the
        // fade ends, so no taps land during the entry.
        if (prepared) {
            ViewAnimUtils.setAlpha(MultiWindowManager.getInstance().getWindowView(), 0f);
            ViewAnimator.animate(MultiWindowManager.getInstance().getWindowView()).alpha(1f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    MultiWindowManager.getInstance().getWindowView().setTouchBlocked(false);
                }
            }).start();
        }
        // Also applies the container width set by resetContainer, since updateGravity pushes
        // containerParams with updateViewLayout.
        updateGravity(MultiWindowManager.getInstance().getPages().size());

        if (prepared) {
            // One-shot listener: it removes itself on the first layout after the cards are added,
            // then scrolls to the current tab and slides the cards back to translation zero.
            cardContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    scrollToFocused();
                    cardContainer.removeOnLayoutChangeListener(this);
                    int count = cardContainer.getChildCount();
                    if (count >= 1) {
                        WindowItemView view = (WindowItemView) cardContainer.getChildAt(0);
                        // Only the first card's animation installs the thumbnail listener, so
                        // thumbnails arriving during the entry slide do not rebind cards
                        // mid-animation.
                        ViewAnimator.animate(view).translationX(0f).setDuration(animDuration).setInterpolator(new DecelerateInterpolator()).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                MultiWindowManager.getInstance().setThumbnailListener(new PageCache.ThumbnailListener() {
                                    @Override
                                    public void onThumbnailLoaded(int index, WindowInfo windowInfo) {
                                        // A thumbnail for an index past the current cards, such as
                                        // one for a removed card, is ignored.
                                        if (cardContainer.getChildCount() > index) {
                                            WindowItemView item = (WindowItemView) cardContainer.getChildAt(index);
                                            item.bind(windowInfo);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                    // Cards outside the window that positionCard offset still sit at zero and are
                    // not animated.
                    for (int i=1; i<count; i++) {
                        WindowItemView item = (WindowItemView) cardContainer.getChildAt(i);
                        if (item.getTranslationX() != 0) {
                            ViewAnimator.animate(item).translationX(0f).setDuration(animDuration).setInterpolator(new DecelerateInterpolator()).start();
                        }
                    }
                }
            });
        } else {
            MultiWindowManager.getInstance().setThumbnailListener(new PageCache.ThumbnailListener() {
                @Override
                public void onThumbnailLoaded(int index, WindowInfo windowInfo) {
                    if (cardContainer.getChildCount() > index) {
                        WindowItemView item = (WindowItemView) cardContainer.getChildAt(index);
                        item.bind(windowInfo);
                    }
                }
            });
        }
    }

    /**
     * Offsets a window of at most pageLimit consecutive cards, each cardStep further right than
     * the one before, starting at 20 + cardStep. If there is a current tab and pages at least fill
     * the limit, the window is the last pageLimit cards when the tab lies among them, else it
     * starts at the tab's card at index tab - 1. Otherwise the first pageLimit cards are used.
     * Example: width 1080, limit 9 gives step 60; with 12 pages and tab 2, 12 - 2 = 10 ≥ 9, so
     * cards 1 to 9 get 80, 140, and so on.
     */
    void positionCard(WindowItemView itemView, int i) {
        int activePage = MultiWindowManager.getInstance().getTabCount();
        int pageStartToShow = MultiWindowManager.getInstance().getPages().size();
        int pageEndToShow = MultiWindowManager.getInstance().getPageLimit();
        cardStep = (DeviceUtils.getScreenWidth() / 2) / pageEndToShow;
        if (activePage != 0 && pageStartToShow >= pageEndToShow) {
            if (pageStartToShow - activePage < pageEndToShow) {
                if (i >= pageStartToShow - pageEndToShow) {
                    cardOffset += cardStep;
                    ViewAnimUtils.setTranslationX(itemView, cardOffset);
                }
            } else {
                if (i >= activePage - 1 && i < activePage -1 + pageEndToShow) {
                    cardOffset += cardStep;
                    ViewAnimUtils.setTranslationX(itemView, cardOffset);
                }
            }
        } else {
            if (i < pageEndToShow) {
                cardOffset += cardStep;
                ViewAnimUtils.setTranslationX(itemView, cardOffset);
            }
        }
        ViewAnimUtils.setAlpha(itemView, 255);
    }

    /**
     * With updated set, the view must already be in the container, and its existing params are
     * edited in place. refresh false skips updateViewLayout and leaves applying the change to a
     * later layout pass. On landscape tablets the card at index 3 goes to column 1.
     */
    void layoutItem(View itemView, int i, boolean updated, boolean refresh) {
        GridLayout.LayoutParams layoutParams;
        if (updated) {
            layoutParams = (GridLayout.LayoutParams) itemView.getLayoutParams();
        } else {
            layoutParams = new GridLayout.LayoutParams();
        }
        if (DeviceUtils.isLandscape()) {
            if (DeviceUtils.isPad()) {
                layoutParams.width = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_width_land_2);
                layoutParams.height = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_height_land_large2);
                layoutParams.columnSpec = GridLayout.spec(i % 2, 1);
                layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED);
            } else {
                layoutParams.width = DeviceUtils.getScreenWidth();
                layoutParams.height = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_height_land);
                layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED);
                layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED);
            }
        } else {
            layoutParams.width = DeviceUtils.getScreenWidth();
            layoutParams.height = SkinUtils.getDimensionPixelOffset2(R.dimen.multi_new_item_height);
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED);
            layoutParams.rowSpec = GridLayout.spec(GridLayout.UNDEFINED);
        }
        if (updated) {
            if (refresh) cardContainer.updateViewLayout(itemView, layoutParams);
        } else {
            cardContainer.addView(itemView, layoutParams);
        }
    }

    /**
     * The grid is told the orientation before the rebuild, so the new cards are laid out for it.
     */
    public void refreshCards(boolean landscape) {
        cardContainer.setLandscape(landscape);
        loadCards(false);
    }

    void scrollToFocused() {
        int tabIndex = MultiWindowManager.getInstance().getTabCount() - 1;
        // Rows are itemHeight tall, one card per row, or two on landscape tablets. A tab count of 3
        // with itemHeight 400 scrolls to 800 with one card per row.
        int rowIndex = tabIndex;
        if (DeviceUtils.isLandscape() && DeviceUtils.isPad()) {
            rowIndex = tabIndex / 2;
        }
        // ScrollView clamps the target, so for the last rows it scrolls only as far as the content
        // allows.
        scrollTo(0, rowIndex * itemHeight);
    }

    /**
     * Gravity is recomputed for the count after removal, and this is skipped when one page is
     * left. Focus moves to a neighbour before the card is removed, while its index can still be
     * found among the children. On landscape tablets each remaining card's column is recomputed
     * from its new index. Clearing focusedCard at the end lets dispatchTouchEvent pass events
     * through normally again.
     */
    void removeFocusedCard() {
        if (MultiWindowManager.getInstance().getPages().size() > 1) {
            updateGravity(MultiWindowManager.getInstance().getPages().size() - 1);
        }
        if (focusedCard != null && focusedCard.windowInfo != null) {
            focusPreviousCard(focusedCard);
            cardContainer.removeView(focusedCard);
            MultiWindowManager.getInstance().closePage(focusedCard.windowInfo);
            int count = cardContainer.getChildCount();
            if (DeviceUtils.isLandscape()) {
                if (DeviceUtils.isPad()) {
                    for (int i=0; i<count; i++) {
                        WindowItemView item = (WindowItemView) cardContainer.getChildAt(i);
                        layoutItem(cardContainer.getChildAt(i), i, true, false);
                    }
                }
            }

            // The toolbar count is only updated while pages remain.
            if (MultiWindowManager.getInstance().getPages().size() > 0) {
                MultiWindowManager.getInstance().getWindowView().toolbar.updateTabCount(
                        MultiWindowManager.getInstance().getPages().size(), true);
            }
            cardContainer.endViewTransition(focusedCard);
            focusedCard = null;
        }
    }

    /**
     * Acts only when the closed card's tab is the engine's active tab. It selects the card before
     * it, or the second card when it is first. For three cards with the active one at index 0,
     * index 1 is selected, and it becomes index 0 once the closed card is removed. With fewer than
     * two cards, nothing is selected.
     */
    void focusPreviousCard(WindowItemView item) {
        int tabId = item.windowInfo.tabId;
        if (tabId == BrowserEngineManager.getInstance().getWindowManager().getActiveTabId()) {
            int count = cardContainer.getChildCount();
            if (count > 1) {
                int focusedIndex = -1;
                for (int i=0; i<count; i++) {
                    WindowItemView itemView = (WindowItemView) cardContainer.getChildAt(i);
                    if (itemView.windowInfo.tabId == tabId) {
                        if (i == 0) {
                            focusedIndex = 1;
                        } else {
                            focusedIndex = i - 1;
                        }
                        break;
                    }
                }
                if (focusedIndex != -1) {
                    WindowItemView itemView = (WindowItemView) cardContainer.getChildAt(focusedIndex);
                    itemView.select();
                }
            }
        }
    }

    /**
     * Centres the grid when all cards fit, otherwise pins it to the top so scrolling starts at the
     * first card. On landscape tablets two cards fill one row. Elsewhere the space is the screen
     * height minus the toolbar and status bar. For example, with 1700 px available and 400 px
     * cards, four cards (1600) are centred and five are top-aligned.
     */
    void updateGravity(int count) {
        boolean fill = false;
        if (DeviceUtils.isPad() && DeviceUtils.isLandscape()) {
            if (count <= 2) fill = true;
            if (fill) {
                containerParams.gravity = Gravity.CENTER;
            } else {
                containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            }
        } else {
            int height = DeviceUtils.getScreenHeight() - SkinUtils.getDimensionPixelSize2(R.dimen.multi_new_toolbar_height) - DeviceUtils.getStatusBarHeight();
            int cardHeight = SkinUtils.getDimensionPixelSize2(DeviceUtils.isLandscape()
                    ? R.dimen.multi_new_item_height_land : R.dimen.multi_new_item_height);
            if (height >= cardHeight * count) fill = true;
            if (fill) {
                containerParams.gravity = Gravity.CENTER;
            } else {
                containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            }
        }
        updateViewLayout(cardContainer, containerParams);
    }

    /**
     * Touch stays blocked and the close button is hidden during the 150 ms slide. count is
     * captured before the animation, so the end action compares against the card count at its
     * start. The end action unblocks touch itself only when the card has no windowInfo, or when it
     * was the last card in landscape. In the other cases it leaves touch blocked while
     * removeFocusedCard runs.
     */
    void swipeFocusedCard(float translation) {
        final int count  = cardContainer.getChildCount();
        if (focusedCard != null) {
            MultiWindowManager.getInstance().getWindowView().setTouchBlocked(true);
            focusedCard.closeButton.setVisibility(INVISIBLE);
            cardContainer.refreshTransition();
            ViewAnimator.animate(focusedCard).translationX(translation).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (focusedCard.windowInfo == null) {
                        MultiWindowManager.getInstance().getWindowView().setTouchBlocked(false);
                    } else {
                        if (focusedCard.windowInfo.index == count - 1 && DeviceUtils.isLandscape()) {
                            MultiWindowManager.getInstance().getWindowView().setTouchBlocked(false);
                        }
                        removeFocusedCard();
                    }
                }
            }).start();
        }
    }

    /**
     * Every card slides right by half the screen width. Durations start at 500 plus step times
     * cardStep, where step is the larger of offset and the number of cards after it. Example: five
     * cards, offset 2, cardStep 60 give step 3 and a start of 680. Cards 0 to 4 then get 620, 560,
     * 500, 560 and 620 ms. The page index is reset to -1 once the offset has been read.
     */
    void relayoutCards() {
        int offset = 0;
        for (int i = 0; i < cardContainer.getChildCount(); i++) {
            WindowItemView item = (WindowItemView) cardContainer.getChildAt(i);
            ViewAnimator animator = ViewAnimator.animate(item).translationX(DeviceUtils.getScreenWidth() / 2);

            if (i == 0) {
                // durations shrink towards the focused card and grow after it
                cardOffset = 500;
                if (MultiWindowManager.getInstance().getFocusIndex() != -1) {
                    offset = MultiWindowManager.getInstance().getFocusIndex();
                } else {
                    offset = MultiWindowManager.getInstance().getTabCount();
                }
                MultiWindowManager.getInstance().setPageIndex(-1);
                int step = cardContainer.getChildCount() - offset;
                if (step <= offset) step = offset;
                cardOffset += step * cardStep;
            }

            if (i <= offset) {
                cardOffset -= cardStep;
                animator.setDuration(cardOffset);
            } else {
                cardOffset += cardStep;
                animator.setDuration(cardOffset);
            }
            animator.start();
        }
    }

    /**
     * The 300 ms fade and the card slides start together. Its end action removes all cards, so
     * slides lasting longer than 300 ms, such as 680 ms, are cut short.
     */
    public void dismissAll() {
        ViewAnimator.animate(MultiWindowManager.getInstance().getWindowView()).setDuration(300).alpha(0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                cardContainer.removeAllViews();
                focusedCard = null;
                MultiWindowManager.getInstance().getWindowView().clearAnimation();
                    MultiWindowManager.getInstance().hideIfOnHandlerThread();
            }
        }).start();
        relayoutCards();
    }

    /**
     * Tests the point against the card's visible rectangle in global coordinates, and a null card
     * never hits.
     */
    boolean hitTestCard(WindowItemView v, int x, int y) {
        boolean hit = false;
        if (v != null) {
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            hit = rect.contains(x, y);
        }
        return hit;
    }


    /**
     * While a card is being dragged (moved set and touch not blocked), moves translate it and fade
     * it, and release decides between dismissing it and animateClose. Any event with a moved card
     * returns true, even while touch is blocked, so the ScrollView never scrolls during a card
     * drag.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (focusedCard != null) {
            // The grid is told which card index is active for as long as a card is focused, and is
            // reset to -1 on release.
            cardContainer.setMode(focusedCard.windowInfo.index);
        }

        if (focusedCard == null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            // downX is recorded only when no card is focused, so offsetX measures from the down
            // point that started the drag.
            downX = ev.getX();
        }

        if (focusedCard != null
                && !MultiWindowManager.getInstance().getWindowView().isTouchBlocked()
                && focusedCard.moved) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                trackVelocity(ev);
                int offsetX = (int) (ev.getX() - downX);
                float distanceX = Math.abs(ev.getX() - focusedCard.downX);
                // Alpha falls linearly with distance from the card's own down point. With
                // dismissDistance 640, a 160 px drag gives 0.75 and the close button 0.15, which
                // is clamped by the view to none below 0.
                float alpha = 0f;
                if (distanceX < dismissDistance) {
                    alpha = (dismissDistance - distanceX) / dismissDistance;
                }
                focusedCard.setTranslation(offsetX);
                if (!DeviceUtils.isLandscape() || !DeviceUtils.isPad()) {
                    ViewAnimUtils.setAlpha(focusedCard, alpha);
                    ViewAnimUtils.setAlpha(focusedCard.closeButton, alpha-0.6f);
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                final int velocityX;
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = (int) velocityTracker.getXVelocity();
                    velocityTracker.recycle();
                    velocityTracker = null;
                } else {
                    velocityX = 0;
                }
                // Landscape tablets judge the whole card's translation, while other layouts judge
                // the thumbnail's. In both, && binds tighter than ||, so a fast release counts
                // only when it ends over the card.
                if (DeviceUtils.isLandscape() && DeviceUtils.isPad()) {
                    if (Math.abs(focusedCard.getTranslationX()) >= swipeThreshold
                            || Math.abs(velocityX) > flingThreshold && hitTestCard(focusedCard, (int) ev.getX(), (int) ev.getY())) {
                        // The sign of the translation picks the exit side, and only rightward
                        // dismissals report the behaviour stat.
                        if (focusedCard.getTranslationX() > 0) {
                            swipeFocusedCard(DeviceUtils.getScreenWidth());
                            StatManager2.getInstance().reportUserBehavior("H125");
                        } else {
                            swipeFocusedCard(-DeviceUtils.getScreenWidth());
                        }
                    } else {
                        focusedCard.animateClose();
                    }
                } else {
                    if (Math.abs(focusedCard.thumbnail.getTranslationX()) >= swipeThreshold
                            || Math.abs(velocityX) > flingThreshold && hitTestCard(focusedCard, (int) ev.getX(), (int) ev.getY())) {
                        if (focusedCard.thumbnail.getTranslationX() > 0) {
                            swipeFocusedCard(DeviceUtils.getScreenWidth());
                            StatManager2.getInstance().reportUserBehavior("H125");
                        } else {
                            swipeFocusedCard(-DeviceUtils.getScreenWidth());
                        }
                    } else {
                        focusedCard.animateClose();
                    }
                }

                cardContainer.setMode(-1);
                return true;
            }
        }
        if (focusedCard != null && focusedCard.moved) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The tracker is created on first use and then gets every move event of the drag.
     */
    public void trackVelocity(MotionEvent event) {
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if(velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
    }

    /**
     * Close-button path: it makes the card the focused one and slides it left by its right edge on
     * landscape tablets, or by its title's right edge plus 20 elsewhere, then removes it the same
     * way a swipe does.
     */
    WindowItemView.CloseListener cardListener = new WindowItemView.CloseListener() {
        @Override
        public void onClose(WindowItemView view) {
            focusedCard = view;
            if (DeviceUtils.isLandscape() && DeviceUtils.isPad()) {
                swipeFocusedCard(-focusedCard.getRight());
            } else {
                swipeFocusedCard((-focusedCard.titleView.getRight() - 20));
            }
        }
    };

    /**
     * An IllegalArgumentException from ScrollView's handling is swallowed and the event reported
     * as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Same guard as onTouchEvent: on that exception, the event is not intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
