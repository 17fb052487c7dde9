/*
 * Singleton factory that gives the host its tool panels: getFuncView maps a function code to a new
 * view, 1 giving the rubbish-clean panel and 2 the app-close panel, while any other code yields
 * null.
 */
package com.tencent.mtt.browser.tmslite.outhost;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.browser.tmslite.inhost.ITmsliteInterface;
import com.tencent.mtt.browser.tmslite.ui.AppCloseView;
import com.tencent.mtt.browser.tmslite.ui.RubbishCleanView;

public class TmsliteInterfaceImpl implements ITmsliteInterface {

	private static TmsliteInterfaceImpl mInstance = null;
	
	private TmsliteInterfaceImpl() {		
	}
	
	/**
	 * Synchronized so that concurrent first callers cannot create two instances.
	 */
	public static synchronized TmsliteInterfaceImpl getInstance() {
		if (mInstance == null) {
			mInstance = new TmsliteInterfaceImpl();
		}
		return mInstance;
	}
	
	@Override
	public String getVersion() {
	    return "ANT_BUILD_TIMESTEMP";
	}
	
	@Override
	public View getFuncView(Context context, byte func) {
		View view = null;
		switch (func) {
			case 1: {
				view = new RubbishCleanView(context);
				break;
			}
			case 2: {
				view = new AppCloseView(context);
				break;
			}
		}
		return view;
	}
}
