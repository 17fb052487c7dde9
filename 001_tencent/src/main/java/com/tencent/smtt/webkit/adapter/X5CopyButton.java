/*
 * A Button that carries an integer ID in the public mID field, so code holding it can tell which
 * copy, share, cut, paste, select or select-all action it stands for.
 */
package com.tencent.smtt.webkit.adapter;

import android.content.Context;
import android.widget.Button;

public class X5CopyButton extends Button {
	/**
	 * Each ID is a distinct single bit, such as 0x1 for copy and 0x4 for share.
	 */
	public static final int BTN_ID_COPY = 0x00000001;
	public static final int BTN_ID_SHARE = 0x00000004;
	public static final int BTN_ID_CUT      = 0x00000008;
	public static final int BTN_ID_PASTE    = 0x00000010;
	public static final int BTN_ID_SELECT   = 0x00000020;
	public static final int BTN_ID_SELECT_ALL    = 0x00000040;
	public int mID;

	public X5CopyButton(Context context, int nID) {
		super(context);
		this.mID = nID;
	}
}
