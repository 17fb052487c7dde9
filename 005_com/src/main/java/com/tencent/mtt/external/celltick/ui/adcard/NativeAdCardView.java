/*
 * Renders one Facebook NativeAd as a card: a header row with icon and title, a fixed-height media
 * area with the AdChoices badge over its top edge, and a footer holding social context, body text
 * and a call-to-action button. The child views are built once in the constructor. bindData fills
 * them from an AdData whose adObject is a NativeAd and registers the card with the SDK, and
 * unregisterAd detaches it again on rebind or release. startRipple and stopRipple only set fields
 * that dispatchDraw reads on each frame through drawRipple. calculateHeight gives callers the card
 * height from the same pixel constants the layout uses.
 */
package com.tencent.mtt.external.celltick.ui.adcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.tencent.mtt.R;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.external.celltick.core.data.AdData;
import com.tencent.mtt.external.celltick.core.render.CelltickPainter;
import com.tencent.mtt.intl.R.dimen;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.ArrayList;
import java.util.List;

public class NativeAdCardView extends QBRelativeLayout implements Handler.Callback, CardCallback {

    /**
     * All sizes are converted to pixels once, when the class loads; initViews and calculateHeight
     * read the same constants, so a layout change here must be matched in calculateHeight's sum.
     */
    private static final int cardPadding = ResourceUtils.getDimensionPixelSize(dimen.dp_40);
    private static final int smallSpacing = ResourceUtils.getDimensionPixelSize(dimen.dp_14);
    private static final int headerTopMargin = ResourceUtils.getDimensionPixelSize(dimen.dp_8);
    private static final int titleTextSize = ResourceUtils.getTextSize(dimen.textsize_16);
    private static final int captionTextSize = ResourceUtils.getTextSize(dimen.textsize_14);
    private static final int contentLeftMargin = ResourceUtils.getDimensionPixelSize(dimen.dp_16);
    private static final int contentRightMargin = ResourceUtils.getDimensionPixelSize(dimen.dp_16);
    private static final int mediaTopMargin = ResourceUtils.getDimensionPixelSize(dimen.dp_8);
    private static final int mediaLeftMargin = ResourceUtils.getDimensionPixelSize(dimen.dp_16);
    private static final int mediaRightMargin = ResourceUtils.getDimensionPixelSize(dimen.dp_16);
    private static final int bottomPadding = ResourceUtils.getDimensionPixelSize(dimen.dp_12);
    private static final int bodyTextSize = ResourceUtils.getTextSize(dimen.textsize_T2);

    // 组件尺寸
    private static final int mediaHeight = ResourceUtils.getDimensionPixelSize(dimen.dp_120);
    private static final int buttonHeight = ResourceUtils.getDimensionPixelSize(dimen.dp_30);
    private static final int buttonWidth = ResourceUtils.getDimensionPixelSize(dimen.dp_110);
    private static final int footerHeight = ResourceUtils.getDimensionPixelSize(dimen.dp_78);
    private static final int sideSpacing = ResourceUtils.getDimensionPixelSize(dimen.dp_16);
    private static final int tinySpacing = ResourceUtils.getDimensionPixelSize(dimen.dp_11);
    private static final int adIconSize = ResourceUtils.getDimensionPixelSize(dimen.dp_35);


    private MediaView mediaView;
    private ThemeLinearLayout headerLayout;
    private DrawableHost iconView;
    private StateTextView titleView;
    private QBTextView callToActionView;
    private QBTextView bodyView;
    private QBTextView socialContextView;
    private ThemeLinearLayout footerLayout;
    private ThemeLinearLayout adChoicesContainer;

    AdChoicesView adChoicesView;

    private AdData adItem;
    private AdCardController controller;

    /**
     * RelativeLayout rules refer to siblings by id, so each anchor needs one: the header uses
     * viewIdA, the media view viewIdK and the footer viewIdJ.
     */
    private final int viewIdA = 1000;
    private final int viewIdB = 1001;
    private final int viewIdC = 1002;
    private final int viewIdD = 1003;
    private final int viewIdE = 1004;
    private final int viewIdF = 1005;
    private final int viewIdG = 1006;
    private final int viewIdH = 1007;
    private final int viewIdI = 1008;
    private final int viewIdJ = 1009;
    private final int viewIdK = 1010;

