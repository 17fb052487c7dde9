/*
 * Shows a full-screen overlay over a game: a floating hover button and, once it is tapped, a
 * column of icon buttons with text labels that fans out from it over a dimmed backdrop. Each time
 * the menu opens, its items (titles, bitmaps, names, URLs) are read from the GameMenuInfo that
 * GameMenuDynamicOperate prepares. The constructor also starts an async fetch whose result is
 * compared with that info to decide whether the hover button shows a red dot. OnButtonClick
 * builds, places and animates the items. Every close path ends in resetGameEngineMenuDisplay,
 * which leaves only the backdrop and hover button attached and tells the listener. Below Honeycomb
 * there are no animations and no click listeners, so touches are routed by hand through
 * dispatchTouchEvent and processMenuTouchEvent.
 */
package com.tencent.smtt.gameplayer.menu;

import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.webkit.SmttResource;
import com.tencent.smtt.webkit.service.SmttServiceProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout is both the menu container and the hover button's click listener. Whether the menu is
 * open is never stored; it is read from whether mMenuHoverButton currently has a parent (detached
 * means open).
 */
public class GamePlayerMenu extends RelativeLayout implements IMenuHoverButtonListener
{
    private static final String TAG = "GamePlayerMenu";
    /**
     * Static, and each constructor replaces it with a main-looper handler, so every instance
     * shares the latest one; it runs the delayed reset after a close animation and the rebuild
     * after a size change.
     */
    private static Handler mHandler = null;
    private Context mContext = null;
    /**
     * Static, so the density of the most recently constructed instance is the one every instance
     * and each new hover button uses.
     */
    private static float mDensity = 0;
    private MenuHoverButton mMenuHoverButton = null;
    private ImageView mMainButton = null;
    private List<ImageView> mSubButtonList = null;
    private List<TextView> mSubTextViewList = null;
    private View mBackGroundView = null;
    /**
     * Bounds used for placing the menu, with the origin forced to 0,0 so width() equals right and
     * height() equals bottom; onSizeChanged later overwrites it with the view's own size.
     */
    private Rect mArea = null;
    /**
     * These sizes start in dp and become pixels only through the density multiplication in the
     * constructor; BUTTON_DISTENCE_MAIN is not multiplied there, so it is used as a raw pixel
     * value.
     */
    private float BUTTON_SIZE = 43;
    private float BUTTON_DISTENCE_MAIN = 13.5f;
    private float BUTTON_DISTENCE = 7f;
    private float BUTTON_PADDING = 6.5f;
    private float TEXT_VIEW_WIDTH = 150f;
    private float TEXT_VIEW_HEIGHT = 43f;
    private float TEXT_VIEW_PADDING = 3.25f;
    private float TEXT_SIZE = 14f;

    /**
     * Pixel height of the main button plus all item buttons and the gaps between them, recomputed
     * by initLayoutParams and used by OnButtonClick to keep the column inside mArea.
     */
    private static float mMenuLength = 0;
    /**
     * Time step in milliseconds from which each staggered open and close duration and delay is
     * built.
     */
    private final long ANIMATION_DELAY = 70;
    /**
     * Alpha out of 255 for the black backdrop, about 70% opaque.
     */
    private final int BACKGROUND_ALPHA = 179;
    private IGamePlayerMenuClickListener mListener = null;

    private GameMenuInfo mGameMenuInfo = null;

