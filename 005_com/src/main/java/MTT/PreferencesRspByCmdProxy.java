/*
 * Returns a list of PreferencesKeyValue items under optional JCE tag 0. A null list is simply not
 * written.
 */
package MTT;

import java.util.ArrayList;

public final class PreferencesRspByCmdProxy extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public ArrayList<PreferencesKeyValue> prefItems;

	public PreferencesRspByCmdProxy()
	{
		prefItems = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(prefItems != null)
			jceoutputstream.write(prefItems, 0);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// The template list holds one default PreferencesKeyValue. That element tells the decoder
		// that tag 0 is a list of those structs. It is created on the first read and shared by
		// every instance.
		if(__cache_vPrefItems == null)
		{
			__cache_vPrefItems = new ArrayList<>();
			PreferencesKeyValue preferenceskeyvalue = new PreferencesKeyValue();
			__cache_vPrefItems.add(preferenceskeyvalue);
		}
		prefItems = (ArrayList)jceinputstream.read(__cache_vPrefItems, 0, false);
	}
	/**
	 * Static decode template, filled by readFrom.
	 */
	static ArrayList<PreferencesKeyValue> __cache_vPrefItems;
}
