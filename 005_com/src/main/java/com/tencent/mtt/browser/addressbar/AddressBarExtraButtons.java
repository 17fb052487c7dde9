/*
 * Holds optional extra buttons beside the address bar. In mode 1 it holds a single image button
 * with id 206; in mode 0 it has no children. The container starts GONE, and updateForState reveals
 * it for certain AddressBarState types, skipping calls that repeat the last type.
 * setOnClickListener forwards the listener to the button only in mode 1.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

/**
 * Container for the additional button on the right side of the address bar,
 * the scan QR code button.
 */
public class AddressBarExtraButtons extends ThemeLinearLayout {
	private static final int GAP_12 = SkinUtils.getDimensionPixelSize2(R.dimen.dp_12);
	private static final int GAP_8 = SkinUtils.getDimensionPixelSize2(R.dimen.dp_8);
	private static final int GAP_16 = SkinUtils.getDimensionPixelSize2(R.dimen.dp_16);
	private static final int GAP_2 = SkinUtils.getDimensionPixelSize2(R.dimen.dp_2);

	private static final int TOTAL_WIDTH = SkinUtils.getDimensionPixelSize2(R.dimen.dp_24) + GAP_12 + GAP_8;
	private static final int RIGHT_PADDING = GAP_8;

	private int mode = 0;

	DrawableHost qrCodeButton;

	OnClickListener clickListener = null;

	public AddressBarExtraButtons(Context context, int mode) {
		super(context);
		this.mode = mode;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		if (mode == 1) {
			qrCodeButton = new DrawableHost(context);
			qrCodeButton.setId(206);
			qrCodeButton.setImageIds(41229006,
					com.tencent.mtt.R.color.theme_color_adrbar_btn_normal, 0,
					com.tencent.mtt.R.color.theme_adrbar_btn_qrcode_pressed, 0,
					255);
			// Stays hidden until a state of type 7 arrives in updateForState.
			qrCodeButton.setVisibility(View.GONE);
			qrCodeButton.setPadding(GAP_2, GAP_2, 0, GAP_2);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.addView(qrCodeButton, lp);
		}
		this.setVisibility(View.GONE);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.clickListener = l;
		if (mode == 1) {
			qrCodeButton.setOnClickListener(l);
		}
	}

	/**
	 * Starts at -1, so a first state of type -1 is skipped. The view is already GONE then, so
	 * nothing is lost.
	 */
	byte lastState = -1;

	/**
	 * state must not be null. Mode 0 hides on -1 and shows on 1, 4, 5 or 6. Mode 1 shows the
	 * container and button only on 7 and never hides them again here. Other types change nothing
	 * but are still recorded.
	 */
	void updateForState(AddressBarState state) {
		if (this.lastState == state.type)
			return;

		if (mode == 0) {
			switch (state.type) {
			case -1:
				this.setVisibility(View.GONE);
				break;
			case 1:
			case 4:
			case 5:
				if (this.getVisibility() != View.VISIBLE)
					this.setVisibility(View.VISIBLE);
				break;
			case 6:
				if (this.getVisibility() != View.VISIBLE)
					this.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} else if (mode == 1) {
			switch (state.type) {
			case 7:
				if (this.getVisibility() != View.VISIBLE)
					this.setVisibility(View.VISIBLE);
				qrCodeButton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		this.lastState = state.type;
	}
}