    public GamePlayerMenu(Context context, IGamePlayerMenuClickListener l)
    {
        super(context);
        mContext = context;
        mListener = l;

        // Created on the main looper so the posted resets and rebuilds touch views on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());

        Activity curActivity = (Activity) mContext;
        if (curActivity != null)
        {
            Window window = curActivity.getWindow();
            DisplayMetrics dm = new DisplayMetrics();
            curActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            mDensity = dm.density;
            mArea = new Rect();
            if (window != null)
            {
                // The visible display frame can start below the status bar; zeroing top and left
                // below keeps only its right and bottom edges, e.g. a frame of (0,50,1080,1920)
                // becomes (0,0,1080,1920).
                window.getDecorView().getWindowVisibleDisplayFrame(mArea);
            }
            mArea.top = 0;
            mArea.left = 0;

            // Converts dp to pixels; at density 2, BUTTON_SIZE becomes 86, BUTTON_DISTENCE 14,
            // BUTTON_PADDING 13, TEXT_VIEW_WIDTH 300, TEXT_VIEW_HEIGHT 86 and TEXT_SIZE 28 px.
            BUTTON_SIZE 			= BUTTON_SIZE * mDensity;
            BUTTON_DISTENCE 		= BUTTON_DISTENCE  * mDensity;
            BUTTON_PADDING 			= BUTTON_PADDING  * mDensity;
            TEXT_VIEW_WIDTH 		= TEXT_VIEW_WIDTH  * mDensity;
            TEXT_VIEW_HEIGHT 		= TEXT_VIEW_HEIGHT  * mDensity;
            TEXT_VIEW_PADDING 		= TEXT_VIEW_PADDING  * mDensity;
            TEXT_SIZE 				= TEXT_SIZE  * mDensity;
        }

        // The hover button receives the same density and area bounds as the menu and reports taps
        // back through OnButtonClick.
        mMenuHoverButton = new MenuHoverButton(mContext, mDensity, this);
        mMenuHoverButton.setArea(mArea.left, mArea.top, mArea.width(), mArea.height());
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        setLayoutParams(lp);

        mBackGroundView = new View(mContext);
        final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mBackGroundView.setLayoutParams(rlp);

        // Click listeners are attached only from Honeycomb on; older versions handle taps in
        // processMenuTouchEvent instead.
        if (MenuHoverButton.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            mBackGroundView.setOnClickListener(mBackGroundViewOnClickListener);
        }

        // setOnClickListener makes a view clickable, so this has to come after it; while the menu
        // is closed the transparent backdrop must not consume taps.
        mBackGroundView.setClickable(false);

        addView(mBackGroundView);
        addView(mMenuHoverButton);

        mSubButtonList = new ArrayList<ImageView>();
        mSubTextViewList = new ArrayList<TextView>();

        // This snapshot is the baseline that the asynchronously fetched info is compared with
        // below.
        mGameMenuInfo = GameMenuDynamicOperate.getInstance().prepareGameMenuInfo(mContext);

        GameMenuDynamicOperate.getInstance().getH5OperateInfoAsync(mContext, new GameMenuDynamicOperate.IGameMenuDynamicOperateListener() {
            @Override
            public void notificateShowRedDot(GameMenuInfo menuInfo) {

                int nSize = 0;
                if ((menuInfo != null) && (menuInfo.bitmapMap != null)) {
                    nSize = menuInfo.bitmapMap.size();
                }

                if (nSize != 0) {
                    // The fetched bitmaps are compared index by index only when there are exactly
                    // two fewer of them than in the baseline (e.g. baseline 6, fetched 4); any
                    // other nonzero count shows the red dot straight away.
                    if (nSize == mGameMenuInfo.bitmapMap.size() - 2) {
                        for (int i = 0; i < nSize; i++) {
                            // Within the compared range, the first index whose type matches but
                            // whose version differs shows the red dot and ends the scan.
                            if (menuInfo.typeMap.get((byte) i) == mGameMenuInfo.typeMap.get((byte) i)) {
                                if (menuInfo.versionMap.get((byte) i) != mGameMenuInfo.versionMap.get((byte) i)) {
                                    mMenuHoverButton.showRedDot(true);
                                    Log.d(TAG, "show red dot 02");
                                    break;
                                }
                            }
                        }
                    } else {
                        mMenuHoverButton.showRedDot(true);
                        Log.d(TAG, "show red dot 01");
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh set of views on every open, after re-reading the menu info, so the item
     * count, titles and icons reflect the latest data. The number of items is the size of
     * titleMap, and bitmapMap, nameMap and urlMap are looked up with the same byte index.
     */
    private void initLayoutParams()
    {
        mGameMenuInfo = GameMenuDynamicOperate.getInstance().prepareGameMenuInfo(mContext);

        int subButtonNum = 0;
        mSubButtonList.clear();
        mSubTextViewList.clear();
        mMainButton = new ImageView(mContext);
        subButtonNum = mGameMenuInfo.titleMap.size();
        Log.d(TAG, "initLayoutParams.subButtonNum:" + subButtonNum);
        for (int i = 0; i < subButtonNum; i++)
        {
            mSubButtonList.add(new ImageView(mContext));
        }

        // The main button gets id 1 and item i gets id 2 + i, so no two views share an id.
        mMainButton.setId(1);

        mMainButton.setImageResource(SmttResource.loadIdentifierResource("x5_game_player_button_close_down", "drawable"));
        for (int i = 0; i < subButtonNum; i++)
        {
            mSubButtonList.get(i).setId(2 + i);
            mSubButtonList.get(i).setPadding((int) BUTTON_PADDING, (int) BUTTON_PADDING, (int) BUTTON_PADDING, (int) BUTTON_PADDING);
            if (mGameMenuInfo.bitmapMap.get((byte) i) != null)
            {
                mSubButtonList.get(i).setImageBitmap(mGameMenuInfo.bitmapMap.get((byte) i));
            }
        }

        if (MenuHoverButton.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
        {
            mMainButton.setOnClickListener(mMainButtonOnClickListener);
            for (int i = 0; i < subButtonNum; i++)
            {
                mSubButtonList.get(i).setOnClickListener(mSubButtonOrTextOnClickListener);
            }
        }


        // The main button and every item button share one LayoutParams instance, so all are
        // BUTTON_SIZE square.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) BUTTON_SIZE, (int) BUTTON_SIZE);
        mMainButton.setLayoutParams(lp);
        for (int i = 0; i < subButtonNum; i++)
        {
            mSubButtonList.get(i).setLayoutParams(lp);
        }

        for (int i = 0; i < subButtonNum; i++)
        {
            TextView textView = new TextView(mContext);
            textView.setSingleLine();
            mSubTextViewList.add(textView);
        }

        for (int i = 0; i < subButtonNum; i++)
        {
            String title = mGameMenuInfo.titleMap.get((byte) i);
            // Titles longer than 10 characters keep at most their first 9 characters plus "...": a
            // 14-character title becomes at most 12 characters.
            if ((title != null) && (title.length() > 10))
            {
                title = title.substring(0, 9).trim() + "...";
            }
            mSubTextViewList.get(i).setText(title);
            mSubTextViewList.get(i).setTextColor(Color.WHITE);
            mSubTextViewList.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
            mSubTextViewList.get(i).setPadding((int) TEXT_VIEW_PADDING, 0, (int) TEXT_VIEW_PADDING, 0);

            if (MenuHoverButton.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
            {
                mSubTextViewList.get(i).setOnClickListener(mSubButtonOrTextOnClickListener);
            }

            // Label width grows with the title: TEXT_VIEW_WIDTH / 10 per character plus one
            // padding. At density 2, "Share" gives 30 × 5 + 6.5 = 156.5, stored as 156 px.
            final RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams((int) (TEXT_VIEW_WIDTH / 10 * title.length() + TEXT_VIEW_PADDING), (int) TEXT_VIEW_HEIGHT);
            mSubTextViewList.get(i).setLayoutParams(textParams);
        }

        // At density 2 with 3 items: 86 × 4 + 14 × 2 + 13.5 = 385.5. The main button counts as one
        // of the four button heights.
        mMenuLength = BUTTON_SIZE * (subButtonNum + 1) + BUTTON_DISTENCE * (subButtonNum - 1) + BUTTON_DISTENCE_MAIN;
    }

    /**
     * Called by the hover button with its position when it is tapped. removeAllViews detaches the
     * hover button, which is what marks the menu as open. initLayoutParams has to run before the
     * clamping below because it sets mMenuLength.
     */
    @Override
    public void OnButtonClick(int x, int y)
    {
        removeAllViews();
        addBackGroundDarkLayer();
        if (mListener != null)
            mListener.OnMenuShow();

        initLayoutParams();

        // A tap in the lower half opens the column upwards. y is raised to at least mMenuLength so
        // the top item cannot go above 0: at density 2 with 3 items, y = 200 becomes 385 and the
        // top item lands at 385 − 258 − 13 − 28 = 86.
        if (y > mArea.bottom / 2)
        {
            if (y < (int) mMenuLength)
                y = (int) mMenuLength;
            ViewAnimUtils.setRotation(mMainButton, 0);

            displayItemOfMenuAnimation(x, y, (x < mArea.right / 2) ? DisDirection.left : DisDirection.right, DisDirection.up);
        } else
        {
            // In the upper half the column opens downwards, and y is lowered so that y +
            // mMenuLength stays within mArea.bottom.
            if (y + (int) mMenuLength > mArea.bottom)
                y = mArea.bottom - (int) mMenuLength;

            // Turning the main button 180 degrees makes its image face the other way when the
            // column opens downwards.
            ViewAnimUtils.setRotation(mMainButton, 180);
            displayItemOfMenuAnimation(x, y, (x < mArea.right / 2) ? DisDirection.left : DisDirection.right, DisDirection.down);
        }

        // Taking focus lets onKeyDown receive the back key while the menu is open.
        setFocusableInTouchMode(true);
        requestFocusFromTouch();
    }

    /**
     * Every button starts stacked at (x, y) behind the main button and every label starts
     * invisible. Buttons then move to their final y, either at once (below Honeycomb) or animated,
     * while each label jumps straight to its row and fades in.
     */
    private void displayItemOfMenuAnimation(int x, int y, DisDirection rlDir, DisDirection udDir)
    {
        int subButtonNum = mGameMenuInfo.titleMap.size();
        ViewAnimUtils.setTranslationX(mMainButton, x);
        ViewAnimUtils.setTranslationY(mMainButton, y);

        for (int i = 0; i < subButtonNum; i++)
        {
            ViewAnimUtils.setTranslationX(mSubButtonList.get(i), x);
            ViewAnimUtils.setTranslationY(mSubButtonList.get(i), y);

            ViewAnimUtils.setAlpha(mSubTextViewList.get(i), 0.0f);
        }

        if (rlDir == DisDirection.left)
        {
            for (int i = 0; i < subButtonNum; i++)
            {
                // On the left side each label is placed at an x of BUTTON_SIZE, just to the right
                // of a button at the screen's left edge.
                ViewAnimUtils.setTranslationX(mSubTextViewList.get(i), BUTTON_SIZE);
                mSubTextViewList.get(i).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
        } else
        {
            for (int i = 0; i < subButtonNum; i++)
            {
                // On the right side each label ends where its button begins: its x is the button's
                // x minus the label width.
                ViewAnimUtils.setTranslationX(mSubTextViewList.get(i), ViewAnimUtils.getTranslationX(mSubButtonList.get(i)) - mSubTextViewList.get(i).getLayoutParams().width);
                mSubTextViewList.get(i).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        }


        // Adding views in this order puts the item nearest the main button above the farther ones,
        // and the main button above them all, so the stacked items are hidden until they move. The
        // upward branch adds them in the opposite order for the same reason.
        if (udDir == DisDirection.down)
        {
            for (int i = subButtonNum - 1; i >= 0; i--)
            {
                addView(mSubButtonList.get(i));
                addView(mSubTextViewList.get(i));
            }
            addView(mMainButton);

            if (MenuHoverButton.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
            {
                for (int i = 0; i < subButtonNum; i++)
                {
                    // Item i lies i + 1 button heights, the main gap and i item gaps below y. At
                    // density 2 with y = 100, item 1 is at 100 + 172 + 13 + 14 = 299.
                    int desY = y + (int) (BUTTON_SIZE * (i + 1)) + (int) BUTTON_DISTENCE_MAIN + (int) (BUTTON_DISTENCE * i);

                    ViewAnimUtils.setTranslationY(mSubButtonList.get(i), desY);
                    ViewAnimUtils.setTranslationY(mSubTextViewList.get(i), desY);

                    ViewAnimUtils.setAlpha(mSubTextViewList.get(i), 1.0f);
                }
            } else
            {
                for (int i = 0; i < subButtonNum; i++)
                {
                    int desY = y + (int) (BUTTON_SIZE * (i + 1)) + (int) BUTTON_DISTENCE_MAIN + (int) (BUTTON_DISTENCE * i);

                    // The duration grows with distance (70, 140, 210 ms for items 0 to 2), so
                    // every button moves at about the same speed. Each label starts its 70 ms fade
                    // exactly when its button arrives.
                    mSubButtonList.get(i)
                            .animate()
                            .setDuration(ANIMATION_DELAY * (i + 1))
                            .setInterpolator(new LinearInterpolator())
                            .translationX(x)
                            .translationY(desY)
                            .setStartDelay(0)
                            .start();

                    mSubTextViewList.get(i).setTranslationY(desY);

                    mSubTextViewList.get(i)
                            .animate()
                            .setDuration(ANIMATION_DELAY)
                            .setInterpolator(new LinearInterpolator())
                            .alpha(1.0f)
                            .setStartDelay(ANIMATION_DELAY * (i + 1))
                            .start();
                }
            }
        } else
        {
            for (int i = 0; i < subButtonNum; i++)
            {
                addView(mSubButtonList.get(i));
                addView(mSubTextViewList.get(i));
            }
            addView(mMainButton);

            if (MenuHoverButton.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
            {
                for (int i = subButtonNum - 1; i >= 0; i--)
                {
                    // Upwards, the distance is counted from the last item, which sits nearest the
                    // main button: with 3 items, item 2 is one button height plus the main gap
                    // above y, and item 0 is three heights, the main gap and two item gaps above
                    // y.
                    int desY = y - (int) (BUTTON_SIZE * (subButtonNum - i)) - (int) BUTTON_DISTENCE_MAIN - (int) (BUTTON_DISTENCE * (subButtonNum - i - 1));

                    ViewAnimUtils.setTranslationY(mSubButtonList.get(i), desY);
                    ViewAnimUtils.setTranslationY(mSubTextViewList.get(i), desY);

                    ViewAnimUtils.setAlpha(mSubTextViewList.get(i), 1.0f);
                }
            } else
            {
                for (int i = subButtonNum - 1; i >= 0; i--)
                {
                    int desY = y - (int) (BUTTON_SIZE * (subButtonNum - i)) - (int) BUTTON_DISTENCE_MAIN - (int) (BUTTON_DISTENCE * (subButtonNum - i - 1));

                    mSubButtonList.get(i)
                            .animate()
                            .setDuration(ANIMATION_DELAY * (subButtonNum - i))
                            .setInterpolator(new LinearInterpolator())
                            .translationX(x)
                            .translationY(desY)
                            .setStartDelay(0)
                            .start();

                    mSubTextViewList.get(i).setTranslationY(desY);

                    mSubTextViewList.get(i)
                            .animate()
                            .setDuration(ANIMATION_DELAY)
                            .setInterpolator(new LinearInterpolator())
                            .alpha(1.0f)
                            .setStartDelay(ANIMATION_DELAY * (subButtonNum - i))
                            .start();
                }
            }
        }

        // Reports a statistics event every time the menu is opened.
        SmttServiceProxy.getInstance().userBehaviorStatistics("ASCD01");
    }

    /**
     * Animates every item back onto the main button and then resets the menu. Below Honeycomb
     * there is no animation, so the reset happens at once.
     */
    private void closeItemOfMenuAnimation()
    {
        if (MenuHoverButton.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
        {
            resetGameEngineMenuDisplay();
        } else
        {
            float desX = ViewAnimUtils.getTranslationX(mMainButton);
            float desY = ViewAnimUtils.getTranslationY(mMainButton);

            int subButtonNum = mGameMenuInfo.titleMap.size();
            // Whether item 0 lies below the main button tells which way the column opened.
            if (ViewAnimUtils.getTranslationY(mSubButtonList.get(0)) > desY)
            {
                // Delays and durations are set so that all items arrive together. With 3 items the
                // farthest starts at 0 ms and runs 210 ms, while the nearest waits 140 ms and runs
                // 70 ms, so all end at 210 ms. Each label fades over 70 ms, starting when its
                // button starts moving.
                for (int i = subButtonNum - 1; i >= 0; i--)
                {
                    mSubButtonList.get(i)
                            .animate()
                            .setDuration((i + 1) * ANIMATION_DELAY)
                            .setInterpolator(new LinearInterpolator())
                            .translationX(desX)
                            .translationY(desY)
                            .setStartDelay((subButtonNum - i - 1) * ANIMATION_DELAY)
                            .start();

                    mSubTextViewList.get(i)
                            .animate()
                            .setDuration(ANIMATION_DELAY)
                            .setInterpolator(new LinearInterpolator())
                            .alpha(0.0f)
                            .setStartDelay((subButtonNum - i - 1) * ANIMATION_DELAY)
                            .start();
                }
            } else
            {
                // Same staggering for a column opened upwards, where index 0 is the farthest item
                // and so starts first with the longest duration.
                for (int i = 0; i < subButtonNum; i++)
                {
                    mSubButtonList.get(i)
                            .animate()
                            .setDuration((subButtonNum - i) * ANIMATION_DELAY)
                            .setInterpolator(new LinearInterpolator())
                            .translationX(desX)
                            .translationY(desY)
                            .setStartDelay(i * ANIMATION_DELAY)
                            .start();

                    mSubTextViewList.get(i)
                            .animate()
                            .setDuration((ANIMATION_DELAY))
                            .setInterpolator(new LinearInterpolator())
                            .alpha(0.0f)
                            .setStartDelay((i) * ANIMATION_DELAY)
                            .start();
                }
            }
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    resetGameEngineMenuDisplay();
                }
            };

            // The views are removed 280 ms later so the close animation can be seen first; with 3
            // items the animation has ended by 210 ms.
            mHandler.postDelayed(r, 280L);
        }
    }

    /**
     * Direction values: rlDir takes left or right and decides which side the labels go on, and
     * udDir takes up or down and decides which way the column opens.
     */
    enum DisDirection
    {
        up,
        down,
        right,
        left
    }

    /**
     * The backdrop becomes clickable only while the menu is open, so a tap outside the items
     * reaches mBackGroundViewOnClickListener and closes the menu. The alpha is applied to the
     * ColorDrawable that setBackgroundColor installs.
     */
    private void addBackGroundDarkLayer()
    {
        mBackGroundView.setBackgroundColor(Color.BLACK);
        mBackGroundView.getBackground().setAlpha(BACKGROUND_ALPHA);
        mBackGroundView.setClickable(true);

        this.addView(mBackGroundView);
    }

    /**
     * Clearing the background with resource 0 makes the backdrop transparent again.
     */
    private void removeBackGroundDarkLayer()
    {
        mBackGroundView.setBackgroundResource(0);
    }

    /**
     * Closes the menu when the dimmed area around the items is tapped; attached only from
     * Honeycomb on.
     */
    View.OnClickListener mBackGroundViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeItemOfMenuAnimation();
        }
    };

    /**
     * Tapping the main button also closes the menu with the animation.
     */
    View.OnClickListener mMainButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeItemOfMenuAnimation();
        }
    };

    /**
     * Finds the tapped item by comparing references, first among the buttons and then among the
     * labels. It then acts on that index's nameMap entry: "exit", "share" and "community" call
     * their listener methods, and "urlopen" or an empty name passes the same index's urlMap entry
     * to OnOpenUrlOfMenuClick. Whatever the name, the menu then resets without animation.
     */
    View.OnClickListener mSubButtonOrTextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int selectedPosition = -1;
            int subButtonNum = mGameMenuInfo.titleMap.size();
            if (v instanceof ImageView) {
                for (int i = 0; i <= subButtonNum; i++) {
                    if (mSubButtonList.get(i) == v) {
                        selectedPosition = i;
                        break;
                    }
                }
            } else if (v instanceof TextView) {
                for (int i = 0; i <= subButtonNum; i++) {
                    if (mSubTextViewList.get(i) == v) {
                        selectedPosition = i;
                        break;
                    }
                }
            }

            Log.d(TAG, "OnClick:" + selectedPosition);

            String ID = mGameMenuInfo.nameMap.get((byte) (selectedPosition));
            if (ID.equals("exit")) {
                if (mListener != null)
                    mListener.OnExitOfMenuClick();

                SmttServiceProxy.getInstance().userBehaviorStatistics("ASCD05");
            } else if (ID.equals("share")) {
                if (mListener != null)
                    mListener.OnShareOfMenuClick();

                SmttServiceProxy.getInstance().userBehaviorStatistics("ASCD07");
            } else if (ID.equals("community")) {
                if (mListener != null)
                    mListener.OnCommunityOfMenuClick();
            } else if (ID.equals("urlopen") || ID.equals("")) {
                if (mListener != null)
                    mListener.OnOpenUrlOfMenuClick(mGameMenuInfo.urlMap.get((byte) (selectedPosition)));
            }

            resetGameEngineMenuDisplay();
        }
    };

    /**
     * Returns to the closed state: only the backdrop and hover button stay attached, and
     * reattaching the hover button is what marks the menu as closed for dispatchTouchEvent,
     * onKeyDown and requestShowMenu. The backdrop is made non-clickable before it is added again,
     * so taps on the empty overlay are not consumed.
     */
    private void resetGameEngineMenuDisplay()
    {
        setFocusable(false);
        removeAllViews();
        mBackGroundView.setClickable(false);
        addView(mBackGroundView);
        addView(mMenuHoverButton);
        removeBackGroundDarkLayer();
        if (mListener != null)
            mListener.OnMenuClose();

    }

    /**
     * Chooses a touch route from two facts: whether the hover button is attached (menu closed) and
     * whether the platform is older than Honeycomb. Pre-Honeycomb touches go straight to the hover
     * button while the menu is closed and to processMenuTouchEvent while it is open. In every
     * other case the normal view dispatch runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Below API 11 the menu items have no click listeners, so touches are hit-tested by hand.
        if ((mMenuHoverButton != null) && (mMenuHoverButton.getParent() != null) && (MenuHoverButton.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)) {
            return mMenuHoverButton.dispatchTouchEvent(ev);
        } else if ((mMenuHoverButton != null) && (mMenuHoverButton.getParent() != null)) {
            return super.dispatchTouchEvent(ev);
        } else if ((mMenuHoverButton.getParent() == null) && (MenuHoverButton.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)) {
            return processMenuTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Keeps mArea in step with the view's real size. When either dimension changes, it rebuilds a
     * closed menu around a new hover button that knows the new bounds.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged w:" + w + "  h" + h);
        if (mArea == null)
            mArea = new Rect();
        if ((mArea.right != w) || (mArea.bottom != h)) {
            mArea.top = 0;
            mArea.left = 0;
            mArea.right = w;
            mArea.bottom = h;
            // Posted instead of run here so the view tree is not changed in the middle of a layout
            // pass. Any open menu is dropped by removeAllViews without OnMenuClose being called.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onSizeChanged width:" + mArea.width() + " height:" + mArea.height());

                    mMenuHoverButton = new MenuHoverButton(mContext, mDensity, GamePlayerMenu.this);
                    mMenuHoverButton.setArea(mArea.left, mArea.top, mArea.width(), mArea.height());

                    removeAllViews();
                    mBackGroundView.setClickable(false);
                    addView(mBackGroundView);
                    addView(mMenuHoverButton);
                    removeBackGroundDarkLayer();
                }
            };
            mHandler.post(r);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is always consumed, even while the menu is closed; it closes the menu only
        // when the main button is attached, which means the menu is open.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mMainButton != null && mMainButton.getParent() != null)
            {
                closeItemOfMenuAnimation();

                SmttServiceProxy.getInstance().userBehaviorStatistics("ASCD03");
            }

            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Opens or closes the menu on request. With closeIfShowned set and the menu open (hover button
     * detached), it runs the close animation. With the menu closed, it calls willClick on the
     * hover button. With the menu open and closeIfShowned false, nothing happens.
     */
    public void requestShowMenu(boolean closeIfShowned)
    {
        Log.d(TAG, "requestShowMenu");

        if (closeIfShowned && mMenuHoverButton.getParent() == null)
        {
            closeItemOfMenuAnimation();
        } else if ((mMenuHoverButton.getParent() != null) && ((mMenuHoverButton != null)))
        {
            mMenuHoverButton.willClick();
        }
    }

    /**
     * Pre-Honeycomb hit test for an open menu. Each view's translation is its position, because
     * each one has no layout rule and so sits at the top-left corner of the layout. Edges are
     * exclusive: a touch exactly on a button's border does not count.
     */
    private boolean processMenuTouchEvent(MotionEvent event)
    {
        Log.d(TAG, "processMenuTouchEvent...");

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                int subButtonNum = mGameMenuInfo.titleMap.size();
                for (int i = 0; i < subButtonNum; i++) {
                    Log.d(TAG, "event:" + event.getX() + "  " + event.getY());
                    Log.d(TAG, "button:" + ViewAnimUtils.getTranslationX(mSubButtonList.get(i)) + "  " + ViewAnimUtils.getTranslationX(mSubButtonList.get(i)) + mSubButtonList.get(i).getWidth() + "  " +
                            ViewAnimUtils.getTranslationY(mSubButtonList.get(i)) + "   " + ViewAnimUtils.getTranslationY(mSubButtonList.get(i)) + mSubButtonList.get(i).getHeight());
                    Log.d(TAG, "text:" + ViewAnimUtils.getTranslationX(mSubTextViewList.get(i)) + "  " + ViewAnimUtils.getTranslationX(mSubTextViewList.get(i)) + mSubTextViewList.get(i).getWidth() + "  " +
                            ViewAnimUtils.getTranslationY(mSubTextViewList.get(i)) + "   " + ViewAnimUtils.getTranslationY(mSubTextViewList.get(i)) + mSubTextViewList.get(i).getHeight());
                    // A hit is a point strictly inside the button's BUTTON_SIZE square or inside
                    // the label's box, which is as wide as its layout width and TEXT_VIEW_HEIGHT
                    // tall.
                    if (((event.getX() > ViewAnimUtils.getTranslationX(mSubButtonList.get(i)))) &&
                            (event.getX() < ViewAnimUtils.getTranslationX(mSubButtonList.get(i)) + BUTTON_SIZE) &&
                            (event.getY() > ViewAnimUtils.getTranslationY(mSubButtonList.get(i))) &&
                            (event.getY() < ViewAnimUtils.getTranslationY(mSubButtonList.get(i)) + BUTTON_SIZE) ||
                            (event.getX() > ViewAnimUtils.getTranslationX(mSubTextViewList.get(i)) &&
                                    event.getX() < ViewAnimUtils.getTranslationX(mSubTextViewList.get(i)) + mSubTextViewList.get(i).getLayoutParams().width &&
                                    event.getY() > ViewAnimUtils.getTranslationY(mSubTextViewList.get(i)) &&
                                    event.getY() < ViewAnimUtils.getTranslationY(mSubTextViewList.get(i)) + TEXT_VIEW_HEIGHT)
                            ) {
                        // A hit on an item with a known name notifies the listener, resets the
                        // menu and consumes the event. The name values accepted here are the same
                        // as in mSubButtonOrTextOnClickListener.
                        String ID = mGameMenuInfo.nameMap.get((byte) (i));
                        if (ID.equals("exit")) {
                            if (mListener != null)
                                mListener.OnExitOfMenuClick();
                            resetGameEngineMenuDisplay();

                            SmttServiceProxy.getInstance().userBehaviorStatistics("ASCD05");
                            return true;
                        } else if (ID.equals("share")) {
                            if (mListener != null)
                                mListener.OnShareOfMenuClick();
                            resetGameEngineMenuDisplay();

                            SmttServiceProxy.getInstance().userBehaviorStatistics("ASCD07");
                            return true;
                        } else if (ID.equals("community")) {
                            if (mListener != null)
                                mListener.OnCommunityOfMenuClick();
                            resetGameEngineMenuDisplay();
                            return true;
                        } else if (ID.equals("urlopen") || ID.equals("")) {
                            if (mListener != null)
                                mListener.OnOpenUrlOfMenuClick(mGameMenuInfo.urlMap.get((byte) (i)));
                            resetGameEngineMenuDisplay();
                            return true;
                        }
                    }
                }

            // Reached by any action other than ACTION_DOWN, and by ACTION_DOWN when no item was
            // hit or the hit item's name is unknown: the menu is closed (immediately on these
            // platforms) and the event is consumed.
            default:
                closeItemOfMenuAnimation();
                return true;
        }
    }
}
