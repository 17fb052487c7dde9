/*
 * Builds a square banner badge with three stacked children: an outer ImageTextView that either
 * plays a loading drawable or draws a thin ring, a round logo centered inside it, and a small
 * finish mark pinned to one corner of the outer view. The type byte given to the constructor picks
 * the colors, logo, loading drawable and mark corner, and the vertical ratio scales every size.
 * Callers switch between loading and ring with startRotateOuter and stopRotateOuter, pulse the
 * logo with startScaleInner and stopScaleInner, and show or hide the mark with setNeedInnerMark.
 * Logo drawables are built on first use and cached per type.
 */
package com.tencent.mtt.browser.tmslite.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.ui.ripple.QBDrawableUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.SkinManager;
import com.tencent.mtt.browser.tmslite.inhost.TmsliteUtils;
import com.tencent.mtt.external.R;
import android.animation.Animator;
import android.animation.AnimatorSet;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimUtils;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

/**
 * A type other than the two constants stops initUI before any child is added, so the view keeps
 * only its layout params, the public methods find null children and do nothing, and getLogoView
 * returns null.
 */
public class TmsliteBannerCenterView extends QBRelativeLayout {
    public static final byte TYPE_RUBBISH_CLEAN = 1;
    public static final byte TYPE_APP_CLOSE = 2;

    /**
     * Per-type logo drawables, built on the first getBannerDrawable call and reused afterwards;
     * initUI only asks for the one matching mType.
     */
    Drawable mRubbishCleanBannerDrawable;
    Drawable mAppCloseBannerDrawable;

    ImageTextView mLoadVOuter;  // 外层可旋转的View
    DrawableHost mIvInner;   // 中心Logo
    DrawableHost mIvInnerMark;   // 中心Logo上面的标志

    /**
     * Scale animation for the logo, created on the first startScaleInner and dropped by
     * stopScaleInner, so the next start builds a fresh set.
     */
    AnimatorSet mScaleAnimators;

    /**
     * Stays -1 until initUI computes the inner side; getBannerDrawable returns null while it is
     * still -1.
     */
    int mIvInnerLen = -1;

    int mOuterlength;
    byte mType;
    float mVerRatio;
    /**
     * Read by the outer view's onDraw; it is false until stopRotateOuter first runs, so no ring is
     * drawn at first.
     */
    boolean mNeedCoil;
    boolean mNeedInnerMark;

    /**
     * Lets the mark's RelativeLayout rules align to the outer view's edges.
     */
    static final int ID_IV_OUTER = 1;

    /**
     * verRatio multiplies every dimension resource; needInnerMark false makes the mark start fully
     * transparent.
     */
    public TmsliteBannerCenterView(Context context, byte type, float verRatio, boolean needInnerMark) {
        super(context);
        mType = type;
        mVerRatio = verRatio;
        mNeedInnerMark = needInnerMark;
        initUI();
    }

