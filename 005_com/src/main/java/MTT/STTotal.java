/*
 * An empty JCE struct: writeTo writes no tags and readFrom reads none.
 */
package MTT;

public final class STTotal extends com.qq.taf.jce.JceStruct
	implements Cloneable
{


	public STTotal()
	{
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
	}
}
