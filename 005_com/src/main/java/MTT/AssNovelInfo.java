/*
 * Two strings at JCE tags 0 and 1; writeTo leaves out any that is null, and readFrom reads each
 * tag as optional.
 */
package MTT;

public final class AssNovelInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String a;
	public String iconUrl;

	public AssNovelInfo()
	{
		a = "";
		iconUrl = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(a != null)
			jceoutputstream.write(a, 0);
		if(iconUrl != null)
			jceoutputstream.write(iconUrl, 1);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		a = jceinputstream.readString(0, false);
		iconUrl = jceinputstream.readString(1, false);
	}
}
