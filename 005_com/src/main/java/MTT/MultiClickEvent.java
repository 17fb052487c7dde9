/*
 * Wraps one list of ClickEvent records at tag 0 of a JCE tagged stream; a null list is not
 * written.
 */
package MTT;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class MultiClickEvent extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public ArrayList<ClickEvent> clickEvents;

	public MultiClickEvent()
	{
		clickEvents = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(clickEvents != null)
			jceoutputstream.write(clickEvents, 0);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// The shared one-element sample, made on the first read, gives the decoder the ClickEvent
		// element type for tag 0.
		if(__cache_clickEvents == null)
		{
			ArrayList<ClickEvent> list0 = new ArrayList<>();
			list0.add(new ClickEvent());
			__cache_clickEvents = list0;
		}
		clickEvents = (ArrayList<ClickEvent>)jceinputstream.read((Object)__cache_clickEvents, 0, false);
	}
	static ArrayList<ClickEvent> __cache_clickEvents;
}
