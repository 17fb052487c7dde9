/*
 * Builds the data-saving settings page. It has a banner that shows the share of traffic saved
 * since the last clear and the amount saved, and a section of rows for the proxy, image quality,
 * ad blocking, fit-to-screen and simple pages. The constructor loads the statistics through
 * refreshFlowStats into shared fields (savingPercent, flowValueText, flowUnit and the byte
 * counts), which the banner and the share image read later, so the stats must be loaded before the
 * views are built. Each switch change is written straight into the preference store, and
 * refreshSettingItems re-syncs the rows from the store, also on every onShow. Tapping the banner
 * ring clears the statistics and restarts the period from the current time.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionContainer;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.browser.x5.flowstats.FlowStatistics;
import com.tencent.mtt.intl.R;
import android.animation.AnimatorSet;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings page that is also the click listener for its own rows; the ids given to rows in
 * addSettingItems select the branch taken in onClick.
 */
public class FlowSettingView extends SettingPage implements View.OnClickListener {
    FlowBannerView bannerView;
    StateTextView flowTitleView;
    ThemeLinearLayout optionsContainer;
    SettingItemView proxyItem;
    SettingItemView imageQualityItem;
    SettingItemView adBlockItem;
    SettingItemView fitScreenItem;
    SettingItemView simplePageItem;
    /**
     * Mirrors the proxy switch; it is set from the store when the rows are built and again on
     * every switch change.
     */
    boolean proxyEnabled;
    /**
     * Totals from the last refreshFlowStats. The long fields keep whole bytes. savedBytesFloat is
     * rescaled in place into the display unit, so after a refresh it holds the shown number, not
     * bytes.
     */
    float usedBytesFloat = 0;
    long usedBytes = 0;
    float savedBytesFloat = 0;
    long savedBytes = 0;
    /**
     * Display pair for the saved amount, e.g. "5.00" with the MB string; the banner description
     * joins them.
     */
    String flowValueText = "";
    String flowUnit = "";
    /**
     * Saved share in whole percent, rounded half-up and never below zero. It drives the banner
     * counter, the wave level and the share variant (above 19).
     */
    int savingPercent = 0;
    /**
     * Start of the counting period in epoch milliseconds; it is read from the store and written
     * back as the last clear time.
     */
    long statStartTime = 0L;
    /**
     * Distance each lower row moves when the image-quality row is hidden or shown.
     */
    int itemHeight = SkinUtils.getDimensionPixelSize2(R.dimen.setting_item_height);
    /**
     * One style object handed to every row.
     */
    private SettingItemStyle dataHolder = new SettingItemStyle();
    Bundle args;
    FunctionWindow2 functionWindow;
    BrowserPrefs flowConfig;
    /**
     * While true, tapping the banner ring clears the stats; the clear sets it false and nothing in
     * this view sets it back.
     */
    boolean bannerEnabled;
    /**
     * Reported through isFlowDataReady; true only if the stats at construction held some used or
     * saved bytes, and false after a clear.
     */
    boolean flowDataReady;
    /**
     * When set, the super-flow section is not built, so every row field stays null.
     */
    boolean mobileQQMode;

    public FlowSettingView(Context context, Bundle args, FunctionWindow2 wnd) {
        super(context);
        this.args = args;
        if (this.args != null) {
            // A missing bundle leaves mobile QQ mode off.
            this.mobileQQMode = args.getBoolean("isMobileQQMode", false);
        }
        this.functionWindow = wnd;
        this.flowConfig = BrowserEngineManager.getInstance().getPrefsStore();
        this.statStartTime = flowConfig.getSuperFlowLastClearTime();
        // Zero means no clear time has been stored yet. The stats are reset and the current time
        // is saved as the start, so the banner date and the totals describe the same period.
        if (this.statStartTime == 0L) {
            FlowStatistics.getInstance().requestReset();
            this.statStartTime = System.currentTimeMillis();
            flowConfig.setSuperFlowLastClearTime(statStartTime);
        }
        // Stats must be loaded before setupViews, because the banner reads savingPercent,
        // flowValueText and flowUnit while it is being built.
        refreshFlowStats();
        // Example: 0 used and 0 saved bytes leave both flags false, so the ring cannot be tapped
        // to clear.
        bannerEnabled = flowDataReady = (usedBytes > 0 || savedBytes > 0);
        setupViews();
    }

