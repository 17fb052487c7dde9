/*
 * Runs a form page that adds or edits either a bookmark (title and URL) or a folder (name), and
 * saves it into a chosen folder or, for bookmarks, as a home fast link. The constructor restores
 * the last used folder, and buildForm then builds only the inputs the isBookmark/isAdd pair needs.
 * A folder selector hands off to a move page, and the result comes back through onFolderSelected
 * into targetBookmark. LocationTypeView sets the shared saveMode (0 folder, 2 home). onClick
 * routes the save action to the add or edit method for the current form, and each of those holds
 * inputActive while it runs.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.functionwindow.FunctionContainer;
import com.tencent.mtt.base.functionwindow.FunctionWindow2;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatReport;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.base.ui.base.EditBox;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkTree;
import com.tencent.mtt.browser.bookmark.engine.BookmarkUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.fastlink.FastLinkItem;
import com.tencent.mtt.browser.fastlink.FastLinkManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.session.SessionManager;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.util.ArrayList;

public class BookmarkEditPage extends BookmarkEditPage2 implements View.OnClickListener, BookmarkTree {
	EditBox bookmarkNameInput, urlInput, folderNameInput;
	
	LocationItemView folderSelector;
	/**
	 * When true, the home option in LocationTypeView is neither clickable nor focusable and gets
	 * no click listener, so saveMode can only stay at 0.
	 */
	boolean homeLocked;	
	// 0: save into a bookmark folder, 2: save as a home fast link
	int saveMode = 0;
	
	/**
	 * Together with isAdd, this picks one of four forms: add or edit, bookmark or folder.
	 * buildForm, getContainerStyle and onClick all branch on this pair.
	 */
	boolean isBookmark;
	boolean isAdd;
	
	/**
	 * Runs on the main looper. Message 0 is posted by buildForm 500 ms after a folder form is
	 * built, and it focuses the folder name input and shows the soft keyboard; the null check
	 * covers bookmark forms, where that input is never created.
	 */
	Handler focusHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (folderNameInput != null) {
					folderNameInput.requestFocus();
					folderNameInput.showSoftInput();
				}
				break;
			}
			
		}
	};
	
	public BookmarkEditPage(Context context, BookmarkController controller, FunctionWindow2 window, Bookmark bookmark, Bookmark targetBookmark, boolean isAdd, boolean isBookmark) {
		super(context, controller, window, bookmark, targetBookmark);
		
		this.isAdd = isAdd;
		this.isBookmark = isBookmark;
		
		if (this.isAdd && this.isBookmark) {
			// restore the folder stored when a bookmark was last added
			int targetId = BrowserEngineManager.getInstance().getPrefsStore().getBookmarkFolderId();
			// The stored id is written by onFolderSelected on earlier adds. It replaces the
			// caller's target only when it differs and still resolves to a bookmark; otherwise the
			// target passed in stays.
			if (targetId != targetBookmark.uuid) {
				Bookmark savedBookmark = manager.getBookmarkById(targetId);
				if (null != savedBookmark) {
					this.targetBookmark = savedBookmark;
				}
			}
		}
		
	 	buildForm();
	}
	
	/**
	 * Adds the views for the current form to pageView, in this order: the inputs, then the
	 * optional save-location chooser, then the optional folder selector.
	 */
	public void buildForm() {
		if ((!isBookmark)) {
			this.folderNameInput = createEditBox();
			LinearLayout.LayoutParams param4EditBox = (LinearLayout.LayoutParams)this.folderNameInput.getLayoutParams();
			param4EditBox.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.bm_edit_page_gap_height);
			this.folderNameInput.setHintText(R.string.create_folder_hit_text);
			// Editing a folder pre-fills its current title, while adding starts empty so the hint
			// shows.
			if (!isAdd) {
				folderNameInput.setInputText(bookmark.title);
			}			
			pageView.addView(folderNameInput);			
		} else {
			bookmarkNameInput = createEditBox(); 
			LinearLayout.LayoutParams param4EditBox = (LinearLayout.LayoutParams)this.bookmarkNameInput.getLayoutParams();
			param4EditBox.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.bm_edit_page_gap_height);
			bookmarkNameInput.setHintText(R.string.edit_bookmark_name_hit_text);
			bookmarkNameInput.setInputText(bookmark.title);
			pageView.addView(bookmarkNameInput);
			
			// divider between the title and url inputs
			ThemeView dividerView = new ThemeView(context);
			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			dividerParams.leftMargin = SkinUtils.getDimensionPixelSize2(R.dimen.list_item_view_hor_padding);
			dividerView.setLayoutParams(dividerParams);
			dividerView.setBackgroundIds(BackgroundBase.COLOR, com.tencent.mtt.R.color.theme_common_color_d4);
			pageView.addView(dividerView);
			
			urlInput = createEditBox();
			urlInput.setHintText(R.string.edit_bookmark_url_hit_text);
			urlInput.setInputText(bookmark.url);
			pageView.addView(urlInput);
			
			// The save-location chooser is added only when there is no active session; without it
			// saveMode stays 0.
			if (SessionManager.getDefaultInstance().getActiveSession() == null) {
				LocationTypeView typeView = new LocationTypeView(context);
				pageView.addView(typeView);	
			}
			
			// Each input names the other as its next input, so moving on from either field lands
			// on the other one.
			urlInput.setNextInput(bookmarkNameInput);
			bookmarkNameInput.setNextInput(urlInput);
		}

		// The folder picker appears only when at least one folder exists. Otherwise folderSelector
		// stays null, and applyAlpha and onFolderSelected skip it.
		if (manager.getFolderCount() > 0) {
			folderSelector = new LocationItemView(context);
			folderSelector.setValueText(getTitle());

			folderSelector.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideKeyboard();

					pageView.clearFocus();
					
 				    // The move page gets a one-element list holding the entry being edited, plus
 				    // the current target; its choice comes back through onFolderSelected.
 				    ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
				    bookmarks.add(bookmark);					
					callback.openMovePage(BookmarkEditPage.this, false, bookmarks, targetBookmark);
				}
			});
			pageView.addView(folderSelector);
		}
		
		// Folder forms get focus on their name field 500 ms later through message 0 of
		// focusHandler.
		if (!isBookmark) {
			focusHandler.sendEmptyMessageDelayed(0, 500);	
		}
		
	}

	/**
	 * Two-option chooser between saving into a folder and saving as a home fast link. It writes
	 * the enclosing page's saveMode and hides or shows the folder selector to match.
	 */
	class LocationTypeView extends ThemeLinearLayout {
		Context context;		
		StateTextView titleView;
		
		LocationTypeOption folderOption;
		LocationTypeOption homeOption;

		/**
		 * Starts true, so a new form begins in saveMode 0 with the folder option selected.
		 */
		boolean folderSelected = true;
		
		public LocationTypeView(Context context) {
			super(context);
			this.context = context;
			
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			setOrientation(LinearLayout.VERTICAL);
			
			initViews();
			
			// Ids 0 and 1 are the ones LocationTypeOption sets on the folder and home options.
			// Clicking the option that is already selected only records the stat, hides the
			// keyboard and clears focus; the toggle runs only on a change.
			View.OnClickListener radioListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 0:
						StatReport.getInstance().recordCode(24);
						
						hideKeyboard();
						pageView.clearFocus();
						
						if (!folderSelected) {
							toggleSelection();
							// Home saves use no folder, so the folder selector is hidden while
							// home is chosen; INVISIBLE keeps its space in the layout.
							applyAlpha(View.VISIBLE);
						}
						break;
					case 1:
						StatReport.getInstance().recordCode(25);
						
						hideKeyboard();
						pageView.clearFocus();
						
						if (folderSelected) {
							toggleSelection();
							applyAlpha(View.INVISIBLE);
						}
						break;
					}
				}
			};
			
			folderOption.setOnClickListener(radioListener);
			if (homeLocked) {
				homeOption.setEnabled(false);
			} else {
				homeOption.setOnClickListener(radioListener);
			}
			
			// Brings saveMode and both options' selected state in line with the initial
			// folderSelected.
			saveMode = folderSelected ? 0 : 2;			
			folderOption.setSelected(folderSelected);
			homeOption.setSelected(!folderSelected ? true : false);
		}
		
		/**
		 * Flips folderSelected and keeps saveMode and both selected states consistent with it:
		 * true gives mode 0 with the folder option selected, and false gives mode 2 with the home
		 * option selected.
		 */
		void toggleSelection() {
			folderSelected = folderSelected ? false : true;
			saveMode = folderSelected ? 0 : 2;			
			folderOption.setSelected(folderSelected);
			homeOption.setSelected(!folderSelected ? true : false);
		}
		
	 	/**
	 	 * Builds a title line above a horizontal row that holds the folder option and the home
	 	 * option; the home option's clickability follows homeLocked.
	 	 */
	 	void initViews() {
	 		titleView = new StateTextView(context);
	 		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 		params.leftMargin = SkinUtils.getDimensionPixelSize2(R.dimen.bm_add_view_left_margin);
	 		params.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.bm_edit_page_save_desc_top_margin);
	 		params.bottomMargin = SkinUtils.getDimensionPixelSize2(R.dimen.bm_edit_page_save_desc_bottom_margin);
	 		titleView.setLayoutParams(params);
	 		titleView.setIncludeFontPadding(false);
	 		titleView.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T2));
	 		titleView.setNormalColorRes(com.tencent.mtt.R.color.theme_common_color_a2);
	 		titleView.setText(SkinUtils.getString2(R.string.bookmark_location_type_title));
	 		titleView.setClickable(false);
	 		addView(titleView);

	 		ThemeLinearLayout contentLayout = new ThemeLinearLayout(context);
	 		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, SkinUtils.getDimensionPixelSize2(R.dimen.bookmark_type_selected_content_height))); 
	 		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
	 		contentLayout.setTint(BackgroundBase.COLOR, com.tencent.mtt.R.color.theme_list_item_bg_normal);
	 		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
	 		
	 		// Both options get weight 0.5, so they split the row evenly.
	 		this.folderOption = new LocationTypeOption(context, true);
	 		LinearLayout.LayoutParams folderParams = (LinearLayout.LayoutParams)folderOption.getLayoutParams();
	 		folderParams.weight = .5f;
	 		folderOption.setLayoutParams(folderParams);
	 		folderOption.setClickable(true);
	 		folderOption.setFocusable(true);
	 		contentLayout.addView(folderOption);
	 		
	 		this.homeOption = new LocationTypeOption(context, false);
	 		LinearLayout.LayoutParams homeParams = (LinearLayout.LayoutParams)homeOption.getLayoutParams();
	 		homeParams.weight = .5f;
	 		homeOption.setLayoutParams(homeParams);
	 		
	 		if (homeLocked) {
	 			homeOption.setClickable(false);
	 			homeOption.setFocusable(false);
	 		} else {
		 		homeOption.setClickable(true);
		 		homeOption.setFocusable(true);
	 		}
	 		
	 		contentLayout.addView(homeOption);
	 		
	 		addView(contentLayout);
	 	}
	 	 
	 	/**
	 	 * With isNormal true this builds the folder option, with id 0 and the bookmark icons and
	 	 * label; false builds the home option, with id 1 and the home icons and label. The radio
	 	 * listener switches on these ids.
	 	 */
	 	class LocationTypeOption extends ThemeLinearLayout {
	 		Context context;
	 		boolean isNormal = true;
	 		DrawableHost icon;
	 		StateTextView label;
	 		
	 		public LocationTypeOption(Context context, boolean isNormal) {
	 			super(context);
	 			this.context = context;
	 			this.isNormal = isNormal;
	 			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	 			this.setOrientation(LinearLayout.VERTICAL);
	 			setGravity(Gravity.CENTER);
	 			
	 			if (isNormal) {
 					this.setId(0);
 					
 	 			} else {
	 				this.setId(1);
	 			}
	 			
	 			buildOption();
	 		}
	 		
	 		void buildOption() {
	 			icon = new DrawableHost(context);
		 		LayoutParams params = new LayoutParams(SkinUtils.getDimensionPixelSize2(R.dimen.bm_add_type_tap_view_icon_width), 
		 				SkinUtils.getDimensionPixelSize2(R.dimen.bm_add_type_tap_view_icon_height));
		 		params.gravity = Gravity.CENTER;
		 		icon.setLayoutParams(params);
		 		icon.setCheckable(true);
		 		
		 		if (isNormal) {
	 				icon.setImageIds(com.tencent.mtt.R.drawable.bookmark_type_normal_unchecked, com.tencent.mtt.R.drawable.bookmark_type_normal_checked, 0);
		 		} else {
		 		    icon.setImageIds(com.tencent.mtt.R.drawable.bookmark_type_home_unchecked, com.tencent.mtt.R.drawable.bookmark_type_home_checked, 0);
		 		}
		 		addView(icon); 
	 			
		 		label = new StateTextView(context);
		 		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 		labelParams.topMargin = SkinUtils.getDimensionPixelSize2(R.dimen.bookmark_type_selected_btn_margin_top);
		 		labelParams.gravity = Gravity.CENTER_HORIZONTAL;
		 		label.setLayoutParams(labelParams);
		 		label.setTextSize(SkinUtils.getDimensionPixelSize2(R.dimen.textsize_T1));
		 		label.setCheckedColors(com.tencent.mtt.R.color.theme_common_color_a3, com.tencent.mtt.R.color.theme_common_color_b1);
		 		
		 		if (isNormal) {
			 		label.setText(SkinUtils.getString2(R.string.bookmark_title_no_space));
		 		} else {
			 		label.setText(SkinUtils.getString2(R.string.bookmark_home_name));
		 		}
		 		addView(label);
	 		}	 		
	 	} 	
	}	
		
	/**
	 * Builds the window's title bar: hint text picked from isAdd and isBookmark, a left action
	 * labelled cancel and a right action labelled save, both routed to this page's onClick.
	 */
	public FunctionContainer.ContainerStyle getContainerStyle() {
		FunctionContainer.ContainerStyle style = new FunctionContainer.ContainerStyle();
		
		if (isAdd) {
			if (isBookmark) {
				style.hintText = SkinUtils.getString2(R.string.bookmark_add_bookmark_title);
			} else{
				style.hintText = SkinUtils.getString2(R.string.bookmark_newfolder_title);
			}
		} else {
			if (isBookmark) {
				style.hintText = SkinUtils.getString2(R.string.bookmark_editbookmark_title);
			} else{
				style.hintText = SkinUtils.getString2(R.string.bookmark_editfolder_title);
			}
		}
		style.titleBarAlpha = 105;
		style.titleText = SkinUtils.getString2(R.string.cancel);
		style.showLeft = true;
		style.leftClickListener = this;
		style.backButtonAlpha = 105;
		style.subtitleText = SkinUtils.getString2(R.string.bookmark_save);
		style.iconAlphaB = 103;
		style.bodyGradient = new int[]{com.tencent.mtt.R.color.theme_common_color_b1, com.tencent.mtt.R.color.theme_color_functionwindow_bar_button_text_blue_pressed, com.tencent.mtt.R.color.theme_color_functionwindow_bar_button_text_blue_pressed};
		// The right (save) action is shown only when computeChecked finds the required fields
		// filled, and that result is also kept in lastState.
		lastState = computeChecked();
		style.showRight = lastState;
		style.rightClickListener = this;
		style.showShadow = false;
		return style;
	}
	
	/**
	 * Renames and/or moves the folder being edited into targetBookmark and returns true when
	 * nothing needed writing or the update succeeded.
	 */
	public boolean editFolder() {
		boolean success = false;

		// inputActive blocks a second save while one is running, and every branch below clears it
		// again before returning.
		if (!inputActive) {
			setInputActive(true);

			String folderName = folderNameInput.getInputText();
			if (TextUtils.isEmpty(folderName) || "".equals(folderName.trim())) {
				setInputActive(false);
				ToastUtils.show(R.string.bookmark_folder_name_edit_failed, Toast.LENGTH_SHORT);
				
			} else {
				// An unchanged name in the same parent means there is nothing to write. It also
				// keeps the folder from being reported as its own duplicate by the name lookup
				// below.
				if (folderName.equals(bookmark.title) && bookmark.parentUuid == targetBookmark.uuid) {
					setInputActive(false);
					success = true;
					
				} else {
					Bookmark existedFolder = manager.findFolderByName(folderName, targetBookmark.uuid);
					if (existedFolder != null) {
						setInputActive(false);
						ToastUtils.show(R.string.bookmark_folder_name_exist_same_name, Toast.LENGTH_SHORT);
						
					} else {
						// Changes go onto a copy, and the unchanged bookmark is passed as the old
						// value alongside it.
						Bookmark newFolder = new Bookmark();
						BookmarkUtils.copy(bookmark, newFolder);
						
						newFolder.title = folderName;
						newFolder.parentUuid = targetBookmark.uuid;
						
						StatReport.getInstance().recordCode(36);
						
						boolean ret = manager.updateBookmark(bookmark, newFolder, false, null);
						if (ret) {
							setInputActive(false);
							success = true;
							
						} else {
							setInputActive(false);
							ToastUtils.show(R.string.bookmark_folder_edit_fail, Toast.LENGTH_SHORT);
						}
					}
				}
			}
		}
		
		return success;
	}
	
	/**
	 * Creates a folder named from the input under targetBookmark, refusing blank names and names
	 * already used in that folder.
	 */
	public boolean addFolder() {
		boolean success = false;
		if (!inputActive) {
			setInputActive(true);
			
			// A bookmark form never creates folderNameInput, so this returns false without a
			// toast.
			if (folderNameInput == null) {
				setInputActive(false);
				
			} else {
				String folderName = folderNameInput.getInputText();
				if (TextUtils.isEmpty(folderName) || "".equals(folderName.trim())) {
					setInputActive(false);
					ToastUtils.show(R.string.bookmark_folder_name_create_failed, Toast.LENGTH_SHORT);

				} else {
					Bookmark existedFolder = manager.findFolderByName(folderName, targetBookmark.uuid);
					if (existedFolder != null) {
						setInputActive(false);
						ToastUtils.show(R.string.bookmark_folder_name_exist_same_name, Toast.LENGTH_SHORT);
						
					} else {
						// The new entry sits under the target folder with type 1, folder 1 and
						// orderIndex 0. manager.addFolder returns -1 on failure, and any other
						// value counts as success.
						Bookmark newFolder = new Bookmark();
						newFolder.title = folderName;
						newFolder.parentUuid = targetBookmark.uuid;
						newFolder.type = 1;
						newFolder.folder = 1;
						newFolder.orderIndex = 0;
						
						int ret = manager.addFolder(newFolder, true);
						if (ret != -1) {
							setInputActive(false);
							success = true;
							
						} else {
							setInputActive(false);
							ToastUtils.show(R.string.bookmark_folder_create_fail, Toast.LENGTH_SHORT);
						}
					}
				}
			}
		}
		return success;
	}
	
	/**
	 * Saves the edited title and URL, either as an update in the target folder or, in saveMode 2,
	 * by moving the entry to a home fast link.
	 */
	public boolean editBookmark() {
		boolean success = false;
		if (!inputActive) {
			setInputActive(true);

			String title = bookmarkNameInput.getInputText();
			// The title is checked for blanks but stored as typed, spaces included, unlike
			// addBookmark, which trims first.
			if (TextUtils.isEmpty(title) || "".equals(title.trim())) {
				setInputActive(false);
				ToastUtils.show(R.string.bookmark_title_null_failed, Toast.LENGTH_SHORT);

			} else {
				String sourceUrl = urlInput.getInputText();
				if (TextUtils.isEmpty(sourceUrl) || "".equals(sourceUrl.trim())) {
					setInputActive(false);
					ToastUtils.show(R.string.bookmark_edit_null_failed, Toast.LENGTH_SHORT);
					
				} else {
					// An empty result from fixUrl is treated as an invalid URL.
					String url = UrlUtils2.fixUrl(sourceUrl);
					if (TextUtils.isEmpty(url)) {
						setInputActive(false);
						ToastUtils.show(R.string.bookmark_url_invalid_failed, Toast.LENGTH_SHORT);
						
					} else {
						Bookmark existedBookmark = null;
						boolean modifyURL = false;
						
						// A URL that differs from the current one, ignoring case, is checked for a
						// clash only in folder mode. If the target folder already holds that URL,
						// the existing bookmark and modifyURL = true go to updateBookmark; home
						// mode skips the lookup.
						if (!url.equalsIgnoreCase(bookmark.url)) {
							if (saveMode == 2) {
								modifyURL = false;
								
							} else if (saveMode == 0){
								existedBookmark = manager.findBookmarkByUrl(url, targetBookmark.uuid);
								modifyURL = (existedBookmark != null);
							}
						}
						
						Bookmark newBookmark = new Bookmark();
						BookmarkUtils.copy(bookmark, newBookmark);
						
						newBookmark.title = title;
						newBookmark.url = url;
						newBookmark.parentUuid = targetBookmark.uuid;
						
						// Home mode turns the bookmark into a fast link, and on success deletes it
						// by its old url and parent, so it moves rather than being duplicated. A
						// failure shows no toast here.
						if (saveMode == 2) {
							StatReport.getInstance().recordCode(35);
							
							FastLinkItem item = new FastLinkItem(url, null, title, false);
							success = FastLinkManager.getInstance().addLink(item);
							if (success) {
								manager.deleteBookmark(bookmark.url, bookmark.parentUuid);
							}
							
						} else if (saveMode == 0) {
							StatReport.getInstance().recordCode(34);

							success = manager.updateBookmark(bookmark, newBookmark, modifyURL, existedBookmark);
							if (!success) {
								ToastUtils.show(R.string.bookmark_edit_failed, Toast.LENGTH_SHORT);
							}
						}

						if (success && saveMode == 2) {
							StatManager2.getInstance().reportUserBehavior("N204");
						}
						
						setInputActive(false);
					}
				}
			}
		}
		return success;
	}
	
	private void closeWithCallback() {
	    hideKeyboard();
	    pageView.clearFocus();

		if (callback != null)
		    callback.close();
	}
	
	/**
	 * Passes the URL through UrlUtils.deleteHttpPrefix, then drops one trailing slash. For
	 * "a.com/", the length 6 equals lastIndexOf 5 plus 1, giving "a.com"; "a.com//" loses only one
	 * slash and gives "a.com/".
	 */
	private String setValueText(String result) {
		String repText = UrlUtils.deleteHttpPrefix(result);
		if (repText.length() == repText.lastIndexOf("/") + 1) {
			repText = repText.substring(0, repText.length() - 1);
		}
		return repText;
	}
	
	/**
	 * Adds a new bookmark from the two inputs to the target folder, or as a home fast link in
	 * saveMode 2.
	 */
	boolean addBookmark() {
		boolean success = false;
		if (!inputActive) {
			setInputActive(true);

			// Both inputs are trimmed before the blank checks, and the trimmed title is what gets
			// saved.
			String title = bookmarkNameInput.getInputText().trim();
			if (TextUtils.isEmpty(title)) {
				setInputActive(false);
				ToastUtils.show(R.string.bookmark_add_title_null, Toast.LENGTH_SHORT);
				
			} else {
				String sourceUrl = urlInput.getInputText().trim();
				if (TextUtils.isEmpty(sourceUrl)) {
					setInputActive(false);
					ToastUtils.show(R.string.bookmark_add_url_null, Toast.LENGTH_SHORT);
					
				} else {
					String url = UrlUtils2.fixUrl(sourceUrl);
					if (TextUtils.isEmpty(url)) {
						setInputActive(false);
						ToastUtils.show(R.string.bookmark_add_url_invalid, Toast.LENGTH_SHORT);
						
					} else {
						// Home mode saves the shortened URL from setValueText as the fast link,
						// while folder mode saves the full fixed URL into the target folder.
						if (saveMode == 2) {
							String repText = setValueText(url);
							FastLinkItem item = new FastLinkItem(repText, null, title, false);
							success = FastLinkManager.getInstance().addLink(item);
							
						} else if (saveMode == 0){
							StatReport.getInstance().recordCode(26);
							success = manager.addBookmark(title, url, targetBookmark.uuid, false);
						}
						
						// N202 is reported for every successful add, and N201 is reported in
						// addition for home links.
						if (success) {
							StatManager2.getInstance().reportUserBehavior("N202");
							if (saveMode == 2) {
								StatManager2.getInstance().reportUserBehavior("N201");
							}
						}
						
						setInputActive(false);
					}
				}
			}
		}
		return success;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Clicks that arrive while the window is animating are dropped.
		if (!window.isAnimating()) {
			switch (id) {
			case 0:
				// On id 0, every form except adding a bookmark goes through finishInput, and
				// adding a bookmark closes through the callback.
				if (!isAdd || !isBookmark) {
					finishInput(false, false, false);
				} else {
					closeWithCallback();
				}
				StatManager2.getInstance().reportUserBehavior("AINF5");
				break;
			case 1:
				if (isAdd) {
					if (isBookmark) {
						// Any false result also shows this generic failure toast, including one
						// after addBookmark already showed a validation toast or returned early
						// because a save was running.
						if (addBookmark()) {
							closeWithCallback();
							
						} else {
							ToastUtils.show(SkinUtils.getString2(R.string.book_mark_add_failed), Toast.LENGTH_SHORT);
						}
					} else {
						if (addFolder()) {
							finishInput(false, true, true);
						}
					}
				} else {
					// A successful edit leaves edit mode on the window's last page index before
					// finishing; a failed edit keeps the page open.
					boolean saved = isBookmark ? editBookmark() : editFolder();
					if (saved) {
						callback.exitEditMode(window.getPageCount() - 1);
						finishInput(false, true, false);
					}
				}
				break;
				
			default:
				break;
			}
			
		}
	}

	/**
	 * Returns false when any input the form built is null, empty or only whitespace. Inputs that
	 * were never created count as filled, so true comes back before buildForm has run.
	 */
	@Override
	protected boolean computeChecked() {
		boolean state = true;
		
		if (isBookmark) {
			if (bookmarkNameInput != null) {
				String value = bookmarkNameInput.getInputText();
				if (TextUtils.isEmpty(value) || "".equals(value.trim())) {
					state = false;
				}
			}
			if (urlInput != null) {
				String value = urlInput.getInputText();
				if (TextUtils.isEmpty(value) || "".equals(value.trim())) {
					state = false;
				}
			}
		} else {
			if (folderNameInput != null) {
				String value = folderNameInput.getInputText();
				if (TextUtils.isEmpty(value) || "".equals(value.trim())) {
					state = false;
				}
			}
		}
		
		return state;
	}
	
	/**
	 * The argument is a View visibility constant such as VISIBLE or INVISIBLE, applied to the
	 * folder selector if one was built.
	 */
	public void applyAlpha(int alpha) {
		if (this.folderSelector != null) {
			this.folderSelector.setVisibility(alpha);
		}
	}

	/**
	 * Callback from the move page opened by the folder selector: the chosen folder becomes the new
	 * target and the selector text is refreshed from getTitle().
	 */
	@Override
	public void onFolderSelected(Bookmark target, ArrayList<Bookmark> targets) {
		this.targetBookmark = target;
		if (folderSelector != null) {
			this.folderSelector.setValueText(getTitle());
		}
		
		//修改本地目录
		if (isAdd && isBookmark) {
			// The id is persisted only when adding a bookmark, which lets the constructor start
			// the next add in this same folder.
			BrowserEngineManager.getInstance().getPrefsStore().setBookmarkFolderId(this.targetBookmark.uuid);
		}
	}
}
