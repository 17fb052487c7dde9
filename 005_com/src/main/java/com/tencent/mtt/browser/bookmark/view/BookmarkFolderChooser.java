/*
 * Shows a vertical list of bookmark folders, indented by depth, from which the user picks a
 * destination, and hands the choice to the bookmark engine. The constructor loads the folders into
 * a list plus depth and parent maps. It then builds one row for each folder the excluded bookmarks
 * allow, with a check mark on the current folder and separators between rows. Whether a folder is
 * allowed is decided by a breadth-first walk of the parent map from each excluded item. A row
 * click either shows a duplicate-name toast or passes the folder to the engine and asks the
 * controller to pop the page; setEngine must be called first or row clicks do nothing.
 */
package com.tencent.mtt.browser.bookmark.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.FunctionContainer.ContainerStyle;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.bookmark.engine.BookmarkTree;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.uifw2.base.ui.widget.BackgroundBase;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BookmarkFolderChooser implements View.OnClickListener {
    public static final String TAG = BookmarkFolderChooser.class.getSimpleName();
    /**
     * Receives the chosen folder in onClick; while it is null, clicks on folder rows do nothing.
     * It is set through setEngine after construction.
     */
    BookmarkTree engine;
    /**
     * Folders in the order loadFolders leaves them; rows are built in this order, and the depth
     * pass needs each parent to come before its children.
     */
    ArrayList<Bookmark> folders;
    /**
     * Folder uuid to indent depth: root is 0 and each child is one more than its parent.
     */
    HashMap<Integer, Integer> depthMap;
    /**
     * Folder uuid to parent uuid, only for folders that got a depth; getDescendantIds walks the
     * tree through it.
     */
    HashMap<Integer, Integer> parentMap;
    /**
     * This is static, so it is shared by all choosers; each load resets it. Each folder row is
     * built with it as the indent depth.
     */
    static int maxDepth = 1;
    final int maxLevel = 6;
    ThemeLinearLayout container;
    /**
     * Bookmarks being moved. A folder equal to or under any of them is left out of the list, and
     * this same list goes to renameDuplicates and onFolderSelected.
     */
    ArrayList<Bookmark> excluded;
    Context context;
    int currentFolderId;
    boolean showRoot;
    BookmarkController callback;
    BookmarkManager bookmarkManager;

    public BookmarkFolderChooser(Context context, BookmarkController callback, Bookmark currentFolder, ArrayList<Bookmark> excluded, boolean showRoot) {
        this.context = context;
        this.callback = callback;
        // currentFolder must not be null; only its uuid is kept, to put the check mark on the
        // matching row.
        this.currentFolderId = currentFolder.uuid;
        this.excluded = excluded;
        this.showRoot = showRoot;
        this.bookmarkManager = BrowserEngineManager.getInstance().getBookmarkManager();
        this.folders = new ArrayList<Bookmark>();
        this.depthMap = new HashMap<Integer, Integer>();
        this.parentMap = new HashMap<Integer, Integer>();
        // Order matters: rebuildFolderViews reads the maps filled by loadFolders and returns early
        // while the container from setupContainer is still null.
        loadFolders();
        setupContainer();
        rebuildFolderViews();
    }

    void setupContainer() {
        this.container = new ThemeLinearLayout(this.context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.container.setBackgroundIds(0, R.color.theme_color_setting_bg, 0, 0);
        this.container.setPressedEffectEnabled(false);
        this.container.setFocusEffectEnabled(false);
    }

    void rebuildFolderViews() {
        // Guards against a call made before setupContainer has created the layout.
        if (this.container == null) {
            return;
        }

        // Old rows are cleared so that a rebuild does not duplicate them.
        this.container.removeAllViews();

        if (this.folders != null) {
            int count = this.folders.size();
            if (count == 0) {
                return;
            }

            ThemeView separator = null;
            LinearLayout.LayoutParams params;

            // adds the folder views, each followed by a separator
            if (count > 1) {
                // One LayoutParams object, 1 pixel high and inset on the left, is shared by every
                // separator.
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.list_item_view_hor_padding);

                for (int i = 0; i < (count - 1); ++i) {
                    int folderId = this.folders.get(i).uuid;
                    // A skipped folder adds neither a row nor a separator.
                    if (!isValidTarget(this.excluded, folderId)) {
                        continue;
                    }

                    Bookmark folder = this.folders.get(i);
                        IndentedFolderItemView folderView = new IndentedFolderItemView(this.context,
                                maxDepth, this.depthMap.get(folder.uuid).intValue());
                        folderView.bindBookmark(folder);
                        // The root row's title is set from a string resource after binding.
                        if (folder.uuid == Bookmark.ROOT_UUID)
                        {
                            folderView.setIndentedTitle(SkinUtils.getString2(com.tencent.mtt.intl.R.string.folder_chooser_default_root_name));
                        }
                        // Only the row matching the current folder shows the check mark.
                        if (folder.uuid == this.currentFolderId) {
                            folderView.setCheckedVisible(true);
                        }
                        // Row clicks come back to onClick, which reads the bookmark bound to the
                        // row.
                        folderView.setOnClickListener( this);
                        this.container.addView(folderView);

                        separator = new ThemeView(this.context);
                        separator.setLayoutParams(params);
                        separator.setBackgroundIds(BackgroundBase.NONE, R.color.theme_common_color_d4);
                        this.container.addView(separator);
                }
            }

            // adds the last folder, or drops the trailing separator if it cannot be a target
            int lastFolderId = this.folders.get(count - 1).uuid;
            if (!isValidTarget(this.excluded, lastFolderId)) {
                // Only the separator added after the last shown row is removed. For example, with
                // folders [root, A, B] and B excluded, the rows are root, line, A, line; the last
                // line goes, leaving root, line, A.
                if ((separator != null) && ((separator.getParent() instanceof ViewGroup))) {
                    ((ViewGroup) separator.getParent()).removeView(separator);
                }
            } else {
                Bookmark folder = this.folders.get(count - 1);
                    IndentedFolderItemView folderView = new IndentedFolderItemView(this.context,
                            maxDepth,
                            this.depthMap.get(folder.uuid).intValue());
                    folderView.bindBookmark(folder);
                    if (folder.uuid == Bookmark.ROOT_UUID)
                    {
                        folderView.setIndentedTitle(SkinUtils.getString2(com.tencent.mtt.intl.R.string.folder_chooser_default_root_name));
                    }
                    if (folder.uuid == this.currentFolderId) {
                        folderView.setCheckedVisible(true);
                    }
                    folderView.setOnClickListener(this);
                    this.container.addView(folderView);
            }
        }
    }

    /**
     * Builds the window style; clicks on its left button go to onClick here.
     */
    public ContainerStyle createWindow() {
        ContainerStyle style = new ContainerStyle();
        style.hintText = SkinUtils.getString2(com.tencent.mtt.intl.R.string.bookmark_location_name);
        style.leftClickListener = this;
        style.showShadow = false;
        return style;
    }

    public View getView() {
        return this.container;
    }

    /**
     * Passes both flags unchanged to the controller's popPage.
     */
    void notifyCallback(boolean moved, boolean updateTree) {
        this.callback.popPage(moved, updateTree);
    }

    public void setEngine(BookmarkTree engine) {
        this.engine = engine;
    }

    void loadFolders() {
        this.folders.clear();
        this.depthMap.clear();
        this.parentMap.clear();
        maxDepth = 1;

        // 819087957 is the id of the root folder
        this.folders.add(this.bookmarkManager.getBookmarkByUuid(Bookmark.ROOT_UUID));
        // filterBookmarks works on this list, which starts with the root; the loop below then
        // takes the list as it stands.
        this.bookmarkManager.filterBookmarks(this.folders, false);

        if (this.folders.size() > 0) {
            int count = this.folders.size();

            // Depths are set in one forward pass, and a folder gets one only if its parent already
            // has one. For example, root gets 0, A under root gets 1 and B under A gets 2, making
            // maxDepth 2. A folder listed before its parent gets no depth or parent entry.
            for (int i = 0; i < count; ++i) {
                if (this.folders.get(i).uuid == Bookmark.ROOT_UUID) {
                    this.depthMap.put(Bookmark.ROOT_UUID, Integer.valueOf(0));
                    // The root's own parent is recorded as well, so the parent map has an entry
                    // for every folder that has a depth.
                    this.parentMap.put(Bookmark.ROOT_UUID, Integer.valueOf(this.folders.get(i).parentUuid));
                } else if (this.depthMap.containsKey(Integer.valueOf(this.folders.get(i).parentUuid))) {
                    int depth = this.depthMap.get(this.folders.get(i).parentUuid).intValue() + 1;
                    maxDepth = Math.max(depth, maxDepth);

                    this.depthMap.put(Integer.valueOf(this.folders.get(i).uuid), Integer.valueOf(depth));
                    this.parentMap.put(Integer.valueOf(this.folders.get(i).uuid), Integer.valueOf(this.folders.get(i).parentUuid));
                }
            }
        }
    }

    /**
     * A folder is a valid target unless it is one of the excluded bookmarks or lies under one,
     * which keeps a selection from landing inside itself. Each excluded item runs its own full
     * descendant search.
     */
    boolean isValidTarget(ArrayList<Bookmark> excluded, int folderId) {
        try {
            for (int i = 0; i < excluded.size(); ++i) {
                if (isDescendant(excluded.get(i).uuid, folderId)) {
                    return false;
                }
            }
            return true;
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Equality counts as a match, so an excluded folder itself is rejected; otherwise the whole
     * subtree of ancestorId is collected and searched in order.
     */
    boolean isDescendant(int ancestorId, int folderID) {
        if (ancestorId == folderID)
            return true;

        long time = System.currentTimeMillis();

        List descendants = getDescendantIds(ancestorId);
        for (int i = 0; i < descendants.size(); ++i) {
            if (folderID == ((Integer) descendants.get(i)).intValue()) {
                return true;
            }
        }

        time = System.currentTimeMillis() - time;

        return false;
    }

    /**
     * Breadth-first walk: queue holds ids still to expand, head is the next to read and tail the
     * next free slot, and each expansion scans every parentMap key for children. For example, with
     * parentMap {A:root, B:A, C:B} and start A, expanding A adds B, B adds C and C adds nothing,
     * giving [B, C]. The start id is not in the result.
     */
    List<Integer> getDescendantIds(int folderID) {
        long time = System.currentTimeMillis();
        List descendantIds = new ArrayList();

        int[] queue = new int[this.parentMap.size()];
        queue[0] = folderID;

        Set keys = this.parentMap.keySet();
        int head = 0;
        int tail = 1;
        while (head != tail) {
            int current = queue[(head++)];
            for (Iterator keyIterator = keys.iterator(); keyIterator.hasNext(); ) {
                Integer id = (Integer) keyIterator.next();
                if (this.parentMap.get(id).intValue() == current) {
                    descendantIds.add(id);
                    queue[(tail++)] = id.intValue();
                }
            }
        }

        time = System.currentTimeMillis() - time;

        return descendantIds;
    }

    @Override
    public void onClick(View view) {
        if ((view instanceof IndentedFolderItemView)) {
            if (this.engine != null) {
                Bookmark bookmark = ((IndentedFolderItemView) view).getBookmark();
                if (bookmark == null) {
                    return;
                }
                // When renameDuplicates reports true, a toast about the same name is shown and the
                // chooser stays open. Otherwise the engine gets the folder and the excluded list,
                // and the page pops with showRoot as the tree update flag.
                if (this.bookmarkManager.renameDuplicates(this.excluded, bookmark.uuid, false)) {
                    ToastUtils.show(com.tencent.mtt.intl.R.string.bookmark_folder_exist_same_name, Toast.LENGTH_SHORT);
                } else {
                    this.engine.onFolderSelected(bookmark, this.excluded);
                    notifyCallback(false, this.showRoot);
                }
            }
        } else if (view.getId() == 0)
            notifyCallback(false, false);
    }
}
