/*
 * A JCE struct with no fields: writeTo adds nothing to the stream and readFrom reads nothing.
 */
package MTT;

public final class VideoStatPlayInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{


	public VideoStatPlayInfo()
	{
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
	}
}
