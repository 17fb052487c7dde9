package com.tencent.mtt.browser.video;

import android.app.Activity;

/** The full-screen video player screen; FunctionWindowManager treats it like MainActivity when it finishes. */
public class VideoActivity extends Activity {
}
