/*
 * Three strings, a, b and iconUrl, carried over a JCE tagged stream at tags 0, 1 and 2; any of
 * them that is null is left out by writeTo.
 */
package MTT;

public final class KuZhanInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String a;
	public String b;
	public String iconUrl;

	public KuZhanInfo()
	{
		a = "";
		b = "";
		iconUrl = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(a != null)
			jceoutputstream.write(a, 0);
		if(b != null)
			jceoutputstream.write(b, 1);
		if(iconUrl != null)
			jceoutputstream.write(iconUrl, 2);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		a = jceinputstream.readString(0, false);
		b = jceinputstream.readString(1, false);
		iconUrl = jceinputstream.readString(2, false);
	}
}
