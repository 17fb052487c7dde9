/*
 * Settings screen that lets the user pick which kinds of browser data to erase, remembers those
 * picks, and erases them on a background thread. onCreate builds three parallel arrays of titles,
 * descriptions and checkbox states, seeded from BrowserPrefs; refresh turns them into row maps
 * that ManageSpaceItemAdapter binds. A tap on a row or checkbox goes through setC, which flips the
 * state array and has saveCheckedItems copy it into the boolean flags and preferences. The clear
 * button reads those flags, clears each chosen category through live engine objects when
 * BootController reports the browser running, or straight from tables and files when it is not,
 * then closes via the handler.
 */
package com.tencent.mtt.browser.setting.managespace;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.database.MainDbHelper;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.prefs.BrowserPrefs;
import com.tencent.mtt.browser.video.host.VideoPlayerManager;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.qimage.cache.ImageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageSpaceActivity extends QbActivityBase {
	static final public String TAG = "ManageSpaceActivity";

	static final String TABLE_STARTPAGE_SEARCH_HISTORY = "startpage_search";
	static final String TABLE_HISTORY = "history";
	public static final String TABLE_RECENT = "recent";
	static final String TABLE_INPUT_HISTORY = "inputhistory";
	public static final String TABLE_READ_SUMMARY_NAME = "read_summary";
	public static final String TABLE_READ_CHANNEL_NAME = "read_channel";
	public static final String COLUMN_SUMMARY_OFFLINE_DOWNLOAD_STATUS = "iISOfflineDownload";
	static final String COLUMN_CHANNEL_IS_OFFLINE = "CIsOffline";
	static final String WEBVIEW_DATABASE_FILE = "webview_x5.db";
	static final String X5_TABLE_PASSWORD = "password";
	static final String X5_TABLE_HTTPAUTH = "httpauth";
	static final String X5_TABLE_COOKIE = "cookies";

	public boolean mClearVideoCacheChecked;

	public boolean mClearOfflineReadDataChecked;

	List<Map<String, Object>> mItemList;
	String[] mItemName;
	String[] mItemdescription;
	ListView mListView;
	ManageSpaceItemAdapter mItemListAdapter;
	Button mClearButton;
	Button mCancelButton;
	boolean mClearInputHistoryChecked;
	boolean mClearBrowsingHistoryChecked;
	boolean mClearPasswordChecked;
	boolean mClearBufferChecked;
	boolean mClearCookieChecked;
	boolean mClearGeolocationPermissionChecked;
	boolean mClearLbsInfoChecked;
	boolean mClearOffenVisitedChecked;
	public boolean mIsCheckedSomething = false;
	boolean[] mCheckBoxState;
	BrowserPrefs mUserSettingManager;

	/**
	 * Built during activity construction with the no-argument constructor, so it is bound to that
	 * thread's looper and runs on the main thread even when the clearing thread sends to it. When
	 * the browser is running only this screen is finished; otherwise the whole process is killed.
	 */
	Handler mCloseManageSpaceActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (BootController.getInstance().isRunning()) {
                ManageSpaceActivity.this.finish();
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    /**
     * Read once in onCreate; it decides whether the seventh, geolocation row exists, so every
     * access to index 6 is guarded by it.
     */
    boolean isX5 = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.managespace);
		
		
		isX5 = EngineConfig.getInstance().isX5Enabled();
		// Row order is fixed across all arrays: 0 input history, 1 browsing history, 2 often
		// visited, 3 passwords, 4 cache, 5 cookies, and 6 geolocation only with X5, giving 6 or 7
		// rows.
		int itemCount = 6;
		if ( isX5) {
		  itemCount = 7;
		}

		mItemName = new String[itemCount];
		mItemName[0] = getResources().getString(R.string.setting_title_clear_input_history);
        mItemName[1] = getResources().getString(R.string.setting_title_clear_history);
        mItemName[2] = getResources().getString(R.string.setting_title_clear_offenvisited);
        mItemName[3] = getResources().getString(R.string.setting_title_clear_password);
        mItemName[4] = getResources().getString(R.string.setting_title_clear_cache);
        mItemName[5] = getResources().getString(R.string.setting_title_clear_cookies);
		if (isX5) {
			mItemName[6] = getResources().getString(R.string.setting_title_clear_geolocation_permission);
		}
		
		mItemdescription = new String[itemCount];
		mItemdescription[0] = getResources().getString(R.string.setting_description_clear_input_history);
        mItemdescription[1] = getResources().getString(R.string.setting_description_clear_history);
        mItemdescription[2] = getResources().getString(R.string.setting_description_clear_offenvisited);
        mItemdescription[3] = getResources().getString(R.string.setting_description_clear_password);
        mItemdescription[4] = getResources().getString(R.string.setting_description_clear_cache);
        mItemdescription[5] = getResources().getString(R.string.setting_description_clear_cookies);
		if (isX5) {
			mItemdescription[6] = getResources().getString(R.string.setting_description_clear_geolocation_permission);
		}
		
		// The state array, not the boolean flags, is what the list shows and setC changes; it
		// starts as a copy of the stored preferences.
		mCheckBoxState = new boolean[itemCount];
		mUserSettingManager = new BrowserPrefs(this);
		mClearInputHistoryChecked = mUserSettingManager.isClearInputHistory();
		mClearBrowsingHistoryChecked = mUserSettingManager.isClearBrowsingHistory();
		mClearPasswordChecked = mUserSettingManager.isClearPassword();
		mClearBufferChecked = mUserSettingManager.isClearCache();
		mClearCookieChecked = mUserSettingManager.isClearCookie();
		if (isX5) {
		  mClearGeolocationPermissionChecked = mUserSettingManager.isClearGeolocation();
		}
		mClearLbsInfoChecked = mUserSettingManager.isClearLbsInfo();
		mClearOffenVisitedChecked = mUserSettingManager.isClearOffenVisited();
		mClearOfflineReadDataChecked = mUserSettingManager.isClearOfflineReadData();
		mClearVideoCacheChecked = mUserSettingManager.isClearVideoCache();
		mCheckBoxState[0] = mClearInputHistoryChecked;
		mCheckBoxState[1] = mClearBrowsingHistoryChecked;
		mCheckBoxState[2] = mClearOffenVisitedChecked;
		mCheckBoxState[3] = mClearPasswordChecked;
		mCheckBoxState[4] = mClearBufferChecked;
		mCheckBoxState[5] = mClearCookieChecked;		
		if (isX5) {
          mCheckBoxState[6] = mClearGeolocationPermissionChecked;
		}
		refresh();

		mClearButton = (Button) findViewById(R.id.clear);
		mClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

					// Clearing touches databases and files, so it runs on a new thread instead of
					// the click handler.
					new Thread() {
						@Override
						public void run() {
							// The thread needs its own Looper so Toast.makeText can be called from
							// it; Looper.loop at the end keeps that looper running so the toast
							// can be processed.
							Looper.prepare();
						    // Captured once, so every category below takes the same branch: engine
						    // objects when running, direct table or file deletion when not.
						    boolean isRunning = BootController.getInstance().isRunning();

	                        /******************* 清除输入历史 ***********************/
							if (mClearInputHistoryChecked) {
								// Each category has its own try with an empty catch, so a failure
								// in one does not stop the others; a failing category simply
								// leaves mIsCheckedSomething unchanged.
								try {
									if (isRunning) {
										BrowserEngineManager.getInstance().getDataCache().clearInputHistory();
										EngineConfig.getInstance().clearFormData();
									} else {
										BrowserEngineManager.getInstance().getDataCache().clearInputHistory();
                                      // With no running engine, both the input history table and
                                      // the start page search table are emptied directly in the
                                      // main database.
                                      MainDbHelper.getInstance(ManageSpaceActivity.this).clearTable(TABLE_INPUT_HISTORY);
                                      MainDbHelper.getInstance(ManageSpaceActivity.this).clearTable(TABLE_STARTPAGE_SEARCH_HISTORY);

									}

									EngineConfig.getInstance().clearFormData();
									mIsCheckedSomething = true;
									
					                // 清除Session数据
					                BrowserEngineManager.getInstance().getSessionManager().clear();
								} catch (Exception e) {
								}
							}

							/******************* 清除浏览历史 ***********************/
							if (mClearBrowsingHistoryChecked) {
								try {
									if (isRunning) {
										BrowserEngineManager.getInstance().getDataCache().clearHistory();
									} else {
										MainDbHelper.getInstance(ManageSpaceActivity.this).clearTable(TABLE_HISTORY);
									}
									mIsCheckedSomething = true;
								} catch (Exception e) {
								}
							}

							/******************* 清除密码管理数据 ***********************/
							if (mClearPasswordChecked) {
								try {
									if (isRunning) {
										EngineConfig.getInstance().clearPasswords();
									} else {
										// Deletes the accounts folder under data in the app files
										// directory, then empties the password and HTTP auth
										// tables of the webview database.
										FileUtils.deleteQuietly(FileUtils.createDir(
												FileUtils.createDir(getFilesDir(), "data"), "accounts"));
										clearTableInX5DB(X5_TABLE_PASSWORD);
										clearTableInX5DB(X5_TABLE_HTTPAUTH);
									}

									mIsCheckedSomething = true;
								} catch (Exception e) {
								}
							}

							/********************* 清除浏览图片缓存 ********************/
							if (mClearBufferChecked) {
								try {
									if (isRunning) {
										EngineConfig.getInstance().clearCache();
										BrowserEngineManager.getInstance().getImageCache().clear();

										BrowserEngineManager.getInstance().getSessionManager().clear();
									} else {
									  // Without a running engine, a fresh ImageCache for the
									  // qimage cache is created just to clear it, and the offline
									  // read picture folder is deleted.
									  new ImageCache(BrowserEngineManager.getInstance().getContext(), "qimage").clear();
									  
										FileUtils.delete(AppFileHelper.getDataDir(getResources().getString(R.string.offline_read_pic_dir)));
									}
									
									// 清除播放器缓存
									IQbVideoManager iQbvm = VideoPlayerManager.getInstance().getQbVideoManager();
									if(iQbvm != null) {
										iQbvm.getWonderCacheMgr().userDeleteCacheFile();
									}

									EngineConfig.getInstance().clearCache();

									// Records in the app config that the player cache was cleared.
									BrowserEngineManager.getInstance().getAppConfig()
											.setWonderCacheCleared(true);

									mIsCheckedSomething = true;
								} catch (Exception e) {
								}
							}

							/********************* 清除Cookie ********************/
							if (mClearCookieChecked) {
								try {
									if (isRunning) {
										EngineConfig.getInstance().clearCookies();
									} else {
										// Empties the cookie table directly and then also asks
										// EngineConfig to clear cookies.
										clearTableInX5DB(X5_TABLE_COOKIE);
										
										EngineConfig.getInstance().clearCookies();
									}
									mIsCheckedSomething = true;
								} catch (Exception e) {
								}
							}

							/********************** 清除定位权限 ********************/
							if (isX5) {
								try {
									if (mClearGeolocationPermissionChecked) {
										EngineConfig.getInstance().clearGeolocation();
										mIsCheckedSomething = true;
										
										StatManager2.getInstance().reportUserBehavior("AWNL105");
									}
								} catch (Exception e) {
								}
							}

							/********************* 清除个人惯用网址 ********************/
							if (mClearOffenVisitedChecked) {
								try {
									if (isRunning) {
										BrowserEngineManager.getInstance().getDataCache().clearOftenVisited(false);
									} else {
										MainDbHelper.getInstance(ManageSpaceActivity.this).clearTable(TABLE_RECENT);
									}
									mIsCheckedSomething = true;
								} catch (Exception e) {
								}
							}

							// 清除成功的Toast提示
							if (mIsCheckedSomething) {
								try {
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.setting_title_clear_data_suc), 
											Toast.LENGTH_SHORT).show();
								}catch (Exception e) {
								}
							}

							// The two second delay gives the toast time to show before the
							// main-thread handler finishes the screen or ends the process.
							mCloseManageSpaceActivityHandler.sendEmptyMessageDelayed(0, 2000);
							Looper.loop();
						}
					}.start();
				 }
		});


		mCancelButton = (Button) findViewById(R.id.cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManageSpaceActivity.this.finish();
			}});

	}

     /**
      * Opens the webview database file at the engine context's database path and deletes every row
      * of the given table, since a null where clause matches all rows. A null table name does
      * nothing; open or delete errors are swallowed and the database is closed in finally.
      */
     void clearTableInX5DB(String tablename) {
		if (tablename != null) {
			File db = BrowserEngineManager.getInstance().getContext()
					.getDatabasePath(WEBVIEW_DATABASE_FILE);
			SQLiteDatabase database = null;
			try {
				database = DBHelper.openDatabase(db.getAbsolutePath());
				database.delete(tablename, null, null);
			} catch (Exception e) {
			} finally {
				try {
					if (database != null) {
						database.close();
						database = null;
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the list on each resume so the checkboxes match the current state array.
		refresh();
	}

	/**
	 * Copies each state slot into its flag and preference using the fixed row order; index 6 is
	 * read only with X5 because the array has seven slots only then.
	 */
	void saveCheckedItems() {
		mClearInputHistoryChecked = mCheckBoxState[0];
		mUserSettingManager.setClearInputHistory(mClearInputHistoryChecked);

		mClearBrowsingHistoryChecked = mCheckBoxState[1];
		mUserSettingManager.setClearBrowsingHistory(mClearBrowsingHistoryChecked);

		mClearOffenVisitedChecked = mCheckBoxState[2];
		mUserSettingManager.setClearOffenVisited(mClearOffenVisitedChecked);

		mClearPasswordChecked = mCheckBoxState[3];
		mUserSettingManager.setClearPassword(mClearPasswordChecked);

		mClearBufferChecked = mCheckBoxState[4];
		mUserSettingManager.setClearCache(mClearBufferChecked);

		mClearCookieChecked = mCheckBoxState[5];
		mUserSettingManager.setClearCookie(mClearCookieChecked);

		if (isX5) {
			mClearGeolocationPermissionChecked = mCheckBoxState[6];
			mUserSettingManager.setClearGeolocation(mClearGeolocationPermissionChecked);
		}

	}

	/**
	 * Reuses mItemList when it exists, clearing and refilling it from mItemName so it always has
	 * one map per row, with the ITEMNAME and ITEMNDESCRIPTION keys that getView reads. A new
	 * adapter is set each time.
	 */
	void refresh() {

		mListView = new ListView(this);
		mListView = (ListView) findViewById(R.id.list1);
		if (mItemList == null) {
			mItemList = new ArrayList<Map<String, Object>>();
		} else {
			mItemList.clear();
		}
		for (int i = 0; i < mItemName.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ITEMNAME", mItemName[i]);
			map.put("ITEMNDESCRIPTION", mItemdescription[i]);
			mItemList.add(map);
		}

		mItemListAdapter = new ManageSpaceItemAdapter();
		mListView.setAdapter(mItemListAdapter);
	}

	/**
	 * Holds a row's three child views on the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ItemViewHolder {
		public TextView titleView;
		public TextView descriptionView;
		public CheckBox checkBox;
	}

	/**
	 * Rows are addressed only by position into mItemList and mCheckBoxState, so getItem and
	 * getItemId return fixed values.
	 */
	public class ManageSpaceItemAdapter extends BaseAdapter {
		@Override
		public int getCount() // 获得全部的行数
		{
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ItemViewHolder viewHolder;

			// A null convertView means a new row: inflate it and attach a holder; otherwise reuse
			// the holder already on the recycled view.
			if (convertView == null) {
				viewHolder = new ItemViewHolder();
				convertView = LayoutInflater.from(ManageSpaceActivity.this)
						.inflate(R.layout.item, null);
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.itemrowtext);

				viewHolder.descriptionView = (TextView) convertView
						.findViewById(R.id.itemrowdescionript);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.itemrowcb);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}
			final CheckBox checkBox = viewHolder.checkBox;
			viewHolder.titleView.setText((String) mItemList.get(position).get(
					"ITEMNAME"));
			viewHolder.descriptionView.setText((String) mItemList.get(position)
					.get("ITEMNDESCRIPTION"));
			// Listeners are set again on every bind because they capture this call's position; a
			// recycled view would otherwise toggle its previous row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setC(position);
					if (mCheckBoxState[position] == true) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				}
			});
			// A click on the checkbox itself toggles it visually first; setting it from the state
			// array afterwards keeps the view and the array in agreement.
			viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setC(position);
					if (mCheckBoxState[position] == true) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}
				}
			});

			// Set on every bind so a recycled view does not keep the checkbox state of the row it
			// showed before.
			if (mCheckBoxState[position] == true) {
				viewHolder.checkBox.setChecked(true);
			} else {
				viewHolder.checkBox.setChecked(false);
			}
			return convertView;
		}
	}

	/**
	 * Flips one slot and saves at once, so preferences always match the screen; for example a
	 * checked cache row at position 4 turns false, and saveCheckedItems then sets
	 * mClearBufferChecked to false and stores setClearCache(false).
	 */
	public void setC(int position) {
		if (mCheckBoxState[position]) {
			mCheckBoxState[position] = false;

		} else {
			mCheckBoxState[position] = true;
		}

		saveCheckedItems();
	}

}
