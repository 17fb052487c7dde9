/*
 * Builds a settings page that shows whether a default browser is set and offers one action button
 * for that state. The constructor chooses the layout: a bundle with showSecondView 100 goes
 * straight to the "has default" item; otherwise showDefaultState reads the default browser package
 * and calls either showBrowserLogo or addItem with type 0 or 2. Each button's view id is the
 * action onClick dispatches on: 0 launches the chooser through openHelpPage, 2 opens the system
 * default-app settings, and 3 dispatches action 13. The static setDefaultClicked, hintView and
 * logoBitmap are shared with handleDefaultBrowserResult, which a caller passes the returning
 * intent so it can undo what the type-0 click applied and toast the outcome.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.IntentUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.defaultbrowser.DefaultBrowserGuideManager;
import com.tencent.mtt.browser.setting.item.SettingItemStyle;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.setting.item.SettingPage;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class DefaultBrowserSettingView extends SettingPage implements
        View.OnClickListener {

    /**
     * Static, so it outlives any one page instance; when non-null it is removed from the content
     * container by releaseViews or handleDefaultBrowserResult, then nulled.
     */
    public static ImageView hintView;
    /**
     * Recycled and nulled in the same two places, so nothing may draw it after either of them
     * runs.
     */
    public static Bitmap logoBitmap;
    private com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout container;
    private StateTextView titleText;
    private StateTextView summaryText;
    private Drawable iconDrawable;
    /**
     * Stays -1 until addItem stores its type (0 or 2) or showBrowserLogo stores 1.
     */
    private int state = -1;
    /**
     * True between a tap on the type-0 button and the moment the result is handled; the
     * constructor, a failed launch and handleDefaultBrowserResult all clear it. Static so the
     * result handler can read it without a page instance.
     */
    public static boolean setDefaultClicked = false;

    public DefaultBrowserSettingView(Context context, Bundle params) {
        super(context);
        int showSecondView = 0;
        // Cleared on each construction so a pending click from an earlier page does not carry over
        // into this one.
        setDefaultClicked = false;
        if (params != null) {
            // A null bundle or a missing key leaves 0, which takes the showDefaultState path.
            showSecondView = params.getInt("showSecondView", 0);
        }

        // 100 is the value onClick case 3 puts in its bundle. It shows the type-2 item, whose
        // button opens system settings, without querying the current default.
        if (showSecondView == 100) {
            if (DeviceUtils.isMiui())
                addItem(SkinUtils.getBitmap(R.drawable.setting_has_default_browser_miui),
                        SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_default_item_QQ_default_text), null, 2);
            else
                addItem(SkinUtils.getBitmap(R.drawable.setting_has_default_browser),
                        SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_default_item_QQ_default_text), null, 2);
        } else {
            showDefaultState();
        }

        // Runs on every construction, whichever layout was chosen.
        DefaultBrowserGuideManager.getInstance().scheduleHide();
    }

    /**
     * Each step is null-guarded, so repeated calls do nothing extra; onHide calls this, so hiding
     * the page drops the hint view and the bitmap.
     */
    public static void releaseViews() {
        if (hintView != null) {
            // The view is detached before the reference is dropped, so it does not stay attached
            // with nothing left pointing to it.
            BrowserEngineManager.getInstance().getWindowManager().getContentContainer().removeView(hintView);
            hintView = null;
        }
        if (logoBitmap != null) {
            logoBitmap.recycle();
            logoBitmap = null;
        }
    }

    /**
     * Picks one of three layouts: this app is default (logo), another app is default (type 2), or
     * no default yet (type 0 with two step strings).
     */
    private void showDefaultState() {
        String defaultBrowser = IntentUtils2.getDefaultBrowserPackage();
        // A null or empty package means no default browser, which leads to the type-0 instructions
        // and their start button.
        if (!StringUtils.isEmpty(defaultBrowser)) {//判断是否已设置默认浏览器
            // 设为默认浏览器的是本应用
            if (defaultBrowser.equalsIgnoreCase(DeviceUtils.getPackageName())) {
                // Matching ignores case; when this app is the default, the logo view with a clear
                // button is shown instead of an addItem card.
                showBrowserLogo();
            } else {// 其它程序设为默认浏览器
                // Another app holds the default: a type-2 card with no summary, whose button opens
                // the system default-app settings.
                if (DeviceUtils.isMiui())
                    addItem(SkinUtils.getBitmap(R.drawable.setting_has_default_browser_miui),
                            SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_default_item_has_default_text), null, 2);
                else
                    addItem(SkinUtils.getBitmap(R.drawable.setting_has_default_browser),
                            SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_default_item_has_default_text), null, 2);
            }
        } else {
            // The image and step strings depend on the device: DeviceUtils.isMiui() devices get
            // their own image and the _miui steps.
            if (DeviceUtils.isMiui())
                addItem(SkinUtils.getBitmap(R.drawable.setting_no_default_browser_miui),
                        SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_start_set_default_step1_miui),
                        SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_start_set_default_step2_miui), 0);
            else {
                //SDK>16
                if (DeviceUtils.getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN) {
                    // API levels above JELLY_BEAN (16) use the sdk_16 image and the plain step
                    // strings.
                    addItem(SkinUtils.getBitmap(R.drawable.setting_no_default_browser_sdk_16),
                            SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_start_set_default_step1),
                            SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_start_set_default_step2), 0);
                } else {
                    // Older APIs reuse the _miui step strings, paired with the generic image.
                    addItem(SkinUtils.getBitmap(R.drawable.setting_no_default_browser),
                            SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_start_set_default_step1_miui),
                            SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_start_set_default_step2_miui), 0);
                }
            }
        }

    }

    /**
     * Builds one card (icon, title, optional summary) and a full-width action button below it
     * whose view id is type. It also records type in state. Exactly one call to this or
     * showBrowserLogo happens per page, since container, titleText and summaryText are overwritten
     * on each call.
     */
    private void addItem(Bitmap icon, String title, String summary, int type) {
        int iconHeight = 0;
        int vSpace = 0;
        state = type;
        container = createItemContainer(0);
        container.setTintColor(0, R.color.theme_color_setting_item_bg, 0, 0);

        Drawable drawable = null;
        // The icon is tinted with the unchecked-image color unless tinting is disabled in
        // settings. Either way, its target density is set to the display metrics.
        if (!BrowserEngineManager.getInstance().getSettingsStore().isIconTintDisabled()) {
            drawable = new BitmapDrawable(
                    BitmapUtils2.tintBitmap(icon, SkinUtils.getColor(R.color.theme_bookmark_item_unchecked_image_color)));
            ((BitmapDrawable) drawable).setTargetDensity(SkinUtils.getDisplayMetrics2());
        } else {
            drawable = new BitmapDrawable(icon);
            ((BitmapDrawable) drawable).setTargetDensity(SkinUtils.getDisplayMetrics2());
        }
        iconDrawable = drawable;

        //操作按钮
        StateTextView button = new StateTextView(getContext()) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                // The normal content is drawn first, then two 1 px divider lines in the item-line
                // color: one along the bottom row (height-1 to height) and one along the top row
                // (0 to 1).
                super.dispatchDraw(canvas);
                RectF paintRect = new RectF();
                Paint paint = new Paint();
                paint.setColor(SkinUtils.getColor(R.color.theme_color_setting_item_line));
                paintRect.set(0, getHeight() - 1, getWidth(), getHeight());
                canvas.drawRect(paintRect, paint);
                paintRect.set(0, 0, getWidth(), 1);
                canvas.drawRect(paintRect, paint);
            }
        };

        //图片
        DrawableHost imageView = null;
        LinearLayout.LayoutParams imageParams = null;
        if (drawable != null) {
            imageView = new DrawableHost(getContext());
            imageView.setImageDrawable(drawable);
            // The icon is drawn at half alpha in night mode and fully opaque otherwise.
            ViewAnimUtils.setAlpha(imageView, BrowserEngineManager.getInstance().getSettingsStore().isNightMode() ? 0.5f : 1.0f);
            // The icon's intrinsic height sets the image row height and also feeds the vSpace sums
            // below.
            iconHeight = drawable.getIntrinsicHeight();
            imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    iconHeight);
        }

        //Title
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        //Summary
        LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        titleText = new StateTextView(getContext());
        titleText.setTextColor(SkinUtils.getColor(R.color.theme_color_setting_push_text_normal));
        titleText.setTextSize(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.common_fontsize_t2));
        titleText.setText(title);
        titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);//靠左边显示

        summaryText = new StateTextView(getContext());
        summaryText.setTextColor(SkinUtils.getColor(R.color.theme_color_setting_push_text_normal));
        summaryText.setTextSize(SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.common_fontsize_t2));
        summaryText.setText(summary);
        summaryText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        if (type == 0) {

            if (imageView != null) {
                imageParams.topMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_no_default_top_margin);
                imageParams.bottomMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_no_default_top_margin);
                // vSpace is the space left in the item height after the string margin, the icon
                // and the top margin. For example, with an item height of 300, a string margin of
                // 20, an icon of 200 and a top margin of 30, vSpace = 300 - 20 - 200 - 30 = 50 px.
                vSpace = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_default_item_height)
                        - SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_no_default_string_margin)
                        - iconHeight
                        - SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_no_default_top_margin);
                titleParams.topMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_no_default_string_margin);
            }
            // vSpace goes under whichever text view ends the column: the title when there is no
            // summary, otherwise the summary.
            if (summary == null) {
                titleParams.bottomMargin = vSpace;
            } else {
                summaryParams.bottomMargin = vSpace;
            }
            button.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_default_item_start_set));
        } else {
            if (imageView != null) {
                // Types other than 0 use the has_default top margin above the icon, but the same
                // bottom margin as type 0.
                imageParams.topMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_has_default_top_margin);
                imageParams.bottomMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_no_default_top_margin);

                vSpace = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_default_item_height)
                        - SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_has_default_string_margin)
                        - iconHeight
                        - SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_has_default_top_margin);
            }
            button.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_default_button_clear_default));

            // With no summary, the title gets a fixed bottom margin instead of vSpace.
            if (summary == null) {
                titleParams.bottomMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_no_default_top_margin);
            }
        }
        if (imageView != null) {
            imageView.setLayoutParams(imageParams);
            container.addView(imageView);
        }

        //显示标题
        ThemeLinearLayout textColumn = new ThemeLinearLayout(getContext());
        textColumn.setOrientation(ThemeLinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;//水平居中显示

        // The text column is attached to the container for every type. For types other than 0 its side
        // margins are an eighth of the icon width, so a 400 px wide icon gives 50 px on each side.
        if (type != 0) {
            params.rightMargin = drawable.getIntrinsicWidth() / 8;
            params.leftMargin = drawable.getIntrinsicWidth() / 8;
        }
        container.addView(textColumn, params);

        titleText.setLayoutParams(titleParams);
        textColumn.addView(titleText);
        summaryText.setLayoutParams(summaryParams);

        // Only type 0 attaches the summary; for other types summaryText is configured but never
        // added to the layout.
        if (type == 0) {
            textColumn.addView(summaryText);
        }
        addView(container);

        // The id carries the item type so onClick can tell which action this button stands for.
        button.setId(type);
        button.setOnClickListener(this);
        button.setGravity(Gravity.CENTER);
        button.setPressedColorRes(R.color.theme_common_color_b1);
        button.setStateColorsSimple(0, R.color.theme_color_setting_item_bg, 0, 0);
        button.setFocusable(true);
        FrameLayout.LayoutParams params_button = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_height));
        // containerMarginTop and containerMargin come from SettingPage, so this button follows the
        // page's shared spacing.
        params_button.topMargin = containerMarginTop;
        params_button.bottomMargin = containerMargin;
        button.setLayoutParams(params_button);
        addView(button);
    }

    /**
     * Shown when this app is already the default browser: a logo, a centered label and a
     * SettingItemView with id 3.
     */
    private void showBrowserLogo() {
        state = 1;
        Drawable drawable = SkinUtils.getDrawable(R.drawable.setting_browser_logo);
        container = createItemContainer(0);
        container.setTintColor(0, R.color.theme_color_setting_item_bg, 0, 0);
        // If no drawable is returned, only the label and the button are added.
        if (drawable != null) {
            DrawableHost imageView = new DrawableHost(getContext());
            imageView.setImageDrawable(drawable);
            ViewAnimUtils.setAlpha(imageView, BrowserEngineManager.getInstance().getSettingsStore().isNightMode() ? 0.5f : 1.0f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, drawable.getIntrinsicHeight());
            params.topMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_default_logo_top_margin);

            imageView.setLayoutParams(params);
            container.addView(imageView);
        }

        StateTextView text = new StateTextView(getContext());
        text.setPressedColorRes(R.color.theme_color_setting_push_text_normal);
        text.setTextSize(SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.common_fontsize_t2));
        text.setText(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_default_QQbrowser));
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParam.topMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.dp_5);
        textParam.bottomMargin = SkinUtils.getDimensionPixelOffset2(com.tencent.mtt.intl.R.dimen.setting_container_margin);
        container.addView(text, textParam);
        addView(container);

        SettingItemView button  = new SettingItemView(getContext(), 103, new SettingItemStyle());
        // Id 3 routes taps to onClick case 3.
        button.setId(3);
        button.setTitle(SkinUtils.getString2(com.tencent.mtt.intl.R.string.setting_default_item_clear_default));
        button.setOnClickListener(this);
        FrameLayout.LayoutParams params_button = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.setting_item_height));
        params_button.topMargin = containerMarginTop;
        params_button.bottomMargin = containerMargin;

        addView(button, params_button);
    }

    /**
     * Dispatches on the view id that addItem or showBrowserLogo assigned: 0 starts the set-default
     * flow, 2 opens system settings, 3 dispatches action 13.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case 0:
                StatReport.getInstance().recordCode(372);
                // Set before the chooser launches, so the returning intent can be matched to this
                // click in handleDefaultBrowserResult.
                setDefaultClicked = true;
                if (setDefaultClicked) {
                    BrowserEngineManager browserEngine = BrowserEngineManager.getInstance();
                    // Applied here and released with the same arguments in openHelpPage's catch
                    // and in handleDefaultBrowserResult; both places must keep the arguments in
                    // step with this one.
                    browserEngine.getFeatureSettings().applyOrientation(null, 5, 2);
                    browserEngine.getWidgetManager().addFlag(null, 0x40);
                }
                openHelpPage();
                StatManager2.getInstance().reportUserBehavior("AWNM4");
                break;
            case 2:
                openDefaultSettings();
                break;
            case 3:
                Bundle params = new Bundle();
                params.putBoolean("needAnimation", true);
                params.putInt("showSecondView", 100);
                // Sends showSecondView 100, the value the constructor turns into the type-2 "has
                // default" item.
                dispatchAction(13, params);
                break;
        }
    }

    private void openDefaultSettings() {
        IntentUtils2.openDefaultAppSettings();
    }

    /**
     * Builds a VIEW intent for the help URL (the full or lite string depending on EngineConfig)
     * and sends it to the system resolver, so the user can pick this app and make it the default.
     */
    private void openHelpPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (EngineConfig.getInstance().isFullVersion())
            intent.setData(Uri.parse(SkinUtils.getString2(com.tencent.mtt.intl.R.string.help_url)));
        else
            intent.setData(Uri.parse(SkinUtils.getString2(com.tencent.mtt.intl.R.string.help_url_lite)));

        // BROWSABLE plus the help URL makes the chooser list apps that can open web links.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // The intent targets the system resolver class directly, with a separate class name on
        // Tencent ROMs. If the named component does not exist, startActivity throws
        // ActivityNotFoundException, and the catch below undoes the click's state and tells the user.
        if (DeviceUtils.isTencentRom()) {
            intent.setClassName("android", "com.tencent.qrom.app.TencentResolverActivity");
        } else {
            intent.setClassName("android", "com.android.internal.app.ResolverActivity");
        }
        // The result handler uses this extra to tell the chooser's return from other incoming
        // intents.
        intent.putExtra("set_default_browser", true);
        try {
            FunctionWindowManager.getInstance().getMainActivity().startActivity(intent);
        } catch (Throwable ex) {
            setDefaultClicked = false;
            BrowserEngineManager browserEngine = BrowserEngineManager.getInstance();
            browserEngine.getFeatureSettings().releaseOrientation(null, 5, 2);
            browserEngine.getWidgetManager().removeFlag(null, 0x40);
            ToastUtils.show(com.tencent.mtt.intl.R.string.setting_default_browser_failed, Toast.LENGTH_SHORT);
        }
    }

    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    public void onHide() {
        super.onHide();
        // Hiding the page also drops the static hint view and bitmap.
        releaseViews();
    }

    /**
     * Returns true only for an intent that carries set_default_browser; it then toasts the
     * outcome. For any other intent, it cleans up a pending click and returns false. A null intent
     * does nothing and returns false.
     */
    public static boolean handleDefaultBrowserResult(Intent intent) {
        boolean handled = false;
        if (intent != null) {
            if (intent.getBooleanExtra("set_default_browser", false)) {
                setDefaultClicked = false;
                BrowserEngineManager browserEngine;
                Bundle params = new Bundle();
                params.putInt("ViewID", 1);
                params.putInt("showSecondView", 13);
                browserEngine = BrowserEngineManager.getInstance();
                // Releases exactly what onClick case 0 applied.
                browserEngine.getFeatureSettings().releaseOrientation(null, 5, 2);
                browserEngine.getWidgetManager().removeFlag(null, 0x40);
                // Checked in order: this app is the only browser, then it is the default,
                // otherwise the attempt is reported as failed.
                if (IntentUtils2.isOnlyBrowser()) {//是否只有本浏览器可以打开网页
                    ToastUtils.show(com.tencent.mtt.intl.R.string.setting_default_browser_only, Toast.LENGTH_SHORT);
                } else if (IntentUtils2.isDefaultBrowser()) {//本浏览器是否已设为默认浏览器
                    ToastUtils.show(com.tencent.mtt.intl.R.string.setting_default_browser_succes, Toast.LENGTH_SHORT);
                    // The behavior report is sent only when the guide overlay was shown.
                    if (DefaultBrowserGuideManager.getInstance().overlayShown) {
                        StatManager2.getInstance().reportUserBehavior("AWNM6");
                    }
                } else {
                    ToastUtils.show(com.tencent.mtt.intl.R.string.setting_default_browser_failed, Toast.LENGTH_SHORT);
                }
                handled = true;
            } else {
                // A different intent arrived while a click was pending: this repeats releaseViews'
                // cleanup and releases the orientation and widget flag without showing a toast.
                if (setDefaultClicked) {
                    setDefaultClicked = false;
                    if (hintView != null) {
                        BrowserEngineManager.getInstance().getWindowManager().getContentContainer().removeView(hintView);
                        hintView = null;
                    }
                    if (logoBitmap != null) {
                        logoBitmap.recycle();
                        logoBitmap = null;
                    }

                    BrowserEngineManager browserEngine = BrowserEngineManager.getInstance();
                    browserEngine.getFeatureSettings().releaseOrientation(null, 5, 2);
                    browserEngine.getWidgetManager().removeFlag(null, 0x40);
                }
            }
        }
        return handled;
    }

}
