/*
 * Records a key string, two longs named startTime and endTime and four long counters of request
 * and response flow, primary and secondary, moved through a JCE tagged stream at tags 0 to 6. All
 * six longs are always written; key only when non-null.
 */
package MTT;

public final class STFlowData extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String key;
	public long startTime;
	public long endTime;
	public long requestFlow;
	public long responseFlow;
	public long secondaryRequestFlow;
	public long secondaryResponseFlow;

	public STFlowData()
	{
		key = "";
		startTime = 0L;
		endTime = 0L;
		requestFlow = 0L;
		responseFlow = 0L;
		secondaryRequestFlow = 0L;
		secondaryResponseFlow = 0L;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(key != null)
			jceoutputstream.write(key, 0);
		jceoutputstream.write(startTime, 1);
		jceoutputstream.write(endTime, 2);
		jceoutputstream.write(requestFlow, 3);
		jceoutputstream.write(responseFlow, 4);
		jceoutputstream.write(secondaryRequestFlow, 5);
		jceoutputstream.write(secondaryResponseFlow, 6);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		key = jceinputstream.readString(0, false);
		startTime = jceinputstream.read(startTime, 1, false);
		endTime = jceinputstream.read(endTime, 2, false);
		requestFlow = jceinputstream.read(requestFlow, 3, false);
		responseFlow = jceinputstream.read(responseFlow, 4, false);
		secondaryRequestFlow = jceinputstream.read(secondaryRequestFlow, 5, false);
		secondaryResponseFlow = jceinputstream.read(secondaryResponseFlow, 6, false);
	}

	/**
	 * The key is the address the flow was counted for.
	 */
	public String getUrl()
	{
		// Returns key as stored, with no parsing or check, so on a new object it is the empty
		// string.
		return key;
	}
}
