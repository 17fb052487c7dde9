/*
 * Carries a click event as a type code, raw byte payload and source string. It is encoded under
 * JCE tags 0 to 2.
 */
package MTT;

public final class ClickEvent extends com.qq.taf.jce.JceStruct
{

	public int eventType;
	public byte eventData[];
	public String eventSource;

	public ClickEvent()
	{
		eventType = 0;
		eventData = null;
		eventSource = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(eventType, 0);
		if(eventData != null)
			jceoutputstream.write(eventData, 1);
		if(eventSource != null)
			jceoutputstream.write(eventSource, 2);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		eventType = jceinputstream.read(eventType, 0, false);
		// The one-element array is a static template that makes tag 1 decode as bytes. It is
		// created only once.
		if(__cache_vEventData == null)
		{
			__cache_vEventData = (( new byte[] {
				0
			}
			));
		}
		eventData = (byte[])jceinputstream.read(__cache_vEventData, 1, false);
		eventSource = jceinputstream.readString(2, false);
	}
	static byte __cache_vEventData[];
}
