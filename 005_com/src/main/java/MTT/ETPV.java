/*
 * Carries url, extra and appId strings and two lists of URLPV records over a JCE tagged stream at
 * tags 0 to 4. writeTo skips any null member; readFrom reads the same tags back, with shared
 * static sample lists telling the decoder each list's element type.
 */
package MTT;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class ETPV extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String url;
	public String extra;
	public ArrayList<URLPV> urlPvs;
	public String appId;
	public ArrayList<URLPV> entryList;

	public ETPV()
	{
		url = "";
		extra = "";
		urlPvs = null;
		appId = "";
		entryList = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(url != null)
			jceoutputstream.write(url, 0);
		if(extra != null)
			jceoutputstream.write(extra, 1);
		if(urlPvs != null)
			jceoutputstream.write(urlPvs, 2);
		if(appId != null)
			jceoutputstream.write(appId, 3);
		if(entryList != null)
			jceoutputstream.write(entryList, 4);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		url = jceinputstream.readString(0, false);
		extra = jceinputstream.readString(1, false);
		// The one-element sample list is built on the first readFrom and then reused by every
		// instance; the decoded list, not the sample, is stored in urlPvs.
		if(__cache_urlPvs == null)
		{
			ArrayList<URLPV> list0 = new ArrayList<>();
			list0.add(new URLPV());
			__cache_urlPvs = list0;
		}
		urlPvs = (ArrayList<URLPV>)jceinputstream.read((Object)__cache_urlPvs, 2, false);
		appId = jceinputstream.readString(3, false);
		if(__cache_entryList == null)
		{
			ArrayList<URLPV> list0 = new ArrayList<>();
			list0.add(new URLPV());
			__cache_entryList = list0;
		}
		entryList = (ArrayList<URLPV>)jceinputstream.read((Object)__cache_entryList, 4, false);
	}
	static ArrayList<URLPV> __cache_urlPvs;
	static ArrayList<URLPV> __cache_entryList;
}
