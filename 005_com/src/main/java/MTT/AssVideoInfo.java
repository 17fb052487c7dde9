/*
 * Three strings at JCE tags 0, 1 and 2, each written only when non-null and read back as optional.
 */
package MTT;

public final class AssVideoInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String c;
	public String iconUrl;
	public String detail;

	public AssVideoInfo()
	{
		c = "";
		iconUrl = "";
		detail = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(c != null)
			jceoutputstream.write(c, 0);
		if(iconUrl != null)
			jceoutputstream.write(iconUrl, 1);
		if(detail != null)
			jceoutputstream.write(detail, 2);
	}

	/**
	 * The tags here must match those in writeTo, because the stream finds fields by tag and not by
	 * position.
	 */
	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		c = jceinputstream.readString(0, false);
		iconUrl = jceinputstream.readString(1, false);
		detail = jceinputstream.readString(2, false);
	}
}
