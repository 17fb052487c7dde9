/*
 * Builds the state-dependent background that a host view draws, choosing a normal, a
 * pressed/selected and a disabled image from ResourceManager by resource id or by name. These
 * images may be scaled to a fixed size or overlaid with a color. The setters store ids, names and
 * alpha, then call refreshDrawables, which reloads the images and rebuilds a TintStateDrawable;
 * the result goes to the host when the host is a DrawableHost. On JELLY_BEAN and later, the
 * pressed and disabled images are built lazily the first time the host enters those states.
 * setBitmap and setDrawable instead wrap one image as the only state. The tint color from
 * BackgroundBase, where Integer.MAX_VALUE means no tint, is applied with SRC_ATOP and blended with
 * a pressed tint on press.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;

import com.tencent.mtt.uifw2.base.resource.ResourceManager;
import com.tencent.mtt.uifw2.base.ui.util.DeviceUtils;
import com.tencent.mtt.uifw2.base.ui.util.ImageUtils;

public class StateBackground extends BackgroundBase {
    /**
     * Sentinel for fixedWidth and fixedHeight; scaling happens only when neither field holds it.
     */
    public static int UNSET_VALUE = Integer.MIN_VALUE;

    /**
     * Cached per-state images, cleared on each refresh; a null entry means that state gets no
     * dedicated child in the state list.
     */
    private Drawable normalDrawable;
    private Drawable  pressedDrawable;
    private Drawable  disabledDrawable;

    private StateListDrawable stateDrawable;

    /**
     * Each image slot has a name and an id. For the normal, pressed, selected and disabled slots,
     * every loader checks the id first and uses the name only while the id is 0. For the overlay,
     * the name wins when set. The overlay and selected entries are read as colors, not images.
     */
    private String normalName = NO_NAME;
    private int  normalResId = 0;
    private String overlayName = NO_NAME;
    private int  overlayResId = 0;
    private String pressedName = NO_NAME;
    private int  pressedResId = 0;
    private String selectedName = NO_NAME;
    private int  selectedResId = 0;
    private String disabledName = NO_NAME;
    private int  disabledResId = 0;
    
    /**
     * Alpha used for the disabled state; 255 means no dimming, and any other value also makes
     * buildDisabledDrawable reuse the normal image.
     */
    private int alpha = 255;
    
    /**
     * Last image given to setBitmap or setDrawable; while either is non-null, updateStateDrawable
     * does not clear the host's drawable when no resource images exist.
     */
    public Bitmap bitmap = null;
    public Drawable backgroundDrawable = null;

    /**
     * Target size for loaded and passed-in images; both must be set, and they are read at load
     * time, so assign them before calling the setters.
     */
    public int fixedWidth = UNSET_VALUE;              
    public int fixedHeight = UNSET_VALUE;

    /**
     * Guards so each lazy build loads resources at most once between refreshes; refreshDrawables
     * resets them.
     */
    private boolean pressedBuilt = false;
    private boolean disabledBuilt = false;

    private String tintName =  NO_NAME;
    /**
     * Color resource blended over the pressed state; 0 disables the pressed tint.
     */
    private int tintColorRes = 0;
    
    /**
     * Bounds of the previous state drawable, carried over so a rebuilt drawable keeps drawing in
     * the same rectangle.
     */
    private Rect savedBounds = null;

    public StateBackground(View host) {
        super(host);
    }

    /**
     * Only stores the id; it takes effect on the drawable's next state change through
     * onStateChange, with no rebuild.
     */
    public void setTintColorRes(int res) {
        tintColorRes = res;
    }
    
    /**
     * Overlay and disabled ids and alpha keep whatever earlier calls set; selectedID is read as a
     * color resource and overlaid on the normal image for the pressed state when no pressed image
     * exists.
     */
    public void setResIds(int normalID, int pressedID, int selectedID) {
        normalResId = normalID;
        pressedResId = pressedID;
        selectedResId = selectedID;
        
        refreshDrawables();
    }
    
    /**
     * Stores names only, so a name takes effect only while the matching id is 0. Overlay is the
     * exception: a set overlay name is used ahead of overlayResId.
     */
    public void setNames( String normalName, String overlayName, String pressed, String selected, String disabled, int alpha) {
        this.normalName = normalName;
        this.overlayName = overlayName;
        this.pressedName = pressed;
        this.selectedName = selected;
        this.disabledName = disabled;
        this.alpha = alpha;
        refreshDrawables();
    }
    
    /**
     * Full id-based configuration; alpha dims the disabled state and, with no disabled image
     * given, reuses the normal image for it.
     */
    public void setResIdsWithOverlay(int normalID, int overlayID, int pressed, int selected, int disabledID, int alpha) {
        normalResId = normalID;
        overlayResId = overlayID;
        pressedResId = pressed;
        selectedResId = selected;
        disabledResId = disabledID;
        this.alpha = alpha;
        
        refreshDrawables();
    }
    
    @Override
    public void setTintColor(int color) {
        // The superclass call leaves the new value in tintColor, which is read below and by every
        // later rebuild, so tint survives refreshes even though only the current drawable is
        // updated here.
        super.setTintColor(color);
        // Before any drawable exists there is nothing to filter; the stored value is applied when
        // one is built.
        if ( stateDrawable == null )
            return;
        if ( tintColor == Integer.MAX_VALUE ) {
            stateDrawable.clearColorFilter();
        } else {

            // SRC_ATOP paints the color only where the image has coverage, keeping the image's own
            // transparency.
            stateDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
    
    public void refreshDrawables()
    {
        // Reset the lazy-build guards and caches so new ids and names are loaded rather than old
        // images reused.
        pressedBuilt = false;
        disabledBuilt = false;
        normalDrawable = null;
        pressedDrawable = null;
        disabledDrawable = null;
        
        loadNormalDrawable();
        // Below JELLY_BEAN, setPressedOrSelected does nothing, so the pressed image must be built
        // up front. On newer versions it is built now only if the host is already pressed or
        // selected.
        if ( hostView.isPressed() || hostView.isSelected() || DeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN ) {
            buildPressedDrawable();
        }
        
        // Same reasoning as the pressed image: build now on old SDKs, where setEnabledState is a
        // no-op, or if the host is already disabled.
        if ( !hostView.isEnabled() || DeviceUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN ) {
            buildDisabledDrawable();
        }

        // Runs last so the new state list holds whichever images were just built.
        updateStateDrawable();
    }
    
    private void loadNormalDrawable()
    {
        // An overlay applies only when a name or id is set and resolves to a non-zero color. With
        // && binding tighter than ||, each half pairs its own check with its own color lookup, so
        // a color of 0 falls through to the plain drawable path.
        if ( !overlayName.equals(NO_NAME)   && ResourceManager.getColor(overlayName) != 0  ||
              overlayResId != 0  && ResourceManager.getColor(overlayResId) != 0 )  {
            // preloadedBitmap is never assigned, so only the branches that load a bitmap from
            // ResourceManager actually run.
            Bitmap preloadedBitmap = null;
            boolean useString = false;
            // When both an overlay name and id are set, the name's color is used.
            if ( !overlayName.equals(NO_NAME) ) {
                useString = true;
            }
            // With a fixed size, the base bitmap is loaded at fixedWidth by fixedHeight before the
            // overlay is drawn onto it.
            if ( fixedWidth != UNSET_VALUE &&
                    fixedHeight != UNSET_VALUE ) {
                if( normalResId != 0 ) {
                    if ( preloadedBitmap != null )
                        normalDrawable = ImageUtils.createOverlayDrawable(preloadedBitmap, useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                    else
                        normalDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalResId, fixedWidth, fixedHeight), useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                } else {
                    if ( preloadedBitmap != null ) {

                        normalDrawable = ImageUtils.createOverlayDrawable(preloadedBitmap, useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                    }
                    else
                        normalDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalName, fixedWidth, fixedHeight), useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                }
                
            } else {
                if( normalResId != 0 ) {
                    if ( preloadedBitmap != null )
                        normalDrawable = ImageUtils.createOverlayDrawable(preloadedBitmap, useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                    else
                        normalDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalResId), useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                } else {
                    if ( preloadedBitmap != null )
                        normalDrawable = ImageUtils.createOverlayDrawable(preloadedBitmap, useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                    else
                        normalDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalName), useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                }
            }
        } else {
            // No usable overlay: load the normal drawable directly, sized when both fixed
            // dimensions are set.
            if ( fixedWidth != UNSET_VALUE &&
                    fixedHeight != UNSET_VALUE ) {
                if( normalResId != 0 ) {
                    normalDrawable = ResourceManager.getDrawable(normalResId, fixedWidth, fixedHeight);                    
                } else {
                    normalDrawable = ResourceManager.getDrawable(normalName, fixedWidth, fixedHeight);
                }
            } else {
                if( normalResId != 0 ) {
                    normalDrawable = ResourceManager.getDrawable(normalResId);                    
                } else {
                    // With neither id nor name, normalDrawable stays null and the state list gets
                    // no default child.
                    if ( !normalName.equals(NO_NAME) )
                        normalDrawable = ResourceManager.getDrawable(normalName);
                }
            }
        }
    }
    
    /**
     * Null or recycled bitmaps are ignored and leave the current background unchanged.
     */
    public void setBitmap( Bitmap bm ) 
    {
        if (bm != null && !bm.isRecycled() ) {
        	if ( fixedWidth != UNSET_VALUE && fixedHeight != UNSET_VALUE ) {
        		// Scale only when both fixed dimensions are set and the bitmap differs. For
        		// example, a 200x100 bitmap with a fixed size of 100x50 is replaced by a filtered
        		// 100x50 copy.
        		if(bm.getWidth()!=fixedWidth || bm.getHeight()!=fixedHeight)
        		{
            		try {
            			Bitmap cropBitmap = null;
            			// A zero-sized bitmap is not scaled and is kept as is.
            			if (bm.getWidth() > 0 && bm.getHeight() > 0 ) {
            				cropBitmap = Bitmap.createScaledBitmap(bm,  fixedWidth,fixedHeight, true);
            			}
            			if (cropBitmap != null) {
            				bm = cropBitmap;
            				cropBitmap = null;
            			}
            		} catch (OutOfMemoryError e) {
            		}
        		}
        	}
            bitmap = bm;

        	
            // Passing 255 as stateAlpha means the disabled state draws this bitmap at the
            // drawable's normal alpha.
            buildStateDrawable(new BitmapDrawable(hostView.getContext().getResources(), bitmap), 255);
        }
    }
    
    public void setDrawable( Drawable d ) 
    {
        // Only BitmapDrawables can be rescaled; any other drawable, or null, is stored unchanged.
        if ( d != null && d instanceof BitmapDrawable) {
            if ( fixedWidth != UNSET_VALUE && fixedHeight != UNSET_VALUE ) {
                // Intrinsic size is compared, so a drawable already at fixedWidth by fixedHeight
                // is kept without copying.
                if( d.getIntrinsicWidth() != fixedWidth ||
                    d.getIntrinsicHeight() != fixedHeight ) {
                    
                    Bitmap orig = ((BitmapDrawable)d).getBitmap();
                    if ( orig != null && !orig.isRecycled() ) {
                        try {
                            Bitmap cropBitmap = Bitmap.createScaledBitmap(orig,  fixedWidth,fixedHeight, true);
                            d = new BitmapDrawable(hostView.getContext().getResources(), cropBitmap);
                        } catch (OutOfMemoryError e) {
                        }
                    }
                    
                }
            }
        }
      
       
        backgroundDrawable = d;
        
        // A null d gives a state list with no children, which still replaces the host's drawable.
        buildStateDrawable(backgroundDrawable, 255);
    }
    
    
    public boolean isConfigured() 
    {
        // Returns true once any id, name or alpha differs from its initial value, so a background
        // that was never set up can be told apart.
        return pressedResId != 0 || 
               normalResId != 0  || 
               overlayResId != 0 || 
               selectedResId != 0 || 
               disabledResId != 0 || 
               pressedName != NO_NAME || 
               overlayName != NO_NAME ||
               selectedName != NO_NAME || 
               normalName != NO_NAME || 
               disabledName != NO_NAME || 
               alpha != 255;
    }

    /**
     * Wraps one image as the only (default) child, so every state draws the same image. States
     * differ only through alpha and color filter, applied in onStateChange.
     */
    public void buildStateDrawable(Drawable d, final int stateAlpha) 
    {
        backgroundDrawable = d;
        stateDrawable = new StateListDrawable() {
            // Remembers the last alpha set from outside so onStateChange can restore it after a
            // state that dims.
            int alpha = 255;
            
            @Override
            public void setAlpha(int a) {
                super.setAlpha(a);
                alpha = a;
            }
            
            @Override
            protected boolean onStateChange(int[] stateSet) {
                // Restore the stored alpha first so dimming from an earlier disabled state does
                // not carry over into the next state.
                super.setAlpha(alpha);
                
                
                // The disabled check comes before the pressed check, so a pressed but disabled
                // view gets the disabled treatment.
                if ( stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(BackgroundBase.DISABLED_STATE_SET, stateSet)) {
                    if ( stateAlpha != 255)
                        super.setAlpha(stateAlpha);
                } else if ( stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(BackgroundBase.PRESSED_STATE_SET, stateSet)) {
                    // The pressed tint resource is blended with the base tint only when both are
                    // set; with no base tint, the resource color is used on its own.
                    if ( tintColorRes != 0 ) {
                        if ( tintColor == Integer.MAX_VALUE ) {
                            setColorFilter(ResourceManager.getColor(tintColorRes), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            // Combine the pressed tint with the current tint color
                            int tintValue  = 1;
                            int resColor = ResourceManager.getColor(tintColorRes);
                            
                            // Alpha is combined as 1 - (1 - a1)(1 - a2) and RGB is weighted by the
                            // resource color's alpha. For example, a base tint of alpha 128 with
                            // black RGB and a resource color of alpha 128 with red 255 give alpha
                            // 191 and red 128.
                            int alpha = (int )( 255.0f * (1.0f - (1 - 1.0f*Color.alpha(tintColor)/255)*(1 - 1.0f*Color.alpha(resColor)/255)) );
                            float resAlpha = Color.alpha(resColor) / 255.0f;
                            int red = (int) (Color.red(resColor) * resAlpha + Color.red(tintColor) * (tintValue - resAlpha));
                            int green = (int) (Color.green(resColor) * resAlpha + Color.green(tintColor) * (tintValue - resAlpha));
                            int blue = (int) (Color.blue(resColor) * resAlpha + Color.blue(tintColor) * (tintValue - resAlpha));
                            setColorFilter(Color.argb(alpha, red, green, blue), PorterDuff.Mode.SRC_ATOP);
                        }
                    } else if ( !tintName.equals(NO_NAME) ){
                        if ( tintColor == Integer.MAX_VALUE ) {
                            setColorFilter(ResourceManager.getColor(tintName), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            int resColor = ResourceManager.getColor(tintName);
                            
                            int tintValue  = 1;
                            int alpha = (int )( 255.0f * (1.0f - (1 - 1.0f*Color.alpha(tintColor)/255)*(1 - 1.0f*Color.alpha(resColor)/255)) );
                            int red = Color.red(resColor) + Color.red(tintColor)*(tintValue - Color.alpha(resColor));
                            int green = Color.green(resColor)+Color.green(tintColor)*(tintValue - Color.alpha(resColor));
                            int blue = Color.blue(resColor)+Color.blue(tintColor)*(tintValue-Color.alpha(resColor));
                            setColorFilter(Color.argb(alpha, red, green, blue), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                } else {
                    // Any other state shows the plain base tint, or no filter when tintColor is
                    // Integer.MAX_VALUE.
                    if ( tintColor == Integer.MAX_VALUE ) {
                        clearColorFilter();
                    } else {
                        setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }

                // The superclass picks the child drawable for the new state and reports whether
                // the drawing changed.
                return super.onStateChange(stateSet);
            }
        };

        // A null image leaves the list without children.
        if ( d != null )
            stateDrawable.addState(DEFAULT_STATE_SET, d);

        // Apply the current tint right away, since onStateChange runs only when the state changes.
        if ( tintColor == Integer.MAX_VALUE ) {
            stateDrawable.clearColorFilter();
        } else {
            stateDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
        
        if ( hostView instanceof DrawableHost )
            ((DrawableHost)hostView).setStateDrawable(stateDrawable);

    }

    /**
     * No-op before any state drawable exists. The overridden setAlpha records the value, so it
     * stays in effect across state changes except while disabled with a custom alpha.
     */
    public void setStateAlpha(int a) 
    {
        if ( stateDrawable != null ) {
            stateDrawable.setAlpha(a);
        }
    }

	public StateListDrawable getStateDrawable() {
		return stateDrawable;
	}

    @Override
    public void setEnabledState(boolean enable)
    {
        // Below JELLY_BEAN the disabled image was already built in refreshDrawables, so nothing
        // happens here.
        if( DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN )
        {
            // Only disabling triggers work; re-enabling leaves the list unchanged, and its DEFAULT
            // child is then chosen by the state match.
            if ( !enable ) {
                super.setEnabledState(enable);
                buildDisabledDrawable();

                updateStateDrawable();                
            }
        }
    }
    
    private void buildDisabledDrawable( ) 
    {
        // Runs once per refresh, even if the lookup produces null.
        if ( !disabledBuilt ) {
            disabledBuilt = true;
            // Priority: disabled id, then disabled name, then, only with a custom alpha, a copy of
            // the normal image. With alpha 255 and no disabled resource, disabledDrawable stays
            // null and the disabled state shows the default child.
            if ( disabledResId != 0 ) {
                if ( fixedWidth != UNSET_VALUE &&
                        fixedHeight != UNSET_VALUE ) {
                    disabledDrawable = ResourceManager.getDrawable(disabledResId, fixedWidth, fixedHeight);
                } else {
                    disabledDrawable = ResourceManager.getDrawable(disabledResId);
                }
            } else if ( !disabledName.equals(NO_NAME)) {
                
                if ( fixedWidth != UNSET_VALUE &&
                        fixedHeight != UNSET_VALUE ) {
                    disabledDrawable = ResourceManager.getDrawable(disabledName, fixedWidth, fixedHeight);
                } else {
                    disabledDrawable = ResourceManager.getDrawable(disabledName);
                }
            } else {
                // With a custom alpha, the disabled state reuses the normal image
                if ( alpha!=255 ) {
                    if ( overlayName.equals(NO_NAME) && overlayResId == 0 ) {
                        if ( fixedWidth != UNSET_VALUE &&
                                fixedHeight != UNSET_VALUE ) {
                            if( normalResId != 0 ) {
                                disabledDrawable = ResourceManager.getDrawable(normalResId, fixedWidth, fixedHeight);
                            } else {
                                disabledDrawable = ResourceManager.getDrawable(normalName, fixedWidth, fixedHeight);
                            }
                        } else {
                            if( normalResId != 0 ) {
                                disabledDrawable = ResourceManager.getDrawable(normalResId);
                            } else {
                                disabledDrawable = ResourceManager.getDrawable(normalName);
                            }
                        }
                    } else {
                        // Unlike loadNormalDrawable, this branch uses the overlay whenever a name
                        // or id is set, without checking the color for 0.
                        boolean useString = false;
                        if ( !overlayName.equals(NO_NAME) ) {
                            useString = true;
                        }
                        if ( fixedWidth != UNSET_VALUE &&
                                fixedHeight != UNSET_VALUE ) {
                            if( normalResId != 0 ) {
                                disabledDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalResId, fixedWidth, fixedHeight), useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                            } else {
                                disabledDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalName, fixedWidth, fixedHeight), useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                            }
                        } else {
                            if( normalResId != 0 ) {
                                disabledDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalResId), useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                            } else {
                                disabledDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalName), useString?ResourceManager.getColor(overlayName):ResourceManager.getColor(overlayResId));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setPressedOrSelected(boolean pressed)
    {
        // Pressed handling needs JELLY_BEAN or later; on older versions refreshDrawables has
        // already built the pressed image.
        if( DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN )
        {
            super.setPressedOrSelected(pressed);
            // Guarded by pressedBuilt, so repeated presses reuse the image; the state list is
            // still rebuilt on each call.
            buildPressedDrawable();

            updateStateDrawable();
        }
    }
    
    private void buildPressedDrawable()
    {
        if ( !pressedBuilt ) {
            pressedBuilt = true;
            // Priority: pressed id, pressed name, selected color id, then selected color name. The
            // selected cases overlay that color on the normal bitmap. With none set,
            // pressedDrawable stays null and pressing relies on the tint filter alone.
            if ( pressedResId != 0 ) {
                if ( fixedWidth != UNSET_VALUE &&
                        fixedHeight != UNSET_VALUE ) {
                    pressedDrawable = ResourceManager.getDrawable(pressedResId, fixedWidth, fixedHeight);
                } else {
                    pressedDrawable = ResourceManager.getDrawable(pressedResId);
                }
            } else if (!pressedName.equals(NO_NAME)) {
                if ( fixedWidth != UNSET_VALUE &&
                        fixedHeight != UNSET_VALUE ) {
                    pressedDrawable = ResourceManager.getDrawable(pressedName, fixedWidth, fixedHeight);
                } else {
                    pressedDrawable = ResourceManager.getDrawable(pressedName);
                }
            } else if ( selectedResId != 0 ) {
                if ( fixedWidth != UNSET_VALUE &&
                        fixedHeight != UNSET_VALUE ) {
                    
                    if( normalResId != 0 ) {

                        pressedDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalResId, fixedWidth, fixedHeight), ResourceManager.getColor(selectedResId));
                    } else {
                       
                        pressedDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalName, fixedWidth, fixedHeight), ResourceManager.getColor(selectedResId));
                    }
                    
                } else {
                    if( normalResId != 0 ) {
                        pressedDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalResId), ResourceManager.getColor(selectedResId));
                    } else {
                        pressedDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalName), ResourceManager.getColor(selectedResId));
                    }
                }
            } else if (!selectedName.equals(NO_NAME)) {
                if ( fixedWidth != UNSET_VALUE &&
                        fixedHeight != UNSET_VALUE ) {
                    
                    if( normalResId != 0 ) {

                        pressedDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalResId, fixedWidth, fixedHeight), ResourceManager.getColor(selectedName));
                    } else {
                       
                        pressedDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalName, fixedWidth, fixedHeight), ResourceManager.getColor(selectedName));
                    }
                    
                } else {
                    if( normalResId != 0 ) {
                        pressedDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalResId), ResourceManager.getColor(selectedName));
                    } else {
                        pressedDrawable = ImageUtils.createOverlayDrawable(ResourceManager.getBitmap(normalName), ResourceManager.getColor(selectedName));
                    }
                }
            }
        }
    }
    
    private void updateStateDrawable() {
        // When all three images are null, any existing single-image drawable from setBitmap or
        // setDrawable is kept.
        if ( normalDrawable != null ||  pressedDrawable != null || disabledDrawable != null) {

            if ( stateDrawable != null ) {
            	// A new drawable starts with empty bounds and would draw nothing until the host
            	// sets bounds again, so the old bounds are copied over.
            	savedBounds = stateDrawable.getBounds(); 
            }
            stateDrawable = new TintStateDrawable();
            if ( savedBounds != null ) {
            	stateDrawable.setBounds(savedBounds);
            }
            // StateListDrawable uses the first state that matches, so the specific states must be
            // added before DEFAULT_STATE_SET.
            if ( pressedDrawable != null ) {
                stateDrawable.addState(PRESSED_STATE_SET, pressedDrawable);
                // Selected shares the pressed image, so selection looks the same as a press.
                stateDrawable.addState(SELECTED_STATE_SET, pressedDrawable);
            }

            if ( disabledDrawable != null ) {
                stateDrawable.addState(DISABLED_STATE_SET, disabledDrawable);
            }

            if ( normalDrawable != null )                
                stateDrawable.addState(DEFAULT_STATE_SET, normalDrawable);
            
            // A new drawable has no filter, so the current tint must be reapplied.
            if ( tintColor == Integer.MAX_VALUE ) {
            	stateDrawable.clearColorFilter();
            } else {
                stateDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
            
            if ( hostView instanceof DrawableHost )
                ((DrawableHost)hostView).setStateDrawable(stateDrawable);
            
        } else if ( bitmap == null && backgroundDrawable == null) {
            // No image of any kind remains, so the host is told to drop its drawable.
            stateDrawable = null;
            if ( hostView instanceof DrawableHost )
                ((DrawableHost)hostView).setStateDrawable(null);
        }
    }
    
    /**
     * Same state behavior as the single-image list in buildStateDrawable, except that the disabled
     * state uses the outer class's configured alpha. Tint values are read from the outer instance
     * at each state change, so later changes take effect on the next transition.
     */
    public class TintStateDrawable extends StateListDrawable {
        int alpha = 255;
        
        @Override
        public void setAlpha(int a) {
            super.setAlpha(a);
            alpha = a;
        }
        
        @Override
        protected boolean onStateChange(int[] stateSet) {
            super.setAlpha(alpha);
            
            
            // Disabled is checked before pressed, so a disabled view is never given the pressed
            // tint.
            if ( stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(BackgroundBase.DISABLED_STATE_SET, stateSet)) {
                if ( StateBackground.this.alpha !=255)
                    super.setAlpha(StateBackground.this.alpha);
            } else if ( stateSet != null && stateSet.length > 0 && StateSet.stateSetMatches(BackgroundBase.PRESSED_STATE_SET, stateSet)) {
                // Blends the pressed tint resource exactly as in buildStateDrawable; see the
                // worked example there.
                if ( tintColorRes != 0 ) {
                    if ( tintColor == Integer.MAX_VALUE ) {
                        setColorFilter(ResourceManager.getColor(tintColorRes), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        // Combine the pressed tint with the current tint color
                        int tintValue  = 1;
                        int resColor = ResourceManager.getColor(tintColorRes);
                        
                        int alpha = (int )( 255.0f * (1.0f - (1 - 1.0f*Color.alpha(tintColor)/255)*(1 - 1.0f*Color.alpha(resColor)/255)) );
                        float resAlpha = Color.alpha(resColor) / 255.0f;
                        int red = (int) (Color.red(resColor) * resAlpha + Color.red(tintColor) * (tintValue - resAlpha));
                        int green = (int) (Color.green(resColor) * resAlpha + Color.green(tintColor) * (tintValue - resAlpha));
                        int blue = (int) (Color.blue(resColor) * resAlpha + Color.blue(tintColor) * (tintValue - resAlpha));
                        setColorFilter(Color.argb(alpha, red, green, blue), PorterDuff.Mode.SRC_ATOP);
                    }
                } else if ( !tintName.equals(NO_NAME) ){
                    if ( tintColor == Integer.MAX_VALUE ) {
                        setColorFilter(ResourceManager.getColor(tintName), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        int resColor = ResourceManager.getColor(tintName);
                        
                        int tintValue  = 1;
                        int alpha = (int )( 255.0f * (1.0f - (1 - 1.0f*Color.alpha(tintColor)/255)*(1 - 1.0f*Color.alpha(resColor)/255)) );
                        int red = Color.red(resColor) + Color.red(tintColor)*(tintValue - Color.alpha(resColor));
                        int green = Color.green(resColor)+Color.green(tintColor)*(tintValue - Color.alpha(resColor));
                        int blue = Color.blue(resColor)+Color.blue(tintColor)*(tintValue-Color.alpha(resColor));
                        setColorFilter(Color.argb(alpha, red, green, blue), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            } else {
                // Default and other states show the plain base tint, or no filter when tintColor
                // is Integer.MAX_VALUE.
                if ( tintColor == Integer.MAX_VALUE ) {
                    clearColorFilter();
                } else {
                    setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                }
            }

            return super.onStateChange(stateSet);
        }
    }
}
