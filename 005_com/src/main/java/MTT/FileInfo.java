/*
 * Pairs an address and a key string with a long size and moves them through a JCE tagged stream at
 * tags 0, 1 and 2; null strings are left out on write.
 */
package MTT;

public final class FileInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String url;
	public String key;
	public long size;

	public FileInfo()
	{
		url = "";
		key = "";
		size = 0L;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(url != null)
			jceoutputstream.write(url, 0);
		if(key != null)
			jceoutputstream.write(key, 1);
		jceoutputstream.write(size, 2);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		url = jceinputstream.readString(0, false);
		key = jceinputstream.readString(1, false);
		size = jceinputstream.read(size, 2, false);
	}
}