    private void initUI() {
        // Scaled sizes are truncated by the int cast: an outer dimension of 100 px with ratio 0.85
        // gives 85 px, and with 0.855 still gives 85.
        mOuterlength = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_banner_center_view_outer_length));
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(mOuterlength, mOuterlength);
        rl.topMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_banner_center_view_top_margin));
        setLayoutParams(rl);

        Context context = getContext();

        final Paint coilPaint = new Paint();
        switch (mType) {
            case TYPE_RUBBISH_CLEAN:
                coilPaint.setColor(ResourceUtils.getColor(R.color.tmslite_clean_banner_coil_color));
                break;
            case TYPE_APP_CLOSE:
                coilPaint.setColor(ResourceUtils.getColor(R.color.tmslite_close_banner_coil_color));
                break;
            default:
                return;
        }
        coilPaint.setAntiAlias(true);
        coilPaint.setStyle(Paint.Style.STROKE);
        final int coilWidth = ResourceUtils.getDimensionPixelSize(R.dimen.safety_tmslite_banner_coil_width);
        coilPaint.setStrokeWidth(coilWidth);
        // The rect is inset by the full stroke width, and a stroke is centered on its path, so
        // with an 80 px view and a 4 px stroke the rect runs from 4 to 76 and the painted ring
        // covers 2 to 78.
        final RectF rectF = new RectF(coilWidth, coilWidth, mOuterlength - coilWidth, mOuterlength - coilWidth);
        mLoadVOuter = new ImageTextView(context, ImageTextView.Style.ImageTopTextBottom, false) {
            // The image is drawn first and the full 360 degree ring on top of it; rect and paint
            // are captured once here, so the ring does not follow later size changes.
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (mNeedCoil) {
                    canvas.drawArc(rectF, 0, 360, false, coilPaint);
                }
            }
        };
        mLoadVOuter.setId(ID_IV_OUTER);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mOuterlength, mOuterlength);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLoadVOuter.setLayoutParams(rlp);
        mLoadVOuter.setBackgroundColor(0);
        addView(mLoadVOuter);

        mIvInner = new DrawableHost(context);
        mIvInnerLen = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_banner_center_view_inner_length));
        RelativeLayout.LayoutParams innerRLP = new RelativeLayout.LayoutParams(mIvInnerLen, mIvInnerLen);
        innerRLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIvInner.setLayoutParams(innerRLP);
        mIvInner.setScaleType(ImageView.ScaleType.FIT_XY);
        mIvInner.setUseMaskForNightMode(true);
        addView(mIvInner);

        mIvInnerMark = new DrawableHost(context);
        int innerMarkLength = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_banner_center_view_inner_mark_length));
        mIvInnerMark.setScaleType(ImageView.ScaleType.FIT_XY);
        // The mark is always added and is hidden through alpha instead of being left out, so
        // setNeedInnerMark can fade it back in later.
        if (!mNeedInnerMark) {
            ViewAnimUtils.setAlpha(mIvInnerMark, 0f);
        }

        mIvInnerMark.setUseMaskForNightMode(true);
        addView(mIvInnerMark);
        switch (mType) {
            case TYPE_RUBBISH_CLEAN: {
                // For cleaning, the mark sits at the outer view's bottom-right corner, pushed
                // inward by the scaled right and bottom margins.
                mIvInner.setImageDrawable(getBannerDrawable(TYPE_RUBBISH_CLEAN));
                RelativeLayout.LayoutParams rlpInnerMark = new RelativeLayout.LayoutParams(innerMarkLength, innerMarkLength);
                rlpInnerMark.addRule(RelativeLayout.ALIGN_BOTTOM, ID_IV_OUTER);
                rlpInnerMark.addRule(RelativeLayout.ALIGN_RIGHT, ID_IV_OUTER);
                rlpInnerMark.rightMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_clean_banner_center_view_inner_mark_right_margin));
                rlpInnerMark.bottomMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_clean_banner_center_view_inner_mark_bottom_margin));
                mIvInnerMark.setLayoutParams(rlpInnerMark);
                mIvInnerMark.setImageIds(R.drawable.tmslite_rubbish_clean_finish_mark);
            }
            break;
            case TYPE_APP_CLOSE: {
                mIvInner.setImageDrawable(getBannerDrawable(TYPE_APP_CLOSE));
                RelativeLayout.LayoutParams rlpInnerMark = new RelativeLayout.LayoutParams(innerMarkLength, innerMarkLength);
                // For app closing, the mark sits at the outer view's top-right corner, pushed
                // inward by the scaled top and right margins.
                rlpInnerMark.addRule(RelativeLayout.ALIGN_TOP, ID_IV_OUTER);
                rlpInnerMark.addRule(RelativeLayout.ALIGN_RIGHT, ID_IV_OUTER);
                rlpInnerMark.topMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_close_banner_center_view_inner_mark_top_margin));
                rlpInnerMark.rightMargin = (int) (mVerRatio * ResourceUtils.getDimensionPixelSize(R.dimen.tmslite_close_banner_center_view_inner_mark_right_margin));
                mIvInnerMark.setLayoutParams(rlpInnerMark);
                mIvInnerMark.setImageIds(R.drawable.tmslite_app_close_finish_mark);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Layers the type's logo, centered, over an oval of radius half the inner side in the type's
     * color, and caches the result. When the oval comes back null nothing is cached, so the next
     * call tries again; when the logo resource is missing, the bare oval is cached.
     */
    private Drawable getBannerDrawable(byte type) {
        Drawable drawable = null;
        switch (type) {
            case TYPE_RUBBISH_CLEAN:
                if (mRubbishCleanBannerDrawable == null) {
                    if (mIvInnerLen == -1) {
                        return null;
                    }
                    Drawable bgDrawable = QBDrawableUtils.getOvalDrawable(mIvInnerLen >> 1,
                            ResourceUtils.getColor(R.color.safety_tmslite_banner_icon_bg_color_orange));
                    if (bgDrawable != null) {
                        Drawable fgDrawable = ResourceUtils.getDrawable(R.drawable.tmslite_rubbish_clean_logo);
                        if (fgDrawable != null) {
                            if (SkinManager.getInstance().isNightMode()) {
                                // 255 * 0.5 is truncated to 127. Night mode is only checked when
                                // the drawable is first built, so the cached drawable keeps the
                                // alpha chosen at that moment.
                                fgDrawable.setAlpha((int) (255 * 0.5f));
                            }
                            mRubbishCleanBannerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, fgDrawable});
                            // The shift binds more loosely than the subtraction, so this is (inner
                            // - width) / 2: an inner side of 60 and a 40 px wide logo give an
                            // inset of 10 on both sides, which leaves the logo centered at its own
                            // width.
                            int left = (mIvInnerLen - fgDrawable.getIntrinsicWidth() >> 1);
                            int top = (mIvInnerLen - fgDrawable.getIntrinsicHeight() >> 1);
                            ((LayerDrawable) mRubbishCleanBannerDrawable).setLayerInset(1, left, top, left, top);
                        } else {
                            mRubbishCleanBannerDrawable = bgDrawable;
                        }
                    }
                }
                drawable = mRubbishCleanBannerDrawable;
                break;
            case TYPE_APP_CLOSE:
                if (mAppCloseBannerDrawable == null) {
                    if (mIvInnerLen == -1) {
                        return null;
                    }
                    Drawable bgDrawable = QBDrawableUtils.getOvalDrawable(mIvInnerLen >> 1,
                            ResourceUtils.getColor(R.color.safety_tmslite_banner_icon_bg_color_blue));
                    if (bgDrawable != null) {
                        Drawable fgDrawable = ResourceUtils.getDrawable(R.drawable.safety_tmslite_qqsecure_logo);
                        if (fgDrawable != null) {
                            if (SkinManager.getInstance().isNightMode()) {
                                fgDrawable.setAlpha((int) (255 * 0.5f));
                            }
                            mAppCloseBannerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, fgDrawable});
                            int left = (mIvInnerLen - fgDrawable.getIntrinsicWidth() >> 1);
                            int top = (mIvInnerLen - fgDrawable.getIntrinsicHeight() >> 1);
                            ((LayerDrawable) mAppCloseBannerDrawable).setLayerInset(1, left, top, left, top);
                        } else {
                            mAppCloseBannerDrawable = bgDrawable;
                        }
                    }
                }
                drawable = mAppCloseBannerDrawable;
                break;
            default:
                break;
        }
        return drawable;
    }

    /**
     * Turns the ring off, sets the type's loading drawable sized to the outer square, then starts
     * loading. Only a GradientDrawable resource is sized and set; for any other kind, startLoading
     * runs with whatever image the outer view already holds.
     */
    public void startRotateOuter() {
        if (mLoadVOuter != null) {
            mNeedCoil = false;
            if (mOuterlength > 0) {
                Drawable loadDrawable;
                switch (mType) {
                    case TYPE_RUBBISH_CLEAN:
                        loadDrawable = ResourceUtils.getDrawable(R.drawable.tmslite_rubbish_clean_loading_icon);
                        break;
                    case TYPE_APP_CLOSE:
                        loadDrawable = ResourceUtils.getDrawable(R.drawable.tmslite_app_close_loading_icon);
                        break;
                    default:
                        return;
                }
                // mutate comes before setSize and setAlpha so that both change this instance and
                // not the state it shares with other drawables loaded from the same resource.
                // Night mode is read here from the settings store, while the logo path asks
                // SkinManager.
                if (loadDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) loadDrawable).mutate();
                    ((GradientDrawable) loadDrawable).setSize(mOuterlength, mOuterlength);
                    if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
                        loadDrawable.setAlpha((int) (255 * 0.5f));
                    }
                    mLoadVOuter.setImage(loadDrawable);
                }
            }
            mLoadVOuter.startLoading();
        }
    }

    /**
     * The reverse of startRotateOuter: the ring flag is turned back on, loading stops and the
     * image is cleared, so the ring alone shows where the loading drawable was.
     */
    public void stopRotateOuter() {
        if (mLoadVOuter != null) {
            mNeedCoil = true;
            mLoadVOuter.stopLoading();
            mLoadVOuter.setImage((android.graphics.drawable.Drawable) null);
        }
    }

    /**
     * The set is built once through TmsliteUtils and reused by later starts. A listener passed in
     * stays attached across later starts until stopScaleInner discards the set.
     */
    public void startScaleInner(Animator.AnimatorListener l) {
        if (mIvInner != null) {
            if (mScaleAnimators == null) {
                mScaleAnimators = TmsliteUtils.getLogoScaleAnim(mIvInner, -1, null);
            }
            if (mScaleAnimators != null) {
                // A given listener is held only once by the cached set, however often this runs.
                if (l != null) {
                    mScaleAnimators.removeListener(l);
                    mScaleAnimators.addListener(l);
                }
                mScaleAnimators.start();
            }
        }
    }

    /**
     * cancel leaves the logo at whatever scale the animation had reached, so the scale is reset to
     * 1 afterwards. The reset is skipped on pre-Honeycomb devices, which lack setScaleX. Listeners
     * go away with the discarded set and must be passed again to the next startScaleInner.
     */
    @SuppressLint("NewApi")
    public void stopScaleInner() {
        if (mIvInner != null) {
            if (mScaleAnimators != null) {
                mScaleAnimators.cancel();
                mScaleAnimators = null;
            }
            if (!DeviceUtils.sLessHoneycomb) {
                mIvInner.setScaleX(1f);
                mIvInner.setScaleY(1f);
            }
        }
    }

    /**
     * The inner logo host, or null when the type was not recognized.
     */
    public View getLogoView() {
        return mIvInner;
    }

    /**
     * While the mark is wanted, each call re-applies night masking and redraws it. Visibility
     * changes only when the flag flips: false to true fades the mark to full alpha over 512 ms,
     * and true to false hides it at once with no animation.
     */
    public void setNeedInnerMark(boolean needInnerMark) {
        if (mIvInnerMark != null) {
            if (mNeedInnerMark) {
                mIvInnerMark.setUseMaskForNightMode(true);
                mIvInnerMark.invalidate();
            }
            if (mNeedInnerMark != needInnerMark) {
                mNeedInnerMark = needInnerMark;
                if (mNeedInnerMark) {
                    ViewAnimator.animate(mIvInnerMark)
                            .alpha(1f).setDuration(512).setStartDelay(0).start();
                } else {
                    ViewAnimUtils.setAlpha(mIvInnerMark, 0f);
                }
            }
        }
    }
}
