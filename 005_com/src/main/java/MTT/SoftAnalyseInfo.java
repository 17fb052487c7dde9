/*
 * Analysis record with an int level, strings for the level name, advice, description and two ids,
 * and an int safeType, moved through a JCE tagged stream at tags 0 to 6. The two ints always go
 * out, at the first and last tags, while each string is skipped when null; readFrom keeps an int's
 * current value if its tag is missing.
 */
package MTT;

public final class SoftAnalyseInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int level;
	public String levelName;
	public String advice;
	public String description;
	public String commentId;
	public String blackId;
	public int safeType;

	public SoftAnalyseInfo()
	{
		level = 0;
		levelName = "";
		advice = "";
		description = "";
		commentId = "";
		blackId = "";
		safeType = 0;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(level, 0);
		if(levelName != null)
			jceoutputstream.write(levelName, 1);
		if(advice != null)
			jceoutputstream.write(advice, 2);
		if(description != null)
			jceoutputstream.write(description, 3);
		if(commentId != null)
			jceoutputstream.write(commentId, 4);
		if(blackId != null)
			jceoutputstream.write(blackId, 5);
		jceoutputstream.write(safeType, 6);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		level = jceinputstream.read(level, 0, false);
		levelName = jceinputstream.readString(1, false);
		advice = jceinputstream.readString(2, false);
		description = jceinputstream.readString(3, false);
		commentId = jceinputstream.readString(4, false);
		blackId = jceinputstream.readString(5, false);
		safeType = jceinputstream.read(safeType, 6, false);
	}
}
