/*
 * Builds the suggestion list for the address bar or the home search box, and most steps stop
 * adding entries once the list holds ten. refresh fills the shared items list from cached history
 * and, outside home mode, picks up the TopUrlManager instance. search then merges matching cached
 * items, cached and prefix URLs, top URLs, raw input, domain completions and associational words
 * into a new list. All of these entries go through insertItem, which merges duplicates and orders
 * the list. When SmartBoxWordManager calls back with words or a failure, a main-looper Handler
 * calls the ChangeListener's onDataChanged.
 */
package com.tencent.mtt.browser.addressbar.suggest;

import MTT.AssociationalWordInfo;
import com.tencent.mtt.base.stat.StatManager2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.addressbar.AddressBarActionView2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.history.AssociativeWordEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SuggestProvider implements SmartBoxWordManager.SuggestListener {

	String tag = "ProcessDataForInputFrame";
	/**
	 * This is the source list that refresh fills; search reads it and builds a separate output
	 * list.
	 */
	ArrayList<SearchItem> items = new ArrayList<SearchItem>();
	boolean fromHome = false;
	private SmartBoxWordManager wordsProvider = null;
	private TopUrlManager historyProvider = null;
	public interface ChangeListener{
		public void onDataChanged();
	}
	
	public ChangeListener listener;
	private int startTime = (int) System.currentTimeMillis();
	public SuggestProvider(boolean fromHome){
		
		this.fromHome = fromHome;
		this.wordsProvider = new SmartBoxWordManager(this);
	}
	
	/**
	 * items is cleared first so repeated refreshes do not stack duplicates. In home mode
	 * historyProvider stays null, which turns off every top-URL and prefix-history lookup in
	 * search.
	 */
	public void refresh(){
		items.clear();
		loadHistory(items);
		if (this.fromHome == false)
			this.historyProvider = TopUrlManager.getInstance();
	}
	
	public void clear(){
		items.clear();
		
		if ( wordsProvider != null)
			wordsProvider.release();
	}
	
	public void loadHistory(List<SearchItem> output){
		 
		System.currentTimeMillis();
		List<AssociativeWordEntry> query_history = BrowserEngineManager.getInstance().getDataCache().getHistory(this.fromHome);
		
		if (query_history != null && query_history.size() >= 0){
			
			String query_text = null;
			for (AssociativeWordEntry entry : query_history){
				query_text = entry.text;
				if ( StringUtils.isEmpty(query_text))
					continue;
				
				if ( query_text.startsWith("http://") ){
					query_text = query_text.substring("http://".length());
					if ( StringUtils.isEmpty(query_text)){
						continue;
					}
				}
				
				SearchItem item = new SearchItem(entry);
				output.add(item);
			}
		}
	}
	
	/**
	 * Walks items in order and passes a copy of each match (or of every item when addAll is set)
	 * to insertItem, stopping once the output holds ten. Callers compare the returned size with
	 * ten to decide whether to try further sources.
	 */
	private int addMatching(List<SearchItem> outputItems, String keyword, boolean addAll){
		

		if ( this.items == null) 
			return outputItems.size();
		
		
		Iterator<SearchItem> it = this.items.iterator();
		while( it.hasNext() ){
			SearchItem item = it.next();
			
			if ( addAll || item.matches(keyword) ){
				
				insertItem( outputItems, new SearchItem(item));
			}
			
			if ( outputItems.size() >= 10 ){
				break;
			}
		}
		
		return outputItems.size();			
	}
	
	/**
	 * 添加单个元素
	 * @param items
	 * @param newItem
	 */
	private int insertItem(List<SearchItem> items, SearchItem newItem){
		
		// An untitled item gets the fixed placeholder title.
		if (StringUtils.isEmpty(newItem.title)){
			newItem.title = "\u65e0\u6807\u9898";
			// The row's second line shows its address.
			if (StringUtils.isEmpty(newItem.subUrl)) newItem.subUrl = newItem.url;
		}
		
		int priority = newItem.priority;
		
		
		// A pinned type-7 item is placed first like a priority-2 item; only the local priority
		// changes, not the item's field.
		if ( newItem.type == 7 && newItem.isPinned() ){
			priority = 2;
		}
		
		
		int pos = 0;
		
		int insert_pos = -1; 
		// A compareWith result of 0 means a duplicate. The old entry is removed and the new one
		// placed below only if the old has type 6 and the new has itemType 8, or the old type-7
		// entry lacks the extraInfo the new one has. Otherwise the new item is dropped and the
		// size returned unchanged.
		for (pos = 0; pos <items.size(); pos++){
			SearchItem si = items.get(pos);
			byte cmpRlt = si.compareWith(newItem);
			if (cmpRlt == 0){
				
				// 历史记录插入网址
				if ( si.type == 6 && newItem.itemType == 8){
					items.remove(pos);
					break;
				}else if( si.type == 7 && si.extraInfo == null && newItem.extraInfo != null ){
					items.remove(pos);
					break;
				}else{
					return items.size();
				}
                
			}else if (cmpRlt == 2){
				items.set(pos, newItem);
				// The new item takes the matched slot and is then swapped to the front: [A, B, C]
				// with a match at index 2 becomes [new, B, A].
				Collections.swap(items, pos, 0);
				
				return items.size();
			}else{
				// 记录默认插入点
				if ( si.type == 6 && insert_pos == -1){
					insert_pos = pos;
				}
				continue;
			}
		}
		
		// Priority 2 goes first, priority 1 goes before the first type-6 entry if there is one,
		// and anything else is appended. For example, in [X, H, Y] with H of type 6, a priority-1
		// item lands at index 1.
		if ( priority == 2){
			items.add(0, newItem);
		}else if ( priority == 1 && insert_pos >= 0){
			items.add(insert_pos, newItem);
		}else{
			items.add(newItem);
		}
		return items.size();
	}
	
	/**
	 * 将两个列表中的元素进行合并(过滤相同的以及限制最大数目)
	 * @param dstItems
	 * @param srcItems
	 */
	private int addAll(List<SearchItem> dstItems, List<SearchItem> srcItems){
		
		// Each source entry goes through insertItem, so duplicates merge the same way, and copying
		// stops at ten. A null source leaves the destination untouched.
		if ( dstItems == null) return 0;
		if ( srcItems == null) return dstItems.size();
		
		Iterator<SearchItem> it = srcItems.iterator();
		
		while(it.hasNext()){
			SearchItem si = it.next();
			insertItem(dstItems, si);
			
			
			if ( dstItems.size() >= 10 ){
				break;
			}
		}
		return dstItems.size();
		
	}
	
	/**
	 * Returns null for empty input when isHome is false, so callers must handle null.
	 */
	public ArrayList<SearchItem> search(String keyword, boolean isHome){
		

        ArrayList<SearchItem> outputItems = null;
		// The latest keyword is recorded first so onWordsLoaded can tell whether arriving words
		// belong to it.
		this.lastQuery = keyword;

		if ( StringUtils.isEmpty(keyword) ){
			
			// 主页模式，如果没有输入内容则显示所有数据
			if ( isHome){
				outputItems = new ArrayList<SearchItem>();
				addMatching(outputItems, keyword, true);
			}
			
			// 在地址栏模式下，如果没有输入内容不处理
		}else if ( this.fromHome ){
			outputItems = new ArrayList<SearchItem>();
			int matchingCount = addMatching(outputItems, keyword, false);
			if ( matchingCount < 10 ){
				addAssociationWords(outputItems, keyword);
			}
		}else{
			outputItems = new ArrayList<SearchItem>();
			
			boolean alreadyHasDefaultUrlItem = "h".equalsIgnoreCase(keyword)
					|| "ht".equalsIgnoreCase(keyword)
					|| "htt".equalsIgnoreCase(keyword)
					|| "http".equalsIgnoreCase(keyword)
					|| "http:".equalsIgnoreCase(keyword)
					|| "http:/".equalsIgnoreCase(keyword)
					|| "http://".equalsIgnoreCase(keyword);
			
			if ( alreadyHasDefaultUrlItem && ! "http://".equalsIgnoreCase(keyword)){
				SearchItem liveItem = new SearchItem("http://", "http://", 1);
				insertItem(outputItems, liveItem);
			}
				
			int matchingCount = addMatching(outputItems, keyword, false);
			if ( matchingCount < 10 ){
				int _matchingCount = matchingCount;
				int _cachedCount = 0;
				if (! alreadyHasDefaultUrlItem && keyword.toLowerCase().startsWith("http://")){
					
					String matchingUrl = keyword.substring("http://".length());
					
					if (! StringUtils.isEmpty( matchingUrl)){
					
						_matchingCount = addCachedUrls(outputItems, matchingUrl) ;
						
						if ( _matchingCount >= 10 ){
							return outputItems;
						}else{
	
							// Asks for the remaining space but no more than five: 7 matches leave
							// 3 slots and ask for 3, while 2 matches ask for 5.
							int historyFetchLimit =  (10 - _matchingCount) <= 5 ? (10 - _matchingCount) : 5;
							List<SearchItem> historyItems = null;
							
							if (this.historyProvider != null){
								historyItems = this.historyProvider.queryUrlsByPrefix(matchingUrl, historyFetchLimit);
							}
							_cachedCount = _matchingCount;
							
							_matchingCount= addAll(outputItems, historyItems);
							// _cachedCount now holds how many entries the prefix history added,
							// which limits the top-URL request below.
							_cachedCount = _matchingCount - _cachedCount;
							if (_matchingCount >= 10) {
								return outputItems;
							}
						}
					}
				}else if ( keyword.toLowerCase().startsWith("qb://")){
					if ( this.items != null){
						Iterator<SearchItem> it = this.items.iterator();
						while (it.hasNext()){
							SearchItem s = it.next();
							String url = null;
							if ( s != null)
								url = s.url;
							if (StringUtils.isEmpty(url))
								continue;
							
							if (url.startsWith(keyword)){
								insertItem(outputItems,s);
								if ( outputItems.size() >= 10){
									return outputItems;
								}
							}
						}
					}
				}
				
				// When classifyInput returns 1, the keyword itself is added as a type-0 item and
				// the running count is updated.
				if ( AddressBarActionView2.classifyInput(keyword) == 1){
					_matchingCount = addRawInput(outputItems, keyword);
				}
				// 从缓存中得到信息, 小于一定阀值之后，则采用后台加载的历史记录
				if ( _matchingCount < 10 
						&& (this.historyProvider == null || addAll(outputItems, this.historyProvider.queryTopUrls(keyword, (10 - _matchingCount) > 5 - _cachedCount ? (5 - _cachedCount) : (10 - _matchingCount) ) ) < 10 ) ){
					

					if ( AddressBarActionView2.classifyInput(keyword) == 1){
						
						addQueryItem(outputItems, keyword);
					}
					
					if ( alreadyHasDefaultUrlItem){
						_matchingCount = addCachedUrls(outputItems, null);
						
						if ( _matchingCount >= 10){
							return outputItems;
						}else if (this.historyProvider != null && addAll(outputItems,  this.historyProvider.queryUrlsByPrefix(null, 10 - _matchingCount)) >= 10){
							return outputItems;
						}
					}
					
					// Domain completions come next, and association words are added only if the
					// list is still under ten.
					if ( addDomainSuggestions(outputItems, keyword) < 10 ){
						addAssociationWords(outputItems, keyword);
					}
				}
			}
		}
		
		return outputItems;
	}
	
	
	private int addCachedUrls(List<SearchItem> outputItems, String matchingUrl) {
		if (this.items == null){
			return outputItems.size();
		}
		
		boolean noFilter = StringUtils.isEmpty(matchingUrl);
		for (SearchItem s : this.items){
				
			if ( s.type != 2 )
				continue;
			
			String url = s.url;
			
			if (noFilter || url.startsWith(matchingUrl)){
				
				if (url.startsWith("qb://")){
					continue;
				}
				
				String title = s.title;
				
				SearchItem newItem = new SearchItem(title, "http://" + url, 8);
				
				insertItem(outputItems, newItem);
				
				if ( outputItems.size() >= 10){
					break;
				}
			}
		}
		return outputItems.size();
	}
	private int addQueryItem(List<SearchItem> outputItems, String keyword) {
		
		SearchItem queryItem = new SearchItem(keyword, null, 3);
		insertItem(outputItems, queryItem);
		return outputItems.size();
	}
	private int addRawInput(List<SearchItem> outputItems, String keyword) {
		
		SearchItem queryItem = new SearchItem(keyword, keyword, 0);
		insertItem(outputItems, queryItem);
		return outputItems.size();
	}
	@Override
	public void onWordsLoaded(String query, ArrayList<AssociationalWordInfo> suggestions) {
		if (!TextUtils.isEmpty(query) && suggestions != null && suggestions.size() > 0 && query.equals(this.lastQuery))
		{
			StatManager2.getInstance().reportUserBehavior("N31");
		}
		Message message = this.handler.obtainMessage();
		message.what = 0;
		this.handler.sendMessage(message);
	}
	
	/**
	 * Returns -1 when the list or word is null, otherwise the list size after insertion.
	 */
	private int addWordInfo(List<SearchItem> outputItems, AssociationalWordInfo word, String keyword) {

		if (outputItems == null || word == null){
			return -1;
		}
		
		int lastSize = outputItems.size();
		int curSize = -1;
		
		SearchItem newItem = new SearchItem(word, keyword);
		String title = newItem.title;
			
		if (StringUtils.haveChineseChar(title) == false 
				&& UrlUtils2.isValidUrl(title)
				&& this.fromHome == false ){
			
			// 标题为网址形式时按网址处理
			newItem.applyUrl(title);
			// A sourceType of -1 marks a word that was rewritten as a URL.
			newItem.sourceType = -1;
		}
		
		
		if ((curSize = insertItem(outputItems, newItem) ) > lastSize ){
		}
			
		return outputItems.size();
	}
	/**
	 * Uses the word manager's getCachedWords for this keyword. Entries with empty text are
	 * skipped, and the loop stops once the list reaches ten.
	 */
	private void addAssociationWords(List<SearchItem> outputItems, String keyword) {
		
		
		if ( this.wordsProvider == null)
			return;
		
		
		List<AssociationalWordInfo> words = this.wordsProvider.getCachedWords(keyword);
		
		if ( words != null && words.size() >= 0){
			Iterator<AssociationalWordInfo> it = words.iterator();
			while(it.hasNext()){
				AssociationalWordInfo word = it.next();
				
				if ( TextUtils.isEmpty(word.text) )
					continue;
				
				int currentCount = addWordInfo(outputItems, word, keyword);
				if ( currentCount >= 10)
					break;
			}
		}
	}
	
	
	/**
	 * Completes a trailing partial suffix: abc. and abc.c both yield abc.com and abc.cn, abc.co
	 * yields abc.com, and input already ending in .com or .cn is offered as it is. Every
	 * completion is a type-9 item.
	 */
	private int addDomainSuggestions(List<SearchItem> outputItems,
			String keyword) {
			
		if ( keyword.endsWith(".") ){
			
			if ( addDomainItem(outputItems, keyword + "com") >= 10){
				return outputItems.size();
			}else if (addDomainItem(outputItems, keyword + "cn") >= 10){
				return outputItems.size();
			}
		}
		
		if ( keyword.endsWith(".c") ){

			if ( addDomainItem(outputItems, keyword + "om") >= 10){
				return outputItems.size();
			}else if (addDomainItem(outputItems, keyword + "n") >= 10){
				return outputItems.size();
			}
		}
		
		
		if ( keyword.endsWith(".co") ){
			
			if ( addDomainItem(outputItems, keyword + "m") >= 10){
				return outputItems.size();
			}
		}
		
		
		if ( keyword.endsWith(".com") || keyword.endsWith(".cn")){
			if ( addDomainItem(outputItems, keyword) >= 10){
			}
			
		}
		
		return outputItems.size();
	}
	private int addDomainItem(List<SearchItem> outputItems, String text) {
		
		SearchItem queryItem = new SearchItem(text, text, 9);
		return insertItem(outputItems, queryItem);
	}
	
	@Override
	public void onFailed(){
		Message message = this.handler.obtainMessage();
		message.what = 0;
		this.handler.sendMessage(message);
	}
	
	/**
	 * Bound to the main looper, so onDataChanged runs on the UI thread even when the word manager
	 * calls back from another thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message message) {
			switch(message.what){
		
			case 0:{
				if (listener != null)
					listener.onDataChanged();
			}
				break;
			}
		}
	};
	
	/**
	 * Written by search and compared in onWordsLoaded.
	 */
	private String lastQuery;
}
