/*
 * A single url string carried at tag 0 of a JCE tagged stream; writeTo omits it when null.
 */
package MTT;

public final class OpenUrlEvent extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String url;

	public OpenUrlEvent()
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
