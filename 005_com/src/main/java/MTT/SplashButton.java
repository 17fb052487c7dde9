/*
 * Button record with an image address, a target address and two ints x and y, carried at tags 0 to
 * 3 of a JCE tagged stream; x and y are always written, null strings are not.
 */
package MTT;

public final class SplashButton extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String imageUrl;
	public String url;
	public int x;
	public int y;

	public SplashButton()
	{
		imageUrl = "";
		url = "";
		x = 0;
		y = 0;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(imageUrl != null)
			jceoutputstream.write(imageUrl, 0);
		if(url != null)
			jceoutputstream.write(url, 1);
		jceoutputstream.write(x, 2);
		jceoutputstream.write(y, 3);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		imageUrl = jceinputstream.readString(0, false);
		url = jceinputstream.readString(1, false);
		x = jceinputstream.read(x, 2, false);
		y = jceinputstream.read(y, 3, false);
	}
}
