/*
 * Request record with an engine id, a keyword and a nested BrokerUserInfo, written to and read
 * from a JCE tagged stream at tags 0 to 2, each member skipped on write when null.
 */
package MTT;

public final class NativeTipsReq extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String engineId;
	public String keyword;
	public BrokerUserInfo userInfo;

	public NativeTipsReq()
	{
		engineId = "";
		keyword = "";
		userInfo = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(engineId != null)
			jceoutputstream.write(engineId, 0);
		if(keyword != null)
			jceoutputstream.write(keyword, 1);
		if(userInfo != null)
			jceoutputstream.write(userInfo, 2);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		engineId = jceinputstream.readString(0, false);
		keyword = jceinputstream.readString(1, false);
		// An empty BrokerUserInfo is built once and shared by all instances as the type sample for
		// decoding tag 2.
		if(__cache_userInfo == null)
		{
			__cache_userInfo = new BrokerUserInfo();
		}
		userInfo = (BrokerUserInfo)jceinputstream.read(__cache_userInfo, 2, false);
	}
	static BrokerUserInfo __cache_userInfo;
}
