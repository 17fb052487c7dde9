/*
 * Lists the stored clipboard entries in a bottom-docked dialog that does not take input focus, and
 * hands the chosen entry's text to an OnItemSelectListener. The constructor builds the whole view
 * tree once. Each onStart registers the window with the decor helper as an input listener, sizes
 * the list from the helper's panel height and reloads entries from the engine's memory cache.
 * onStop removes that registration through a posted message. Row clicks travel from
 * ClipboardAdapter.onItemClick through the BookmarkListener callback into onClick, and row
 * deletions flow back through onItemDeleted to the store. Keyboard hide, fullscreen input,
 * orientation change, outside taps and both title buttons all end in dismiss.
 */
package com.tencent.mtt.browser.input;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.BitmapUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.bookmark.listener.BookmarkListener;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.clipboard.ClipboardDeleteListener;
import com.tencent.mtt.browser.engine.clipboard.ClipboardItem;
import com.tencent.mtt.browser.engine.clipboard.ClipboardStore;
import com.tencent.mtt.browser.page.FullscreenManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;

import java.util.ArrayList;

/**
 * Dialog docked at the bottom of the screen that lists the clipboard entries.
 */
public class ClipboardWindow extends BaseDialog implements View.OnClickListener,
		BookmarkListener, ClipboardDeleteListener, DecorHelper.InputListener {

	private final int flag = 0;

	private ClipboardAdapter listAdapter;
	private ThemeLinearLayout contentLayout; // title bar and list belongs to a content layout
	/**
	 * The engine's decor helper. It supplies the panel height that sizes the list and delivers the
	 * keyboard show, hide and resize callbacks this window registers for in onStart.
	 */
	private DecorHelper clipboardManager;

	private StateTextView titleView;
	private StateTextView clearButton;
	private StateTextView closeButton;

	/**
	 * Bound to the main looper. Its only message, what 0, unregisters this window from the decor
	 * helper after onStop.
	 */
	private Handler handler;

	private EditableRecyclerView listView = null;
	/**
	 * While true, onKeyDown swallows the back key instead of passing it to the dialog.
	 */
	private boolean blockBack = false;

	/**
	 * Row height in pixels. It is package-private so the inner item view and adapter can use it
	 * for row layout and total-height math.
	 */
	int itemHeight = SkinUtils.getDimensionPixelSize2(R.dimen.clip_win_list_item_height);
	private int titleHeight = SkinUtils.getDimensionPixelSize2(R.dimen.clip_win_title_height);

	/**
	 * Nulled by dismiss, so onItemChosen's null check stops any selection from being delivered
	 * once the window is closing.
	 */
	private OnItemSelectListener listener = null;
	/**
	 * Holds only the listener given to the overridden setOnDismissListener. The dialog's real
	 * dismiss listener is the one passed to the constructor.
	 */
	private DialogInterface.OnDismissListener dismissListener = null;

	/**
	 * Set when the store has no entries. The list's dispatchDraw then paints emptyText over the
	 * list.
	 */
	boolean showEmpty = false;
	Paint emptyPaint = new Paint();
	String emptyText = SkinUtils.getString2(R.string.clipboard_no_content);
	/**
	 * Measured once in setupWindow with textSize, so the empty message can be centred without
	 * measuring on every draw.
	 */
	int emptyTextWidth = 0;
	int emptyTextHeight = 0;

	private int textSize = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_16);

	public ClipboardWindow(Context context, DialogInterface.OnDismissListener dismissListener) {
		super(context, R.style.InputWindowTheme);

		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// on stop
					BrowserEngineManager.getInstance().getDecorHelper().removeInputListener(ClipboardWindow.this);
					break;
				}
			}
		};

		// Called on super because this class overrides setOnDismissListener to only store the
		// listener. An unqualified call would leave the dialog with no registered dismiss
		// listener.
		super.setOnDismissListener(dismissListener);
		clipboardManager = BrowserEngineManager.getInstance().getDecorHelper();

		setupWindow();
	}

	private void setupWindow() {
		emptyPaint.setTextSize(textSize);
		emptyPaint.setColor(SkinUtils.getColor(com.tencent.mtt.R.color.clip_win_list_empty_text));
		emptyTextHeight = StringUtils.getStringHeight(textSize);
		emptyTextWidth = StringUtils.getStringWidth(emptyText, textSize);

		// Must run before setContentView in buildContent, because Android rejects window features
		// requested after content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true); // true so the user can dismiss it
		setCanceledOnTouchOutside(true);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The window fills the screen. The transparent container covers all of it, and
		// contentLayout is pinned to the bottom inside it.
		params.gravity = Gravity.LEFT | Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.RGB_565;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.clipBoradAnima);
		// A not-focusable window never takes key input focus and is placed independently of the
		// active input method, so the keyboard stays with the editor underneath.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		// support full screen
		if (FullscreenManager.canShowStatusBar((Window) null))
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		buildContent();
	}

	private void buildContent() {
		Context context = getContext();

		// The container view, including the transparent area above the content;
		ThemedFrameLayout container = new ThemedFrameLayout(context);
		// Id 3 marks taps on the transparent area outside the content, and onClick dismisses for
		// it.
		container.setId(3);
		container.setClickable(true);
		container.setBackgroundColor(Color.TRANSPARENT);
		container.setOnClickListener(this);

		// The content view, including: title bar and list
		contentLayout = new ThemeLinearLayout(context);
		// Id 4 has no branch in onClick, so a tap on the content does nothing and never reaches
		// the container's id 3 dismiss.
		contentLayout.setId(4);
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
		contentLayout.setLayoutParams(containerParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setClickable(true); // prevent click through
		contentLayout.setOnClickListener(this);
		container.addView(contentLayout);

		// The title bar
		ThemeLinearLayout titleBar = new ThemeLinearLayout(context);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight));
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setBackgroundIds(BackgroundBase.NONE, com.tencent.mtt.R.color.clipboard_title_bkg);
		titleBar.setFocusable(false);
		titleBar.setClickable(false);
		titleBar.setEnabled(false);
		buildTitleBar(titleBar);
		contentLayout.addView(titleBar);

		// dispatchDraw is overridden so the empty message is painted after the rows, on top of the
		// list. For example, a 1080 px list with a 300 px text draws it at x = 390, with its y set
		// to the measured text height.
		listView = new EditableRecyclerView(context) {
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				if (showEmpty)
					BitmapUtils2.drawText(canvas, emptyPaint, (getWidth() - emptyTextWidth) / 2, // centered
							emptyTextHeight, emptyText);
			}
		};
		// computeListHeight includes the title bar, so titleHeight is subtracted to get the list's
		// own height. resizeList repeats this later with a fresh panel height.
		int listHeight = computeListHeight();
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight - titleHeight);
		listView.setLayoutParams(listParams);
		listView.setBackgroundIds(BackgroundBase.NONE, com.tencent.mtt.R.color.clipboard_input_list_bkg);
		EditableRecyclerView.DividerInfo listStyle = new EditableRecyclerView.DividerInfo();
		listStyle.color = com.tencent.mtt.base.drawable.SkinUtils.getColor(com.tencent.mtt.R.color.theme_common_color_c4);

		listView.setDividerInfo(listStyle);
		listView.setClickable(false);
		listView.setFocusable(false);
		listView.setEnabled(false);
		contentLayout.addView(listView);

		setContentView(container);
	}

	/***
	 * @param animation
	 *            true to use the clipboard animation, false for none
	 */
	public void setWindowAnimation(boolean animation) {
		// dismiss restores the animated style anyway, so turning animation off here only affects
		// the current showing.
		Window window = getWindow();
		if (animation) {
			window.setWindowAnimations(R.style.clipBoradAnima);
		} else {
			window.setWindowAnimations(0);
		}
	}

	/**
	 * Uses the height reported by the decor helper, or a default height when
	 * that value is missing or not below the screen height.
	 * 
	 * @return height of the title bar and list together
	 */
	private int computeListHeight() {
		// Returns title plus list height. A panel height below 1, or one at least the screen
		// height, is treated as unusable.
		int maxListHeight = DeviceUtils.getScreenHeight();
		int needed = clipboardManager.getPanelHeight();

		if (needed < 1 || needed >= maxListHeight) {
			// default: four and a half items plus the title bar
			needed = itemHeight * 4 + itemHeight / 2 + titleHeight;
		}

		return needed;
	}

	private void buildTitleBar(ThemeLinearLayout titleBar) {
		String title = SkinUtils.getString2(R.string.clipboard_title);
		String clearText = SkinUtils.getString2(R.string.clipboard_clear);
		String closeText = SkinUtils.getString2(R.string.close);

		int hrz_margin = SkinUtils.getDimensionPixelSize2(R.dimen.clipboard_title_hor_margin);
		int button_textsize = SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T2);

		titleView = new StateTextView(mContext);
		// Weight 1 lets the title take the remaining width, which pushes buttonsLayout to the
		// right end of the bar.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		titleParams.leftMargin = hrz_margin;
		titleView.setLayoutParams(titleParams);
		titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		titleView.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_c2);
		titleView.setTextSize(button_textsize);
		titleView.setText(title);
		titleView.setFocusable(false);
		titleView.setClickable(false);
		titleView.setEnabled(false);
		titleBar.addView(titleView);

		ThemeLinearLayout buttonsLayout = new ThemeLinearLayout(mContext);
		buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonsLayout.setGravity(Gravity.CENTER_VERTICAL);
		buttonsLayout.setFocusable(false);
		buttonsLayout.setClickable(false);
		buttonsLayout.setEnabled(false);
		titleBar.addView(buttonsLayout);

		// Clear button
		clearButton = new StateTextView(mContext);
		// Id 1 selects the clear branch in onClick. setClearEnabled toggles this button as the
		// list becomes empty or not.
		clearButton.setId(1);
		LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		clearParams.rightMargin = hrz_margin;
		clearButton.setLayoutParams(clearParams);
		clearButton.setGravity(Gravity.CENTER);
		clearButton.setStateColorValues(com.tencent.mtt.R.color.theme_common_color_b2, com.tencent.mtt.R.color.theme_common_color_b2, BackgroundBase.NONE, 128);

		clearButton.setTextSize(button_textsize);
		clearButton.setText(clearText);
		clearButton.setFocusable(true);
		clearButton.setClickable(true);
		clearButton.setOnClickListener(this);
		buttonsLayout.addView(clearButton);

		// add a divider line
		ThemeLinearLayout v = new ThemeLinearLayout(mContext);
		// A one-pixel-wide vertical line that separates the clear and close buttons.
		LinearLayout.LayoutParams verParams = new LinearLayout.LayoutParams(1, SkinUtils.getDimensionPixelSize2(R.dimen.clipboard_title_ver_line_height));
		verParams.rightMargin = hrz_margin;
		verParams.gravity = Gravity.CENTER_VERTICAL;
		v.setLayoutParams(verParams);
		v.setBackgroundIds(BackgroundBase.NONE, com.tencent.mtt.R.color.theme_common_color_c4);
		buttonsLayout.addView(v);

		// Close button
		closeButton = new StateTextView(mContext);
		// Id 2 selects the close branch in onClick.
		closeButton.setId(2);
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		closeParams.rightMargin = hrz_margin;
		closeButton.setLayoutParams(closeParams);
		closeButton.setGravity(Gravity.CENTER);
		closeButton.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_c1);
		closeButton.setTextSize(button_textsize);
		closeButton.setText(closeText);
		closeButton.setFocusable(true);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(this);
		buttonsLayout.addView(closeButton);
	}

	public void setListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onStart() {
		// Runs on every show. It re-registers for keyboard callbacks, re-reads the panel height so
		// the list matches the current keyboard panel, and reloads the store, so a reopened window
		// shows entries added while it was hidden.
		super.onStart();

		clipboardManager.addInputListener(this);

		resizeList();

		loadItems();

		Context host = getContext();
		// The browser toolbar is hidden only when the dialog's context is the MainActivity.
		if (host instanceof MainActivity) {
			com.tencent.mtt.browser.page.BrowserWindowManager.getInstance().getToolBar().setVisibility(View.GONE);
		}
	}

	private void resizeList() {
		// Called from onStart and from onInputResized. On the first onStart it runs before
		// loadItems, while the adapter is still null, so notifyAdapter does nothing there.
		int newHeight = computeListHeight() - titleHeight;

		ViewGroup.LayoutParams listParams = listView.getLayoutParams();
		// A fallback for missing layout params. buildContent always sets them, so the usual path
		// just updates the height.
		if (listParams == null)
			listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newHeight);
		else
			listParams.height = newHeight;
		listView.setLayoutParams(listParams);

		notifyAdapter();
	}

	private void loadItems() {
		ClipboardStore store = BrowserEngineManager.getInstance().getMemoryCache();
		// A null result is allowed, because showItems replaces it with an empty list.
		ArrayList<ClipboardItem> items = store.getItems();

		showItems(items);
	}

	private void showItems(ArrayList<ClipboardItem> items) {
		// Guarantees that the adapter holds a non-null list, which getItemCount and
		// onBindViewHolder read without checks.
		if (items == null)
			items = new ArrayList<ClipboardItem>(); // to ensure not null

		if (listAdapter == null) // create once
		{
			listAdapter = new ClipboardAdapter(listView);
			listAdapter.setDeleteListener(this);
			listAdapter.setBookmarkListener(this);
			listView.setAdapter(listAdapter);
		}
		// The adapter keeps this very list reference, and its deleteItem later removes rows from
		// it directly.
		listAdapter.setItems(items);

		// An empty store shows the message and turns Clear off, since there is nothing to clear.
		// Otherwise the message is hidden and Clear is turned back on.
		if (items.size() == 0) {
			showEmpty = true;
			setClearEnabled(true);
		} else {
			showEmpty = false;
			setClearEnabled(false);
		}
		notifyAdapter();
	}

	// true disables the clear button, false enables it
	private void setClearEnabled(boolean flag) {
		if (clearButton != null) {
			if (flag) {
				clearButton.setClickable(false);
				clearButton.setFocusable(false);
				clearButton.setEnabled(false);
			} else {
				clearButton.setClickable(true);
				clearButton.setFocusable(true);
				clearButton.setEnabled(true);
			}
		}
	}

	private void notifyAdapter() {
		// Null until the first showItems, because the adapter is created lazily there.
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}

	@Override
	public void dismiss() {
		// The listener is nulled first, which is why onItemChosen must notify it before calling
		// dismiss.
		setListener(null);
		Window window = getWindow();

		// Restores the exit animation in case setWindowAnimation(false) turned it off.
		window.setWindowAnimations(R.style.clipBoradAnima);
		super.dismiss();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Removing first keeps at most one unregister message pending. The unregister itself then
		// runs on a later main-loop turn, not inside onStop.
		handler.removeMessages(0); // Cancel existing first
		handler.sendEmptyMessage(0);

	}

	private void onItemChosen(String str) {
		// Must run before dismiss, because dismiss nulls the listener.
		if (listener != null)
			listener.onItemSelected(str);

		dismiss();
	}

	@Override
	public void onInputShown() {
	}

	@Override
	public void onInputHidden() {
		// The window closes together with the keyboard.
		dismiss();
	}

	@Override
	public void onInputResized(int type, int x, int y, int z) {
		// The four parameters are not read. The only check is whether the input method has
		// switched to fullscreen mode.
		InputMethodManager imm = (InputMethodManager) MttApplication.sContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// In fullscreen input the window closes and the decor helper is told that input is
		// fullscreen. Otherwise the list follows the helper's new panel height.
		if (imm.isFullscreenMode()) {
			dismiss();
			clipboardManager.setInputFullscreen(true);
		} else {
			resizeList();
		}
	}

	/***
	 * Only stores the listener; it is not registered with the dialog.
	 * 
	 * @param l
	 */
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		// Because this override only stores the listener, the value is available through
		// getDismissListener but is never called by the dialog.
		dismissListener = l;
	}

	/***
	 * get dismiss listener
	 * 
	 * @return
	 */
	public DialogInterface.OnDismissListener getDismissListener() {
		return dismissListener;
	}

	@Override
	public void onSwitchSkin() {
		if (contentLayout != null) {
			contentLayout.onThemeChanged();
		}
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		super.onSwitchSkin();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is always consumed. The back key is consumed only while blockBack is set,
		// and otherwise BaseDialog handles it.
		if ((keyCode == KeyEvent.KEYCODE_BACK && blockBack) || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Item views reach this method through the adapter's onItemClick, which passes them to
		// bookmarkListener.onClick, and that listener is this window.
		if (v instanceof ClipboardItemView) {
			onItemChosen(((ClipboardItemView) v).item.text);
		} else if (v.getId() == 1) { // Clear
			// Clear empties the memory cache and reloads, so the empty message is drawn. Dismiss
			// is delayed 200 ms so that state shows briefly, and new Handler() binds to the UI
			// thread's looper because click callbacks run there.
			BrowserEngineManager.getInstance().getMemoryCache().clear();
			loadItems();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, 200);
		} else if (v.getId() == 2) { // Close
			dismiss();
		} else if (v.getId() == 3) { // Outside the content
			dismiss();
		}
	}

	/*************************************************************************************
	 * INNER CLASS * **********************************************************************************/

	public class ClipboardItemView extends ThemeLinearLayout {
		/**
		 * One row: single-line text that is cut with an ellipsis and fills the width, plus a draft
		 * label on the right for type 1 entries. The adapter reuses rows, so bindItem must reset
		 * all per-item state.
		 */
		StateTextView titleView;
		StateTextView draftLabel;
		/**
		 * The bound entry. onClick reads its text when the row is chosen.
		 */
		ClipboardItem item;

		public ClipboardItemView(Context context, ClipboardItem item) {
			super(context);
			initViews();
			bindItem(item);
		}

		private void initViews() {
			this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
			this.setOrientation(HORIZONTAL);

			titleView = new StateTextView(ClipboardWindow.this.mContext);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			titleView.setLayoutParams(titleParams);
			int padding = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_icon_margin_left);
			titleView.setPadding(padding, 0, padding, 0);
			titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			titleView.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_c1);
			titleView.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T3));
			titleView.setLines(1);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setHorizontallyScrolling(true);
			titleView.setClickable(false);
			titleView.setFocusable(false);
			titleView.setEnabled(false);
			this.addView(titleView);
		}

		void bindItem(ClipboardItem item) {
			this.item = item;
			titleView.setText(this.item.text);

			// Type 1 entries get the draft label. It is created on first need and afterwards only
			// shown or hidden, so a reused row never gains a second label.
			if (this.item.type == 1) {
				// Do not add different if same exists;
				if (draftLabel == null) {
					StateTextView t = new StateTextView(ClipboardWindow.this.mContext);
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					int element_margin = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_icon_margin_left);
					labelParams.rightMargin = element_margin;
					labelParams.gravity = Gravity.RIGHT;
					t.setLayoutParams(labelParams);
					t.setGravity(Gravity.CENTER);
					t.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T2));
					t.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_b2);
					t.setText(SkinUtils.getString2(R.string.clipboard_draft));

					t.setClickable(false);
					t.setFocusable(false);
					t.setEnabled(false);
					this.addView(t);
					draftLabel = t;
				} else if (draftLabel.getVisibility() != View.VISIBLE) {
					draftLabel.setVisibility(View.VISIBLE);
				}
			} else if (draftLabel != null && draftLabel.getVisibility() == View.VISIBLE) {
				// A non-draft entry bound to a reused row hides any label left over from an
				// earlier draft binding.
				draftLabel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adapter over the list given by showItems. Every row has itemHeight, and both delete and
	 * click events go to listeners that showItems sets to the window itself.
	 */
	public class ClipboardAdapter extends EditableRecyclerAdapter implements EditableRecyclerAdapter.ItemListener {

		private Context context;
		/**
		 * The same list object passed to setItems. It stays null until the first setItems call.
		 */
		private ArrayList<ClipboardItem> items;

		private ClipboardDeleteListener deleteListener;
		private BookmarkListener bookmarkListener;

		public ClipboardAdapter(EditableRecyclerView RecyclerView) {
			super(RecyclerView);
			this.setItemListener(this);
			context = RecyclerView.getContext();
		}

		public void setItems(ArrayList<ClipboardItem> items) {
			this.items = items;
		}

		@Override
		public int getItemViewType(int position) {
			// Returns one fixed value, so all rows share a single view type and any holder can be
			// rebound to any position.
			return 2147483543;
		}

		@Override
		public EditableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			EditableViewHolder viewHolder = new EditableViewHolder();
			// A blank ClipboardItem gives the new row something to bind until onBindViewHolder
			// supplies the real entry.
			ClipboardItem item = new ClipboardItem();
			viewHolder.contentView = new ClipboardItemView(context, item);

			return viewHolder;
		}

		@Override
		public void onBindViewHolder(EditableViewHolder viewHolder, int position, int type) {
			super.onBindViewHolder(viewHolder, position, type); // row clicks go to onItemClick
			// A position past the end of items is bound to a blank entry and marked not deletable.
			// Real entries are deletable.
			if (position < items.size()) {
				ClipboardItem item = items.get(position);

				View view = viewHolder.contentView;
				if (view instanceof ClipboardItemView) {
					((ClipboardItemView) view).bindItem(item);
				} else {
					view = new ClipboardItemView(context, item);
				}

				viewHolder.setDeletable(true);
			} else {
				ClipboardItem item = new ClipboardItem();

				View view = viewHolder.contentView;
				if (view instanceof ClipboardItemView) {
					((ClipboardItemView) view).bindItem(item);
				} else {
					view = new ClipboardItemView(context, item);
				}

				viewHolder.setDeletable(false);
			}

			// Rows never show a check state in this list.
			viewHolder.setCheckable(false);
		}

		// Every item has the same height
		@Override
		public int getItemHeight(int item) {
			return itemHeight;
		}

		// Total height of all items
		@Override
		public int getTotalHeight() {
			// Example: 5 entries at an itemHeight of 48 px give 240 px.
			return getItemCount() * itemHeight;
		}

		public void setBookmarkListener(BookmarkListener listener) {
			bookmarkListener = listener;
		}

		public void setDeleteListener(ClipboardDeleteListener l) {
			deleteListener = l;
		}

		@Override
		public void deleteItem(int position) {
			// The listener is told before removal because it needs the entry itself. Removing
			// first would shift the list, and get(position) would then return the next entry.
			deleteListener.onItemDeleted(items.get(position));
			items.remove(position);
		}

		@Override
		public void onItemCheckChanged(View v, int position, boolean checked) {
		}

		@Override
		public void onItemEditClick(View v, int position, EditableViewHolder viewHolder) {
		}

		@Override
		public void onItemClick(View v, int position, EditableViewHolder viewHolder) {
			View itemView = viewHolder.contentView;
			if (itemView instanceof ClipboardItemView) {
				// Forwards the row to ClipboardWindow.onClick, which matches ClipboardItemView and
				// delivers the row's text.
				bookmarkListener.onClick((ClipboardItemView) itemView);
			}
		}

		@Override
		public boolean onItemLongClick(View v, int position) {
			// Returning false leaves long clicks unhandled here.
			return false;
		}

		@Override
		public int getItemCount() {
			// Relies on setItems having run. showItems always sets a non-null list before it
			// attaches the adapter.
			return items.size();
		}
	}

	@Override
	public void onItemDeleted(ClipboardItem item) {
		// Called from the adapter's deleteItem before the row leaves the adapter's list. Nothing
		// happens before the list view exists or for a null item.
		if (listView == null || item == null)
			return;

		ClipboardStore store = BrowserEngineManager.getInstance().getMemoryCache();
		// Removes both the entry and every record of its text from the store, then re-reads the
		// store to set the empty message and the Clear button.
		store.delete(item);

		store.deleteText(item.text);

		ArrayList<ClipboardItem> items = store.getItems();
		if (items == null || items.size() == 0) {
			showEmpty = true;
			setClearEnabled(true);
		} else {
			showEmpty = false;
			setClearEnabled(false);
		}
	}

	// --方向变化，不显示直接关闭窗口不重新调整大小
	@Override
	public void onConfigChange() {
		super.onConfigChange();
		dismiss();
	}

	//
	// INTERFACE
	//

	public interface OnItemSelectListener {
		/**
		 * Called with the chosen entry's text, just before the window dismisses itself.
		 */
		public void onItemSelected(String info);
	}

}
