/*
 * Shows one download task as a list row, with a file icon, a name row carrying reserve and danger
 * flags, a size/status row, and a ring progress button that doubles as the pause, resume, retry or
 * open control. setTask binds a task and resets all per-task state, refresh rereads it, and
 * onNotify maps broadcast messages onto either of them. The status, size text and progress are
 * computed in a fixed order because each step reads flags and sizes that the one before has
 * written. Security scans and thumbnails run off the main thread and post back through host
 * handlers, checking the row is still bound to the same task.
 */
package com.tencent.mtt.browser.download;

import MTT.SoftAnalyseInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.StorageUtils;
import com.tencent.mtt.browser.appdownload.DownloadStatManager;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.TaskNotifier;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.file.FileIconLoader;
import com.tencent.mtt.browser.security.SecurityManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.AnnulusProgressButton;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.IntPair;
import com.tencent.mtt.uifw2.base.ui.widget.ListItemLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.qimage.cache.CachedImage;
import com.tencent.qimage.cache.ImageCache;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;

/** 
 * 任务界面内一个项目
 */
public class DownloadItemView extends EditableViewHolder {

	/**
	 * Sized from AppFileHelper.getFileIconSize and placed as the row's leading item; iconView
	 * fills it.
	 */
	private FrameLayout iconContainer = null;

	// 任务的图标
	private DrawableHost iconView = null;

	// 提示图标
	private DrawableHost hintView = null;

	// 当前任务的图标
	protected Drawable icon = null;
	
	// 包含2个子项，文字信息和进度信息
	private ThemeLinearLayout contentLayout = null;

	// 操作按钮Layout
	protected ThemeLinearLayout operationLayout = null;

	// 操作按钮
	private AnnulusProgressButton operationButton = null;
	
	// 任务名称
	private ThemeLinearLayout nameRow = null;
	//状态栏
	private ThemeLinearLayout statusRow = null;

	/**
	 * Single line, ellipsized in the middle, so both the start of the name and its ending stay
	 * visible.
	 */
	private StateTextView nameText = null;

	/**
	 * Shown only by the background scan posted from updateTaskInfo; hidden again each time task
	 * info is rebound.
	 */
	DrawableHost dangerIcon = null;

    /**
     * Visible for reserve tasks not yet installed, or preload tasks with under 2 KB downloaded;
     * set in updateTaskInfo.
     */
    DrawableHost reserveIcon = null;
	
	// 任务大小
	private StateTextView sizeText = null;

	// 任务状态
	private StateTextView statusText = null;

	/**
	 * Replaces sizeText and statusText while an active task with saved traffic has downloaded its
	 * full total (see setDownloadedSize).
	 */
	private ImageTextView noteButton = null;
	
	//要显示的东西的根节点
	ListItemLayout rootView = null;
	
	/**
	 * Status strings are loaded once per row; updateStatus prefixes them with separator, or with a
	 * single space for failures.
	 */
	protected String pausedText = SkinUtils.getString2(R.string.dl_paused);

	protected String failedText = SkinUtils.getString2(R.string.dl_failed);

	protected String waitingText = SkinUtils.getString2(R.string.dl_waiting);

    protected String writeWaitingText = SkinUtils.getString2(R.string.dl_write_waiting);

    protected String errorText = SkinUtils.getString2(R.string.dl_failed);

	/**
	 * Display name last written to nameText; falls back to the no_name string when the task has
	 * none.
	 */
	private String itemName;
	
	protected String videoCacheFailedText = SkinUtils.getString2(R.string.video_cache_failed_text);

	/**
	 * The bound task. Posted runnables compare against it so results for a previously bound task
	 * are dropped.
	 */
	DownloadTask task;

	protected int leftGap = SkinUtils
			.getDimensionPixelSize2(R.dimen.dl_item_left_gap);

	protected int iconLeftMargin = 0;

	protected int iconRightMargin = 0;

	protected int extraPadding = 0;

	protected int lastState = 0;

	protected boolean visibleFlag = true;

	protected Drawable iconDrawable = null;

	protected int iconWidth = 0;

	protected int iconHeight = 0;

	/**
	 * Assigned from outside; while null or shut down, updateIcon skips background thumbnail
	 * loading and keeps the fallback icon.
	 */
	public ExecutorService iconExecutor = null;

	/**
	 * Built by setSpeed; when empty, an ongoing task shows waitingText instead of a speed.
	 */
	protected String speedText = "";

	protected int lastValue = 0;

	/**
	 * Denominator for the size text and progress; setTask sets it from getTotalSize, and then from
	 * getContentLength, which it keeps.
	 */
	private long totalSize = 0;

	/**
	 * Set only by updateStatus for status 3; hides the status text and progress button and
	 * switches clicks to redownload.
	 */
	protected boolean finished = false;

	/**
	 * Keeps its previous value when updateStatus meets a status it has no case for.
	 */
	private String statusString = "";

	protected boolean isPausedState = false;

	protected boolean isFailed = false;

	// 是否正处于下载过程中
	protected boolean isDownloading = false;

	/**
	 * Last state pushed to operationButton; left unchanged for status 3.
	 */
	protected AnnulusProgressButton.ProgressState state;

