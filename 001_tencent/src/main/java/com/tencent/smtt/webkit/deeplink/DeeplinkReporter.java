/*
 * Turns each deeplink call attempt into a map of string fields and passes it, under one event
 * name, to an externally set status reporter. Without a reporter, the event is dropped.
 */
package com.tencent.smtt.webkit.deeplink;

import android.net.Uri;

import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.HashMap;

public class DeeplinkReporter {
	private static DeeplinkReporter sReporter;
	private static IX5WebView.DeeplinkStatusReporter sExternalReporter = null;
	
	private static final String EVENT_NAME = "MTT_DEEPLINK_EVENT";
	
	private static final String CALLER = "caller";
	private static final String URL = "url";
	private static final String PACKAGE_NAME = "package_name";
	private static final String RESULT = "result";
	private static final String TBS_CONTAINER = "tbs_container";
	private static final String APPLINK = "applink";
	
	private static final String RESULT_SUCCESS = "success";
	private static final String RESULT_FAIL = "fail";
	 
	public static synchronized DeeplinkReporter getInstance() {
		if (sReporter == null) {
			sReporter = new DeeplinkReporter();
		}
		return sReporter;
	}
	
	/**
	 * Passing null turns reporting off.
	 */
	public static synchronized void setReporter(IX5WebView.DeeplinkStatusReporter reporter) {
		sExternalReporter = reporter;
	}
	
	public void reportCallEvent(String url, String pkgName, String applink, String tbs_container, boolean status) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the page host is sent as the caller, and the url field is always empty.
		params.put(CALLER, Uri.parse(url).getHost());
		params.put(URL, "");
		params.put(PACKAGE_NAME, pkgName);
		if(status) {
			params.put(RESULT, RESULT_SUCCESS);
		} else {
			params.put(RESULT, RESULT_FAIL);
		}
		params.put(TBS_CONTAINER, tbs_container);
		params.put(APPLINK, applink);
		
		// Reading the field once means a reporter cleared by setReporter between the check and the
		// call cannot cause a null dereference.
		IX5WebView.DeeplinkStatusReporter reporter = sExternalReporter;
		if (reporter != null) {
			reporter.statDebugEvent(EVENT_NAME, params);
		}
	}
}
