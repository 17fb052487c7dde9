/*
 * A JCE struct pairing a text string at tag 0 with a long color at tag 1.
 */
package MTT;

public final class WordLabel extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String text;
	public long color;

	public WordLabel()
	{
		text = "";
		color = 0L;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(text != null)
			jceoutputstream.write(text, 0);
		// color is written unconditionally, so a default label still carries 0 at tag 1.
		jceoutputstream.write(color, 1);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		text = jceinputstream.readString(0, false);
		color = jceinputstream.read(color, 1, false);
	}
}
