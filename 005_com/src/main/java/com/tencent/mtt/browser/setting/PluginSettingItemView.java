/*
 * A single row of a plugin settings list, built in one of two layouts chosen by the constructor's
 * mode. Modes 1 and 2 lay out, from left to right, an icon, a title that takes the spare width, a
 * hidden update icon, an action button and a hidden loading view. Any other mode gives a row with
 * only a centered title. Callers fill the row with setPluginInfo, switch the button's style and
 * text with setMode, and swap the button for the spinner with showLoading and hideLoading. Clicks
 * on the update icon or the button reach the ItemClickListener, and dispatchDraw paints a divider
 * along the bottom edge.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.image.WebImageView;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

public class PluginSettingItemView
        extends ThemeLinearLayout
        implements View.OnClickListener
{
    boolean                                             showDivider     = true;
    
    /**
     * Field initializers run before the constructor body, so these skin dimensions are already set
     * when the constructor and initViews use them. Each instance reads them once.
     */
    int                                                 itemHeight      = SkinUtils.getDimensionPixelSize2( R.dimen.setting_item_height);

    int                                                 iconWidth       = SkinUtils.getDimensionPixelSize2( R.dimen.setting_plugin_icon_width );
    int                                                 iconHeight      = SkinUtils.getDimensionPixelSize2( R.dimen.setting_plugin_icon_height );
    int                                                 iconMarginLeft  = SkinUtils.getDimensionPixelSize2( R.dimen.setting_plugin_icon_margin_left );
    /**
     * Fixed width and height of the action button. The loading view uses its own dimensions.
     */
    int                                                 downloadWidth   = SkinUtils.getDimensionPixelSize2( R.dimen.qqmarket_item_download_width );
    int                                                 downloadHeight  = SkinUtils.getDimensionPixelSize2( R.dimen.qqmarket_item_download_height );
    int                                                 buttonMarginRight = SkinUtils.getDimensionPixelSize2(R.dimen.setting_plugin_btn_margin_right);

    /**
     * Used both as the icon's left margin and as the x where the divider starts, so the line lines
     * up with the icon.
     */
    int                                                 itemMarginLeft  = SkinUtils.getDimensionPixelSize2( R.dimen.setting_item_margin_left );
    int                                                 itemMarginRight = SkinUtils.getDimensionPixelSize2( R.dimen.setting_item_margin_right );

    
    /**
     * These static values are resolved once, when the class is first initialized, and every row
     * created later shares them.
     */
    static final int                                    btnTextSize     = SkinUtils.getDimensionPixelSize2(R.dimen.common_fontsize_t2);
    static final String                                 uninstallText   = SkinUtils.getString2( R.string.uninstall );
    static final String                                 installText     = SkinUtils.getString2( R.string.install );
    static final String                                 openText        = SkinUtils.getString2( 2131363775 );

    static final String                                 updateText      = SkinUtils.getString2( R.string.update );
    static final String                                 updatingText    = SkinUtils.getString2( R.string.updating );
    
    /**
     * A single Paint kept for the divider, so dispatchDraw does not allocate one on every frame.
     */
    Paint                                               linePaint;
    
    QBPluginItemInfo                                    pluginInfo;

    WebImageView                                        iconView;
    StateTextView                                       titleView;
    /**
     * Starts hidden. Callers reach it through getUpdateIcon to show it. Its clicks go to onClick
     * like the button's.
     */
    DrawableHost                                        updateIcon;
    StyledButton                                        actionButton;

    ImageTextView                                       loadingView;

    Context                                             context;
    /**
     * Fixed at construction. With any value other than 1 or 2, iconView, updateIcon, actionButton
     * and loadingView stay null, which is why most methods check isModeValid or null first.
     */
    int                                                 mode;
    
    /**
     * Receives the child view that was clicked, so a listener can tell the update icon from the
     * action button by comparing it with getUpdateIcon() or getButton().
     */
    public static interface ItemClickListener
    {
        public void onItemClick(View view);
    }
    
    ItemClickListener clickListener;
    
    public PluginSettingItemView( Context context, int mode )
    {
        super( context );
        this.context = context;
        
        this.mode = mode;

        linePaint = new Paint();
        
        // The row height is fixed at itemHeight, and both side margins get the same value.
        LayoutParams lP = new LayoutParams( LayoutParams.MATCH_PARENT, itemHeight );
        lP.leftMargin = SkinUtils.getDimensionPixelSize2( R.dimen.setting_item_margin );
        lP.rightMargin = lP.leftMargin;
        setLayoutParams( lP );
        
        setOrientation( LinearLayout.HORIZONTAL );
        setGravity( Gravity.CENTER_VERTICAL );
        // The row itself takes no clicks. Only updateIcon and actionButton are clickable, and both
        // route through onClick.
        setClickable(false);
        
        // Must run after mode is stored, because it builds a different set of children for each
        // mode.
        initViews();
    }

    void initViews(){
        int tiltleTextSize = SkinUtils.getDimensionPixelSize2(R.dimen.common_fontsize_t3);
        setTintColor(0 , com.tencent.mtt.R.color.theme_color_setting_item_bg, 0, 0);
        if(mode == 1 || mode == 2){
            iconView = new WebImageView( context );
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams( iconWidth, iconHeight );
            llParams.leftMargin = itemMarginLeft;
            iconView.setLayoutParams( llParams );
            iconView.setScaleType( ImageView.ScaleType.FIT_XY );
            iconView.setFadeEnabled( true );
            iconView.setClickable(false);
            addView( iconView );
            
            titleView = new StateTextView( context );
            // A width of WRAP_CONTENT with weight 1 lets the title take all the width the icon and
            // right-hand controls leave, which pushes those controls to the right edge.
            llParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT );
            llParams.leftMargin = SkinUtils.getDimensionPixelSize2( R.dimen.setting_plugin_name_margin_left );
            llParams.weight = 1;
            
            titleView.setLayoutParams( llParams );
            titleView.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT);
            titleView.setTextSize( tiltleTextSize );
            titleView.setPressedColorRes( com.tencent.mtt.R.color.theme_color_setting_item_text );
            titleView.setClickable(false);
            addView( titleView );

            updateIcon = new DrawableHost(context);
            int _w = SkinUtils.getDimensionPixelSize2( R.dimen.setting_plugin_update_icon_length );
            llParams = new LinearLayout.LayoutParams( _w,  _w);
            updateIcon.setLayoutParams( llParams );
            updateIcon.setImageNames("update_new");
            updateIcon.setFocusable( true );
            updateIcon.setClickable( true );
            updateIcon.setOnClickListener( this );

            updateIcon.setVisibility(View.GONE);
            addView( updateIcon );

            // Mode 1 starts the button with style 8 and the uninstall text, mode 2 with style 10
            // and the install text. These are the same pairs setMode applies for states 1 and 0.
            int style = 10;
            if(mode == 1){
                style = 8;
            }
            
            actionButton = new StyledButton( context, style );
            llParams = new LinearLayout.LayoutParams( downloadWidth,  downloadHeight);
            llParams.rightMargin = itemMarginRight;
            actionButton.setLayoutParams( llParams );
            actionButton.setTextSize( btnTextSize);
            String strText = (mode == 1 ? uninstallText : installText);
            actionButton.setText(strText);
            
            actionButton.setFocusable( true );
            actionButton.setClickable( true );
            actionButton.setOnClickListener( this );
            addView( actionButton );
            
            // Takes the button's slot while loading. showLoading sets the button to GONE, so this
            // view moves into its place.
            loadingView = new ImageTextView( context, ImageTextView.Style.ImageLeftTextRight, false );
            
            int loadingViewW = SkinUtils.getDimensionPixelSize2(
                    R.dimen.setting_browser_update_check_update_dialog_loading_width);
            int loadingViewH = SkinUtils.getDimensionPixelSize2(
                    R.dimen.setting_browser_update_check_update_dialog_loading_height);
            
            llParams = new LinearLayout.LayoutParams( loadingViewW, loadingViewH );
            llParams.rightMargin = buttonMarginRight + (actionButton.getWidth()>>1);
            loadingView.setLayoutParams(llParams);
            loadingView.setImage( SkinUtils.getBitmap( com.tencent.mtt.R.drawable.theme_loading_fg_normal ) );
            loadingView.setClickable( false );
            loadingView.setVisibility( View.GONE );
            addView( loadingView );

        }
        else{
            // Title-only layout: the title fills the whole row and is centered both ways.
            titleView = new StateTextView( context );
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
            titleView.setLayoutParams( llParams );
            titleView.setGravity( Gravity.CENTER );
            titleView.setTextSize( tiltleTextSize );
            titleView.setPressedColorRes( com.tencent.mtt.R.color.theme_color_setting_item_text );
            titleView.setClickable(false);
            addView( titleView );
        }
    }
    
    /**
     * True from showLoading until hideLoading. In title-only modes it stays false, because both
     * methods return early.
     */
    boolean loading;
    
    public boolean isLoading()
    {
        return this.loading;
    }
    
    /**
     * Does nothing in title-only modes, where actionButton and loadingView are null.
     */
    public void showLoading()
    {
        if ( !isModeValid() )
            return;
        
        this.loading = true;
        // GONE rather than INVISIBLE, so the button gives up its space and the spinner sits where
        // the button was.
        actionButton.setVisibility( View.GONE );
        
        loadingView.setVisibility( View.VISIBLE );
        loadingView.startLoading();
    }
    
    public void hideLoading()
    {
        if ( !isModeValid() )
            return;
        
        this.loading = false;
        actionButton.setVisibility( View.VISIBLE );
        loadingView.setVisibility( View.GONE );
        // The animation stops only after the view is hidden, and the button is visible again
        // first.
        loadingView.stopLoading();
    }

    /**
     * A null info, or a title-only row, leaves the previous pluginInfo, title and icon unchanged.
     */
    public void setPluginInfo( QBPluginItemInfo info )
    {
        if ( !isModeValid() || info == null )
            return;
        pluginInfo = info;
        
        setTitle( pluginInfo.mTitle );
        
        if ( iconView != null )
        {
            iconView.load( pluginInfo.mIconUrl );
        }
    }
    
    public QBPluginItemInfo getPluginInfo()
    {
        return pluginInfo;
    }

    /** Shows a drawable resource as the row's icon (modes 1 and 2). */
    public void setIcon(int resId){
        if (iconView != null) {
            iconView.setImageIds(resId);
        }
    }

    public void setTitle(String title){
        if ( titleView != null )
            titleView.setText( title );
    }
    
    /**
     * Maps a 0–255 alpha to the View's 0–1 range. For example, 51 becomes 0.2. Only the icon is
     * affected.
     */
    public void applyAlpha(int alpha){
        if ( iconView != null ){
            iconView.setAlpha( alpha / 255f );
        }
    }
    
    /**
     * Null in title-only modes.
     */
    public StyledButton getButton(){
        return actionButton;
    }
    
    public DrawableHost getUpdateIcon()
    {
        return updateIcon;
    }
    
    public void setProgress(int progress){
        if(isModeValid()){
            actionButton.setProgress(progress);
        }
    }

    /**
     * The argument is a button state, not the layout mode. State 0 gives style 10 with install
     * text, 1 gives style 8 with uninstall, 2 gives style 11 with open, 3 gives style 10 with
     * update, and 4 gives style 11 with updating. Any other value leaves the button as it was.
     */
    public void setMode( int state )
    {
        if(isModeValid()){
            String text;
            switch ( state )
            {
                case 0:
                    actionButton.setStyle(10);
                    // The text size is applied again after each style change, in every branch.
                    actionButton.setTextSize( btnTextSize );
                    text = installText;
                    actionButton.setText( text );
                    break;
                case 1:
                    actionButton.setStyle(8);
                    actionButton.setTextSize( btnTextSize );
                    text = uninstallText;
                    actionButton.setText( text );
                    break;
                case 2:
                    actionButton.setStyle(11);
                    actionButton.setTextSize( btnTextSize );
                    text = openText;
                    actionButton.setText( text );
                    break;
                case 3:
                    actionButton.setStyle(10);
                    actionButton.setTextSize( btnTextSize );
                    text = updateText;
                    actionButton.setText( text );
                    break;
                case 4:
                    actionButton.setStyle(11);
                    actionButton.setTextSize( btnTextSize );
                    text = updatingText;
                    actionButton.setText( text );
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isModeValid()
    {
        return mode == 1 || mode == 2;
    }
    
    public void setItemClickListener(ItemClickListener listener){
        clickListener = listener;
    }
    
    /**
     * The divider is drawn after the children, so it sits on top of them. Its color is read on
     * every draw, so a theme change shows on the next frame.
     */
    @Override
    public void dispatchDraw( Canvas canvas )
    {
        super.dispatchDraw( canvas );
        if(showDivider){
            canvas.save();

            linePaint.setColor(SkinUtils.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line));
            linePaint.setStrokeWidth( 1 );
            linePaint.setAntiAlias( true );
            // A 1-pixel-high strip on the last pixel row, from itemMarginLeft to the full width.
            canvas.drawRect( itemMarginLeft, getHeight() - 1, getWidth(), getHeight(), linePaint );

            canvas.restore();
        }
    }

    /**
     * The clicked child is forwarded as is. With no listener set, clicks are dropped.
     */
    @Override
    public void onClick( View v )
    {
        if(clickListener!=null){
            clickListener.onItemClick(v);
        }
    }
    
}
