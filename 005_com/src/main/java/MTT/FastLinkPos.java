/*
 * Holds a named link position: name, URL, icon, and x, y, width and height values. It is encoded
 * under JCE tags 0 to 6.
 */
package MTT;

public final class FastLinkPos extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String posName;
	public String posUrl;
	public String posIcon;
	public int posX;
	public int posY;
	public int posWidth;
	public int posHeight;

	public FastLinkPos()
	{
		posName = "";
		posUrl = "";
		posIcon = "";
		posX = 0;
		posY = 0;
		posWidth = 0;
		posHeight = 0;
	}

	/**
	 * The three strings are written only when non-null, and the four ints always. A reader can
	 * therefore rely on tags 3 to 6 in output from this method.
	 */
	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(posName != null)
			jceoutputstream.write(posName, 0);
		if(posUrl != null)
			jceoutputstream.write(posUrl, 1);
		if(posIcon != null)
			jceoutputstream.write(posIcon, 2);
		jceoutputstream.write(posX, 3);
		jceoutputstream.write(posY, 4);
		jceoutputstream.write(posWidth, 5);
		jceoutputstream.write(posHeight, 6);
	}

	/**
	 * Tags are read in the same order they were written. A missing int tag leaves the field at its
	 * prior value, which is 0 on a fresh object.
	 */
	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		posName = jceinputstream.readString(0, false);
		posUrl = jceinputstream.readString(1, false);
		posIcon = jceinputstream.readString(2, false);
		posX = jceinputstream.read(posX, 3, false);
		posY = jceinputstream.read(posY, 4, false);
		posWidth = jceinputstream.read(posWidth, 5, false);
		posHeight = jceinputstream.read(posHeight, 6, false);
	}
}
