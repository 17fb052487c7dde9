/*
 * Three numbers, show, color and type, always written at tags 0, 1 and 2 of a JCE tagged stream;
 * color is a long, the other two are ints.
 */
package MTT;

public final class SplashButtonCtl extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int show;
	public long color;
	public int type;

	public SplashButtonCtl()
	{
		show = 0;
		color = 0L;
		type = 0;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(show, 0);
		jceoutputstream.write(color, 1);
		jceoutputstream.write(type, 2);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		show = jceinputstream.read(show, 0, false);
		color = jceinputstream.read(color, 1, false);
		type = jceinputstream.read(type, 2, false);
	}
}
