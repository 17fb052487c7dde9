/*
 * A JCE struct with an int at tag 0, three strings at tags 1 to 3 and a nested AppBasicInfo at tag
 * 4. writeTo skips null fields, so appInfo, which starts null, is absent from the stream until it
 * is set.
 */
package MTT;

public final class UniPluginReq extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int sdkVersion;
	public String cpuType;
	public String listMd5;
	public String clientId;
	public AppBasicInfo appInfo;

	public UniPluginReq()
	{
		sdkVersion = 0;
		cpuType = "";
		listMd5 = "";
		clientId = "";
		appInfo = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(sdkVersion, 0);
		if(cpuType != null)
			jceoutputstream.write(cpuType, 1);
		if(listMd5 != null)
			jceoutputstream.write(listMd5, 2);
		if(clientId != null)
			jceoutputstream.write(clientId, 3);
		if(appInfo != null)
			jceoutputstream.write(appInfo, 4);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		sdkVersion = jceinputstream.read(sdkVersion, 0, false);
		cpuType = jceinputstream.readString(1, false);
		listMd5 = jceinputstream.readString(2, false);
		clientId = jceinputstream.readString(3, false);
		// The static AppBasicInfo is made on the first readFrom and reused as the template for tag
		// 4 by every later read, on any instance.
		if(__cache_appInfo == null)
		{
			__cache_appInfo = new AppBasicInfo();
		}
		appInfo = (AppBasicInfo)jceinputstream.read(__cache_appInfo, 4, false);
	}
	static AppBasicInfo __cache_appInfo;
}
