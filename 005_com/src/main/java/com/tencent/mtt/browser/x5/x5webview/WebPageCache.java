/*
 * Keeps the page controllers made for one container, each in a PageEntry with its URL and tab id,
 * and reuses them when a URL is requested again for the same tab. obtainPage searches the entries
 * and falls back to createPage, which builds a page through a WebViewCreator bound to the
 * container's tab host and records it. The other methods pause, reload, destroy, detach or attach
 * the stored pages, and removePage drops one tab's page.
 */
package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.mtt.base.webview.WebViewCreator;
import com.tencent.mtt.browser.home.StartPage;
import com.tencent.mtt.browser.page.BrowserWindowManager;
import com.tencent.mtt.browser.page.PageController;

import java.util.ArrayList;

public class WebPageCache
{

    private ArrayList<PageEntry> entries = new ArrayList<PageEntry>();
    private WebViewCreator pageFactory;

    /**
     * container.tabHost is read only here, when the page factory is built.
     */
    public WebPageCache(WebPageContainer container)
    {
        pageFactory = new WebViewCreator(container.tabHost);
    }

    public void pauseAll(int action)
    {
        for (int i = 0; i < entries.size(); i++)
        {
            entries.get(i).page.pause();
        }
    }

    public void refreshPage(PageController page)
    {
        if (page != null)
        {
            for (int i = 0; i < entries.size(); i++)
            {
                PageEntry entry = entries.get(i);
                // Start pages are never reloaded here, even when passed in.
                if (entry.page == page && !(entry.page instanceof StartPage))
                {
                    entry.page.reload();
                }
            }
        }
    }

    /**
     * Returns null for a null or empty URL, or when the factory cannot create a page. A negative
     * tabIndex always creates a new page without searching.
     */
    public PageController obtainPage(String url, int reqType, int tabIndex)
    {
        PageController page = null;
        if (url != null && url.length() != 0)
        {
            // check if tab page exists.
            if (tabIndex < 0)
            {
                page = createPage(url, reqType, tabIndex);
            }
            else
            {
                for (int i = entries.size() - 1; i >= 0; i--)
                {
                    PageEntry entry = entries.get(i);
                    if (entry.url.startsWith(url) || url.startsWith(entry.url))
                    {
                        if (entry.tabId < 0)
                        {
                            entry.tabId = tabIndex;
                        }

                        if (entry.tabId == tabIndex)
                        {
                            page = entry.page;
                            break;
                        }
                    }
                }

                if (page == null)
                {
                    page = createPage(url, reqType, tabIndex);
                }
            }

        }
        return page;
    }

    private PageController createPage(String url, int type, int tabIndex)
    {
        PageController page = null;

        page = this.pageFactory.create(url);

        if (page == null)
        {
            return null;
        }

        // A page created for a negative tab index is stored with that index, so a later lookup can
        // claim it for a tab.
        entries.add(new PageEntry(url, tabIndex, page));

        return page;
    }

    /**
     * Only the newest entry with this tab id is removed, and its page is destroyed unless it
     * already was.
     */
    public void removePage(int tabIndex)
    {
        for (int i = entries.size() - 1; i >= 0; i--)
        {
            if (entries.get(i).tabId == tabIndex)
            {
                PageController page = entries.remove(i).page;
                if (!page.isDestroyed())
                    page.destroy();
                break;
            }
        }
    }

    /**
     * Pages are destroyed, but their entries stay in the list.
     */
    public void destroyAll()
    {
        for (int i = 0; i < entries.size(); i++)
        {
            entries.get(i).page.destroy();
        }
    }

    public void detachAll()
    {
        for (int i = 0; i < entries.size(); i++)
        {
            BrowserWindowManager.getInstance().detachPage(entries.get(i).page);
        }
    }

    public void attachAll()
    {
        for (int i = 0; i < entries.size(); i++)
        {
            BrowserWindowManager.getInstance().attachPage(entries.get(i).page);
        }
    }
}
