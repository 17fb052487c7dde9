/*
 * Push record with an id, an app type and three strings (jump address, install address, app name),
 * written to and read from a JCE tagged stream at tags 0 to 4 in field order. The two ints are
 * always written; the strings only when non-null.
 */
package MTT;

public final class InstallAppAndOpenPush extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int id;
	public int appType;
	public String jumpUrl;
	public String installUrl;
	public String appName;

	public InstallAppAndOpenPush()
	{
		id = 0;
		appType = 0;
		jumpUrl = "";
		installUrl = "";
		appName = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(id, 0);
		jceoutputstream.write(appType, 1);
		if(jumpUrl != null)
			jceoutputstream.write(jumpUrl, 2);
		if(installUrl != null)
			jceoutputstream.write(installUrl, 3);
		if(appName != null)
			jceoutputstream.write(appName, 4);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		id = jceinputstream.read(id, 0, false);
		appType = jceinputstream.read(appType, 1, false);
		jumpUrl = jceinputstream.readString(2, false);
		installUrl = jceinputstream.readString(3, false);
		appName = jceinputstream.readString(4, false);
	}
}
