/*
 * Carries one int, appId, as JCE tag 0; writeTo always writes it and readFrom reads it back as
 * optional.
 */
package MTT;

public final class AppDetail extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int appId;

	public AppDetail()
	{
		appId = 0;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(appId, 0);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		appId = jceinputstream.read(appId, 0, false);
	}
}
