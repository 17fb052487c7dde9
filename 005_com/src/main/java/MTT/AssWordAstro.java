/*
 * A JCE struct of string a, the two ints litStars and totalStars, and strings title, info and
 * remark at tags 0 to 5.
 */
package MTT;

public final class AssWordAstro extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String a;
	public int litStars;
	public int totalStars;
	public String title;
	public String info;
	public String remark;

	public AssWordAstro()
	{
		a = "";
		litStars = 0;
		totalStars = 0;
		title = "";
		info = "";
		remark = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(a != null)
			jceoutputstream.write(a, 0);
		// The two ints are always written, even at 0, while the strings at tags 0, 3, 4 and 5 are
		// skipped when null.
		jceoutputstream.write(litStars, 1);
		jceoutputstream.write(totalStars, 2);
		if(title != null)
			jceoutputstream.write(title, 3);
		if(info != null)
			jceoutputstream.write(info, 4);
		if(remark != null)
			jceoutputstream.write(remark, 5);
	}

	/**
	 * Mirrors writeTo tag for tag, and every field is read with the require flag false.
	 */
	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		a = jceinputstream.readString(0, false);
		litStars = jceinputstream.read(litStars, 1, false);
		totalStars = jceinputstream.read(totalStars, 2, false);
		title = jceinputstream.readString(3, false);
		info = jceinputstream.readString(4, false);
		remark = jceinputstream.readString(5, false);
	}
}
