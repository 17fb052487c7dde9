/*
 * Four strings, name, key, tag and extra, carried at tags 0 to 3 of a JCE tagged stream; writeTo
 * drops any that is null and readFrom reads them back in the same order.
 */
package MTT;

public final class SearchItemInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String name;
	public String key;
	public String tag;
	public String extra;

	public SearchItemInfo()
	{
		name = "";
		key = "";
		tag = "";
		extra = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(name != null)
			jceoutputstream.write(name, 0);
		if(key != null)
			jceoutputstream.write(key, 1);
		if(tag != null)
			jceoutputstream.write(tag, 2);
		if(extra != null)
			jceoutputstream.write(extra, 3);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		name = jceinputstream.readString(0, false);
		key = jceinputstream.readString(1, false);
		tag = jceinputstream.readString(2, false);
		extra = jceinputstream.readString(3, false);
	}
}
