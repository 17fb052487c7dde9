/*
 * Returns a response code and an optional map from integer keys to lists of domain strings. They
 * are carried under JCE tags 0 and 1.
 */
package MTT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DomainWhiteListRsp extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int rspCode;
	public Map<Integer, ArrayList<String>> domainMap;

	public DomainWhiteListRsp()
	{
		rspCode = 0;
		domainMap = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(rspCode, 0);
		if(domainMap != null)
			jceoutputstream.write(domainMap, 1);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		rspCode = jceinputstream.read(rspCode, 0, true);
		// The template maps key 0 to a list holding one empty string. It tells the decoder that
		// tag 1 is a map from Integer to a list of strings. It is built once and shared by every
		// instance.
		if(__cache_domainMap == null)
		{
			__cache_domainMap = new HashMap<>();
			Integer integer = Integer.valueOf(0);
			ArrayList<String> arraylist = new ArrayList<>();
			arraylist.add("");
			__cache_domainMap.put(integer, arraylist);
		}
		// The map is optional, while rspCode at tag 0 is required.
		domainMap = (Map)jceinputstream.read(__cache_domainMap, 1, false);
	}
	static Map<Integer, ArrayList<String>> __cache_domainMap;
}
