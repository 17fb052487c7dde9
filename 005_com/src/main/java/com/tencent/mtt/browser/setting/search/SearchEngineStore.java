/*
 * Persists the server's search engine response to one local file and converts it into the entries
 * the settings page shows. loadSearchRsp and saveSearchRsp read and write a SearchItemRsp as a JCE
 * byte stream with UTF-8 string encoding, so what one writes the other can read back. Both swallow
 * errors: load returns null and save returns silently. toEngineList turns a loaded response into
 * SearchEngineEntry objects and normalizes each tag on the way.
 */
package com.tencent.mtt.browser.setting.search;

import MTT.SearchItemInfo;
import MTT.SearchItemRsp;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SearchEngineStore
{

    public SearchEngineStore()
    {
    }

    public static SearchItemRsp loadSearchRsp()
    {
        // A missing storage location or absent file gives null, just like a read failure, so
        // callers cannot tell these cases apart.
        File file = StorageUtils.getSearchEngineFile();
        if(file == null || !file.exists())
        {
            return null;
        }
        FileInputStream fileinputstream = null;
        SearchItemRsp searchitemrsp;
        try
        {
            fileinputstream = new FileInputStream(file);
            // The whole file is read into memory, then decoded in one pass by readFrom.
            byte data[] = FileUtils.toByteArray(fileinputstream);
            JceInputStream jceinputstream = new JceInputStream(data);
            jceinputstream.setServerEncoding("UTF-8");
            searchitemrsp = new SearchItemRsp();
            searchitemrsp.readFrom(jceinputstream);
        }
        catch(Exception exception)
        {
            // Any parse or I/O error returns null; the finally block still closes the stream
            // first.
            return null;
        }
        finally
        {
            if(fileinputstream != null)
            {
                try
                {
                    fileinputstream.close();
                }
                catch(IOException ioexception) { }
            }
        }
        return searchitemrsp;
    }

    public static void saveSearchRsp(SearchItemRsp searchitemrsp)
    {
        // For a null response, a null list or zero items nothing is written, so an existing file
        // keeps its earlier content.
        if(searchitemrsp == null || searchitemrsp.items == null || searchitemrsp.items.size() == 0)
        {
            return;
        }
        int i = searchitemrsp.items.size();
        for(int j = 0; j < i; j++)
        {
            SearchItemInfo searchiteminfo = searchitemrsp.items.get(j);
            if(searchiteminfo != null)
            {
                LogUtils.d("jdoe", (new StringBuilder()).append("search engine name is: ").append(searchiteminfo.name).toString());
            }
        }

        File file = StorageUtils.getSearchEngineFile();
        if(file == null)
        {
            return;
        }
        FileOutputStream fileoutputstream = null;
        try
        {
            // createNewFile runs only when the file is absent; FileOutputStream then truncates and
            // overwrites whatever is already there.
            if(!file.exists())
            {
                file.createNewFile();
            }
            // The response is serialized fully into memory before the file is opened, so an
            // encoding exception leaves the existing file content untouched.
            JceOutputStream jceoutputstream = new JceOutputStream();
            jceoutputstream.setServerEncoding("UTF-8");
            searchitemrsp.writeTo(jceoutputstream);
            byte data[] = jceoutputstream.toByteArray();
            fileoutputstream = new FileOutputStream(file);
            fileoutputstream.write(data, 0, data.length);
            fileoutputstream.flush();
        }
        catch(Exception exception)
        {
            return;
        }
        finally
        {
            if(fileoutputstream != null)
            {
                try
                {
                    fileoutputstream.close();
                }
                catch(IOException ioexception) { }
            }
        }
    }

    public static boolean isRspEmpty(SearchItemRsp searchitemrsp)
    {
        ArrayList arraylist = null;
        if(searchitemrsp != null)
        {
            arraylist = searchitemrsp.items;
        }
        // Only a null response or a null item list counts as empty; a non-null list with zero
        // items returns false.
        return arraylist == null;
    }

    public static ArrayList<SearchEngineEntry> toEngineList(SearchItemRsp searchitemrsp)
    {
        if(isRspEmpty(searchitemrsp))
        {
            return null;
        }
        ArrayList<SearchItemInfo> arraylist = searchitemrsp.items;
        ArrayList<SearchEngineEntry> entries = new ArrayList<>();
        for(SearchItemInfo searchiteminfo : arraylist)
        {
            // Null items are skipped, so the result can be shorter than the item list.
            if(searchiteminfo == null)
            {
                continue;
            }
            // Any tag without the substring "page" gets "-page" appended: "web" becomes
            // "web-page", while "homepage" stays as it is. The tag is rewritten on the response's
            // own item, so the response passed in is changed too.
            if(!searchiteminfo.tag.contains("page"))
            {
                searchiteminfo.tag = (new StringBuilder()).append(searchiteminfo.tag).append("-page").toString();
            }
            entries.add(new SearchEngineEntry(searchiteminfo.name, searchiteminfo.key, searchiteminfo.tag, searchiteminfo.extra));
        }

        return entries;
    }
}
