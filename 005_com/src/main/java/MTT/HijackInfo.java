/*
 * Report record with an error code, an error address and domain, a proxy index, version and site
 * strings, a time list string and a raw byte block named stackStats, moved through a JCE tagged
 * stream at tags 0 to 7. The two ints always go out; strings and the byte array only when
 * non-null.
 */
package MTT;

public final class HijackInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int errorCode;
	public String errorUrl;
	public String errDomain;
	public int acrossProxyIndex;
	public String isppVersion;
	public String siteType;
	public String timeSpentList;
	public byte[] stackStats;

	public HijackInfo()
	{
		errorCode = 0;
		errorUrl = "";
		errDomain = "";
		acrossProxyIndex = 0;
		isppVersion = "";
		siteType = "";
		timeSpentList = "";
		stackStats = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(errorCode, 0);
		if(errorUrl != null)
			jceoutputstream.write(errorUrl, 1);
		if(errDomain != null)
			jceoutputstream.write(errDomain, 2);
		jceoutputstream.write(acrossProxyIndex, 3);
		if(isppVersion != null)
			jceoutputstream.write(isppVersion, 4);
		if(siteType != null)
			jceoutputstream.write(siteType, 5);
		if(timeSpentList != null)
			jceoutputstream.write(timeSpentList, 6);
		if(stackStats != null)
			jceoutputstream.write(stackStats, 7);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		errorCode = jceinputstream.read(errorCode, 0, false);
		errorUrl = jceinputstream.readString(1, false);
		errDomain = jceinputstream.readString(2, false);
		acrossProxyIndex = jceinputstream.read(acrossProxyIndex, 3, false);
		isppVersion = jceinputstream.readString(4, false);
		siteType = jceinputstream.readString(5, false);
		timeSpentList = jceinputstream.readString(6, false);
		// A one-byte sample array is made once and shared by all instances; it tells the decoder
		// to expect bytes at tag 7, and the decoded array, not the sample, becomes stackStats.
		if(__cache_stackStats == null)
		{
			__cache_stackStats = new byte[] { 0 };
		}
		stackStats = (byte[])jceinputstream.read(__cache_stackStats, 7, false);
	}
	static byte[] __cache_stackStats;
}
