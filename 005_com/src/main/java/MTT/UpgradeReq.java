/*
 * A JCE struct of seven fields at tags 0 to 6, led by a nested UserBase. The three ints are always
 * written. userBase and the strings are written only when they are non-null, and since userBase
 * starts null, a fresh request omits tag 0.
 */
package MTT;

public final class UpgradeReq extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public UserBase userBase;
	public int type;
	public int platform;
	public String versionInfo;
	public int sdkVersion;
	public String deviceInfo;
	public String md5;

	public UpgradeReq()
	{
		userBase = null;
		type = 0;
		platform = 0;
		versionInfo = "";
		sdkVersion = 0;
		deviceInfo = "";
		md5 = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(userBase != null)
			jceoutputstream.write(userBase, 0);
		jceoutputstream.write(type, 1);
		jceoutputstream.write(platform, 2);
		if(versionInfo != null)
			jceoutputstream.write(versionInfo, 3);
		jceoutputstream.write(sdkVersion, 4);
		if(deviceInfo != null)
			jceoutputstream.write(deviceInfo, 5);
		if(md5 != null)
			jceoutputstream.write(md5, 6);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// The static UserBase is created on the first readFrom and then reused as the template for
		// tag 0 on every instance.
		if(__cache_userBase == null)
		{
			__cache_userBase = new UserBase();
		}
		userBase = (UserBase)jceinputstream.read(__cache_userBase, 0, false);
		type = jceinputstream.read(type, 1, false);
		platform = jceinputstream.read(platform, 2, false);
		versionInfo = jceinputstream.readString(3, false);
		sdkVersion = jceinputstream.read(sdkVersion, 4, false);
		deviceInfo = jceinputstream.readString(5, false);
		md5 = jceinputstream.readString(6, false);
	}
	static UserBase __cache_userBase;
}
