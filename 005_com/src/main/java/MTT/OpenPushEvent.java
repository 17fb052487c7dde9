/*
 * Describes a push event as an int id, two single-byte codes and a string payload. These are
 * carried under JCE tags 0 to 3.
 */
package MTT;

public final class OpenPushEvent extends com.qq.taf.jce.JceStruct
{

	public int pushId;
	public byte pushType;
	public byte pushAction;
	public String pushData;

	public OpenPushEvent()
	{
		pushId = 0;
		pushType = 0;
		pushAction = 0;
		pushData = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(pushId, 0);
		// pushType and pushAction are bytes, so they use the stream's byte overloads and stay in
		// the range -128 to 127.
		jceoutputstream.write(pushType, 1);
		jceoutputstream.write(pushAction, 2);
		if(pushData != null)
			jceoutputstream.write(pushData, 3);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		pushId = jceinputstream.read(pushId, 0, false);
		pushType = jceinputstream.read(pushType, 1, false);
		pushAction = jceinputstream.read(pushAction, 2, false);
		pushData = jceinputstream.readString(3, false);
	}
}
