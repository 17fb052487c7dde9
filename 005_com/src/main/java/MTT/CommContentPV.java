/*
 * Seven strings and an int count at JCE tags 0 to 7. toMap gives the same fields as a map of
 * strings keyed by field name.
 */
package MTT;

public final class CommContentPV extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String source;
	public String channel;
	public String contentType;
	public String contentId;
	public String position;
	public String action;
	public String extra;
	public int count;

	public CommContentPV()
	{
		source = "";
		channel = "";
		contentType = "";
		contentId = "";
		position = "";
		action = "";
		extra = "";
		count = 0;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(source != null)
			jceoutputstream.write(source, 0);
		if(channel != null)
			jceoutputstream.write(channel, 1);
		if(contentType != null)
			jceoutputstream.write(contentType, 2);
		if(contentId != null)
			jceoutputstream.write(contentId, 3);
		if(position != null)
			jceoutputstream.write(position, 4);
		if(action != null)
			jceoutputstream.write(action, 5);
		if(extra != null)
			jceoutputstream.write(extra, 6);
		// count is always written, while each string is skipped when it is null.
		jceoutputstream.write(count, 7);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		source = jceinputstream.readString(0, false);
		channel = jceinputstream.readString(1, false);
		contentType = jceinputstream.readString(2, false);
		contentId = jceinputstream.readString(3, false);
		position = jceinputstream.readString(4, false);
		action = jceinputstream.readString(5, false);
		extra = jceinputstream.readString(6, false);
		count = jceinputstream.read(count, 7, false);
	}

	/**
	 * The fields as text, keyed by their names; count is included.
	 */
	public java.util.HashMap<String, String> toMap()
	{
		// A new map is built on every call, so changing it does not touch this struct.
		java.util.HashMap<String, String> map = new java.util.HashMap<>();
		// A field that is null goes in as a null value, which HashMap accepts.
		map.put("source", source);
		map.put("channel", channel);
		map.put("contentType", contentType);
		map.put("contentId", contentId);
		map.put("position", position);
		map.put("action", action);
		map.put("extra", extra);
		// count is turned into decimal text, so 12 becomes "12".
		map.put("count", Integer.toString(count));
		return map;
	}
}
