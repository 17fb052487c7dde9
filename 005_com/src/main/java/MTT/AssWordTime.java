/*
 * Six strings at JCE tags 0 to 5: a, then title, then two info strings and two subInfo strings.
 */
package MTT;

public final class AssWordTime extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String a;
	public String title;
	public String infoFirst;
	public String infoSecond;
	public String subInfoFirst;
	public String subInfoSecond;

	public AssWordTime()
	{
		a = "";
		title = "";
		infoFirst = "";
		infoSecond = "";
		subInfoFirst = "";
		subInfoSecond = "";
	}

	/**
	 * A null field is skipped rather than written, so its tag is simply absent from the output;
	 * the constructor's "" values stop that from happening for new instances.
	 */
	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(a != null)
			jceoutputstream.write(a, 0);
		if(title != null)
			jceoutputstream.write(title, 1);
		if(infoFirst != null)
			jceoutputstream.write(infoFirst, 2);
		if(infoSecond != null)
			jceoutputstream.write(infoSecond, 3);
		if(subInfoFirst != null)
			jceoutputstream.write(subInfoFirst, 4);
		if(subInfoSecond != null)
			jceoutputstream.write(subInfoSecond, 5);
	}

	/**
	 * The tags read here must stay equal to the tags in writeTo, because the stream matches fields
	 * by tag.
	 */
	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		a = jceinputstream.readString(0, false);
		title = jceinputstream.readString(1, false);
		infoFirst = jceinputstream.readString(2, false);
		infoSecond = jceinputstream.readString(3, false);
		subInfoFirst = jceinputstream.readString(4, false);
		subInfoSecond = jceinputstream.readString(5, false);
	}
}
