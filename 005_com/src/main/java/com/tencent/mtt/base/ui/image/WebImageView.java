/*
 * Shows a picture fetched by URL, with a placeholder until it arrives, and can draw it clipped to
 * a rectangle or rounded rectangle and tinted for night mode or pressed states. A load starts from
 * loadWithBackup, which checks the in-memory cache; on a miss, onDraw calls requestLoad, which
 * posts a request to a background thread shared by all instances. That thread tries the image
 * cache and loadLocalBitmap, and the main-thread ResultHandler downloads backupUrl through
 * TaskManager when both miss. The downloaded body goes back to the background thread to be cached
 * and decoded, then to the main thread, where results are dropped unless their URL still matches
 * the current one.
 */
package com.tencent.mtt.base.ui.image;

import MTT.STFlowData;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.ViewTreeObserver;

import com.tencent.qimage.cache.CachedImage;
import com.tencent.qimage.cache.ImageCache;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.task.BaseTask;
import com.tencent.mtt.base.task.TaskListenerAdapter;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.task.UrlTask;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserSettings;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.x5.flowstats.FlowStatistics;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;

import java.lang.ref.WeakReference;

public class WebImageView extends DrawableHost {

	/**
	 * Both default colours are static, so a change made through setNightDefaultColor applies to
	 * every instance's next colour placeholder.
	 */
	static int dayDefaultColor = SkinUtils.getColor(R.color.qqmarket_webimg_default_day_bkg);
	static int nightDefaultColor = SkinUtils.getColor(R.color.qqmarket_webimg_default_night_bkg);
	protected boolean imageLoadEnabled = true;
	protected Bitmap bitmap = null;
	long lastLoadTime = 0;
	/**
	 * Values of zero or below mean no resource placeholder, so theme changes may replace the
	 * placeholder with a plain colour.
	 */
	int placeholderResId = -1;
	protected Drawable placeholder = null;
	String url = "";
	String backupUrl = "";
	public ImageCache imageCache = BrowserEngineManager.getInstance().getImageCache();
	/**
	 * Counts failed loads; requestLoad stops posting once this reaches 2, and only cancelLoad
	 * resets it.
	 */
	int retryCount = 0;
	public byte sourceType = -1;

	TaskManager requestManager = TaskManager.getInstance();
	WorkHandler workHandler = new WorkHandler();
	ResultHandler mainHandler = new ResultHandler();
	/**
	 * The download currently in flight; the result handler checks it so that the same backup URL
	 * is not scheduled twice.
	 */
	UrlTask pendingTask = null;
	boolean detached = false;
	/**
	 * Weak, so cancelLoad can flag the callback as failed only while the task still holds it.
	 */
	WeakReference<LoadCallback> taskRef = null;
	/**
	 * Pressed-state tint colour resource; BackgroundBase.NONE turns off pressed tinting.
	 */
	int tintColor = BackgroundBase.NONE;
	/**
	 * Integer.MAX_VALUE means no colour filter. Night mode uses Integer.MIN_VALUE, whose ARGB form
	 * 0x80000000 is half-opaque black, applied with SRC_ATOP.
	 */
	int filterColor = Integer.MAX_VALUE;

	protected BitmapDrawable bitmapDrawable = null;
	protected Drawable currentDrawable = null;

	// is bitmap transform enabled
	boolean transformEnabled = false;

	int gradientStartColor;

	int gradientEndColor;

	float gradientOffset;

	LinearGradient gradient;

	BitmapShader bitmapShader;

	// paint
	Paint paint = new Paint();

	// rectf
	RectF rect = new RectF();

	// round rect clip
	boolean roundClip;

	// rect clip
	boolean rectClip;

	// radiusx
	float radiusX;

