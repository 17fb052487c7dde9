/*
 * A JCE struct with no fields; writeTo and readFrom neither write nor read any tags.
 */
package MTT;

public final class LightAppAction extends com.qq.taf.jce.JceStruct
	implements Cloneable
{


	public LightAppAction()
	{
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
	}
}