	DownloadWindow host = null;

	private Context context = null;

	/**
	 * Joins the size text and the status text, which sit side by side in the status row.
	 */
	private String separator = " | ";

	protected long downloadedSize = 0;

	protected String sizeInfo = "";

	DownloadManager2 taskManager = null;

	/**
	 * Time of the last accepted or ignored click, used by onItemClick to drop taps within 500 ms.
	 */
	private long lastClickTime = 0;

	/**
	 * Appended to the size text of finished app tasks that are not installed.
	 */
	private String uninstallSuffix = "  "
			+ SkinUtils.getString2(R.string.download_uninstall);

	protected int textSize = SkinUtils
			.getDimensionPixelSize2(R.dimen.textsize_12);

	protected float speedValue = 0f;
	
    /**
     * True while the row shows a fallback icon; refresh calls updateIcon again only while it stays
     * true.
     */
    boolean needIcon = true;
    
    // 进度条
	protected int progress = 0; // 1/1000

	protected int colorRes;
    
    /**
     * Builds the full view tree once; setTask later fills it for whichever task the holder is
     * bound to.
     */
    public DownloadItemView(Context context, DownloadManager2 taskManager,
			DownloadWindow host)
    {
        this.context = context;
		this.taskManager = taskManager;
		this.host = host;
		// Used as horizontal padding of the whole row and as the left margin of the reserve icon.
		iconLeftMargin = SkinUtils
		.getDimensionPixelOffset2(R.dimen.dl_file_icon_left_margin);
		
		iconRightMargin = SkinUtils
				.getDimensionPixelSize2(R.dimen.dl_file_icon_right_margin);
		rootView = new ListItemLayout(context);
		rootView.setPadding(iconLeftMargin, 0, iconLeftMargin, 0);
		
		// 文件图标, 在一个FrameLayout里
		iconContainer = new FrameLayout(context);
		// The same size backs the container, the image view and the setImageSize calls in
		// updateIcon.
		IntPair size = AppFileHelper.getFileIconSize();
		iconWidth = size.first;
		iconHeight = size.second;
		
		LinearLayout.LayoutParams iconContainerParams = new
		LinearLayout.LayoutParams(iconWidth, iconHeight);
		iconContainerParams.gravity = Gravity.CENTER_VERTICAL;
		iconContainerParams.setMargins(0, 0, iconRightMargin, 0);
		
		rootView.addItemView(iconContainer, iconContainerParams, 1);
		
		// 创建商标图标view
		iconView = new DrawableHost(context);
		iconView.setThemeEnabled(true);
		FrameLayout.LayoutParams iconViewParams = new FrameLayout.LayoutParams(iconWidth, iconHeight);
		// The icon fills the container, so the gravity only matters if the drawable host draws
		// smaller.
		iconViewParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
		iconViewParams.setMargins(0, 0, 0, 0);
		iconView.setLayoutParams(iconViewParams);
		iconContainer.addView(iconView);

		// 包含2个子项，文字信息和进度信息
		contentLayout = new ThemeLinearLayout(context);
		
		// the text takes the room the icon and the operation button leave
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		iconParams.setMargins(0,0, 0,0);
		rootView.addItemView(contentLayout,iconParams, 2);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// 任务名row
		nameRow = new ThemeLinearLayout(context);
		nameRow.setOrientation(LinearLayout.HORIZONTAL);
		nameText = new StateTextView(context);
		nameText.setSingleLine(true);
		nameText.setEllipsize(TruncateAt.MIDDLE);
		nameText.setGravity(Gravity.LEFT);
		nameText.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a1);
		nameText.setTextSize(SkinUtils.getDimension2(R.dimen.common_fontsize_t3));
		
		LinearLayout.LayoutParams nameTextLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nameTextLayout.weight = 1;
		nameTextLayout.gravity = Gravity.CENTER_VERTICAL;
		nameRow.addView(nameText, nameTextLayout);

		reserveIcon = new DrawableHost(context);
		LinearLayout.LayoutParams reserveImageLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		reserveImageLayout.setMargins(iconLeftMargin, 0, 0, 0);
		
		reserveImageLayout.gravity = Gravity.CENTER_VERTICAL;
		reserveIcon.setLayoutParams(reserveImageLayout);
		reserveIcon.setThemeEnabled(true);
		reserveIcon.setImageIds(com.tencent.mtt.R.drawable.dl_flag_icon_reserve);
		reserveIcon.setVisibility(View.GONE);
		     
		nameRow.addView(reserveIcon);
		
		//恶意图标
		dangerIcon = new DrawableHost(context);
		LinearLayout.LayoutParams dangerIconLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dangerIconLayout.gravity = Gravity.RIGHT;
		dangerIcon.setLayoutParams(dangerIconLayout);
		dangerIcon.setThemeEnabled(true);
		dangerIcon.setImageIds(com.tencent.mtt.R.drawable.adrbar_btn_danger);
		dangerIcon.setVisibility(View.GONE);
		nameRow.addView(dangerIcon);
		//将文件名加入item
		contentLayout.addView(nameRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		 //状态栏
        statusRow = new ThemeLinearLayout(context);
        statusRow.setOrientation(LinearLayout.HORIZONTAL);
        
		// 大小
		sizeText = new StateTextView(context);
		LinearLayout.LayoutParams sizeTextLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sizeTextLayout.gravity = Gravity.LEFT;
		sizeText.setGravity(Gravity.LEFT);
		sizeText.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a3);
		sizeText.setTextSize(SkinUtils.getDimension2(R.dimen.common_fontsize_t1));
		statusRow.addView(sizeText, sizeTextLayout);

