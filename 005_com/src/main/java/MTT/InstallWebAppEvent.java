/*
 * Event record with install and jump addresses, an app name, an int app type and a page address,
 * carried over a JCE tagged stream at tags 0 to 4. Tag order follows field order, so appType sits
 * at tag 3 between the strings; only null strings are skipped on write.
 */
package MTT;

public final class InstallWebAppEvent extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String installUrl;
	public String jumpUrl;
	public String appName;
	public int appType;
	public String pageUrl;

	public InstallWebAppEvent()
	{
		installUrl = "";
		jumpUrl = "";
		appName = "";
		appType = 0;
		pageUrl = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(installUrl != null)
			jceoutputstream.write(installUrl, 0);
		if(jumpUrl != null)
			jceoutputstream.write(jumpUrl, 1);
		if(appName != null)
			jceoutputstream.write(appName, 2);
		jceoutputstream.write(appType, 3);
		if(pageUrl != null)
			jceoutputstream.write(pageUrl, 4);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		installUrl = jceinputstream.readString(0, false);
		jumpUrl = jceinputstream.readString(1, false);
		appName = jceinputstream.readString(2, false);
		appType = jceinputstream.read(appType, 3, false);
		pageUrl = jceinputstream.readString(4, false);
	}
}
