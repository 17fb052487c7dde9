/*
 * Holds a hot word with its URL, rank, type and maximum length. It is serialized under JCE tags 0
 * to 4.
 */
package MTT;

public final class HotWordInfo extends com.qq.taf.jce.JceStruct
{

	public String word;
	public String wordUrl;
	public int wordRank;
	public int wordType;
	public int wordMaxLength;

	public HotWordInfo()
	{
		word = "";
		wordUrl = "";
		wordRank = 0;
		wordType = 0;
		// wordMaxLength defaults to 15 rather than 0. A fresh object whose stream lacks tag 4
		// keeps 15 after readFrom, because the current value is passed as the default.
		wordMaxLength = 15;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(word != null)
			jceoutputstream.write(word, 0);
		if(wordUrl != null)
			jceoutputstream.write(wordUrl, 1);
		jceoutputstream.write(wordRank, 2);
		jceoutputstream.write(wordType, 3);
		jceoutputstream.write(wordMaxLength, 4);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		word = jceinputstream.readString(0, false);
		wordUrl = jceinputstream.readString(1, false);
		wordRank = jceinputstream.read(wordRank, 2, false);
		wordType = jceinputstream.read(wordType, 3, false);
		wordMaxLength = jceinputstream.read(wordMaxLength, 4, false);
	}
}