		noteButton = new ImageTextView(context, ImageTextView.Style.ImageLeftTextRight, true);
		
		noteButton.setTextSize((int)SkinUtils.getDimension2(R.dimen.common_fontsize_t1));

		LinearLayout.LayoutParams noteButtonLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		noteButtonLayout.gravity = Gravity.LEFT;
		noteButton.setText(
				SkinUtils.getString2(R.string.save_flow_note_2));
		noteButton.setImage(
				SkinUtils.getDrawableScaled(com.tencent.mtt.R.drawable.theme_loading_fg_normal, 0.5f));
		noteButton.setTextColorId(com.tencent.mtt.R.color.theme_common_color_a3);
		noteButton.setVisibility(View.GONE);
		statusRow.addView(noteButton, noteButtonLayout);
		
		// 状态 
		statusText = new StateTextView(context);
		LinearLayout.LayoutParams statusTextLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		statusText.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a3);
		statusText.setTextSize(SkinUtils.getDimension2(R.dimen.common_fontsize_t1));
		statusText.setSingleLine(true);
		statusText.setEllipsize(TruncateAt.END);

		statusRow.addView(statusText, statusTextLayout);
		contentLayout.addView(statusRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		colorRes = com.tencent.mtt.R.color.theme_history_url_text_normal;
		

		// 操作按钮
		operationLayout = new ThemeLinearLayout(this.context);
		LinearLayout.LayoutParams operationLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		operationLayoutParams.setMargins(0,0, 0,0);
		rootView.addItemView(operationLayout, operationLayoutParams, 4);
		operationLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		operationButton = new AnnulusProgressButton(this.context);
		LinearLayout.LayoutParams opParams = new LinearLayout.LayoutParams(
				SkinUtils.getDimensionPixelSize2(R.dimen.dl_op_icon_width),
				SkinUtils.getDimensionPixelSize2(R.dimen.dl_op_icon_width));
		opParams.setMargins(SkinUtils.getDimensionPixelSize2(R.dimen.dl_file_icon_right_margin),
				0, 0, 0);
		operationButton.setLayoutParams(opParams);
		operationButton.setImageIds(com.tencent.mtt.R.drawable.dl_operation_download);
		// Every tap on the ring button goes through onItemClick, which applies the double-tap
		// guard and the status switch.
		operationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onItemClick(); // pause, resume, retry or open
			}
		});
		operationLayout.addView(operationButton);
        
        // Hands the built tree to EditableViewHolder as this holder's content.
        contentView = rootView;
    }

    /**
     * Writes the name, then refreshes the danger and reserve flags; both flags depend on the task
     * having a non-empty URL.
     */
    public void updateTaskInfo()
	{
		if (task != null) {
			String name; 
			name = task.getDisplayName();
			if (TextUtils.isEmpty(name)) {
				name = SkinUtils.getString2(R.string.no_name);
			}

			this.itemName = name;
			nameText.setText(itemName);
			nameRow.invalidate();
			// Cleared first so a recycled row never keeps the previous task's warning while the
			// new scan is pending.
			dangerIcon.setVisibility(View.GONE);
			
			// 后台查询链接的安全分析结果，危险时显示恶意图标
			final String url = task.getUrl();
			// Captured so the main-thread callback can tell whether the row has been rebound since
			// the scan started.
			final DownloadTask boundTask = task;
			if(!TextUtils.isEmpty(url))
			{
				// The scan result lookup runs on the host's work handler, off the main thread.
				host.getWorkHandler().post(new Runnable()
				{
					
					@Override
					public void run() {
						boolean safe = true;
						SecurityManager securityManager = BrowserEngineManager.getInstance().getSecurityManager();
						SecurityManager.ScanResult result = securityManager.getScanResult(url);
						if (result != null && result.analyseData != null && result.analyseData.length > 0)
						{
							SoftAnalyseInfo info = securityManager.getAnalyseInfo(result.analyseData);
							if (info != null && info.safeType >= 0)
							{
								switch (info.safeType)
								{
									// Only safeType 3 marks the link as not safe; any other value,
									// a missing scan or empty analyse data leaves it safe.
									case 3:
										safe = false;
										break;
									default:
										break;
								}
							}
						}
						if(!safe)
						{
							host.getMainHandler().post(new Runnable()
							{

								@Override
								public void run() {
									// Shows the icon only if the row still holds a task with the
									// same id as when the scan was posted.
									if (task != null && task.getTaskId() == boundTask.getTaskId()) {
										dangerIcon.setVisibility(View.VISIBLE);
									}
								}
							
							});
						}
							
					}
				});
				
				// Evaluated only when the URL is non-empty; otherwise the reserve icon keeps
				// whatever visibility it had.
				if ((task.isReserveTask() && !task.isInstalled())
						|| (task.isPreloadTask() && task.getDownloadedSize() < 2 * 1024)) {
					reserveIcon.setVisibility(View.VISIBLE);
					reserveIcon.invalidate();
				} else {
					reserveIcon.setVisibility(View.GONE);
					reserveIcon.invalidate();
				}
				
					
			}
		}
	}

    /**
     * Dims the icon to half opacity in night mode and restores full opacity otherwise. Requires
     * iconDrawable to be non-null; both callers in updateIcon check this first.
     */
    void updateAlpha()
    {

    	if(BrowserEngineManager.getInstance().getSettingsStore().isNightMode())
		{
    		iconDrawable.setAlpha(128);
		}
		else
		{
			iconDrawable.setAlpha(255);
		}
    }
    
	/**
	 * Prefers the task's own bitmap; otherwise shows a folder or file-type icon at once and, for
	 * some tasks, loads a real thumbnail in the background. needIcon stays true whenever a
	 * fallback or no drawable is shown, so refresh retries.
	 */
	public void updateIcon() {

		if (task != null) {
			Bitmap bmp = task.getIcon();
			boolean isDir = false;

			if (bmp != null) {
				needIcon = false;
				// Same bitmap as already shown: only the alpha may need updating, so the view is
				// left as is.
				if ((iconDrawable instanceof BitmapDrawable)
						&& ((BitmapDrawable) iconDrawable).getBitmap() == bmp) {
					updateAlpha();
					return;
				}
				iconDrawable = BitmapDecoder.toDrawable(bmp);
			} else {
				final String filename = task.getFileName();
				// A name without an extension on a file-path task is treated as a directory and
				// gets the folder icon.
				if (!AppFileHelper.hasFileExtension(filename) && task != null
						&& task.usesFilePath()) {
					isDir = true;
				}

				if (isDir) {
					iconDrawable = SkinUtils.getDrawable(com.tencent.mtt.R.drawable.filesystem_icon_folder);
				} else {
					iconDrawable = SkinUtils.getDrawable(AppFileHelper.getFileTypeExtra(filename));
				}
				needIcon = true;
			}

			// No drawable found: nothing is set on iconView and needIcon stays true for the next
			// refresh.
			if (iconDrawable == null) {
				needIcon = true;
			} else {
				updateAlpha();

				// Background thumbnails apply only to task type 3 carrying flag 262144, and only
				// with a live executor.
				if (task.getTaskType() == 3 
						&& task.hasFlag(262144)
						&& iconExecutor != null && !iconExecutor.isShutdown()) {
					if (iconExecutor.isShutdown()) {
						return;
					}
					final DownloadTask boundTask = task;
					iconExecutor.execute(new Runnable() {

						@Override
						public void run() {

							ImageCache imageCache = BrowserEngineManager.getInstance().getImageCache();
							// Cache key is the file's full path with "icon" appended, so it stays
							// separate from any entry for the file itself.
							String url = task.getFileFolderPath() + "/"
									+ task.getFileName() + "icon";

							Bitmap bitmap = null;

							IntPair size = AppFileHelper.getFileIconSize();
							// A cache hit decodes at the file-icon size; a miss loads the icon
							// from the file itself, shows it, and stores it in the cache as PNG so
							// later binds hit the cache.
							boolean cached = imageCache.contains(url);
							if (cached) {
								CachedImage image = imageCache.get(url, size.first,
										size.second);
								if (image != null) {
									bitmap = image.getBitmap();
								}

								final Bitmap bmpTmp = bitmap;
								if (bmpTmp != null) {
									showThumbnail(boundTask, bmpTmp);
								}
							} else {
								bitmap = FileIconLoader.loadIcon(task.getFileFolderPath() + "/"
										+ task.getFileName(),
										AppFileHelper.getSmallIconSize());
								if (bitmap != null) {
									if ((iconDrawable instanceof BitmapDrawable)
											&& ((BitmapDrawable) iconDrawable)
													.getBitmap() == bitmap) {
										updateAlpha();
									} else {
										showThumbnail(boundTask, bitmap);
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										bitmap.compress(CompressFormat.PNG, 100,
												bos);
										imageCache.put(url, bos.toByteArray());
									}
								}
							}
						}

					});
				}
				// The fallback icon is shown immediately; showThumbnail replaces it later if a
				// thumbnail arrives.
				iconView.setImageDrawable(iconDrawable);
				iconView.setImageSize(iconWidth, iconHeight);
			}

		}
	}
    
	/**
	 * Runs on the main handler and drops the bitmap if the holder was rebound to another task
	 * meanwhile.
	 */
	private void showThumbnail(final DownloadTask boundTask, final Bitmap bmp) {
		host.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (task != boundTask) {
					return;
				}
				iconDrawable = BitmapDecoder.toDrawable(bmp);
				updateAlpha();
				iconView.setImageDrawable(iconDrawable);
				iconView.setImageSize(iconWidth, iconHeight);
			}
		});
	}

	/**
	 * Only stores the text; it appears after the next updateStatus.
	 */
	public void setSpeed(float speed) {
		speedText = StringUtils.getSpeedString(speed, 1);
	}
    
    protected void setTotalSize(long total)
    {
    	totalSize = total;
    }

	/**
	 * Resets the four state flags, then sets the status text, button icon and button state from
	 * task.status. Status 0 is waiting; 1, 2 and 4 are ongoing; 3 is finished; 5 is failed; 6 and
	 * 7 are paused. A finished task hides the status text; a failed one colours it with the failed
	 * colour.
	 */
	void updateStatus()
	{
		if(task!=null)
		{
			byte status = task.status;
			isPausedState = false;
			isFailed = false;
			isDownloading = false;
			finished =  false;

			switch (status)
			{
				case 0:
					isDownloading = true;
					statusString = separator + waitingText;
					operationButton.setImageIds(com.tencent.mtt.R.drawable.dl_operation_pause);
					state = AnnulusProgressButton.ProgressState.STATE_ONGING;
					operationButton.setState(state);
					break;
				// These statuses also replace totalSize with the content length before the text is
				// chosen.
				case 1:
				case 2:
				case 4:
					long total = task.getContentLength();
					setTotalSize(total);
					// All bytes received: if fewer are written than the total, show the
					// write-waiting text, otherwise waiting.
					if (task.getDownloadedSize() == task.getTotalSize()) {
					    if (task.getWrittenSize() < task.getTotalSize()) {
	                        statusString = separator + writeWaitingText;
	                    }
					    else {
	                        statusString = separator + waitingText;
	                    }
                    } else if (TextUtils.isEmpty(speedText)) {
						statusString = separator + waitingText;
					} else {
						statusString = separator + speedText;
					}
					
					operationButton.setImageIds(com.tencent.mtt.R.drawable.dl_operation_pause);
					state = AnnulusProgressButton.ProgressState.STATE_ONGING;
					operationButton.setState(state);
					break;
				case 3:
					finished = true;
					break;
				case 5:
					isFailed = true;
					// Error code 12 selects errorText; otherwise flag 262144 selects
					// videoCacheFailedText and everything else failedText.
					if (task.getErrorCode() == 12) {
						statusString = " " + errorText;
					} else {
                        if(task.hasFlag(262144))
                        {
                        	statusString = " " + videoCacheFailedText;
                        }else{
                        	statusString = " " + failedText;
                        }
                    }
					
					operationButton.setImageIds(com.tencent.mtt.R.drawable.dl_operation_download);
					state = AnnulusProgressButton.ProgressState.STATE_PAUSED;
					operationButton.setState(state);
					break;
				case 6:
				case 7:
					isPausedState = true;
					// A reserve or preload task with under 1 KB downloaded reads as reserved
					// rather than paused.
					if ((task.isReserveTask() || task.isPreloadTask())
							&& task.getDownloadedSize() < 1024) {
						statusString = separator
								+ SkinUtils.getString2(R.string.dl_reserverd);
					} else {
						statusString = separator + pausedText;
					}
					
					operationButton.setImageIds(com.tencent.mtt.R.drawable.dl_operation_download);
					state = AnnulusProgressButton.ProgressState.STATE_PAUSED;
					operationButton.setState(state);
					break;
			}
			
			if (!finished){
				statusText.setText(statusString);
				statusText.setVisibility(View.VISIBLE);
				if (isFailed){
					statusText.setNormalColorRes(com.tencent.mtt.R.color.theme_download_failed_text);
				}
				else{
					statusText.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a3);
				}
			}
			else
				statusText.setVisibility(View.GONE);	
			statusText.invalidate();
			// Subclass hook; empty here, so it does nothing unless overridden.
			onBindStatus(true);
		}
	}
	
	protected void onBindStatus(boolean onLayout){
		
	}
	
	/**
	 * Whenever host.isEnabled() is true, the button is hidden and no progress is computed. Tasks
	 * with percent progress use the percent directly; all others derive it from downloadedSize and
	 * totalSize.
	 */
	void updateProgress(boolean first)
	{
		if (host.isEnabled())
		{
			operationButton.setVisibility(View.GONE);
			operationButton.invalidate();
			return;
		}
		
		if (task.isPercentProgress()) {
			// Percent to permille: getPercent 37 gives 370, and the button shows 37.
			int progress = task.getPercent() * 10;
			setProgress(progress);

			if (this.progress < 0)
				this.progress = 0;

			if (this.progress > 1000) {
				this.progress = 1000;
			}

			// The button is hidden at 1000 or when finished, so a complete task shows no ring.
			if (this.progress < 1000 && !finished) {
				operationButton.setVisibility(View.VISIBLE);
				operationButton.setProgress(this.progress / 10);
			} else {
				operationButton.setVisibility(View.GONE);
			}
			return;
		}
		
		updateProgressBar(first, downloadedSize, totalSize);
	}

	private void setProgress(int progress)
	{
		this.progress = progress;
	}
    
	/**
	 * Hides the button when finished, or when a non-zero download equals the total and the total
	 * equals the written size; otherwise shows it with the clamped permille.
	 */
	private void updateProgressBar(boolean first, long progress, long max)
	{
		if(finished || (progress > 0 && progress == max && max == task.getWrittenSize()))
		{
			operationButton.setVisibility(View.GONE);
		}
		else
		{
			operationButton.setVisibility(View.VISIBLE);
			this.progress = calcProgress(first, progress, max);
			
			if (this.progress < 0)
				this.progress = 0;

			if (this.progress > 1000) {
				this.progress = 1000;
			}
			
			operationButton.setProgress(this.progress / 10);
			operationButton.invalidate();
		}
	}
    
    /**
     * Known total: bytes times 1000 divided by total, so 512000 of 1024000 gives 500. Unknown
     * total on the first bind only: one permille per 3072 bytes, capped at 950, so 30720 bytes
     * give 10. Anything else gives 0.
     */
    private int calcProgress(boolean first, long progress, long max)
    {
    	if(max > 0 && progress > 0)
    	{
    		// progress * 1000 is computed in long, so large byte counts do not overflow before the
    		// division.
    		return (int)((progress * 1000)/max);
    	}
    	else if(first && max <= 0)
    	{
    		int prog = (int)(progress / (3 * 1024));

    		return prog <= 95 * 10 ? prog : 95 * 10;
    	}
    	return 0;
    }
	
	/**
	 * Rereads the bound task in the same order as setTask, but passes first=false, so a task with
	 * unknown size shows 0 progress here. totalSize is only filled in when still not positive.
	 */
	public void refresh()
	{
		if(task != null)
		{
			if (needIcon) {
				updateIcon();
			}

			if(totalSize <= 0)
			{
				this.setTotalSize(task.getTotalSize());
			}
			updateStatus();
			
			setDownloadedSize(task.getDownloadedSize());
			
			updateProgress(false);
			contentLayout.invalidate();
		}
	}
	
	/**
	 * Message -2 rebinds to the adapter task at index arg1 if its id differs; -1 refreshes when
	 * this task is among the running tasks; any other message is a task id and refreshes only the
	 * matching row.
	 */
	@Override
	public void onNotify(int msg, int arg1)
	{
		switch (msg) {
			case -2 : {
				List<DownloadTask> tasks = host.getAdapter().getTasks();
				if (tasks != null && tasks.size() > 0 && task != null
						&& arg1 != Integer.MIN_VALUE && arg1 < tasks.size()) {
					DownloadTask replaceTask = tasks.get(arg1);
					if(replaceTask != null && replaceTask.getTaskId() != task.getTaskId())
					{
						this.setTask(replaceTask, true);
					}
				}
			} break;
			case -1: {
				List<DownloadTask> tasks = BrowserEngineManager.getInstance()
						.getDownloadManager().getRunningTasks(false);
				if (tasks != null && tasks.size() != 0 && task != null) {
					// The loop does not stop at the first match, so refresh runs once for each
					// running entry with this id.
					for (DownloadTask taskTmp : tasks) {
						if (taskTmp.getTaskId() == task.getTaskId()) {
							refresh();
						}
					}
				}
			} break;
			default: {
				if (task != null && msg == task.getTaskId()) {
					refresh();
				}
			} break;
		}
	}
	
    /**
     * 采用DownloadTask绑定view
     */
	public void setTask(DownloadTask task, boolean first)
	{
		// A null task is ignored and the previous binding stays.
		if (task != null) {
			this.task = task;
			isPausedState = false;
			isFailed = false;
			isDownloading = false;
			finished =  false;
			totalSize = 0;
			// hintView is never created in this class, so the null check is needed.
			if(hintView != null)
			{
				hintView.setVisibility(View.GONE);
			}
			needIcon = true;
			downloadedSize = 0;
			itemName = null;
			// The icon and task info come first because updateStatus and the size text read only
			// flags that are reset above.
			updateIcon();
			updateTaskInfo();
			
			setTotalSize(this.task.getTotalSize());
			updateStatus();
			// updateStatus can itself set totalSize for ongoing statuses; this line makes the
			// content length win for all statuses before the size text is built.
			setTotalSize(this.task.getContentLength());
			setDownloadedSize(this.task.getDownloadedSize());
			updateProgress(true);
			
			contentLayout.invalidate();
		}
	}
	
	/**
	 * Stores the size and builds sizeInfo: just the total when finished, else downloaded "/"
	 * total, with the unknown-size string when total is not positive. Finished app tasks on SDK
	 * versions after ECLAIR get an install or uninstalled suffix.
	 */
	private void setDownloadedSize(long size)
	{
		downloadedSize = size;
		onBindStatus(true);

		if (finished) {
			sizeInfo = StringUtils
					.getDownloadSizeString(totalSize);
		} else {
			String unkown = SkinUtils.getString2(R.string.download_file_size_unknown);
			String totalSizeStr = totalSize > 0 ? StringUtils
					.getDownloadSizeString(totalSize) : unkown;

			String downloadSize = StringUtils.getSizeString(downloadedSize);

			sizeInfo = downloadSize + "/" + totalSizeStr;
		}

		if (DeviceUtils.getSdkVersion() > Build.VERSION_CODES.ECLAIR && finished && task != null
				&& task.isAppTask()) {

			if (!task.isInstalled()) {
				if (task.isReserveTask()) {
					// Not installed: a reserve task shows the reserve-success text before the
					// uninstalled suffix; other tasks show only the suffix.
					sizeInfo += "  "
							+ SkinUtils
									.getString2(R.string.download_reserve_success)
							+ uninstallSuffix;
				} else {
					sizeInfo += uninstallSuffix;
				}
			} else {
				sizeInfo += "  V" + task.getVersionName() + " " +

				SkinUtils.getString2(R.string.download_install);
			}
		}

		// An active task with saved traffic whose download has reached the total swaps the size
		// and status texts for the loading noteButton.
		if (!finished && !isFailed
				&& !isPausedState && task != null
				&& task.getSavedTraffic() > 0 && downloadedSize >= task.getTotalSize()) {
			// Visibility is compared before setting so startLoading runs only when the note first
			// appears.
			if(noteButton.getVisibility() != View.VISIBLE)
			{
				noteButton.startLoading();
				noteButton.setVisibility(View.VISIBLE);
			}
			if(sizeText.getVisibility() != View.GONE)
			{
				sizeText.setVisibility(View.GONE);
			}
			if(statusText.getVisibility() != View.GONE)
			{
				statusText.setVisibility(View.GONE);
			}
		} else {
			if(sizeText.getVisibility() != View.VISIBLE)
			{
				sizeText.setVisibility(View.VISIBLE);
			}
			if(noteButton.getVisibility() != View.GONE)
			{
				noteButton.setVisibility(View.GONE);
			}

			sizeText.setText(sizeInfo);
		}
	}
	
	/**
	 * Opens the file of a finished task after 50 ms when it exists complete on disk, counting open
	 * stats; otherwise either warns that there is no SD card or asks to redownload.
	 */
	private void redownload() {
		if (task.isFileExist()
				&& task.isFileComplete()) {

			// The N107 behaviour report is skipped for file types and names that AppFileHelper
			// exempts.
			if (!AppFileHelper.isStatExemptType(task
					.getFileName())
					&& !AppFileHelper.isStatExemptName(task
							.getFileName())) {
				StatManager2.getInstance().reportUserBehavior("N107");
			}

			Handler mainHandler = new Handler();
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					TaskNotifier.showTaskFile(task);
					if (task.isAppTask()) {
						final DownloadStatManager.StatEntry stat = new DownloadStatManager.StatEntry();
						// App tasks record action "4" with ext "2" for reserve tasks and "1" for
						// others.
						stat.action = "4";

						if (task.isReserveTask()) {
							stat.ext = "2";
						} else {
							stat.ext = "1";
						}

						stat.packageName = task.getPackageName();
						stat.url = task.getUrl();
						stat.source = DownloadStatManager.getTaskSource(task);

						DownloadStatManager.getInstance().addStat(stat);
					}
				}
			}, 50);
		} else {
			if(!StorageUtils.hasSdcard())
			{
				ToastUtils.show(R.string.sdcard_not_exist,
						Toast.LENGTH_LONG);
			}
			else
			{
			    DialogBuilder builder = new DialogBuilder();
                builder.setPositiveButton(SkinUtils.getString2(R.string.download_re_download)
                        ,1);
                builder.setNegativeButton(SkinUtils.getString2(R.string.cancel),3);
                final ConfigurableAlertDialog dialog = builder.create();
                dialog.addMessageView(
                        SkinUtils.getString2(R.string.download_re_download_note),
                        com.tencent.mtt.R.color.theme_dialog_text_normal,SkinUtils
                                .getDimensionPixelOffset2(R.dimen.textsize_18));
                dialog.setClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on the view with id 100 removes the task and deletes its file;
                        // id 101 only dismisses.
                        switch (v.getId()) {
                            case 100 :

                                if (task != null) {
                                    taskManager.removeAndDeleteTask(task.getTaskId());
                                }
                                dialog.dismiss();
                                break;

                            case 101: {
                                dialog.dismiss();
                            } break;
                            default:
                                break;
                            }
                        }
                });
                dialog.show();
			}
		}
	}

    /**
     * Ignores taps within 500 ms of the previous one; lastClickTime also moves on ignored taps, so
     * a steady run of fast taps keeps being ignored. Finished tasks redownload or open; other
     * tasks act by status.
     */
    public void onItemClick() {
        if (task == null || taskManager == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastClickTime <= 500) {
            lastClickTime = now;
            return;
        }

        lastClickTime = now;

        if (finished) {
            redownload();
        } else {
            switch (task.status) {
                case 0:
                case 1:
                case 2: {
                    // Task type 2 that cannot resume needs a confirming dialog, since stopping it
                    // loses progress.
                    if (task.getTaskType() == 2
                            && !task.isSupportResume()) {
                        
                        DialogBuilder builder = new DialogBuilder();
                        builder.setPositiveButton(SkinUtils.getString2(R.string.pause)
                                ,1);
                        builder.setNegativeButton(SkinUtils.getString2(R.string.cancel),3);
                        final ConfigurableAlertDialog dialog = builder.create();
                        dialog.addTextLine(
                                SkinUtils.getString2(R.string.error_not_supprot_resume));
                        if(Apn.is3GOr2GMode())
                        {
                           dialog.addMessageView(SkinUtils.getString2(R.string.download_apn_changed_note),
                                   com.tencent.mtt.R.color.theme_dialog_exit_checkbox_text, SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16));
                        }
                        
                        dialog.setClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               switch (v.getId()) {
                               case 100 :
                                   if (task != null) {
                                       // The status is read again at the click, because the task
                                       // may have changed while the dialog was open.
                                       switch (task.status) {
                                       case 0:
                                       case 1:
                                       case 2: {
                                           String path = null;
                                           if(task.usesFilePath())
                                               path = task.getFileFolderPath() + "/" + task.getFileName();
                                           else
                                               path = task.getUrl();
                                           // Leaves without stopping only when a start check is
                                           // needed and the manager refuses the path.
                                           if (task.needsStartCheck() && (!task.needsStartCheck()
                                                   || !taskManager.canStart(path))) {
                                               break;
                                           }

                                           taskManager.removeTask(task.getTaskId());

                                           setSpeed(0);
                                           refresh();
                                       } break;
                                       default:
                                           break;
                                       }
                                   }
                                   dialog.dismiss();
                                   break;

                               case 101: {
                                   dialog.dismiss();

                               } break;
                               default:
                                   break;
                               }
                            }
                       });
                        dialog.show();
                        
                        return;
                    }
                    
                    // With saved traffic and progress at 1000, the task is in its final stage, so
                    // the tap does nothing.
                    if (task != null 
                            && task.getSavedTraffic() > 0 && this.progress >= 1000) {
                        return;
                    }

                    // The path checked by canStart is the full file path for file-path tasks and
                    // the URL otherwise.
                    String path = null;
                    if(task.usesFilePath())
                        path = task.getFileFolderPath() + "/" + task.getFileName();
                    else
                        path = task.getUrl();
                    if (task.needsStartCheck() && (!task.needsStartCheck() || !taskManager.canStart(path))) {
                        return;
                    }

                    taskManager.removeTask(task.getTaskId());
                    refresh();
                    
                    setSpeed(0);
					
                } break;

                case 3: {
                    // setTask resets finished to false, but its updateStatus sets it again for
                    // status 3, so the row is rebuilt as finished.
                    finished = true;
                    setTask(task, false);
					
                } break;
                
                case 4:
                case 5:
                case 6: {
                    // Without an SD card only tasks stored internally may resume; others show a
                    // toast and stop.
                    if(!StorageUtils.hasSdcard() )
                    {
                        if (!task.isOnInternalStorage()) {
                            ToastUtils.show(R.string.sdcard_not_exist,
                                    Toast.LENGTH_LONG);
                            return;
                        }
                    }

					String path = null;
					if(task.usesFilePath())
						path = task.getFileFolderPath() + "/" + task.getFileName();
					else
						path = task.getUrl();
                    if (task.needsStartCheck() && (!task.needsStartCheck() || !taskManager.canStart(path))) {
                        return;
                    }

                    // Resume needs at least the remaining bytes plus a 2048-byte margin. Example:
                    // 6000000 bytes left and 6001000 free: 6000000 > 5998952, so nothing starts. A
                    // free size of -1 or an unknown total skips the check.
                    long leftSize = task.getTotalSize() - task.getDownloadedSize();
                    long sdAvaliable = AppFileHelper.getSdcardFreeSpaceFor(task.getFileFolderPath());
                    
                    // 剩余空间不足时不恢复下载
                    if (sdAvaliable != -1
                            && task.getTotalSize() > 0 && leftSize > sdAvaliable - 2048) {
                        return;
                    }

                    taskManager.startTask(task);

                    // startTask may replace the in-memory task, so the row rebinds to that
                    // instance before refreshing.
                    DownloadTask modifyTask = taskManager.getTaskFromMemory(task.getTaskId());
                    if (modifyTask != null) {
                        task = modifyTask;
                        refresh();
                    }

                    if (task.isAppTask()) {
                        // An app task that starts from zero bytes records a stat with action "2"
                        // and ext "2".
                        if (task.getDownloadedSize() == 0) {
                            final DownloadStatManager.StatEntry stat = new DownloadStatManager.StatEntry();
                            stat.action = "2";
                            stat.ext = "2";
                            stat.packageName = task.getPackageName();
                            stat.url = task.getUrl();
                            stat.source = DownloadStatManager.getTaskSource(task);

                            DownloadStatManager.getInstance().addStat(stat);
                        }
                    }
				} break;
				
                case 7: {
                    // Status 7 is drawn as paused by updateStatus, but a tap retries it instead of
                    // starting it.
                    task.retry();
                } break;
                
                default: {

                } break;
            }
        }
    }
    
    /**
     * Returns 4 if finished, else 3 if failed, else 2 if paused, else 1; finished wins when
     * several flags are set.
     */
    public int getState()
    {
    	return finished ? 4 : (isFailed ? 3 : (isPausedState ? 2 : 1));
    }

	@Override
	public void onHide() {
		super.onHide();
		// The progress button is hidden off screen; onShow's refresh restores it through
		// updateProgress.
		operationButton.setVisibility(View.GONE);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Rows that become visible again reread their task, since they may have missed updates
		// while hidden.
		refresh();
		
	}
}
