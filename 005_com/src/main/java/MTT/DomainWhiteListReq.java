/*
 * Asks for domain whitelist data by request type, domain and an extra string. All three JCE tags,
 * 0 to 2, are mandatory in both directions.
 */
package MTT;

public final class DomainWhiteListReq extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int reqType;
	public String domain;
	public String reqExtra;

	public DomainWhiteListReq()
	{
		reqType = 0;
		domain = "";
		reqExtra = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		// No null checks are made here, and readFrom marks every tag required. All three fields
		// must be present on both sides.
		jceoutputstream.write(reqType, 0);
		jceoutputstream.write(domain, 1);
		jceoutputstream.write(reqExtra, 2);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		reqType = jceinputstream.read(reqType, 0, true);
		domain = jceinputstream.readString(1, true);
		reqExtra = jceinputstream.readString(2, true);
	}
}
