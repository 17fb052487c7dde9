/*
 * An int a at JCE tag 0 and a byte array b at tag 1; writeTo leaves b out when it is null.
 */
package MTT;

public final class AssociationalWordData extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int a;
	public byte[] b;

	public AssociationalWordData()
	{
		a = 0;
		b = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(a, 0);
		if(b != null)
			jceoutputstream.write(b, 1);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		a = jceinputstream.read(a, 0, false);
		// The one-byte array is only a template for reading bytes at tag 1, and it is shared by
		// all instances.
		if(__cache_b == null)
		{
			__cache_b = new byte[] { 0 };
		}
		b = (byte[])jceinputstream.read(__cache_b, 1, false);
	}
	static byte[] __cache_b;
}