    /**
     * 初始化UI
     */
    void setupViews() {
        // The banner is added first so it sits above the section title and the rows.
        bannerView = new FlowBannerView(getContext());
        addView(bannerView);
        addSettingItems();
        // Rows exist only under the same support and mode test used in addSettingItems, hence the
        // null checks. With the proxy off, the page starts collapsed: image quality is invisible
        // and the three rows below it are lifted by one row height. This is exactly the end state
        // of hideSettingItems, so a later showSettingItems brings the rows back to zero offset.
        if (EngineConfig.getInstance().isSuperFlowSupported() && !this.mobileQQMode && !flowConfig.isX5ProxyDefault()) {
            if (imageQualityItem != null) {
                ViewAnimUtils.setAlpha(imageQualityItem, 0.0F);
            }
            if (adBlockItem != null) {
                ViewAnimUtils.setTranslationY(adBlockItem, -itemHeight);
            }
            if (fitScreenItem != null) {
                ViewAnimUtils.setTranslationY(fitScreenItem, -itemHeight);
            }
            if (simplePageItem != null) {
                ViewAnimUtils.setTranslationY(simplePageItem, -itemHeight);
            }
        }
    }

    /**
     * 初始化流量统计数据
     */
    public void refreshFlowStats() {
        // getFlowRatio fills index 0 with saved bytes and index 1 with used bytes, and returns the
        // ratio that is turned into savingPercent here.
        long[] flowRatio = new long[2];
        // No traffic waits outside the store: getFlowRatio's totals already hold this session's.
        long totalBytes = 0;
        float usedRatio = FlowStatistics.getInstance().getFlowRatio(flowRatio);
        this.savedBytesFloat = flowRatio[0];
        this.usedBytesFloat = flowRatio[1];
        // Rounds half-up on the third decimal: for 0.257, 257 % 10 is 7, which is above 4, so the
        // percent becomes 25 + 1 = 26; for 0.254 it stays 25.
        if ((usedRatio * 1000.0F) % 10.0F > 4.0F) {
            this.savingPercent = (int) (usedRatio * 100.0F) + 1;
        } else {
            this.savingPercent = (int) (usedRatio * 100.0F);
        }
        // A negative ratio would give a negative percent, so it is clamped to zero.
        if (this.savingPercent < 0) {
            savingPercent = 0;
        }
        // With totalBytes at zero, these two lines leave the totals as read.
        savedBytesFloat += totalBytes * usedRatio;
        usedBytesFloat += totalBytes * (1 - usedRatio);
        // The whole-byte counts are taken before the float is rescaled; the share URL uses these
        // counts.
        savedBytes = (long) savedBytesFloat;
        usedBytes = (long) usedBytesFloat;
        // From here savedBytesFloat is in KB, and each branch rescales it to the unit it shows.
        // Example: 5,242,880 bytes is 5120 KB, which is below 10240, so it becomes 5.00 with the
        // MB unit.
        savedBytesFloat /= 1024.0F;
        // Only an exact zero shows the byte unit. For example, 500 bytes is about 0.49 KB, which
        // takes the next branch and shows 0 KB.
        if (savedBytesFloat == 0.0F) {
            this.flowValueText = (new StringBuilder()).append((int) savedBytesFloat).toString();
            this.flowUnit = SkinUtils.getString2(R.string.flow_measurement_b);
        } else if (savedBytesFloat < 1000.0F) {
            this.flowValueText = (new StringBuilder()).append((int) savedBytesFloat).toString();
            this.flowUnit = SkinUtils.getString2(R.string.flow_measurement_kb);
        } else if (savedBytesFloat < 10240.0F) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            savedBytesFloat /= 1024.0F;
            this.flowValueText = (new StringBuilder()).append(decimalFormat.format(savedBytesFloat)).toString();
            this.flowUnit = SkinUtils.getString2(R.string.flow_measurement_mb);
        } else if (savedBytesFloat < 102400.0F) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            savedBytesFloat /= 1024.0F;
            this.flowValueText = (new StringBuilder()).append(decimalFormat.format(savedBytesFloat)).toString();
            this.flowUnit = SkinUtils.getString2(R.string.flow_measurement_mb);
        } else if (savedBytesFloat < 1024000.0F) {
            savedBytesFloat /= 1024.0F;
            this.flowValueText = (new StringBuilder()).append((int) savedBytesFloat).toString();
            this.flowUnit = SkinUtils.getString2(R.string.flow_measurement_mb);
        } else if (savedBytesFloat < 1.048576E7F) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            savedBytesFloat /= 1048576.0F;
            this.flowValueText = decimalFormat.format(savedBytesFloat);
            this.flowUnit = SkinUtils.getString2(R.string.flow_measurement_gb);
        } else {
            savedBytesFloat /= 1048576.0F;
            this.flowValueText = (new StringBuilder()).append((int) savedBytesFloat).toString();
            this.flowUnit = SkinUtils.getString2(R.string.flow_measurement_gb);
        }
    }

    /**
     * 初始化设置列表
     */
    void addSettingItems() {
        // Everything below runs only when super flow is supported and mobile QQ mode is off;
        // otherwise the page holds only the banner.
        if (EngineConfig.getInstance().isSuperFlowSupported() && !this.mobileQQMode) {
            flowTitleView = new StateTextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.flow_title_top_margin);
            layoutParams.bottomMargin = SkinUtils.getDimensionPixelSize2(R.dimen.flow_title_bottom_margin);
            layoutParams.leftMargin = SkinUtils.getDimensionPixelSize2(R.dimen.flow_desc_hor_margin);
            flowTitleView.setLayoutParams(layoutParams);
            flowTitleView.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a2);
            flowTitleView.setText(SkinUtils.getString2(R.string.super_flow_setting_title_wording));
            addView(flowTitleView);
            optionsContainer = createItemContainer(3);
            addView(optionsContainer);

            proxyEnabled = this.flowConfig.isX5ProxyDefault();
            proxyItem = new SettingItemView(getContext(), 100, dataHolder);
            // The ids set on rows here are the cases in onClick, so a new row needs a matching
            // case there.
            proxyItem.setId(933);
            // Persists the new state first, then animates the lower rows: off collapses them, on
            // expands them.
            proxyItem.setAccessoryView(true, new SwitchButton.ClickListenerCompat() {
                @Override
                public void onCheckedChanged(View view, boolean accessoryValue) {
                    flowConfig.setX5Proxy(accessoryValue);
                    proxyEnabled = accessoryValue;
                    if (!proxyEnabled) {
                        hideSettingItems();
                    } else {
                        showSettingItems();
                    }
                }
            });
            // The initial switch state comes from the store, the same value copied into
            // proxyEnabled.
            proxyItem.setAccessoryState(flowConfig.isX5ProxyDefault());
            proxyItem.setTitle(SkinUtils.getString2(R.string.setting_x5proxysetting));
            proxyItem.setOnClickListener(this);
            optionsContainer.addView(proxyItem);

            imageQualityItem = new SettingItemView(getContext(), 101, dataHolder);
            imageQualityItem.setId(17);
            imageQualityItem.setTitle(SkinUtils.getString2(R.string.super_flow_image_quality));
            // The subtitle shows the stored option's name; an unknown option gives an empty
            // subtitle.
            imageQualityItem.setSubtitle(getImageQualityText());
            imageQualityItem.setOnClickListener(this);
            optionsContainer.addView(imageQualityItem);

            adBlockItem = new SettingItemView(getContext(), 101, dataHolder);
            adBlockItem.setId(931);
            adBlockItem.setTitle(SkinUtils.getString2(R.string.super_flow_block_adv));
            // Ad blocking has no switch here. The subtitle shows open or closed, and tapping the
            // row dispatches action 21 in onClick.
            if (flowConfig.isAdBlockEnabled()) {
                adBlockItem.setSubtitle(SkinUtils.getString2(R.string.setting_open));
            } else {
                adBlockItem.setSubtitle(SkinUtils.getString2(R.string.setting_close));
            }
            adBlockItem.setOnClickListener(this);
            optionsContainer.addView(adBlockItem);

            fitScreenItem = new SettingItemView(getContext(), 101, dataHolder);
            fitScreenItem.setId(932);
            // After saving, every row is re-synced from the store. The behaviour report is sent
            // only when the bundle's button value is 4 and the switch was turned on.
            fitScreenItem.setAccessoryView(true, new SwitchButton.ClickListenerCompat() {
                @Override
                public void onCheckedChanged(View view, boolean accessoryValue) {
                    flowConfig.setFitScreen(accessoryValue);
                    refreshSettingItems();
                    if (args != null) {
                        int btnID = args.getInt("button");
                        if (btnID == 4 && accessoryValue) {
                            StatManager2.getInstance().reportUserBehavior("N353");
                        }
                    }
                }
            });
            fitScreenItem.setAccessoryState(flowConfig.isFitScreen());
            fitScreenItem.setTitle(SkinUtils.getString2(R.string.super_flow_fit_screen));
            fitScreenItem.setOnClickListener(this);
            optionsContainer.addView(fitScreenItem);

            simplePageItem = new SettingItemView(getContext(), 102, dataHolder);
            simplePageItem.setId(934);
            // Saves the simple-page flag and posts the feature toggle to the engine before
            // re-syncing the rows.
            simplePageItem.setAccessoryView(true, new SwitchButton.ClickListenerCompat() {
                @Override
                public void onCheckedChanged(View view, boolean accessoryValue) {
                    flowConfig.setSimpleWebpageEnabled(accessoryValue);
                    BrowserEngineManager.getInstance().postToggleFeature();
                    refreshSettingItems();
                }
            });
            simplePageItem.setAccessoryState(flowConfig.isSimpleWebpageEnabled());
            simplePageItem.setTitle(SkinUtils.getString2(R.string.super_flow_simple_webpage));
            simplePageItem.setOnClickListener(this);
            optionsContainer.addView(simplePageItem);
        }
    }

    /**
     * False after a banner clear, and when construction found no used or saved bytes.
     */
    public boolean isFlowDataReady() {
        return this.flowDataReady;
    }

    /**
     * 展开所有设置项
     */
    protected void showSettingItems() {
        // Slides the three lower rows down by one row height over 256 ms, then fades image quality
        // in over 128 ms starting at 256 ms, so it appears only once the gap has opened.
        // translationYBy is relative, so show and hide must alternate; two shows in a row would
        // push the rows down a second row height.
        ViewAnimator.animate(simplePageItem).setDuration(256L).translationYBy(itemHeight).start();
        ViewAnimator.animate(fitScreenItem).setDuration(256L).translationYBy(itemHeight).start();
        ViewAnimator.animate(adBlockItem).setDuration(256L).translationYBy(itemHeight).start();
        ViewAnimator.animate(imageQualityItem).setDuration(128L).alpha(1.0F).setStartDelay(256L).start();
    }

    /**
     * 折叠所有设置项
     */
    protected void hideSettingItems() {
        // Reverse of showSettingItems: image quality fades out in the first 128 ms, and only then
        // do the rows slide up over it. They end at minus one row height, the same offset
        // setupViews applies.
        ViewAnimator.animate(imageQualityItem).setDuration(128L).alpha(0.0F).start();
        ViewAnimator.animate(adBlockItem).setDuration(256L).translationYBy(-itemHeight).setStartDelay(128L).start();
        ViewAnimator.animate(fitScreenItem).setDuration(256L).translationYBy(-itemHeight).setStartDelay(128L).start();
        ViewAnimator.animate(simplePageItem).setDuration(256L).translationYBy(-itemHeight).setStartDelay(128L).start();
    }

    @Override
    public void onClick(View v) {
        // Read once so that both debounce branches compare against the same time.
        long currentTime = System.currentTimeMillis();
        switch (v.getId()) {
            // Share branch: the URL, texts and image all switch on savingPercent above 19. The
            // high variant puts the used and saved byte counts into the URL and the percent into
            // the text and timeline title; the low variant uses fixed texts.
            case 1:
                ShareInfo2 shareInfo = new ShareInfo2();
                shareInfo.setShareBitmap(createShareBitmap());
                shareInfo.setShareType(0);
                shareInfo.setTitle(SkinUtils.getString2(R.string.super_flow_share_title));
                shareInfo.setFromWhere(5);
                String shareUrl;
                String shareText;
                if (this.savingPercent > 19) {
                    shareUrl = "http://flow-share.example/index?aid=act13&cid=save_flow_update&UsedLengthSum=" + usedBytes
                            + "&ReduceLengthSum=" + savedBytes + "&isappinstalled=1";
                    shareText = SkinUtils.getString2(R.string.super_flow_share_text_above_one)
                            + this.savingPercent + SkinUtils.getString2(R.string.super_flow_share_text_above_two);
                    shareInfo.setTimelineTitle(SkinUtils.getFormattedString(
                            R.string.super_flow_share_text_title_timeline_one, new Object[]{savingPercent}));
                } else {
                    shareUrl = "http://flow-share.example/index?aid=act13&cid=save_flow_low_update";
                    shareText = SkinUtils.getString2(R.string.super_flow_share_text_below);
                    shareInfo.setTimelineTitle(SkinUtils.getString2(R.string.super_flow_share_text_title_timeline_two));
                }
                shareInfo.setUrl(shareUrl);
                shareInfo.setSilentMode(false);
                shareInfo.setText(shareText);
                if (shareInfo != null) {
                    BrowserEngineManager.getInstance().postShareInfo(shareInfo);
                }
                break;
            case 17:
                // A tap within 300 ms of the last dispatched one is dropped, so a double tap
                // dispatches once. lastActionTime is shared by this row and the ad-block row.
                if (currentTime - lastActionTime > 300L) {
                    lastActionTime = currentTime;
                    dispatchAction(17, null);
                }
                break;
            case 931:
                if (currentTime - lastActionTime > 300L) {
                    lastActionTime = currentTime;
                    // The ad-block row dispatches action 21, not its own id.
                    dispatchAction(21, null);
                }
                break;
            case 932:
                // A tap anywhere on a switch row toggles its switch through toggleAccessory.
                fitScreenItem.toggleAccessory();
                break;
            case 933:
                proxyItem.toggleAccessory();
                break;
            case 934:
                simplePageItem.toggleAccessory();
                break;
        }
    }

    /**
     * 生成流量统计图片
     */
    Bitmap createShareBitmap() {
        // Any Throwable while building is swallowed, and the result is then null, or a partly
        // drawn bitmap if drawing failed. A missing drawable also yields null.
        Bitmap bitmap = null;
        try {
            Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
            Drawable d;
            if (savingPercent > 19) {
                d = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.flow_share_above);
            } else {
                d = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.flow_share_below);
            }
            if (d != null) {
                // Both sides use the intrinsic width, so the bitmap and the drawable bounds are
                // square. RGB_565 has no alpha channel.
                bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicWidth(),
                        bitmapConfig);
                Canvas canvas = new Canvas(bitmap);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
                d.draw(canvas);
                // Only the high variant gets the percent painted on it, e.g. "26%", at x 0 with
                // its baseline at the font size plus the top margin.
                if (savingPercent > 19) {
                    Paint paint = new Paint();
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_super_flow_setting_block_saved));
                    paint.setTextSize(SkinUtils
                            .getDimensionPixelSize2(R.dimen.flow_share_image_text_fontsize));
                    int top = SkinUtils
                            .getDimensionPixelSize2(R.dimen.flow_share_image_text_fontsize)
                            + SkinUtils
                            .getDimensionPixelSize2(R.dimen.flow_share_image_text_top_margin);
                    canvas.drawText((new StringBuilder()).append(this.savingPercent).append("%")
                            .toString(), 0.0F, top, paint);
                }
            }
        } catch (Throwable tr) {
        }
        return bitmap;
    }

    /**
     * 查询当前选择的画质选项文案
     */
    String getImageQualityText() {
        String text = "";
        // Maps option 0, 1 and 2 to low, default and high; any other value gives an empty string.
        if (this.flowConfig.getImageQualityOption() == 0) {
            text = SkinUtils.getString2(R.string.super_flow_image_quality_low);
        } else if (this.flowConfig.getImageQualityOption() == 1) {
            text = SkinUtils.getString2(R.string.super_flow_image_quality_default);
        } else if (this.flowConfig.getImageQualityOption() == 2) {
            text = SkinUtils.getString2(R.string.super_flow_image_quality_high);
        }
        return text;
    }

    public void refreshSettingItems() {
        // Re-reads every existing row from the store so the page matches the preferences. Rows
        // that were never built, in unsupported or mobile QQ mode, are skipped.
        if (this.flowConfig != null) {
            if (proxyItem != null) {
                proxyItem.setAccessoryState(flowConfig.isX5ProxyDefault());
            }
            if (imageQualityItem != null) {
                imageQualityItem.setSubtitle(getImageQualityText());
            }
            if (fitScreenItem != null) {
                fitScreenItem.setAccessoryState(flowConfig.isFitScreen());
            }
            if (simplePageItem != null) {
                simplePageItem.setAccessoryState(flowConfig.isSimpleWebpageEnabled());
            }
            if (adBlockItem != null) {
                if (flowConfig.isAdBlockEnabled()) {
                    adBlockItem.setSubtitle(SkinUtils.getString2(R.string.setting_open));
                } else {
                    adBlockItem.setSubtitle(SkinUtils.getString2(R.string.setting_close));
                }
            }
        }
    }

    @Override
    public void onShow() {
        // Re-syncs the rows each time the page is shown, so store changes made while it was
        // hidden, such as image quality or ad blocking, appear on return.
        refreshSettingItems();
    }

    /**
     * 流量统计banner视图
     */
    class FlowBannerView extends QBRelativeLayout implements View.OnClickListener {
        WavedView waveView;
        QBRelativeLayout coilLayout;
        StateTextView digitText;
        StateTextView descText;
        WaveAnimator waveAnimator;
        /**
         * CounterTask runs on the timer's thread, so it posts each value here with what 1 and the
         * value in arg1, and the text is set on the main looper.
         */
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (digitText != null) {
                            digitText.setText(String.valueOf(msg.arg1));
                        }
                        break;
                }
            }
        };
        /**
         * Factor applied to banner sizes, margins and fonts; it stays 1 unless the screen ratio
         * check enlarges the banner.
         */
        float scale;
        int bannerHeight;

        public FlowBannerView(Context context) {
            super(context);
            int screenReal_width = GdiMeasureImpl.getScreenWidth(MttApplication.sContext);
            int screenReal_height = GdiMeasureImpl.getScreenHeight(MttApplication.sContext);
            boolean largerFontSize = false;
            // The short-to-long edge ratio times 10000 is compared with 5625. Example: 1080 x 1920
            // gives 0.5625, so the dimension height and scale 1 are kept. 1080 x 2340 gives 4615,
            // so the banner becomes 0.3875 x 2340 = 906 px and scale is 906 over the dimension
            // height. Unknown (zero) sizes keep the default.
            if (screenReal_width > 0 && screenReal_height > 0) {
                float shortEdge = 0.0F;
                if (screenReal_width < screenReal_height) {
                    shortEdge = ((float) screenReal_width) / screenReal_height;
                } else {
                    shortEdge = ((float) screenReal_height) / screenReal_width;
                }
                int int_shortEdge = (int) (shortEdge * 10000);
                if (int_shortEdge != 5625) {
                    largerFontSize = true;
                }
            }
            if (!largerFontSize) {
                bannerHeight = SkinUtils.getDimensionPixelSize2(R.dimen.tmslite_big_banner_view_height);
                scale = 1f;
            } else {
                bannerHeight = (int) (0.3875f * Math.max(screenReal_width, screenReal_height));
                scale = (float) bannerHeight /
                        SkinUtils.getDimensionPixelSize2(R.dimen.tmslite_big_banner_view_height);
            }
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));
            setBackgroundTint(BackgroundBase.NONE, com.tencent.mtt.R.color.theme_color_setting_item_bg);
            this.setDayNightEnabled(true);
            // Views are built before the animation starts, because startBannerAnimation needs
            // waveView.
            initViews();
            startBannerAnimation();
        }

        /**
         * 初始化视图
         */
        void initViews() {
            Context context = getContext();
            Bitmap bitmap = null;
            // In night mode the wave bitmap is tinted before use.
            if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                bitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.flow_water_wave);
                bitmap = BitmapUtils2.tintBitmap(bitmap, Integer.MIN_VALUE);
            } else {
                bitmap = SkinUtils.getBitmap(com.tencent.mtt.R.drawable.flow_water_wave);
            }
            waveView = new WavedView(context, SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_b1),
                    bitmap);
            // Sizes and margins are multiplied by scale so the banner contents grow with its
            // height.
            int waveView_size = (int) (scale * SkinUtils.getDimensionPixelSize2(R.dimen.flow_banner_waved_view_length));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    waveView_size, waveView_size);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = (int) (scale * SkinUtils.getDimensionPixelSize2(R.dimen.flow_banner_waved_view_top_margin));
            waveView.setLayoutParams(params);
            // With no saving, the wave view draws nothing; startBannerAnimation likewise never starts the
            // wave.
            if (savingPercent == 0) {
                waveView.setDrawEnabled(false);
            }
            addView(waveView);

            final Paint drawline = new Paint();
            drawline.setColor(SkinUtils.getColor(com.tencent.mtt.R.color.flow_banner_coil_color));
            drawline.setAntiAlias(true);
            drawline.setStyle(Paint.Style.STROKE);
            int coilWidth = SkinUtils.getDimensionPixelSize2(R.dimen.flow_banner_coil_width);
            drawline.setStrokeWidth(coilWidth);
            int coilLayout_size = (int) (scale * SkinUtils.getDimensionPixelSize2(R.dimen.flow_banner_coil_view_length));
            // The circle is inset by the full stroke width on every side; the stroke straddles the
            // rect edge, so this keeps it inside the view.
            final RectF rect = new RectF(coilWidth, coilWidth,
                    (coilLayout_size - coilWidth), (coilLayout_size - coilWidth));
            coilLayout = new QBRelativeLayout(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);
                    canvas.drawArc(rect, 0, 360, false, drawline);
                }
            };
            // Id 1 is what the banner's onClick checks, which makes the ring the clear button.
            coilLayout.setId(1);
            params = new RelativeLayout.LayoutParams(coilLayout_size, coilLayout_size);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = (int) (scale * SkinUtils.getDimensionPixelSize2(R.dimen.flow_banner_coil_view_top_margin));
            coilLayout.setLayoutParams(params);
            coilLayout.setBackgroundTint(com.tencent.mtt.R.drawable.flow_water_ball_text_bg, BackgroundBase.NONE);
            coilLayout.setDayNightEnabled(true);
            coilLayout.setClickable(true);
            coilLayout.setFocusable(true);
            coilLayout.setOnClickListener(this);
            addView(coilLayout);

            digitText = new StateTextView(context);
            // Id 2 lets the percent sign sit to the right of the digits, aligned to their bottom.
            digitText.setId(2);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = (int) (scale * SkinUtils
                    .getDimensionPixelSize2(R.dimen.flow_banner_digit_bottom_margin));
            digitText.setLayoutParams(params);
            digitText.setGravity(Gravity.BOTTOM);
            digitText.setIncludeFontPadding(false);
            digitText.setTextSize(scale * SkinUtils
                    .getDimensionPixelSize2(R.dimen.flow_banner_digit_font));
            digitText.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a5);
            // Starts at 0; CounterTask counts it up to savingPercent.
            digitText.setText("0");
            coilLayout.addView(digitText);

            StateTextView percentText = new StateTextView(context);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RIGHT_OF, 2);
            params.addRule(ALIGN_BOTTOM, 2);
            params.leftMargin = (int) (scale * SkinUtils
                    .getDimensionPixelSize2(R.dimen.flow_banner_percent_sign_left_margin));
            params.bottomMargin = (int) (scale * SkinUtils
                    .getDimensionPixelSize2(R.dimen.flow_banner_percent_sign_bottom_margin));
            percentText.setLayoutParams(params);
            percentText.setGravity(Gravity.BOTTOM);
            percentText.setIncludeFontPadding(false);
            percentText.setTextSize(scale * SkinUtils
                    .getDimensionPixelSize2(R.dimen.flow_banner_pencent_sign_font));
            percentText.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a5);
            percentText.setText("%");
            coilLayout.addView(percentText);

            descText = new StateTextView(context);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.bottomMargin = (int) (scale * SkinUtils
                    .getDimensionPixelSize2(R.dimen.flow_banner_desc_ver_margin));
            descText.setLayoutParams(params);
            descText.setGravity(Gravity.CENTER);
            descText.setIncludeFontPadding(false);
            descText.setTextSize(scale * SkinUtils
                    .getDimensionPixelSize2(R.dimen.textsize_T4));
            descText.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_b1);
            // The description is the period start, formatted with a pattern from resources in the
            // Chinese locale, followed by the postfix text filled with flowValueText and flowUnit.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    SkinUtils.getString2(R.string.flow_banner_desc_date_format_prefix),
                    Locale.CHINA);
            String datePrifix = simpleDateFormat.format(new Date(statStartTime));
            String dataPostfix = String.format(
                    SkinUtils.getString2(R.string.flow_banner_desc_postfix), flowValueText
                            + flowUnit);
            descText.setText(datePrifix + dataPostfix);
            addView(descText);
        }

        /**
         * 播放缩放动画，结束后启动水波动画和数字增长
         */
        void startBannerAnimation() {
            // A zero saving still plays the scale bounce but starts neither the wave nor the
            // counter.
            final boolean animate = savingPercent > 0;
            if (waveView != null) {
                // A duration of -1 and no steps select the defaults: 200 ms per step and
                // scaleSteps. scaleSteps is declared further down, but as an instance field it is
                // set before this constructor-time call runs.
                final AnimatorSet scaleAnimator = createScaleAnimator(waveView, -1);
                if (scaleAnimator != null) {
                    scaleAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (animate) {
                                // waveAnimator is created only once, and the clear in onClick
                                // collapses the wave only if it exists.
                                if (waveView != null && waveAnimator == null) {
                                    waveAnimator = new WaveAnimator();
                                    // Example: 26% gives a 780 ms rise, and the counter below
                                    // ticks every 30 ms through 0..26, which is 27 ticks, so the
                                    // digits finish with the wave.
                                    waveAnimator.setExpandDuration(savingPercent * 30);
                                    waveAnimator.setShakeDuration(1000L);
                                    waveAnimator.playWave(waveView, savingPercent / 100f, true);
                                }
                                // A daemon timer, so it never keeps the process alive. The task
                                // cancels itself and its timer after the last value.
                                Timer timer = new Timer(true);// 数字增长
                                CounterTask counterTask = new CounterTask(0, savingPercent);
                                // The timer is stored before scheduling so that the final tick can
                                // cancel it.
                                counterTask.timer = timer;
                                timer.schedule(counterTask, 0,
                                        30);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                    });
                    scaleAnimator.start();
                }
            }
        }

        /**
         * Builds a scaleX and scaleY pair for each step transition and puts them all in one set
         * with staggered start delays, so each step starts when the previous one ends. With the
         * five default steps there are four transitions, eight animators and 800 ms in total. A
         * non-positive duration becomes 200 ms, and fewer than two steps fall back to scaleSteps.
         */
        private AnimatorSet createScaleAnimator(View view, long duration,
                float... steps) {
            if (view == null) {
                return null;
            }
            if (duration <= 0) {
                duration = 200;
            }
            if (steps == null || steps.length < 2) {
                steps = scaleSteps;
            }
            // Two animators per transition: slot 2i holds scaleX and slot 2i+1 holds scaleY.
            ObjectAnimator[] anims = new ObjectAnimator[(steps.length - 1) << 1];
            for (int i = 0; i < steps.length - 1; i++) {
                anims[i << 1] = ObjectAnimator.ofFloat(view, "scaleX", new float[]{steps[i],
                        steps[i + 1]});
                anims[i << 1].setDuration(duration);
                anims[i << 1].setStartDelay(i * duration);
                anims[(i << 1) + 1] = ObjectAnimator.ofFloat(view, "scaleY", new float[]{steps[i],
                        steps[i + 1]});
                anims[(i << 1) + 1].setDuration(duration);
                anims[(i << 1) + 1].setStartDelay(i * duration);
            }
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(anims);
            animSet.setInterpolator(new LinearInterpolator());
            return animSet;
        }

        @Override
        public void onClick(View v) {
            // Clears only once per view: bannerEnabled goes false and nothing here restores it.
            if (v.getId() == 1 && bannerEnabled) {// 点击清除
                savedBytesFloat = 0;
                flowValueText = "0";
                flowUnit = SkinUtils.getString2(R.string.flow_measurement_b);
                bannerEnabled = false;
                flowDataReady = false;
                // The window's right-side control is hidden after the clear.
                if (functionWindow != null) {
                    FunctionContainer.ContainerStyle containerStyle = functionWindow.getContainerStyle();
                    containerStyle.showRight = false;
                    functionWindow.setContainerStyle(containerStyle);
                }
                // The new start time is stored so the period is dated from this clear from now on.
                statStartTime = System.currentTimeMillis();
                settingManager.setSuperFlowLastClearTime(statStartTime);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        SkinUtils.getString2(R.string.flow_banner_desc_date_format_prefix),
                        Locale.CHINA);
                String datePrifix = simpleDateFormat.format(new Date(statStartTime));
                String dataPostfix = String.format(
                        SkinUtils.getString2(R.string.flow_banner_desc_postfix), flowValueText
                                + flowUnit);
                descText.setText(datePrifix + dataPostfix);
                // The collapse uses the old savingPercent, so it must run before refreshFlowStats
                // overwrites it; e.g. 26% collapses by -0.26 over 208 ms. If the wave never
                // started (zero saving, or the scale bounce not yet finished), nothing collapses.
                if (waveView != null && waveAnimator != null) {
                    waveAnimator.cancel();
                    waveAnimator.setCollapseDuration(savingPercent * 8);
                    waveAnimator.playWave(waveView, (float) (-savingPercent) / 100f, false);
                }
                if (digitText != null) {
                    digitText.setText("0");
                }
                // Stats are reset and then reloaded into the shared fields; the description keeps
                // the zero text written above.
                FlowStatistics.getInstance().requestReset();
                refreshFlowStats();
            }
        }

        /**
         * Scale keyframes for the bounce: shrink, overshoot, then settle back to 1.
         */
        final float[] scaleSteps = {1f, 0.7f, 1.1f, 0.9f, 1f};
        final int animDuration = 200;

        /**
         * 数字增长定时器
         */
        class CounterTask extends TimerTask {
            int fromValue;
            int toValue;
            int current;
            boolean ascending;
            Timer timer;

            public CounterTask(int fromValue, int toValue) {
                this.fromValue = fromValue;
                this.toValue = toValue;
                this.ascending = this.fromValue < this.toValue;
                current = this.fromValue;
            }

            @Override
            public void run() {
                // Each tick posts current and moves one step toward toValue, bounds included, so 0
                // to 26 posts 27 values. Equal bounds count as descending and post the single
                // value once. The first tick past the end cancels the task and its timer.
                if (ascending) {
                    if (current <= toValue) {
                        Message msg = handler.obtainMessage(1);
                        msg.arg1 = current++;
                        msg.sendToTarget();
                        return;
                    }
                } else {
                    if (current >= toValue) {
                        Message msg = handler.obtainMessage(1);
                        msg.arg1 = current--;
                        msg.sendToTarget();
                        return;
                    }
                }
                // Cancelling the Timer as well ends its thread, not just this task.
                cancel();
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }
}
