/*
 * Holds one address string, written at tag 0 of a JCE tagged stream when non-null and read back
 * from the same tag.
 */
package MTT;

public final class OpenAndInstallCardEvent extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String url;

	public OpenAndInstallCardEvent()
	{
		url = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(url != null)
			jceoutputstream.write(url, 0);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		url = jceinputstream.readString(0, false);
	}
}
