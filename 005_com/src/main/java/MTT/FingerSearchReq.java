/*
 * Request record with a user id, a word and its count, a qua2 string, a command id, four int
 * bounds named left, top, right and bottom, a guid and a webViewHashCode string, moved through a
 * JCE tagged stream at tags 0 to 10 in field order.
 */
package MTT;

public final class FingerSearchReq extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String userId;
	public String word;
	public int wordCount;
	public String qua2;
	public int cmdId;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public String guid;
	public String webViewHashCode;

	public FingerSearchReq()
	{
		userId = "";
		word = "";
		wordCount = 0;
		qua2 = "";
		cmdId = 0;
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
		guid = "";
		webViewHashCode = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(userId != null)
			jceoutputstream.write(userId, 0);
		if(word != null)
			jceoutputstream.write(word, 1);
		// Ints have no null check and are written even when 0, so every numeric tag from 2 to 8 is
		// present in the output.
		jceoutputstream.write(wordCount, 2);
		if(qua2 != null)
			jceoutputstream.write(qua2, 3);
		jceoutputstream.write(cmdId, 4);
		jceoutputstream.write(left, 5);
		jceoutputstream.write(top, 6);
		jceoutputstream.write(right, 7);
		jceoutputstream.write(bottom, 8);
		if(guid != null)
			jceoutputstream.write(guid, 9);
		if(webViewHashCode != null)
			jceoutputstream.write(webViewHashCode, 10);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		userId = jceinputstream.readString(0, false);
		word = jceinputstream.readString(1, false);
		// Each numeric read passes the field's current value as the fallback kept when the tag is
		// absent, so a freshly built request keeps 0.
		wordCount = jceinputstream.read(wordCount, 2, false);
		qua2 = jceinputstream.readString(3, false);
		cmdId = jceinputstream.read(cmdId, 4, false);
		left = jceinputstream.read(left, 5, false);
		top = jceinputstream.read(top, 6, false);
		right = jceinputstream.read(right, 7, false);
		bottom = jceinputstream.read(bottom, 8, false);
		guid = jceinputstream.readString(9, false);
		webViewHashCode = jceinputstream.readString(10, false);
	}
}
