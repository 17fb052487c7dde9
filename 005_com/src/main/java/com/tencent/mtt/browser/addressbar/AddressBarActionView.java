/*
 * Draws the address bar's left icon: the search engine bitmap, a fixed image set by resource ids,
 * a loading indicator, or nothing. `updateIcon` picks among these from the `leftButtonType` of
 * each `AddressBarState` it gets. `currentType` holds the last type, so a repeated type only
 * redoes the loading/static swap that type 2 needs. `iconState` records which image is up (0
 * engine bitmap, 1 loading, 2 fixed image). As a `TextWatcher` it swaps images while type 5 is
 * active, and as a settings `ChangeListener` it reloads the engine bitmap.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

public class AddressBarActionView extends ThemedFrameLayout implements TextWatcher,
        SearchEngineManager.ChangeListener {

    DrawableHost iconView;
    AddressBarLoadingIcon loadingView;
    /**
     * Starts at 3, the type that hides the view, so a first state of type 3 changes nothing and
     * the view stays GONE as the constructor left it.
     */
    byte currentType = 3;
    Bitmap defaultIcon = null;
    private static final int iconPadding = SkinUtils.getDimensionPixelSize2(R.dimen.dp_8);
    private static final int iconSize = SkinUtils.getDimensionPixelSize2(R.dimen.dp_20);
    /**
     * The square each child occupies is the icon plus padding on both sides. For example, a 40 px
     * icon with 16 px padding gives a 72 px square.
     */
    private static final int viewSize = iconSize + 2 * iconPadding;

    /**
     * 0 means the engine bitmap is shown, 1 the loading view and 2 the fixed image. Comparing
     * against it skips redundant image and visibility changes.
     */
    byte iconState = 0;
    
    public AddressBarActionView(Context context) {
        super(context);
        setFocusable(true);
        iconView = new DrawableHost(context);
        iconView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        iconView.setVisibility(View.GONE);
        iconView.setImageSize(iconSize, iconSize);
        iconView.setClickable(false);
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        addView(iconView, new FrameLayout.LayoutParams(viewSize, viewSize, Gravity.CENTER_VERTICAL
                | Gravity.CENTER_HORIZONTAL));
        setVisibility(View.GONE);
        // The listener is registered here as well as on attach. The engine bitmap is read at once
        // so types 0 and 5 have something to draw before any settings change.
        BrowserEngineManager.getInstance().getBrowserSettings().addListener(this);
        defaultIcon = BrowserEngineManager.getInstance().getBrowserSettings().getEngineIcon();
    }

    /**
     * The loading view is built at most once, with the same size and padding as `iconView`,
     * starting hidden. Callers that may run before it exists go through `setViewVisibility` or a
     * null check.
     */
    void ensureLoadingView() {
        if (loadingView == null) {
            loadingView = new AddressBarLoadingIcon(getContext());
            loadingView.setImageSize(iconSize, iconSize);
            loadingView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            loadingView.setVisibility(View.GONE);
            loadingView.setClickable(false);
            addView(loadingView, new FrameLayout.LayoutParams(viewSize, viewSize,
                    Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL));
        }
    }
    
    /**
     * Ignores a null view, which lets callers hide `loadingView` before `ensureLoadingView` has
     * ever run.
     */
    void setViewVisibility(View v, int i) {
        if(v != null) {
            v.setVisibility(i);
        }
    }
    
    /**
     * Both views are tagged with the state so `onChanged` can later read back which type is on
     * screen.
     */
    void updateIcon(AddressBarState state) {
        if(loadingView != null)
            loadingView.setTag(state);
        iconView.setTag(state);
        // With an unchanged type only type 2 needs work, because loading can start or stop while
        // the type stays 2. The `iconState`-plus-visibility checks make a repeat call with nothing
        // changed a no-op.
        if(state.leftButtonType == currentType) {
            if(currentType == 2) {
                ensureLoadingView();
                if (loadingView.isLoading) {
                    if ((iconState != 1) || (loadingView.getVisibility() != View.VISIBLE)) {
                        loadingView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.GONE);
                        iconState = 1;
                    }
                } else {
                    if ((iconState != 2) || (iconView.getVisibility() != View.VISIBLE)) {
                        loadingView.setVisibility(View.GONE);
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageIds(41229016, com.tencent.mtt.R.color.theme_color_adrbar_btn_normal, 0,
                                com.tencent.mtt.R.color.theme_adrbar_btn_qrcode_pressed, 0, 255);
                        iconState = 2;
                    }
                }
            }
        } else {
            // The type changed, so the whole view is rebuilt. For example, going from 3 to 0 makes
            // the view visible, hides the loading view, and shows the engine bitmap with
            // `iconState` 0.
            switch(state.leftButtonType) {
            case 0:
                if(getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                setViewVisibility(loadingView, View.GONE);
                iconView.setVisibility(View.VISIBLE);
                this.iconView.setImageBitmap(defaultIcon);
                iconState = 0;
                break;
            case 2:
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                ensureLoadingView();

                // `iconState` is not set in this branch, so the next same-type call compares
                // against its old value and applies the matching image again.
                if (loadingView.isLoading) {
                    loadingView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageIds(41229016, com.tencent.mtt.R.color.theme_color_adrbar_btn_normal, 0,
                            com.tencent.mtt.R.color.theme_adrbar_btn_qrcode_pressed, 0, 255);
                }
                break;
            case 5:
                if(getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                setViewVisibility(loadingView, View.GONE);
                iconView.setVisibility(View.VISIBLE);
                this.iconView.setImageBitmap(defaultIcon);
                iconState = 0;
                break;
            // Type 4 leaves `iconView`'s visibility as it was and blanks its bitmap; `iconState`
            // keeps its old value.
            case 4:
                if(getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                setViewVisibility(loadingView, View.GONE);
                this.iconView.setImageBitmap(null);
                break;
            case 3:
                // Only the container is hidden; the children keep their visibility for when
                // another type shows it again.
                setVisibility(View.GONE);
                break;
            // Unknown types change nothing on screen but are still recorded as `currentType`
            // below.
            default:
            }
            currentType = state.leftButtonType;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BrowserEngineManager.getInstance().getBrowserSettings().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops engine-change callbacks once the view leaves the window; `onAttachedToWindow`
        // registers again on return.
        BrowserEngineManager.getInstance().getBrowserSettings().removeListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typed text only matters while the left button is type 5.
        if (this.currentType != 5) {
            return;
        }

        byte icon = 0;
        // A `classifyInput` result of 1 selects the fixed image; any other result selects the
        // engine bitmap. For example, at `iconState` 0, text classified as 1 draws the fixed image
        // and sets `iconState` to 2, and further keystrokes of the same class redraw nothing.
        if (AddressBarActionView2.classifyInput(s.toString()) == 1) {
            icon = 2;
        } 
        if (icon != iconState) {
            if (icon == 2) {
                iconView.setImageIds(41229016, com.tencent.mtt.R.color.theme_color_adrbar_btn_normal, 0,
                        com.tencent.mtt.R.color.theme_adrbar_btn_qrcode_pressed, 0, 255);
            } else if (icon == 0) {
                iconView.setImageBitmap(defaultIcon);
            }
            iconState = icon;
        }
    }

    @Override
    public void onChanged() {
        // The bitmap is always refreshed. It is pushed to `iconView` only when the last tagged
        // state is type 0 or 5, the types that draw the engine bitmap; for other types it waits
        // until `updateIcon` next uses it.
        defaultIcon = BrowserEngineManager.getInstance().getBrowserSettings().getEngineIcon();
        AddressBarState tag = (AddressBarState) iconView.getTag();
        if (tag != null) {
            if (tag.leftButtonType == 0
                    || tag.leftButtonType == 5) {
                iconView.setImageBitmap(defaultIcon);
            }
        }
    }
}
