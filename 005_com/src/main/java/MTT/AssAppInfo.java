/*
 * Holds four strings at JCE tags 0 to 3, which writeTo writes in tag order and readFrom reads back
 * by the same tags.
 */
package MTT;

public final class AssAppInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String a;
	public String iconUrl;
	public String info;
	public String detail;

	public AssAppInfo()
	{
		a = "";
		iconUrl = "";
		info = "";
		detail = "";
	}

	/**
	 * Null strings are skipped, but the constructor sets each one to "", so a fresh instance
	 * writes all four tags.
	 */
	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(a != null)
			jceoutputstream.write(a, 0);
		if(iconUrl != null)
			jceoutputstream.write(iconUrl, 1);
		if(info != null)
			jceoutputstream.write(info, 2);
		if(detail != null)
			jceoutputstream.write(detail, 3);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		a = jceinputstream.readString(0, false);
		iconUrl = jceinputstream.readString(1, false);
		info = jceinputstream.readString(2, false);
		detail = jceinputstream.readString(3, false);
	}
}
