/*
 * A JCE struct without fields; its writeTo and readFrom do nothing.
 */
package MTT;

public final class STPV extends com.qq.taf.jce.JceStruct
	implements Cloneable
{


	public STPV()
	{
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
	}
}
