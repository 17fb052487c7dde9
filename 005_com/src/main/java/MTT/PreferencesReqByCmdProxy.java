/*
 * Wraps a single int command under required JCE tag 0; decoding fails if that tag is absent.
 */
package MTT;

public final class PreferencesReqByCmdProxy extends com.qq.taf.jce.JceStruct
{

	public int prefCmd;

	public PreferencesReqByCmdProxy()
	{
		prefCmd = 0;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(prefCmd, 0);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		prefCmd = jceinputstream.read(prefCmd, 0, true);
	}
}
