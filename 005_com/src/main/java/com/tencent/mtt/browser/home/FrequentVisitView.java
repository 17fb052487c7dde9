package com.tencent.mtt.browser.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.history.HistoryEntry;
import com.tencent.mtt.browser.fastlink.FastLinkItem;
import com.tencent.mtt.browser.fastlink.FastLinkManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.recyclerview.LinearLayoutManager;
import com.tencent.mtt.uifw2.base.ui.widget.StateTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FrequentVisitView extends ThemeLinearLayout {
    /**
     * Created on demand by updateAdapter the first time it proceeds.
     */
    FrequentItemAdapter adapter = null;
    EditableRecyclerView recycler;
    /**
     * Stays false until a load returns entries; while false, refresh repeats initContent instead
     * of updating the adapter.
     */
    boolean hasItems = false;

    /**
     * Reports that it cannot scroll, so the list depends on updateAdapterHeight to show every row.
     */
    public class NonScrollRecycler extends LinearLayoutManager {
        public NonScrollRecycler(Context context) {
            super(context);
        }

        @Override
        public boolean canScroll() {
            return false;
        }
    }

    public FrequentVisitView(Context context) {
        super(context);
        initContent();
    }

    void initContent() {
        List<HistoryEntry> items = loadItems();
        // With no entries, no child views are added and the section stays empty until a later
        // refresh finds some.
        if (items == null || items.size() < 1) {
            hasItems = false;
        } else {
            hasItems = true;
            createViews();
            // The adapter is still null here, so isFull is false and the update goes ahead even
            // without forcing.
            updateAdapter(items, false);
        }
    }

    public boolean isEditing() {
        // Editing here means the delete popup is showing.
        return adapter != null && adapter.isMenuShowing();
    }

    public void hideMenu() {
        if (adapter != null) {
            adapter.hideMenu();
        }
    }

    private void createViews() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View v = new View(getContext());
        // A full-width divider one pixel tall.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        v.setBackgroundColor(SkinUtils.getColor(R.color.theme_common_color_c8));
        addView(v);

        StateTextView title = new StateTextView(getContext());
        int titleHeight = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.home_frequence_title_height);
        int titleMagin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.home_frequence_title_magin_top);
        int titleBottomMagin = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.home_frequence_title_magin_bottom);
        int titleTextSize = SkinUtils.getDimensionPixelSize2(com.tencent.mtt.intl.R.dimen.home_frequence_title_text_size);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
        params.topMargin = titleMagin;
        params.bottomMargin = titleBottomMagin;
        title.setLayoutParams(params);
        title.setTextColor(SkinUtils.getColor(R.color.home_frenquence_title_color));
        title.setTextSize(titleTextSize);
        title.setText(SkinUtils.getText2(com.tencent.mtt.intl.R.string.frequent_visit));
        addView(title);

        recycler = new EditableRecyclerView(getContext());
        recycler.setLayoutManager(new NonScrollRecycler(getContext()));
        addView(recycler);
    }



    private void updateAdapterHeight() {
        // The list height is fixed to the adapter total, for example 4 entries give 4 *
        // itemHeight.
        int height = adapter.getTotalHeight();
        android.widget.LinearLayout.LayoutParams adapterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        recycler.setLayoutParams(adapterParams);
    }

    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        if (url.startsWith("market://") || url.startsWith("file://"))
            return false;

        return true;
    }

    public List<HistoryEntry> loadItems() {
        List<HistoryEntry> entries = applyAlpha(30);
        List<HistoryEntry> out = new ArrayList<HistoryEntry>();
        List<FastLinkItem> fastlinks = FastLinkManager.getInstance().getFastLinks();
        if (fastlinks != null && fastlinks.size() > 0 ) {
            for (HistoryEntry entry : entries) {
                if (isValidUrl(entry.url)) {
                    String host = UrlUtils.getHost(entry.url);
                    boolean same = false;
                    for (FastLinkItem link : fastlinks) {
                        // Hosts are compared ignoring case, so an entry on "News.Site" is dropped
                        // when a fast link is on "news.site".
                        if (StringUtils.isStringEqualsIgnoreCase(UrlUtils.getHost(link.url), host)) {
                            same = true;
                            break;
                        }
                    }
                    if (!same)
                        out.add(entry);

                    // The cap counts only the kept entries, so skipped ones do not use up the 6
                    // places.
                    if (out.size() >= 6)
                        break;
                }
            }
        } else {
            for (HistoryEntry entry : entries) {
                if (isValidUrl(entry.url))
                    out.add(entry);
                if (out.size() >= 6)
                    break;
            }
        }
        return out;
    }

    private boolean isFull() {
        // Uses the same 6-entry cap as loadItems.
        return adapter != null && adapter.getItemCount() >= 6;
    }

    public void refresh(boolean bForce) {
        if (!hasItems)
            initContent();
        else{
            List<HistoryEntry> items = loadItems();
            updateAdapter(items, bForce);
        }
    }

    private void updateAdapter(List<HistoryEntry> items, boolean bForce) {
        // When the adapter already holds 6 entries, or the load returned null, an unforced refresh
        // leaves the list unchanged.
        if ((isFull() || items == null) && !bForce)
            return;

        if (adapter == null) {
            adapter = new FrequentItemAdapter(recycler);
            recycler.setAdapter(adapter);
        }

        adapter.setItems(items);
        // The height is updated after setItems, so it matches the new entry count.
        updateAdapterHeight();
    }

    public List<HistoryEntry> applyAlpha(int max) {
        return BrowserEngineManager.getInstance().getDataCache().queryEntries(max, 1);
    }
}
