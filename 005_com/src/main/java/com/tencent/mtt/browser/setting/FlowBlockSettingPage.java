/*
 * Builds a settings page with an ad blocking switch, a toast blocking switch, two running totals
 * read from FlowStatistics, and a button that resets those totals after confirmation. The
 * constructor loads the stored state and the totals before buildLayout creates the views, because
 * the subtitles and the clear button's enabled state are fixed from them there. Flipping the ad
 * blocking switch stores the setting and runs hideRecordItems or showRecordItems, which fade the
 * toast row and slide the record views by slideDistance, a value measured after the first layout.
 * The static showFlowToast does not depend on the page and limits its toast through the shared
 * flowToastShown flag.
 */
package com.tencent.mtt.browser.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.browser.x5.flowstats.FlowStatistics;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;

public class FlowBlockSettingPage extends SettingPage implements View.OnClickListener {
    /**
     * Static, so it is shared by every caller of showFlowToast. It stays true while a toast counts
     * as recently shown.
     */
    public static boolean flowToastShown = false;
    SettingItemView adBlockToggle;
    StateTextView adBlockDesc;

    SettingItemView toastBlockToggle;
    StateTextView toastBlockDesc;
    
    StateTextView recordTitle;
    SettingItemView pageRecordItem;
    SettingItemView windowRecordItem;
    StateTextView clearRecordButton;

    /**
     * Totals of FlowStatistics types 5 and 6, shown with recordCountUnit as the subtitles of
     * pageRecordItem and windowRecordItem. Both are set to 0 when the user confirms clearing.
     */
    long pageFlowBytes;
    long windowFlowBytes;
    boolean hasRecords;
    /**
     * Zero means no clear time has been stored yet. The constructor and the confirm click both
     * replace it with the current time in milliseconds.
     */
    long lastClearTime;
    /**
     * Upward shift in pixels applied to the record views while ad blocking is off. It stays 0
     * until the runnable posted in buildLayout measures it.
     */
    float slideDistance;

    String recordCountUnit;
    private SettingItemStyle itemFactory = new SettingItemStyle();

    public FlowBlockSettingPage(Context context, Bundle params) {
        super(context);

        // On the first opening, with no stored clear time, the statistics are reset and the
        // current time is stored, so later openings skip the reset.
        lastClearTime = settingManager.getLastClearTime();
        if (lastClearTime == 0) {
            FlowStatistics.getInstance().requestReset();

            lastClearTime = System.currentTimeMillis();
            settingManager.setLastClearTime(lastClearTime);
        }
        // queryTotalStats is called once for each total. hasRecords is true if either total is
        // positive (0 and 15 give true), and it decides whether the clear button starts enabled.
        pageFlowBytes = FlowStatistics.getInstance().queryTotalStats().totalType5();
		windowFlowBytes = FlowStatistics.getInstance().queryTotalStats().totalType6();
        hasRecords = (pageFlowBytes > 0) || (windowFlowBytes > 0);

        buildLayout();

        // A bundle whose "button" entry is 11, the id given to toastBlockToggle, pulses that row
        // once buildLayout has created it.
        if (params != null
                && params.getInt("button") == 11
                && toastBlockToggle != null) {
            super.playPulseAnimation(toastBlockToggle);
        }
    }

