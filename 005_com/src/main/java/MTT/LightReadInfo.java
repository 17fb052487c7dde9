/*
 * A field-less JCE struct whose writeTo and readFrom leave the stream untouched.
 */
package MTT;

public final class LightReadInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{


	public LightReadInfo()
	{
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
	}
}
