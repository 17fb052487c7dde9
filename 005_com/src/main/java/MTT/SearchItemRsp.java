/*
 * Reply holding a list of SearchItemInfo entries at tag 0 and an md5 string at tag 1 of a JCE
 * tagged stream, each skipped on write when null.
 */
package MTT;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class SearchItemRsp extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public ArrayList<SearchItemInfo> items;
	public String md5;

	public SearchItemRsp()
	{
		items = null;
		md5 = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(items != null)
			jceoutputstream.write(items, 0);
		if(md5 != null)
			jceoutputstream.write(md5, 1);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// A one-element sample list, shared by all instances and made on the first read, tells the
		// decoder to build SearchItemInfo elements.
		if(__cache_items == null)
		{
			ArrayList<SearchItemInfo> list0 = new ArrayList<>();
			list0.add(new SearchItemInfo());
			__cache_items = list0;
		}
		items = (ArrayList<SearchItemInfo>)jceinputstream.read((Object)__cache_items, 0, false);
		md5 = jceinputstream.readString(1, false);
	}
	static ArrayList<SearchItemInfo> __cache_items;
}