    /**
     * front is placed between the two strings to form the message, and the toast is created with a
     * duration argument of 3000.
     */
    public static void showFlowToast(int front) {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();

        if (activity != null) {
            NotifyToast notifyToast = new NotifyToast(com.tencent.mtt.base.drawable.SkinUtils.getString2(R.string.super_flow_toast_one)
                    + front + SkinUtils.getString2(R.string.super_flow_toast_two), "", 3000);

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread. A reset is scheduled on every call, even a
            // suppressed one: with calls at 0 s and 1 s, the first shows and the second is
            // suppressed, and the flag clears at 4 s and again at 5 s.
            final Handler mHandler = new Handler();

            // Allow the toast to be shown again after a short while.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flowToastShown = false;
                }
            }, 4 * 1000);

            if (!flowToastShown) {
                notifyToast.show();
                flowToastShown = true;
            }
        }
    }

    void buildLayout() {
        Context context = getContext();

        final int topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.flow_desc_top_margin);
        final int horMargin = SkinUtils.getDimensionPixelSize2(R.dimen.flow_desc_hor_margin);
        recordCountUnit = SkinUtils.getString2(R.string.flow_block_ads_record_count_unit);

        adBlockToggle = new SettingItemView(context, 103, itemFactory);
        adBlockToggle.setId(10);
        // The top margin is applied only when the row's layout params are
        // FrameLayout.LayoutParams; any other params keep their own margins.
        ViewGroup.LayoutParams lp = adBlockToggle.getLayoutParams();
        if(lp instanceof FrameLayout.LayoutParams)
        {
            ((FrameLayout.LayoutParams)lp).topMargin = containerMarginTop;
            adBlockToggle.setLayoutParams(lp);
        }

        adBlockToggle.setTitle(SkinUtils.getString2(R.string.flow_block_ads_block));

        SwitchButton.ClickListenerCompat listener = new SwitchButton.ClickListenerCompat() {
            @Override
            public void onCheckedChanged(View v, boolean statu) {
                // Stores the new switch state, then animates. Switching on brings the toast row
                // back and slides the records down; switching off does the reverse.
                settingManager.setAdBlockEnabled(statu);

                if (statu) {
                    showRecordItems();
                } else {
                    hideRecordItems();
                }
            }
        };
        adBlockToggle.setAccessoryView(true, listener);
        adBlockToggle.setAccessoryState(settingManager.isAdBlockEnabled());
        adBlockToggle.setOnClickListener(this);
        adBlockToggle.setClickable(true);
        adBlockToggle.setFocusable(true);
        addView(adBlockToggle);

        // Shared by both description texts.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Because both descriptions hold this one instance, editing these margins later moves both
        // views together. The right margin copies the left.
        params.topMargin = topMargin;
        params.leftMargin = horMargin;
        params.rightMargin = params.leftMargin;

        adBlockDesc = new StateTextView(context);
        adBlockDesc.setLayoutParams(params);
        adBlockDesc.setGravity(Gravity.TOP | Gravity.LEFT);
        adBlockDesc.setTextColor(com.tencent.mtt.R.color.theme_common_color_a2);
        adBlockDesc.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T2));
        adBlockDesc.setText(SkinUtils.getString2(R.string.flow_block_ads_block_desc));
        adBlockDesc.setClickable(false);
        adBlockDesc.setFocusable(false);
        addView(adBlockDesc);

        toastBlockToggle = new SettingItemView(context, 103, itemFactory);
        toastBlockToggle.setId(11);
        ViewGroup.LayoutParams toastBlockLp = toastBlockToggle.getLayoutParams();
        if(toastBlockLp instanceof FrameLayout.LayoutParams)
        {
            ((FrameLayout.LayoutParams)toastBlockLp).topMargin = containerMarginTop;
            toastBlockToggle.setLayoutParams(toastBlockLp);
        }
        
        toastBlockToggle.setTitle(SkinUtils.getString2(R.string.flow_block_ads_toast));

        SwitchButton.ClickListenerCompat toastBlockListener = new SwitchButton.ClickListenerCompat() {
            @Override
            public void onCheckedChanged(View v, boolean statu) {
                // Turning toast blocking on also stores ad blocking as on, while turning it off
                // leaves ad blocking unchanged. Only stored values change here: adBlockToggle's
                // switch and the record animations are not touched.
                settingManager.setToastBlockEnabled(statu);

                if (statu) {
                    settingManager.setAdBlockEnabled(statu);
                }
            }
        };
        toastBlockToggle.setAccessoryView(true, toastBlockListener);
        toastBlockToggle.setAccessoryState(settingManager.isToastBlockEnabled());
        toastBlockToggle.setOnClickListener(this);
        toastBlockToggle.setClickable(true);
        toastBlockToggle.setFocusable(true);
        addView(toastBlockToggle);

        toastBlockDesc = new StateTextView(context);
        toastBlockDesc.setLayoutParams(params);
        toastBlockDesc.setGravity(Gravity.TOP | Gravity.LEFT);
        toastBlockDesc.setTextColor(com.tencent.mtt.R.color.theme_common_color_a2);
        toastBlockDesc.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T2));
        toastBlockDesc.setText(SkinUtils.getString2(R.string.flow_block_ads_toast_desc));
        toastBlockDesc.setClickable(false);
        toastBlockDesc.setFocusable(false);
        addView(toastBlockDesc);
        
        // Each do-while(false) block runs exactly once and only scopes its local layout params.
        do {
            recordTitle = new StateTextView(context);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.flow_title_top_margin);
            titleParams.bottomMargin = SkinUtils.getDimensionPixelSize2(R.dimen.flow_title_bottom_margin);
            titleParams.leftMargin = horMargin;
            recordTitle.setLayoutParams(titleParams);
            recordTitle.setGravity(Gravity.TOP | Gravity.LEFT);
            recordTitle.setTextColor(com.tencent.mtt.R.color.theme_common_color_a2);
            recordTitle.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T2));
            recordTitle.setText(SkinUtils.getString2(R.string.flow_block_ads_record_title));
            recordTitle.setClickable(false);
            recordTitle.setFocusable(false);
            addView(recordTitle);
            
            pageRecordItem = new SettingItemView(context, 100, itemFactory);
            pageRecordItem.content.style = 0;
            pageRecordItem.content.icon = null;
            pageRecordItem.setTitle(SkinUtils.getString2(R.string.flow_block_ads_page_record_item));
            // The subtitle is the total followed by the unit string, so 42 becomes "42" plus
            // recordCountUnit. The confirm click rewrites it with 0.
            pageRecordItem.setSubtitle(pageFlowBytes + recordCountUnit);
            addView(pageRecordItem);
            
            windowRecordItem = new SettingItemView(context, 102, itemFactory);
            windowRecordItem.content.style = 0;
            windowRecordItem.content.icon = null;
            windowRecordItem.setTitle(SkinUtils.getString2(R.string.flow_block_ads_wnd_record_item));
            windowRecordItem.setSubtitle(windowFlowBytes + recordCountUnit);
            addView(windowRecordItem);
        } while (false);

        do {
            clearRecordButton = new StateTextView(context);
            clearRecordButton.setId(12);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.topMargin = topMargin;
            buttonParams.rightMargin = horMargin;
            clearRecordButton.setLayoutParams(buttonParams);
            clearRecordButton.setGravity(Gravity.TOP | Gravity.RIGHT);
            clearRecordButton.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T2));
            clearRecordButton.setText(SkinUtils.getString2(R.string.flow_block_ads_clear));

            clearRecordButton.setStateColorValues(com.tencent.mtt.R.color.theme_common_color_b1, com.tencent.mtt.R.color.theme_common_color_b4, BackgroundBase.NONE, 102);

            // Without records, the button starts disabled, unclickable and unfocusable, the same
            // state the confirm handler leaves it in after clearing.
            if (hasRecords) {
                clearRecordButton.setEnabled(true);
                clearRecordButton.setClickable(true);
                clearRecordButton.setFocusable(true);
            } else {
                clearRecordButton.setEnabled(false);
                clearRecordButton.setClickable(false);
                clearRecordButton.setFocusable(false);
            }
            // View.setOnClickListener makes a view clickable again, so the setClickable(false)
            // above is undone here, while setEnabled(false) still keeps clicks from firing.
            clearRecordButton.setOnClickListener(this);
            addView(clearRecordButton);
        } while (false);

        // Once laid out, collapse the toast option and move the records up if ad blocking is off.
        post(new Runnable() {
            @Override
            public void run() {
                // Heights are zero before the first layout, so the distance is measured in a
                // runnable that runs after layout. It adds the toast row, its description and both
                // top margins, e.g. 48 + 40 + 12 + 8 = 108 px, which lifts the records into the
                // space the toast row leaves.
                slideDistance = toastBlockToggle.getHeight()
                        + toastBlockDesc.getHeight()
                        + SettingPage.containerMarginTop
                        + topMargin;

                // Values are set directly, without animation, so a page opened with ad blocking
                // off already appears collapsed.
                if (!settingManager.isAdBlockEnabled()) {
                    ViewAnimUtils.setAlpha(toastBlockToggle, 0);
                    ViewAnimUtils.setAlpha(toastBlockDesc, 0);

                    ViewAnimUtils.setTranslationY(recordTitle, -slideDistance);
                    ViewAnimUtils.setTranslationY(pageRecordItem, -slideDistance);
                    ViewAnimUtils.setTranslationY(windowRecordItem, -slideDistance);
                    ViewAnimUtils.setTranslationY(clearRecordButton, -slideDistance);
                }
            }
        });
    }

    /**
     * The record views stay visible and only move. The toast row and its description fade out over
     * 128 ms, then after a 128 ms delay the record views slide up by slideDistance over 256 ms,
     * finishing about 384 ms after the call.
     */
    void hideRecordItems() {
        ViewAnimator.animate(toastBlockToggle)
                .setDuration(128)
                .alpha(0)
                .start();
        ViewAnimator.animate(toastBlockDesc)
                .setDuration(128)
                .alpha(0)
                .start();
        
        ViewAnimator.animate(recordTitle)
            .setDuration(256)
            .translationY(-slideDistance)
            .setStartDelay(128)
            .start();
        ViewAnimator.animate(pageRecordItem)
            .setDuration(256)
            .translationY(-slideDistance)
            .setStartDelay(128)
            .start();
        ViewAnimator.animate(windowRecordItem)
            .setDuration(256)
            .translationY(-slideDistance)
            .setStartDelay(128)
            .start();
        ViewAnimator.animate(clearRecordButton)
            .setDuration(256)
            .translationY(-slideDistance)
            .setStartDelay(128)
            .start();
    }

    /**
     * Runs hideRecordItems backwards. The record views slide back to 0 over 256 ms first, and the
     * toast row fades in after a 256 ms delay, so it reappears only once its space is free.
     */
    void showRecordItems() {
        ViewAnimator.animate(clearRecordButton)
            .setDuration(256)
            .translationY(0)
            .start();
        ViewAnimator.animate(windowRecordItem)
            .setDuration(256)
            .translationY(0)
            .start();
        ViewAnimator.animate(pageRecordItem)
            .setDuration(256)
            .translationY(0)
            .start();
        ViewAnimator.animate(recordTitle)
            .setDuration(256)
            .translationY(0)
            .start();

		ViewAnimator.animate(toastBlockDesc)
			.setDuration(128)
			.alpha(1)
			.setStartDelay(256)
			.start();

        ViewAnimator.animate(toastBlockToggle)
                .setDuration(128)
                .alpha(1)
                .setStartDelay(256)
                .start();
    }

    @Override
    public void onClick(View v) {
        // Ids 10 and 11 let a tap anywhere on a row flip its switch through toggleAccessory. Id 12
        // is the clear button, which asks for confirmation first.
        switch (v.getId()) {
        case 10:
        	adBlockToggle.toggleAccessory(); 
        	break;
            
        case 11:
        	toastBlockToggle.toggleAccessory();
        	break;
            
        case 12:
        {
            DialogBuilder builder = new DialogBuilder();

            builder.setTitle(null)
                    .setPositiveButton(R.string.flow_block_ads_clear, 2)
                    .setSubMessage(R.string.flow_block_ads_clear_confirm)
                    .setNegativeText(SkinUtils.getString2(R.string.cancel))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the view with id 100 confirms; other clicks do nothing here.
                            switch (v.getId()) {
                            case 100:
                                if(clearRecordButton != null)
                                {
                                    clearRecordButton.setEnabled(false);
                                    clearRecordButton.setClickable(false);
                                    clearRecordButton.setFocusable(false);
                                }
                                // The totals are zeroed on screen and hasRecords is cleared
                                // without querying FlowStatistics again; requestSnapshotSave is
                                // the only call made to it here.
                                FlowStatistics.getInstance().requestSnapshotSave();
                                hasRecords = false;
                                pageFlowBytes = 0;
                                windowFlowBytes = 0;
                                if(pageRecordItem != null)
                                {
                                    pageRecordItem.setSubtitle(pageFlowBytes + recordCountUnit);
                                }
                                if(windowRecordItem != null)
                                {
                                    windowRecordItem.setSubtitle(windowFlowBytes + recordCountUnit);
                                }
                                // Storing a non-zero clear time also keeps the constructor's
                                // first-opening reset from running on later openings.
                                lastClearTime = System.currentTimeMillis();
                                settingManager.setLastClearTime(lastClearTime);
                                break;
                            }
                        }
                    });

            builder.create().show();
            break;
        }
        }
    }
}
