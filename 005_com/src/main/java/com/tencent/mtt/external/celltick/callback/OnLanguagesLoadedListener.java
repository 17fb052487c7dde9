/*
 * Receives a language list, a success flag and the request's load type.
 */
package com.tencent.mtt.external.celltick.callback;

import java.util.ArrayList;

public interface OnLanguagesLoadedListener {
	void onLanguagesLoaded(ArrayList<String> languages, boolean ret, int loadType);
}
