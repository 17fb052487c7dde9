/*
 * Wraps a vertical layout whose background is picked from the skin when the container is built,
 * and keeps a config with a normal and an alternate style plus a flag for which one is in use. The
 * constructor builds the layout using the style chosen by config.usesAltStyle, then stores both
 * styles through setStyles. setStyle switches to the alternate style and holds it until
 * clearStyleOverride; getActiveStyle and getInactiveStyle read that flag. setContent adds views
 * that have no parent, each filling the height left in the layout.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * 这是一个对View提供统一的接口操作可视化部分的容器类；
 */
public class FunctionContainer {

	/**
	 * Bag of public appearance settings for a bar and its background; of its fields, this class
	 * itself reads only backgroundColor, in buildLayout, when no skin drawable can be found.
	 */
	public static class ContainerStyle {

		public byte titleBarAlpha = 104;
		public byte backButtonAlpha = 107;
		public byte forwardButtonAlpha = 107;
		public byte menuButtonAlpha = 107;

		public String titleText = "";
		public String subtitleText = "";
		public String leftButtonText = "";
		public String rightButtonText = "";

		public byte iconAlphaA = 100;
		public byte iconAlphaB = 101;
		public byte iconAlphaC = 100;
		public byte iconAlphaD = 102;
		public int[] titleGradient = null;
		public int[] bodyGradient = null;
		public int gradientOffset = 0;
		
		public int maxAlpha = 0xff;
		public int minAlpha = 0xff;
		
		public String caption = "";

		public View.OnClickListener leftClickListener = null;
		public View.OnClickListener rightClickListener = null;
		
		public View.OnClickListener backClickListener = null;
		public View.OnClickListener menuClickListener = null;
		public View.OnClickListener searchClickListener = null;
		
		public boolean showTitle = true;
		public boolean showShadow = false;
		
		public String hintText = "";
		public String searchText = "";
		
		public View leftView = null;
		public View rightView = null;
		public View centerView = null;
		public View menuView = null;
		public View searchView = null;
		
		public boolean showLeft = true;
		public boolean showRight = true;
		public boolean showCenter = true;
		public boolean showMenu = true;
		public boolean showSearch = false;

		/**
		 * Evaluated at every construction, so each new style takes the skin colour current at that
		 * moment.
		 */
		public int backgroundColor = SkinUtils.getColor(R.color.theme_color_setting_bg);
		public Drawable backgroundDrawable = null;

		/** The bar is shown at all. */
		public boolean visible = true;
		public String title = "";
		/** Bar buttons: type (0 none, 105 text, 106 icon, 107 back), id given to the view, text, listener, enabled. */
		public byte firstButtonType = 0;
		public byte leftButtonType = 0;
		public int leftButtonId = 0;
		public View.OnClickListener leftButtonListener = null;
		public byte middleButtonType = 0;
		public String middleButtonText = "";
		public int middleButtonId = 0;
		public View.OnClickListener middleButtonListener = null;
		public boolean middleButtonEnabled = true;
		public byte rightButtonType = 0;
		public int rightButtonId = 0;
		public View.OnClickListener rightButtonListener = null;
		public boolean rightButtonEnabled = true;
	}

	/** The title and up to four buttons of a window's tool bar. */
	public static class BarParams {
		public String title = "";
		public boolean titleEnabled = true;
		public byte firstButtonType = 0;
		public String firstButtonText = "";
		public int firstButtonTag = 0;
		public boolean firstButtonEnabled = true;
		public View.OnClickListener firstButtonListener = null;
		public byte secondButtonType = 0;
		public String secondButtonText = "";
		public int secondButtonTag = 0;
		public boolean secondButtonEnabled = true;
		public View.OnClickListener secondButtonListener = null;
		public byte thirdButtonType = 0;
		public String thirdButtonText = "";
		public int thirdButtonTag = 0;
		public boolean thirdButtonEnabled = true;
		public View.OnClickListener thirdButtonListener = null;
		public byte fourthButtonType = 0;
		public String fourthButtonText = "";
		public int fourthButtonTag = 0;
		public boolean fourthButtonEnabled = true;
		public View.OnClickListener fourthButtonListener = null;
	}

	/**
	 * Both styles are created eagerly, so a default config never holds null styles; usesAltStyle
	 * only decides which style buildLayout receives.
	 */
	public static class ContainerConfig {
		public boolean usesAltStyle = false;
		public ContainerStyle normalStyle = new ContainerStyle();
		public ContainerStyle altStyle = new ContainerStyle();
	}
	
