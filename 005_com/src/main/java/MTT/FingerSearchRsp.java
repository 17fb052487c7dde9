/*
 * Reply record holding a webViewHashCode string, a command id and a text, carried over a JCE
 * tagged stream at tags 0 to 2; cmdId is always written, while the two strings are written only
 * when non-null.
 */
package MTT;

public final class FingerSearchRsp extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String webViewHashCode;
	public int cmdId;
	public String text;

	public FingerSearchRsp()
	{
		webViewHashCode = "";
		cmdId = 0;
		text = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(webViewHashCode != null)
			jceoutputstream.write(webViewHashCode, 0);
		jceoutputstream.write(cmdId, 1);
		if(text != null)
			jceoutputstream.write(text, 2);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		webViewHashCode = jceinputstream.readString(0, false);
		cmdId = jceinputstream.read(cmdId, 1, false);
		text = jceinputstream.readString(2, false);
	}
}
