/*
 * A JCE struct holding one string list, appIds, at tag 0. While the list is null it is left out of
 * the stream.
 */
package MTT;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class UnstallWebAppEvent extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public ArrayList<String> appIds;

	public UnstallWebAppEvent()
	{
		appIds = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(appIds != null)
			jceoutputstream.write(appIds, 0);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// The shared template list has one "" element, which marks tag 0 as a list of strings.
		if(__cache_appIds == null)
		{
			ArrayList<String> list0 = new ArrayList<>();
			list0.add("");
			__cache_appIds = list0;
		}
		appIds = (ArrayList<String>)jceinputstream.read((Object)__cache_appIds, 0, false);
	}
	static ArrayList<String> __cache_appIds;
}