	/**
	 * Last view accepted by setContent; a rejected view leaves it unchanged.
	 */
	private View contentView;
	private ThemeLinearLayout contentLayout;
	/**
	 * Separate from config.usesAltStyle: it starts false even when the config asks for the
	 * alternate style, and only setStyle and clearStyleOverride change it.
	 */
	private boolean useAltStyle = false;
	private boolean contentAttached = false;
	
	public ContainerConfig config = new ContainerConfig();
	private Context context;

	public FunctionContainer(Context context, ContainerConfig config) {
		this.context = context;

		// A null config keeps the default ContainerConfig created with the field.
		if(config != null) this.config = config;
		
		buildLayout(!this.config.usesAltStyle ? this.config.normalStyle
				: this.config.altStyle);

		// The same objects are passed back, so here the only effect is to replace a null
		// normalStyle with a fresh one.
		setStyles(this.config.normalStyle, this.config.altStyle);
	}

	// 构造基本界面
	
	private void buildLayout(ContainerStyle style) {
		contentLayout = new ThemeLinearLayout(context) {
			@Override
			public void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
			}
		};

		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// In night mode the background is transparent and neither the skin drawables nor the style
		// colour are used.
		if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
			contentLayout.setBackgroundColor(0x0);
		} else {
			// Fallback chain: the tiled normal image first, then the landscape image but only in
			// landscape, then the plain normal image, then the style colour. For example, in
			// portrait with no tile image the landscape step is skipped and the normal image is
			// tried next.
			Drawable bgDrawable = SkinUtils
					.getTiledDrawable(R.drawable.theme_func_content_image_bkg_normal_tile,
							true, true);
			if (bgDrawable == null) {
				if (DeviceUtils.isLandscape()) {
					bgDrawable = SkinUtils
							.getTiledDrawable(
									R.drawable.theme_func_content_image_bkg_normal_land,
									true, false);
				}
				if (bgDrawable == null) {
					bgDrawable = SkinUtils
							.getTiledDrawable(
									R.drawable.theme_func_content_image_bkg_normal,
									true, false);
				}
			}

			if (bgDrawable != null) {
				contentLayout.setBackgroundDrawable(bgDrawable);
			} else {
				contentLayout.setBackgroundColor(style.backgroundColor);
			}
		}

	}

	// 更改样式
	public void setStyles(ContainerStyle normalStyle, ContainerStyle altStyle) {
		// A null argument keeps the current style; a null normal style is replaced by a default so
		// normalStyle is non-null afterwards, while altStyle stays null if both it and the
		// argument were null.
		if(altStyle != null) config.altStyle = altStyle;
		if(normalStyle != null) {
		  config.normalStyle = normalStyle;
		} else if(config.normalStyle == null) {
			config.normalStyle = new ContainerStyle();
		}
	}

	/**
	 * Only the first call after construction or clearStyleOverride takes effect; while the
	 * alternate style is in use, later calls return without replacing altStyle. A null argument
	 * keeps the existing altStyle, creating one only if none exists.
	 */
	public void setStyle(ContainerStyle style) {
		if (useAltStyle)
			return;

		useAltStyle = true;

		if (style != null)
			config.altStyle = style;
		else if(config.altStyle == null){ 
			config.altStyle = new ContainerStyle();
		}
	}

	public void clearStyleOverride() {
		useAltStyle = false;
	}

	public View getContainer() {
		return contentLayout;
	}

	// 对内容进行操作
	public void setContent(View content, boolean removePrevious) {
		long start = System.currentTimeMillis();
		
		if (contentLayout != null && content != null) {
			if(content.getParent() == null) {
			  contentView = content;
			  if (removePrevious)
			      contentLayout.removeAllViews();
			
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 0);
					layoutParams.weight = 1.0f;
					
				content.setLayoutParams(layoutParams);
			
		    contentLayout.addView(content);
		  }
		}
	}

	public View getContent() {
		return contentView;
	}

	public boolean isAltStyle() {
		return this.useAltStyle;
	}

	/**
	 * Returns the alternate style while useAltStyle is set and the normal one otherwise;
	 * getInactiveStyle returns the other of the pair.
	 */
	public ContainerStyle getActiveStyle() {
		return useAltStyle ? config.altStyle : config.normalStyle;
	}

	public ContainerStyle getInactiveStyle() {
		return useAltStyle ? config.normalStyle : config.altStyle;
	}

}