    private int strokeWidth = ResourceUtils.getTextSize(dimen.dp_2);
    /**
     * A centre of (-1, -1) means no ripple has been started; drawRipple then neither draws nor
     * resets the background.
     */
    private int centerX = -1;    //波纹中心X坐标
    private int centerY = -1;    //波纹中心Y坐标
    public int rippleRadius = 0;
    /**
     * backgroundColor holds a resolved colour value, while the title, press and accent fields hold
     * colour resource ids that the text views resolve themselves.
     */
    private int backgroundColor = 0;
    private int titleTextColor = 0;
    private int titlePressColor = 0;
    private int accentColor;
    private boolean pressed = false;
    private boolean rippling = false;

    public NativeAdCardView(Context context) {
        super(context);
        // Colours must be set before initViews, which applies them to the background, the title,
        // the text views and the button.
        backgroundColor = ResourceUtils.getColor(R.color.celltick_tab_bg_color_d0);
        titleTextColor = R.color.celltick_title_text_color;
        titlePressColor = R.color.celltick_title_text_press_color;
        accentColor = R.color.main_setting_upgrader_color;
        initViews(context);
    }

    @Override
    public boolean handleMessage(Message message) {
        // What 0 starts the repeating fade and what 1 clears it; any other code returns false, so
        // the Handler falls back to its own handleMessage.
        boolean handled = true;
        switch (message.what) {
            case 0:
                startFade();
                break;
            case 1:
                stopFade();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void initViews(Context context) {
        setBackgroundColor(backgroundColor);
        // The header is a horizontal row across the top, holding the icon and then up to two bold,
        // ellipsized title lines, both vertically centred.
        headerLayout = new ThemeLinearLayout(context);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerParams.topMargin = headerTopMargin;
        headerParams.leftMargin = contentLeftMargin;
        headerParams.rightMargin = contentRightMargin;
        headerLayout.setId(viewIdA);
        addView(headerLayout, headerParams);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Adding ad icon.
        iconView = new DrawableHost(context);
        LinearLayout.LayoutParams iconViewParams =
                new LinearLayout.LayoutParams(adIconSize, adIconSize);
        iconViewParams.gravity = Gravity.CENTER_VERTICAL;
        headerLayout.addView(iconView, iconViewParams);

        // Adding title.
        LinearLayout.LayoutParams titleViewParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView = new StateTextView(context);
        titleView.setPadding(ResourceUtils.getDimensionPixelSize(dimen.dp_5), 0, 0, 0);
        titleView.setNormalColorRes(titleTextColor);
        titleViewParams.gravity = Gravity.CENTER_VERTICAL;
        titleView.setMaxLines(2);
        titleView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(titleTextSize);
        titleView.setLayoutParams(titleViewParams);
        headerLayout.addView(titleView);

        // The media view sits below the header at the fixed mediaHeight, and calculateHeight
        // counts both that height and its top margin.
        mediaView = new MediaView(context);
        mediaView.setId(viewIdK);
        RelativeLayout.LayoutParams mediaViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, mediaHeight);
        mediaViewParams.addRule(RelativeLayout.BELOW, viewIdA);//BELOW 下&位于
        mediaViewParams.topMargin = mediaTopMargin;
        mediaViewParams.leftMargin = mediaLeftMargin;
        mediaViewParams.rightMargin = mediaRightMargin;
        mediaView.setGravity(Gravity.CENTER);
        addView(mediaView, mediaViewParams);

        // AdChoices
        adChoicesContainer = new ThemeLinearLayout(context);
        RelativeLayout.LayoutParams adChoicesContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adChoicesContainer.setGravity(Gravity.LEFT);
        adChoicesContainerParams.addRule(RelativeLayout.BELOW, viewIdA);// 下
        adChoicesContainerParams.topMargin = mediaTopMargin;
        adChoicesContainerParams.leftMargin = mediaLeftMargin;
        adChoicesContainerParams.rightMargin = mediaRightMargin;
        adChoicesContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(adChoicesContainer, adChoicesContainerParams);

        // 下边
        footerLayout = new ThemeLinearLayout(context);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, footerHeight);
        footerLayout.setId(viewIdJ);
        footerParams.addRule(RelativeLayout.BELOW, viewIdK);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerParams.topMargin = mediaTopMargin;
        footerParams.leftMargin = mediaLeftMargin;
        footerParams.rightMargin = mediaRightMargin;
        addView(footerLayout, footerParams);

        ThemeLinearLayout verticalContainer = new ThemeLinearLayout(context);
        LinearLayout.LayoutParams verticalContainerParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weights 3 and 1 split the footer's leftover width between the text column and the
        // call-to-action button, on top of their own widths.
        verticalContainerParams.weight = 3;
        verticalContainer.setOrientation(LinearLayout.VERTICAL);
        verticalContainer.setPadding(0, 0, ResourceUtils.getDimensionPixelSize(dimen.dp_10), 0);
        footerLayout.addView(verticalContainer, verticalContainerParams);

        // Adding social context.
        socialContextView = new QBTextView(context);
        LinearLayout.LayoutParams socialContextViewParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        socialContextView.setEllipsize(TextUtils.TruncateAt.END);
        socialContextView.setGravity(15);
        socialContextView.setMaxLines(2);
        socialContextView.setPadding(0, 0, ResourceUtils.getDimensionPixelSize(dimen.dp_5), 0);
        socialContextView.setTextColorId(titleTextColor);
        socialContextView.setTextSize(bodyTextSize);
        verticalContainer.addView(socialContextView, socialContextViewParams);

        // Adding body.
        bodyView = new QBTextView(context);
        LinearLayout.LayoutParams bodyViewParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);
        bodyView.setGravity(15);
        bodyView.setMaxLines(2);
        bodyView.setTextColorId(titleTextColor);
        bodyView.setTextSize(bodyTextSize);
        verticalContainer.addView(bodyView, bodyViewParams);

