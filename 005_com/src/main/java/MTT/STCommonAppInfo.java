/*
 * Describes an app by id, name and a flags string plus two string lists and a string-to-string
 * map, moved through a JCE tagged stream at tags 0 to 5. writeTo leaves out null members; readFrom
 * uses shared sample collections to tell the decoder the element types, and addParam fills params
 * without creating the map first.
 */
package MTT;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public final class STCommonAppInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String appId;
	public String appName;
	public String flags;
	public ArrayList<String> facilities;
	public ArrayList<String> protocolList;
	public HashMap<String,String> params;

	public STCommonAppInfo()
	{
		appId = "";
		appName = "";
		flags = "";
		facilities = null;
		protocolList = null;
		params = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(appId != null)
			jceoutputstream.write(appId, 0);
		if(appName != null)
			jceoutputstream.write(appName, 1);
		if(flags != null)
			jceoutputstream.write(flags, 2);
		if(facilities != null)
			jceoutputstream.write(facilities, 3);
		if(protocolList != null)
			jceoutputstream.write(protocolList, 4);
		if(params != null)
			jceoutputstream.write(params, 5);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		appId = jceinputstream.readString(0, false);
		appName = jceinputstream.readString(1, false);
		flags = jceinputstream.readString(2, false);
		// Each sample holds one empty string, or one empty pair for params, and is built on the
		// first readFrom, then shared by all instances; the decoded collection is what lands in
		// the field.
		if(__cache_facilities == null)
		{
			ArrayList<String> list0 = new ArrayList<>();
			list0.add("");
			__cache_facilities = list0;
		}
		facilities = (ArrayList<String>)jceinputstream.read((Object)__cache_facilities, 3, false);
		if(__cache_protocolList == null)
		{
			ArrayList<String> list0 = new ArrayList<>();
			list0.add("");
			__cache_protocolList = list0;
		}
		protocolList = (ArrayList<String>)jceinputstream.read((Object)__cache_protocolList, 4, false);
		if(__cache_params == null)
		{
			HashMap<String, String> map0 = new HashMap<>();
			map0.put("", "");
			__cache_params = map0;
		}
		params = (HashMap<String,String>)jceinputstream.read((Object)__cache_params, 5, false);
	}

	/**
	 * Adds one named value to params, creating the map on first use.
	 */
	public void addParam(String key, String value)
	{
		// params starts as null, so the map is created here on first use; putting a key that is
		// already present replaces its earlier value.
		if(params == null)
			params = new HashMap<>();
		params.put(key, value);
	}
	static ArrayList<String> __cache_facilities;
	static ArrayList<String> __cache_protocolList;
	static HashMap<String,String> __cache_params;
}
