/*
 * Wraps begin/end trace markers that go to native code. They are enabled only when VSyncMonitor
 * has copied WebSettings.X5RenderPerformDebug into a static flag. On API 16 and above, a
 * Choreographer frame callback closes and reopens an "onDraw" span on each frame while scrolling.
 * VSyncMonitor must run before setIsScrolling, because it creates the Choreographer and callback
 * that setIsScrolling posts. All state is static and shared by every caller; the frame callback
 * reads and writes the same fields that setIsScrolling and SetOnDrawArg set.
 */
package com.tencent.smtt.util;

import android.content.Context;
import android.os.Build;
import android.view.Choreographer;
import android.view.WindowManager;

import com.tencent.smtt.webkit.WebSettings;

public class MttPerformTrace
{
	private static final long NANOSECONDS_PER_SECOND = 1000000000;    //1sec = 1000msec=1000*1000us=1000*1000*1000ns
	public static final String mOnDrawTag = "ScrolleDrawDis";

	private static boolean bIsTraceEnabled = false;
	private static Choreographer mChoreographer = null;
	private static Choreographer.FrameCallback mVSyncFrameCallback = null;
	private static double mRefreshPeriodNano = 0;
	/**
	 * True while the frame callback is posted; stops setIsScrolling(true) from posting a second
	 * copy.
	 */
	private static boolean mStartVSyncMonitor = false;
	private static boolean mIsScrolling = false;
	/**
	 * Null means nothing was reported since the last frame, so the frame callback re-posts itself
	 * without emitting a marker.
	 */
	private static String mOnDrawArg = null;
	
	public static void begin(String tag, String name, String arg)
	{
		if (bIsTraceEnabled) {
			nativeJNIPerformTrackerBegin(tag, name, arg);
		}
	}

	public static void end(String tag, String name, String arg)
	{
		if (bIsTraceEnabled) {
			nativeJNIPerformTrackerEnd(tag, name, arg);
		}
	}

	public static void setIsScrolling(boolean isScroll)
	{
		// mChoreographer and mVSyncFrameCallback exist only when VSyncMonitor ran with tracing on
		// at API 16 or above, so both conditions must hold before posting.
		if (bIsTraceEnabled && isVSyncMonitorEnable()) {
			mIsScrolling = isScroll;
			if (!mStartVSyncMonitor && isScroll) {
				mChoreographer.postFrameCallback(mVSyncFrameCallback);
				mStartVSyncMonitor = true;
				mOnDrawArg = null;
			}
			else {
				mOnDrawArg =  "scroll is stop!";
			}
		}
	}

	public static void SetOnDrawArg(String arg)
	{
		if (bIsTraceEnabled) {
			mOnDrawArg = arg;
		}
	}
	
	public static boolean isVSyncMonitorEnable()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	}
	
	public static boolean isTraceEnabled()
	{
		return bIsTraceEnabled;
	}

	public static void VSyncMonitor(Context context)
	{
		bIsTraceEnabled = WebSettings.X5RenderPerformDebug;
		if (bIsTraceEnabled) {
			if (mRefreshPeriodNano == 0) {
				float refreshRate = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
				// A zero or negative rate falls back to 60, so the period becomes 1e9 / 60, about
				// 16,666,667 ns, instead of dividing by zero.
				refreshRate = refreshRate <= 0 ? 60 : refreshRate;
				mRefreshPeriodNano = (double) NANOSECONDS_PER_SECOND / refreshRate;
			}
			//only support android api level 16 and above
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (mChoreographer == null) {
					mChoreographer = Choreographer.getInstance();
				}
				if (mVSyncFrameCallback == null) {
					mVSyncFrameCallback = new Choreographer.FrameCallback() {
						@Override
						public void doFrame(long frameTimeNanos) {
							// While scrolling, each frame with a pending arg ends the previous
							// span with that arg, opens a new one with an empty arg, and re-posts
							// so the next frame is seen too.
							if (mIsScrolling) {
								if (mOnDrawArg == null) { //onDraw\invalidate\onTouch may be absent
									mChoreographer.postFrameCallback(mVSyncFrameCallback);
								}
								else {
									end("onDraw", mOnDrawTag, mOnDrawArg);
									begin("onDraw", mOnDrawTag, "");
									mChoreographer.postFrameCallback(mVSyncFrameCallback);
									mStartVSyncMonitor = true;
								}
							} else {
								// Once scrolling is off, the last span is closed and the callback
								// is removed; clearing the flag lets a later setIsScrolling(true)
								// start the loop again.
								end("onDraw", mOnDrawTag, mOnDrawArg);
								mChoreographer.removeFrameCallback(mVSyncFrameCallback);
								mStartVSyncMonitor = false;
							}
						}
					};
				}
			}
		}
	}
	
	private static native void nativeJNIPerformTrackerBegin(String tag, String name, String arg);

	private static native void nativeJNIPerformTrackerEnd(String tag, String name, String arg);
}