        // Adding call to action.
        callToActionView = new QBTextView(context);
        LinearLayout.LayoutParams callToActionViewParams =
                new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        callToActionViewParams.gravity = Gravity.CENTER_VERTICAL;
        callToActionViewParams.weight = 1;
        callToActionView.setBackgroundIds(0, accentColor);
        callToActionView.setGravity(Gravity.CENTER);
        callToActionView.setPadding(ResourceUtils.getDimensionPixelSize(dimen.dp_3), 0,
                ResourceUtils.getDimensionPixelSize(dimen.dp_3), 0);
        callToActionView.setTextColorId(R.color.white);
        callToActionView.setMaxLines(1);
        callToActionView.setTextSize(ResourceUtils.getTextSize(dimen.textsize_T3));
        footerLayout.addView(callToActionView, callToActionViewParams);
        pressed = false;
        // Starts the title in its normal colour, since pressed was just set to false.
        setTitlePressed(pressed);
    }

    @Override
    public void bindData(Object obj, boolean toBeReleased) {
        // The previous item is kept so its ad can be unregistered before the new ad is registered
        // on the same views.
        AdData previousItem = adItem;
        adItem = (AdData) obj;

        // Only a NativeAd refreshes the views. For other data the adItem field still changes, and
        // dispatchDraw passes it to CelltickPainter, but the views keep the last ad's content.
        if (adItem != null && adItem.adObject != null &&
                adItem.adObject instanceof NativeAd) {
            NativeAd ad = (NativeAd) adItem.adObject;
            if (ad != null) {
                unregisterAd(previousItem);
                titleView.setText(ad.getAdTitle());
                socialContextView.setText(ad.getAdSocialContext());
                bodyView.setText(ad.getAdBody());
                callToActionView.setText(ad.getAdCallToAction());
                // The SDK helper fetches the icon image and places it directly into iconView.
                NativeAd.downloadAndDisplayImage(ad.getAdIcon(), iconView);

                // AdChoicesView is created once, for the first ad bound, and is reused for later
                // ads.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(getContext(), ad, true);
                }

                // A view can have only one parent, so it is detached before addView; otherwise a
                // rebind would throw IllegalStateException.
                if (adChoicesContainer != null && adChoicesView.getParent() != null)
                    adChoicesContainer.removeView(adChoicesView);
                adChoicesContainer.addView(adChoicesView);

                ad.setMediaViewAutoplay(true);
                mediaView.setNativeAd(ad);
                // These five children are the click targets, and the whole card is passed as the
                // view the SDK tracks for this ad.
                List<View> clickable = new ArrayList<View>();
                clickable.add(titleView);
                clickable.add(mediaView);
                clickable.add(socialContextView);
                clickable.add(bodyView);
                clickable.add(callToActionView);
                // 把这个view（this）大布局注册到Facebook上，代表这个大布局
                ad.registerViewForInteraction(this, clickable);
            }
        }

    }

    @Override
    public void onThemeChanged() {
        // Colours are reloaded after a theme switch, and the title takes its pressed or normal
        // colour from the pressed field.
        super.onThemeChanged();
        backgroundColor = ResourceUtils.getColor(R.color.celltick_tab_bg_color_d0);
        titleTextColor = R.color.celltick_title_text_color;
        titlePressColor = R.color.celltick_title_text_press_color;
        setBackgroundColor(backgroundColor);
        if (titleView != null) {
            titleView.setNormalColorRes(pressed ? titlePressColor : titleTextColor);
        }
    }

    @Override
    public void release() {
        // Destroys the controller if one is set, then detaches the current ad from this view so
        // the SDK stops tracking it.
        if (controller != null) {
            controller.destroy();
        }
        unregisterAd(adItem);
    }

    private void unregisterAd(AdData item) {
        // Null items and non-NativeAd objects are skipped, so the first bind, when there is no
        // previous item, passes through.
        if (item != null && item.adObject instanceof NativeAd) {
            ((NativeAd) item.adObject).unregisterView();
        }
    }

    @Override
    public void onVisibilityChanged(final int type) {
        // Calls off the main thread are ignored; only type 1 is acted on, and only when a
        // controller exists.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            switch (type) {
                case 1:
                    if (controller != null) {
                        controller.onVisible();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setTitlePressed(boolean pressed) {
        // Only recolours the title; the pressed field that onThemeChanged reads is left unchanged.
        this.titleView.setNormalColorRes(pressed ? titlePressColor : titleTextColor);
    }

    @Override
    public void onShown() {

    }

    /**
     * Expected card height for a given width. Returns 0 for a null context or data, a zero width,
     * data that is not AdData, or a width smaller than the margins. Otherwise the result does not
     * depend on the width: 35+78+8+8+120+8+12 = 269dp, about 538px at density 2.
     */
    public static int calculateHeight(Context context, int width, Object data) {
        int contentWidth = 0;
        int height = 0;
        if (data != null &&
                context != null &&
                width != 0 &&
                data instanceof AdData) {

            contentWidth = width - contentRightMargin - contentRightMargin;

            if (contentWidth >= 0) {
                // The sum is icon height, footer height, header top margin, media height, the
                // media top margin twice (above the media and above the footer) and the bottom
                // padding.
                height = adIconSize + footerHeight + headerTopMargin + mediaHeight +
                        mediaTopMargin + mediaTopMargin + bottomPadding;
            }
        }
        return height;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the ripple and CelltickPainter's drawing land on top of
        // them. Passing the fields makes drawRipple's x and y equal to centerX and centerY.
        super.dispatchDraw(canvas);
        drawRipple(canvas, centerX, centerY, rippling);
        CelltickPainter.draw(this, canvas, adItem);
    }

    @Override
    public int getViewType() {
        // Every instance returns the same constant, 3.
        return 3;
    }

    @Override
    public void startRipple(int x, int y) {
        // Resetting the radius to 0 makes each call start a new circle. postInvalidate can be
        // called from any thread, and the redraw runs dispatchDraw, which keeps the ripple
        // growing.
        centerX = x;
        centerY = y;
        rippling = true;
        rippleRadius = 0;
        postInvalidate();
    }

    @Override
    public void stopRipple() {
        // With rippling false, the next drawRipple stops growing the circle and resets the
        // background colour.
        rippling = false;
        postInvalidate();
    }


    private void startFade() {
        startAnimation(createFadeAnimation());
    }

    private void stopFade() {
        clearAnimation();
    }

    private AnimationSet createFadeAnimation() {
        // The alpha goes from full opacity to 0.1 over 1800 ms, because the duration set on the
        // AnimationSet is pushed to its child. A repeat count of -1 equals Animation.INFINITE.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.1F);

        int repeatCount = -1;

        alphaAnimation.setRepeatCount(repeatCount);
        animationSet.setDuration(1800L);
        animationSet.addAnimation(alphaAnimation);

        return animationSet;
    }

    // Expanding, fading circle around (centerX, centerY); once stopped, the background is reset.
    public void drawRipple(Canvas canvas, int x, int y, boolean rippling) {
        // Example: a 600x540 card gives maxRadius 600. Inside the first branch rippling is true,
        // so each frame adds 600/30 = 20px. After the first frame the radius is 20 and alpha is
        // (int)((1 - 20/600) * 31) = 29. The radius reaches 600 after 30 frames, by which point
        // alpha has fallen to 0.
        int maxRadius = Math.max(getWidth(), getHeight());
        boolean noCenter = (x == -1) && (y == -1);

        if (!noCenter && (rippleRadius < maxRadius) && rippling) {
            rippleRadius += (rippling ? maxRadius / 30 : maxRadius / 10);
            float alpha = 1.0f * rippleRadius / maxRadius;
            int alphaValue = (int) ((1 - alpha) * 31);
            CelltickPainter.ripplePaint.setAlpha(alphaValue);
            canvas.drawCircle(centerX, centerY, rippleRadius, CelltickPainter.ripplePaint);
            // Requests the next frame; the loop ends once the radius reaches maxRadius or rippling
            // is cleared.
            postInvalidate();
        } else if (!noCenter && !rippling) {
            // This runs on every draw after stopRipple while a centre is set.
            setBackgroundColor(backgroundColor);
        }
    }

}
