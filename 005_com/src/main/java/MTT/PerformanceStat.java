/*
 * A field-less JCE struct that can also serialize itself to bytes.
 */
package MTT;

public final class PerformanceStat extends com.qq.taf.jce.JceStruct
	implements Cloneable
{


	public PerformanceStat()
	{
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
	}

	/**
	 * The struct in its encoded form.
	 */
	public byte[] encode()
	{
		// writeTo adds nothing, so the bytes hold no field data.
		return toByteArray("UTF-8");
	}
}
