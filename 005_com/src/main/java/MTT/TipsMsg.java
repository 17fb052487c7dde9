/*
 * A JCE struct of seventeen fields at tags 0 to 16, mixing strings, bytes, ints, a nested
 * ClickEvent and a byte array. writeTo always emits the primitive fields, but emits an object
 * field only when it is non-null. readFrom reads the same tags in the same order, so a tag
 * renumbered in one method must be renumbered in the other. Each primitive read passes the field's
 * current value as its default.
 */
package MTT;

public final class TipsMsg extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String title;
	public byte closeFlag;
	public byte dispFlag;
	public int waitTime;
	public int priority;
	public ClickEvent clickEvent;
	public byte flag;
	public int category;
	public String subTitle;
	public String content;
	public byte[] data;
	public byte showPosition;
	public String domain;
	public int dataFlag;
	public int type;
	public String url;
	public String tipsId;

	/**
	 * The strings start as "", so they are written by default. clickEvent and data start null and
	 * stay out of the stream until they are set.
	 */
	public TipsMsg()
	{
		title = "";
		closeFlag = 0;
		dispFlag = 0;
		waitTime = 0;
		priority = 0;
		clickEvent = null;
		flag = 0;
		category = 0;
		subTitle = "";
		content = "";
		data = null;
		showPosition = 0;
		domain = "";
		dataFlag = 0;
		type = 0;
		url = "";
		tipsId = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(title != null)
			jceoutputstream.write(title, 0);
		jceoutputstream.write(closeFlag, 1);
		jceoutputstream.write(dispFlag, 2);
		jceoutputstream.write(waitTime, 3);
		jceoutputstream.write(priority, 4);
		if(clickEvent != null)
			jceoutputstream.write(clickEvent, 5);
		jceoutputstream.write(flag, 6);
		jceoutputstream.write(category, 7);
		if(subTitle != null)
			jceoutputstream.write(subTitle, 8);
		if(content != null)
			jceoutputstream.write(content, 9);
		if(data != null)
			jceoutputstream.write(data, 10);
		jceoutputstream.write(showPosition, 11);
		if(domain != null)
			jceoutputstream.write(domain, 12);
		jceoutputstream.write(dataFlag, 13);
		jceoutputstream.write(type, 14);
		if(url != null)
			jceoutputstream.write(url, 15);
		if(tipsId != null)
			jceoutputstream.write(tipsId, 16);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		title = jceinputstream.readString(0, false);
		closeFlag = jceinputstream.read(closeFlag, 1, false);
		dispFlag = jceinputstream.read(dispFlag, 2, false);
		waitTime = jceinputstream.read(waitTime, 3, false);
		priority = jceinputstream.read(priority, 4, false);
		// The static ClickEvent is created on the first readFrom and reused by later ones as the
		// template handed to read for tag 5.
		if(__cache_clickEvent == null)
		{
			__cache_clickEvent = new ClickEvent();
		}
		clickEvent = (ClickEvent)jceinputstream.read(__cache_clickEvent, 5, false);
		flag = jceinputstream.read(flag, 6, false);
		category = jceinputstream.read(category, 7, false);
		subTitle = jceinputstream.readString(8, false);
		content = jceinputstream.readString(9, false);
		if(__cache_data == null)
		{
			// A one-byte array is the shared template that marks tag 10 as a byte array.
			__cache_data = new byte[] { 0 };
		}
		data = (byte[])jceinputstream.read(__cache_data, 10, false);
		showPosition = jceinputstream.read(showPosition, 11, false);
		domain = jceinputstream.readString(12, false);
		dataFlag = jceinputstream.read(dataFlag, 13, false);
		type = jceinputstream.read(type, 14, false);
		url = jceinputstream.readString(15, false);
		tipsId = jceinputstream.readString(16, false);
	}
	static ClickEvent __cache_clickEvent;
	static byte[] __cache_data;
}
