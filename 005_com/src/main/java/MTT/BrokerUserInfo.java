/*
 * A JCE struct of a byte array guid, versionName and versionCode, deviceId, channel, a byte tablet
 * and apnName, at tags 0 to 6.
 */
package MTT;

public final class BrokerUserInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public byte[] guid;
	public String versionName;
	public int versionCode;
	public String deviceId;
	public String channel;
	public byte tablet;
	public String apnName;

	public BrokerUserInfo()
	{
		// guid starts null, so a fresh instance writes no tag 0 until guid is set.
		guid = null;
		versionName = "";
		versionCode = 0;
		deviceId = "";
		channel = "";
		tablet = 0;
		apnName = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(guid != null)
			jceoutputstream.write(guid, 0);
		if(versionName != null)
			jceoutputstream.write(versionName, 1);
		jceoutputstream.write(versionCode, 2);
		if(deviceId != null)
			jceoutputstream.write(deviceId, 3);
		if(channel != null)
			jceoutputstream.write(channel, 4);
		// tablet is a byte and, like versionCode, is always written.
		jceoutputstream.write(tablet, 5);
		if(apnName != null)
			jceoutputstream.write(apnName, 6);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// The one-byte array is a template for reading bytes at tag 0; it is created on the first
		// readFrom and then shared by every instance.
		if(__cache_guid == null)
		{
			__cache_guid = new byte[] { 0 };
		}
		guid = (byte[])jceinputstream.read(__cache_guid, 0, false);
		versionName = jceinputstream.readString(1, false);
		versionCode = jceinputstream.read(versionCode, 2, false);
		deviceId = jceinputstream.readString(3, false);
		channel = jceinputstream.readString(4, false);
		tablet = jceinputstream.read(tablet, 5, false);
		apnName = jceinputstream.readString(6, false);
	}
	static byte[] __cache_guid;
}
