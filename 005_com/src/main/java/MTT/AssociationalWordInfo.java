/*
 * A JCE struct of seven strings, one int d and a nested AssociationalWordData j, at tags 0 to 8
 * with text last.
 */
package MTT;

public final class AssociationalWordInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String a;
	public String c;
	public int d;
	public String f;
	public String g;
	public String h;
	public String i;
	public AssociationalWordData j;
	public String text;

	public AssociationalWordInfo()
	{
		a = "";
		c = "";
		d = 0;
		f = "";
		g = "";
		h = "";
		i = "";
		// j starts null, so a fresh instance writes no tag 7 until j is assigned.
		j = null;
		text = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(a != null)
			jceoutputstream.write(a, 0);
		if(c != null)
			jceoutputstream.write(c, 1);
		jceoutputstream.write(d, 2);
		if(f != null)
			jceoutputstream.write(f, 3);
		if(g != null)
			jceoutputstream.write(g, 4);
		if(h != null)
			jceoutputstream.write(h, 5);
		if(i != null)
			jceoutputstream.write(i, 6);
		// The nested struct goes out under tag 7 through its own writeTo.
		if(j != null)
			jceoutputstream.write(j, 7);
		if(text != null)
			jceoutputstream.write(text, 8);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		a = jceinputstream.readString(0, false);
		c = jceinputstream.readString(1, false);
		d = jceinputstream.read(d, 2, false);
		f = jceinputstream.readString(3, false);
		g = jceinputstream.readString(4, false);
		h = jceinputstream.readString(5, false);
		i = jceinputstream.readString(6, false);
		// __cache_j is a static template, built once on the first read, that tells the stream to
		// decode tag 7 as AssociationalWordData.
		if(__cache_j == null)
		{
			__cache_j = new AssociationalWordData();
		}
		j = (AssociationalWordData)jceinputstream.read(__cache_j, 7, false);
		text = jceinputstream.readString(8, false);
	}
	static AssociationalWordData __cache_j;
}
