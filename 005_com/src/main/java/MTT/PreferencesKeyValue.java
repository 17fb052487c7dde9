/*
 * A JCE struct without fields, whose writeTo and readFrom leave both streams untouched.
 */
package MTT;

public final class PreferencesKeyValue extends com.qq.taf.jce.JceStruct
	implements Cloneable
{


	public PreferencesKeyValue()
	{
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
	}
}
