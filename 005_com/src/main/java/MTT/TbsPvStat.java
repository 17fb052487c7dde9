/*
 * A JCE struct holding deviceId at tag 0 and a string list at tag 1. writeTo skips null fields, so
 * items, which starts null, is left out of the stream until it is set.
 */
package MTT;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class TbsPvStat extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String deviceId;
	public ArrayList<String> items;

	public TbsPvStat()
	{
		deviceId = "";
		items = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(deviceId != null)
			jceoutputstream.write(deviceId, 0);
		if(items != null)
			jceoutputstream.write(items, 1);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		deviceId = jceinputstream.readString(0, false);
		// This list is built once and shared by every instance. Its single "" element is the
		// template that tells read that tag 1 holds strings.
		if(__cache_items == null)
		{
			ArrayList<String> list0 = new ArrayList<>();
			list0.add("");
			__cache_items = list0;
		}
		items = (ArrayList<String>)jceinputstream.read((Object)__cache_items, 1, false);
	}
	static ArrayList<String> __cache_items;
}
