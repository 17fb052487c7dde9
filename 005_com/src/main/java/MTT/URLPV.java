/*
 * A JCE struct of three ints, type, id and entryType, at tags 0 to 2.
 */
package MTT;

public final class URLPV extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int type;
	public int id;
	public int entryType;

	public URLPV()
	{
		type = 0;
		id = 0;
		entryType = 0;
	}

	/**
	 * Each int is written unconditionally, so a fresh URLPV still emits tags 0 to 2, each with the
	 * value 0.
	 */
	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(type, 0);
		jceoutputstream.write(id, 1);
		jceoutputstream.write(entryType, 2);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		type = jceinputstream.read(type, 0, false);
		id = jceinputstream.read(id, 1, false);
		entryType = jceinputstream.read(entryType, 2, false);
	}
}
