/*
 * A JCE struct of int id, strings title and url, ints parentId, type and order, long lastSyncTime
 * and int platform, at tags 0 to 7.
 */
package MTT;

public final class BookMarkU extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int id;
	public String title;
	public String url;
	public int parentId;
	public int type;
	public int order;
	public long lastSyncTime;
	public int platform;

	public BookMarkU()
	{
		id = 0;
		title = "";
		url = "";
		parentId = 0;
		type = 0;
		order = 0;
		lastSyncTime = 0L;
		platform = 0;
	}

	/**
	 * Only title and url can be skipped, and only when null; every number is always written, even
	 * when it is 0.
	 */
	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(id, 0);
		if(title != null)
			jceoutputstream.write(title, 1);
		if(url != null)
			jceoutputstream.write(url, 2);
		jceoutputstream.write(parentId, 3);
		jceoutputstream.write(type, 4);
		jceoutputstream.write(order, 5);
		jceoutputstream.write(lastSyncTime, 6);
		jceoutputstream.write(platform, 7);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		id = jceinputstream.read(id, 0, false);
		title = jceinputstream.readString(1, false);
		url = jceinputstream.readString(2, false);
		parentId = jceinputstream.read(parentId, 3, false);
		type = jceinputstream.read(type, 4, false);
		order = jceinputstream.read(order, 5, false);
		// The long overload is chosen by the type of lastSyncTime, so the field keeps all 64 bits
		// through a round trip.
		lastSyncTime = jceinputstream.read(lastSyncTime, 6, false);
		platform = jceinputstream.read(platform, 7, false);
	}
}