	// radiusy
	float radiusY;
	protected StateListDrawable stateDrawable;
	/**
	 * Registered afresh by setImageDrawable, so the shader is rebuilt once, before the next frame,
	 * after each drawable change, and the listener then removes itself.
	 */
	ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			applyShader();
			getViewTreeObserver().removeOnPreDrawListener(this);
			return true;
		}
	};

	public WebImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);

		// Picks the initial filter from the skin name; later changes come through onThemeChanged.
		if (BrowserSettings.getInstance().getSkin().equals("night_mode")) {
			filterColor = Integer.MIN_VALUE;
		} else {
			filterColor = Integer.MAX_VALUE;
		}
		applyColorFilter();
	}

	// no implementation for webimageview
	@Override
	protected void onReset() {

	}

	// bitmap
	/** The colour shown in place of a picture at night. */
	public void setNightDefaultColor(int color) {
		nightDefaultColor = color;
	}

	/**
	 * A bitmap that is not usable is still stored but leaves the display as it is; draw later
	 * swaps in the placeholder because the bitmap is unavailable. Calls of this kind take the
	 * fading path of applyBitmap.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (BitmapUtils.isAvailable(this.bitmap)) {
			bitmapDrawable = new BitmapDrawable(getContext().getResources(), this.bitmap);
			applyBitmap(false);
		}
	}

	// placeholder
	public void updatePlaceholder() {
		// Always replaces the placeholder with a colour, even when a resource placeholder was set,
		// and shows it only when no usable bitmap is displayed.
		if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
			this.placeholder = new ColorDrawable(nightDefaultColor);
		} else {
			this.placeholder = new ColorDrawable(dayDefaultColor);
		}
		if (needsPlaceholder()) {
			applyPlaceholder();
		}

	}

	// palceholder
	protected void applyPlaceholder() {
		setImageDrawable(this.placeholder);
	}

	/** A freshly downloaded picture fades in (one from the cache shows at once). */
	private boolean fadeEnabled = false;

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	// bitmap
	protected void applyBitmap(boolean fromCache) {
		// Both branches set the same drawable; only a non-cache result can fade in, and only when
		// fading is enabled.
		if (fromCache) {
			setImageDrawable(this.bitmapDrawable);
		} else {
			setImageDrawable(this.bitmapDrawable);
			if (fadeEnabled) {
				android.view.animation.AlphaAnimation fade = new android.view.animation.AlphaAnimation(0f, 1f);
				fade.setDuration(250);
				startAnimation(fade);
			}
		}
	}

	// placeholder
	public void setPlaceholderResId(int resId) {
		this.placeholderResId = resId;
		this.placeholder = new BitmapDrawable(SkinUtils.getBitmap(placeholderResId));
		if (needsPlaceholder()) {
			applyPlaceholder();
		}
	}

	@Override
	public void onThemeChanged() {
		if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode()) {
			if (placeholderResId <= 0) {
				this.placeholder = new ColorDrawable(nightDefaultColor);
			}

			if (needsPlaceholder()) {
				applyPlaceholder();
			}
			// The filter colour changes only above Honeycomb or when the view is visible;
			// applyColorFilter below runs either way and reapplies whatever filterColor holds.
			if (DeviceUtils.getSdkVersion() > Build.VERSION_CODES.HONEYCOMB || this.getVisibility() == VISIBLE) {
				filterColor = Integer.MIN_VALUE;
			}

		} else {
			if (placeholderResId <= 0) {
				this.placeholder = new ColorDrawable(dayDefaultColor);
			}
			if (needsPlaceholder()) {
				applyPlaceholder();
			}
			if (DeviceUtils.getSdkVersion() > Build.VERSION_CODES.HONEYCOMB || this.getVisibility() == VISIBLE) {
				filterColor = Integer.MAX_VALUE;
			}
		}

		applyColorFilter();
	}

	// load
	public void load(String imgUrl) {
		// Uses the same URL as the download fallback, so a cache miss downloads the image URL
		// itself.
		loadWithBackup(imgUrl, imgUrl);
	}

	// load
	public void loadWithBackup(String imgUrl, String backupUrlParam) {
		// Rebinding the same pair is a no-op, so repeated binds do not cancel an ongoing load or
		// clear a shown bitmap.
		if (TextUtils.equals(imgUrl, this.url) && TextUtils.equals(backupUrlParam, this.backupUrl)) {
			return;
		}

		// Cancels before the URLs change, so results for the old URL are dropped by the URL checks
		// in ResultHandler.
		cancelLoad();
		this.backupUrl = backupUrlParam;
		this.url = imgUrl;
		this.bitmap = null;
		this.bitmapDrawable = null;
		// the memory cache is skipped when bitmaps get transformed
		if (!this.transformEnabled && this.imageLoadEnabled) {
			if (!TextUtils.isEmpty(this.url)) {
				CachedImage image = imageCache.getCached(this.url);
				if (image != null) {
					this.bitmap = image.getBitmap();
					if (BitmapUtils.isAvailable(this.bitmap)) {
						this.bitmapDrawable = new BitmapDrawable(this.bitmap);
						applyBitmap(true);
						return;
					}
				}
			}
		}
		// Reached on a cache miss, on an unusable cached bitmap, on an empty URL, or when loading
		// or transforms rule out the cache. The fetch itself starts later from onDraw.
		applyPlaceholder();
	}

	// drawable is availble or not
	boolean isDrawableAvailable(Drawable d) {
		// Non-bitmap drawables such as the ColorDrawable placeholder always count as available.
		if (d == null) {
			return false;
		}

		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			return BitmapUtils.isAvailable(bd.getBitmap());
		} else {
			return true;
		}
	}

	// draw
	@Override
	public void draw(Canvas canvas) {
		// Makes sure the placeholder is showing whenever there is no usable bitmap, and shows
		// nothing if the placeholder itself is unusable.
		if (imageLoadEnabled) {
			if (!BitmapUtils.isAvailable(bitmap)) {
				if (!isDrawableAvailable(placeholder)) {
					setImageDrawable(null);
				} else {
					if (currentDrawable != placeholder) {
						applyPlaceholder();
					}
				}
			}
		} else {
			if (!isDrawableAvailable(placeholder)) {
				setImageDrawable(null);
			}
		}

		// Any RuntimeException from drawing is swallowed rather than passed up.
		try {
			super.draw(canvas);
		} catch (RuntimeException ex) {
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (imageLoadEnabled) {
			// Runs on every frame; the throttle inside requestLoad keeps this from posting a
			// request on each draw.
			requestLoad();
		}
		// With clipping on, the whole image is painted through the shader that applyShader built,
		// so super.onDraw is skipped.
		if (roundClip) {
			canvas.drawRoundRect(rect, radiusX, radiusY, paint);
		} else if (rectClip) {
			canvas.drawRect(rect, paint);
		} else {
			super.onDraw(canvas);
		}
	}

	// shader
	void applyShader() {
		// Takes the bitmap from a BitmapDrawable or from the current child of a StateListDrawable
		// such as the wrapper from setImageDrawable; other drawables leave the paint unchanged.
		Drawable d = getDrawable();
		if (d != null) {
			BitmapDrawable bd = null;

			if (d instanceof BitmapDrawable) {
				bd = (BitmapDrawable) d;
			} else if (d instanceof StateListDrawable) {
				if (((StateListDrawable) d).getCurrent() instanceof BitmapDrawable) {
					bd = (BitmapDrawable) ((StateListDrawable) d).getCurrent();
				}
			}
			if (bd != null && bd.getBitmap() != null) {
				if (rectClip || roundClip) {
					bitmapShader = new BitmapShader(bd.getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					// The clip rectangle is sized from the view, so it is only as fresh as the
					// last drawable change that triggered this method.
					rect = new RectF(0, 0, getWidth(), getHeight());
					Shader shader = bitmapShader;
					if (rectClip) {
						// The vertical gradient stays at the start colour down to the
						// gradientOffset fraction, then blends to the end colour at the bottom.
						// With an offset of 0.5, for example, the upper half has the start colour.
						// SRC_ATOP draws the gradient only where the bitmap has pixels.
						gradient = new LinearGradient(0, 0, 0, getHeight(), new int[] { gradientStartColor, gradientEndColor },
								new float[] { gradientOffset, 1 }, Shader.TileMode.CLAMP);
						shader = new ComposeShader(bitmapShader, gradient, PorterDuff.Mode.SRC_ATOP);
					}
					paint.setShader(shader);
				}
				// Reapplied because the filter has to follow the paint or the state drawable,
				// whichever is in use now.
				applyColorFilter();
			}
		}
	}

	// request load
	public void requestLoad() {
		long curTime = System.currentTimeMillis();
		// Posts only when fewer than two failures have occurred, more than 2000 ms have passed
		// since the last post, and no usable bitmap is shown. Draws at 0, 1500 and 2100 ms post at
		// 0 and 2100 only.
		if (retryCount < 2 && (curTime - lastLoadTime > 2000) && !(BitmapUtils.isAvailable(bitmap))) {
			lastLoadTime = curTime;

			// remove
			workHandler.removeMessages(0);

			// work thread handler
			Message msg = workHandler.obtainMessage(0);

			ImageRequest request = new ImageRequest();
			request.url = url;
			request.backupUrl = backupUrl;
			msg.obj = request;

			// send
			msg.sendToTarget();
		}
	}

	// placeholder
	public boolean needsPlaceholder() {
		// True when loading is disabled or no usable bitmap is held.
		return !imageLoadEnabled || bitmap == null || !BitmapUtils.isAvailable(bitmap);
	}

	// image load
	public void setImageLoadEnabled(boolean enabled) {
		// The old imageLoadEnabled value is read before the assignment below, so the bitmap is
		// reapplied only when loading turns back on. Disabling, or enabling without a usable
		// bitmap, shows the placeholder.
		if (enabled && BitmapUtils.isAvailable(bitmap)) {
			if (imageLoadEnabled != enabled) {
				applyBitmap(true);
			}
		} else {
			applyPlaceholder();
		}
		this.imageLoadEnabled = enabled;
	}

	// load
	public void cancelLoad() {
		workHandler.removeMessages(0);
		// Removes a queued download request (what 2) so it cannot be scheduled after cancelling.
		// Queued results of kind 0 or 1 are left to the URL checks.
		mainHandler.removeMessages(2);
		retryCount = 0;
		lastLoadTime = 0;

		if (pendingTask != null) {
			if (taskRef != null) {
				LoadCallback cb = taskRef.get();
				if (cb != null) {
					// Marks the callback so that, if the task still completes, its flow report
					// records the load as failed.
					cb.hasFailed = true;
				}
			}
			requestManager.unregister(pendingTask);
			pendingTask = null;
		}
	}

	// image loaded
	public void onImageLoaded(String imgUrl, Bitmap bitmap) {
		// Ignores results for a URL other than the current one.
		if (!TextUtils.equals(imgUrl, this.url)) {
			return;
		}
		this.bitmap = bitmap;
		// Here fromCache holds only whether the bitmap is usable; a usable result takes the fading
		// path of applyBitmap.
		boolean fromCache = BitmapUtils.isAvailable(this.bitmap);
		if (fromCache) {
			this.bitmapDrawable = new BitmapDrawable(this.bitmap);
		}
		if (imageLoadEnabled && fromCache) {
			applyBitmap(false);
		} else {
			applyPlaceholder();
		}
	}

	// called on the work thread once a downloaded image is decoded
	public void onCacheHit(String imgUrl, Bitmap bitmap) {
	}

	// load failed
	public void onLoadFailed(String imgUrl) {
		// Increments only; requestLoad reads the count.
		retryCount += 1;
	}

	// work thread handler
	public static Handler workThreadHandler = null;

	// get work thread handler
	synchronized public static Handler getWorkThreadHandler() {
		// Synchronized lazy creation: one HandlerThread serves every instance, and the thread is
		// never quit.
		if (workThreadHandler == null) {
			HandlerThread handlerThread = new HandlerThread("QBWebImageViewWorkHandler");
			handlerThread.start();
			workThreadHandler = new Handler(handlerThread.getLooper());
		}
		return workThreadHandler;
	}

	// hook for subclasses to supply a bitmap when the cache has none
	protected Bitmap loadLocalBitmap(String imgUrl, String burl) {
		return null;
	}

	// apply color filter
	void applyColorFilter() {
		if (rectClip || roundClip) {
			if (filterColor != Integer.MAX_VALUE) {
				paint.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP));
			} else {
				paint.setColorFilter(null);
			}
		} else if (stateDrawable != null) {
			if (filterColor == Integer.MAX_VALUE) {
				stateDrawable.clearColorFilter();
			} else {
				stateDrawable.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressedState(pressed);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabledState(enabled);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelectedState(selected);
	}

	@Override
	public void setImageDrawable(final Drawable d) {
		// Setting the drawable that is already current does nothing, which is why draw compares
		// against currentDrawable before reapplying the placeholder.
		if (currentDrawable != d) {
			currentDrawable = d;

			stateDrawable = new StateListDrawable() {
				// Tracks the last alpha set from outside, so a state change can restore it after
				// the disabled state forced 128.
				int alpha = 0xff;

				@Override
				public void setAlpha(int a) {
					super.setAlpha(a);
					alpha = a;
				}

				@Override
				protected boolean onStateChange(int[] states) {
					super.setAlpha(alpha);
					if (states != null && states.length > 0 && StateSet.stateSetMatches(BackgroundBase.DISABLED_STATE_SET, states)) {
						super.setAlpha(128);
					} else if (states != null && states.length > 0 && StateSet.stateSetMatches(BackgroundBase.PRESSED_STATE_SET, states)) {
						if (tintColor != BackgroundBase.NONE) {
							if (filterColor == Integer.MAX_VALUE) {
								setColorFilter(SkinUtils.getColor(tintColor), PorterDuff.Mode.SRC_ATOP);
							} else {
								// The alpha of the combined filter is 1-(1-filter alpha)(1-tint
								// alpha). With both alphas at 128, that gives (1-(127/255)²)·255,
								// about 191.
								setColorFilter(Color.argb(
										(int) ((1 - (1 - Color.alpha(filterColor) / 255f)
												* (1 - Color.alpha(SkinUtils.getColor(tintColor)) / 255f)) * 255), Color.red(SkinUtils
												.getColor(tintColor))
												+ Color.red(filterColor) * (1 - Color.alpha(SkinUtils.getColor(tintColor))), Color.green(SkinUtils
												.getColor(tintColor))
												+ Color.green(filterColor) * (1 - Color.alpha(SkinUtils.getColor(tintColor))), Color
												.blue(SkinUtils.getColor(tintColor)) + Color.blue(filterColor)
												* (1 - Color.alpha(SkinUtils.getColor(tintColor)))), PorterDuff.Mode.SRC_ATOP);
							}
						}
					} else {
						if (filterColor == Integer.MAX_VALUE) {
							clearColorFilter();
						} else {
							setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
						}
					}
					return super.onStateChange(states);
				}
			};
			// The empty state set matches every state, so the wrapped drawable shows in all states
			// and only the filter and alpha vary.
			stateDrawable.addState(new int[0], d);

			if (filterColor == Integer.MAX_VALUE) {
				stateDrawable.clearColorFilter();
			} else {
				stateDrawable.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
			}

			// Removing first keeps the listener registered at most once when the drawable changes
			// several times before a frame.
			getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
			getViewTreeObserver().addOnPreDrawListener(preDrawListener);

			setStateDrawable(stateDrawable);
		}
	}

	// bitmap prossing
	protected Bitmap transformBitmap(Bitmap bmp) {
		return bmp;
	}

	/**
	 * Carries both URLs from the UI thread to the worker and back; the worker fills in the bitmap.
	 */
	static class ImageRequest {
		public String backupUrl = "";
		public String url = "";
		public Bitmap bitmap = null;
	}

	// background thread handler
	class WorkHandler extends Handler {
		public WorkHandler() {
			// Runs on the shared worker thread, so a handler is created for each view even though
			// they all share one thread.
			super(getWorkThreadHandler().getLooper());
		}

		// handle
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// load bitmap
			case 0: {
				if (msg.obj instanceof ImageRequest) {
					ImageRequest request = (ImageRequest) msg.obj;
					try {
						// find in cache first
						String loadUrl = request.url;
						CachedImage cached = null;
						if (!TextUtils.isEmpty(loadUrl)) {
							// A hit in this cache skips the network. Otherwise the loadLocalBitmap
							// hook is tried, and only when both miss does the main thread start a
							// download.
							cached = imageCache.get(loadUrl);
						}
						if (cached != null) {
							request.bitmap = cached.getBitmap();
						} else {
							Bitmap bitmap = loadLocalBitmap(loadUrl, request.backupUrl);
							if (bitmap != null) {
								request.bitmap = bitmap;
							}
						}
						if (BitmapUtils.isAvailable(request.bitmap)) {
							// The bitmap is transformed on the worker thread before it reaches the
							// UI.
							if (transformEnabled) {
								request.bitmap = transformBitmap(request.bitmap);
							}
							Message message = mainHandler.obtainMessage(0);
							message.obj = request;
							message.sendToTarget();
						} else {
							// cache missed, send request
							Message message = mainHandler.obtainMessage(2);
							message.obj = request;
							message.sendToTarget();
						}
					} catch (Throwable e) {
						// report as a failed load
						Message message = mainHandler.obtainMessage(1);
						message.obj = request;
						message.sendToTarget();
					}
				}
				break;
			}
			// url task result
			case 1: {
				if (msg.obj instanceof UrlTask) {
					UrlTask task = (UrlTask) msg.obj;
					// write cache
					byte[] data = task.getResponseBody();
					ImageRequest request;

					// attachment
					if (task.attachment instanceof ImageRequest) {
						// If the task carries no request, one is rebuilt with the task's URL as
						// both URLs.
						request = (ImageRequest) task.attachment;
					} else {
						// recreate attachment
						String url = task.getUrl();
						request = new ImageRequest();
						request.url = url;
						request.backupUrl = url;
					}

					// write
					String imgUrl = request.url;
					if (TextUtils.isEmpty(imgUrl)) {
						// The body is cached under the primary URL even though it was downloaded
						// from backupUrl, so later cache lookups on the primary URL find it.
						imgUrl = request.backupUrl;
					}
					imageCache.put(imgUrl, data);

					// try parse bitmap
					CachedImage image = imageCache.get(imgUrl);
					// A null here, or an unusable bitmap below, means the body could not be
					// decoded and is reported as a failure.
					if (image == null) {
						// failed, send request failed message to ui thread
						Message message = mainHandler.obtainMessage(1);
						message.obj = request;
						message.sendToTarget();
					} else {
						// decoded
						request.bitmap = image.getBitmap();

						if (BitmapUtils.isAvailable(request.bitmap)) {
							if (transformEnabled) {
								request.bitmap = transformBitmap(request.bitmap);
							}
							Message message = mainHandler.obtainMessage(0);
							message.obj = request;
							message.sendToTarget();
							// Called on the worker thread after the result has been posted to the
							// UI.
							onCacheHit(request.url, request.bitmap);
						} else {
							// failed
							Message message = mainHandler.obtainMessage(1);
							message.obj = request;
							message.sendToTarget();
						}
					}
				}
				break;
			}
			}
		}
	}

	// callback
	class LoadCallback extends TaskListenerAdapter {
		boolean hasFailed = false;
		/**
		 * The start time and window state are fixed when the callback is created, just before
		 * scheduling, and are reported with the end values.
		 */
		long startTime = System.currentTimeMillis();
		int startNetworkType = BrowserEngineManager.getInstance().getWindowState();

		@Override
		public void onTaskCompleted(BaseTask task) {
			super.onTaskCompleted(task);
			// The task is unregistered first; decoding happens off the main thread in WorkHandler
			// case 1.
			requestManager.unregister(task);
			// parse task data in work thread
			Message msg = workHandler.obtainMessage(1);
			msg.obj = task;
			msg.sendToTarget();
			switch (sourceType) {
			case 2: {
				// Only source types 2 and 3 record flow usage, each under its own type.
				FlowStatistics.getInstance().recordFlowUsage(Apn.getApnName(task.getApn()), task.getTotalFlow(), null, 2);
				break;
			}
			case 3: {
				FlowStatistics.getInstance().recordFlowUsage(Apn.getApnName(task.getApn()), task.getTotalFlow(), null, 3);
				break;
			}
			default:
				break;
			}
			STFlowData data = new STFlowData();
			int endNetworkType = BrowserEngineManager.getInstance().getWindowState();
			String host = UrlUtils.getHost(backupUrl);
			// The report key has the form QBWebImageView_<start state>_<end state>_<hasFailed>_
			// followed by the backupUrl host, or the full image URL when no host can be parsed.
			String url = "QBWebImageView_" + startNetworkType + "_" + endNetworkType + "_" + hasFailed + "_";
			if (TextUtils.isEmpty(host)) {
				data.key = url + WebImageView.this.url;
			} else {
				data.key = url + host;
			}
			data.startTime = startTime;
			data.endTime = System.currentTimeMillis();
			switch (endNetworkType) {
			// End states 0 and 3 count the traffic in the secondary flow fields; every other state
			// uses the primary ones.
			case 0:
			case 3: {
				data.secondaryRequestFlow = task.getRequestFlow();
				data.secondaryResponseFlow = task.getResponseFlow();
				break;
			}
			default: {
				data.requestFlow = task.getRequestFlow();
				data.responseFlow = task.getResponseFlow();
			}
			}
			StatManager2.getInstance().reportFlow(data);
		}

		@Override
		public void onTaskFailed(BaseTask task) {
			super.onTaskFailed(task);
			if (task instanceof UrlTask) {
				UrlTask urlTask = (UrlTask) task;
				ImageRequest request;
				if (urlTask.attachment instanceof ImageRequest) {
					request = (ImageRequest) urlTask.attachment;
				} else {
					// Only backupUrl is set, since failure messages are matched on backupUrl
					// alone.
					request = new ImageRequest();
					request.backupUrl = task.getUrl();
				}
				Message msg = mainHandler.obtainMessage(1);
				msg.obj = request;
				msg.sendToTarget();
			}
		}
	}

	// result handler
	class ResultHandler extends Handler {
		public ResultHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored while detached is set.
			super.handleMessage(msg);

			// ignore message when detached
			if (detached) {
				return;
			}

			switch (msg.what) {
			// image loaded
			case 0: {
				if (msg.obj instanceof ImageRequest) {
					ImageRequest request = (ImageRequest) msg.obj;
					// A result is applied and the pending task cleared only while the primary URL
					// still matches.
					if (TextUtils.equals(request.url, url)) {
						onImageLoaded(request.url, request.bitmap);
						pendingTask = null;
					}
				}
				break;
			}
			// load failed
			case 1: {
				if (msg.obj instanceof ImageRequest) {
					ImageRequest request = (ImageRequest) msg.obj;
					// Failures match on backupUrl, because that is the URL that gets downloaded.
					if (TextUtils.equals(request.backupUrl, backupUrl)) {
						onLoadFailed(request.backupUrl);
						pendingTask = null;
					}
				}
				break;
			}
			// request back up url
			case 2: {
				if (msg.obj instanceof ImageRequest) {
					ImageRequest request = (ImageRequest) msg.obj;
					// Nothing is downloaded when backupUrl is empty or has changed since the
					// request was posted.
					if (TextUtils.equals(backupUrl, request.backupUrl) && !TextUtils.isEmpty(backupUrl)) {
						// request url already exists, ignore this message
						if (pendingTask != null && !pendingTask.isCancelled()
								&& TextUtils.equals(pendingTask.getUrl(), request.backupUrl)) {
							return;
						}
						LoadCallback callback = new LoadCallback();
						taskRef = new WeakReference<LoadCallback>(callback);
						pendingTask = new UrlTask(request.backupUrl, callback);
						pendingTask.attachment = request;
						// Source type 100 adds a Q-GUID header holding the hex form of the
						// networking GUID.
						if (sourceType == 100) {
							pendingTask.getRequest().addHeader("Q-GUID", com.tencent.common.utils.ByteUtils.byteToHexString(BrowserEngineManager.getInstance().getWupNetworking().getGuid()));
						}
						requestManager.schedule(pendingTask);
					}
				}
				break;
			}
			}
		}
	}

}
