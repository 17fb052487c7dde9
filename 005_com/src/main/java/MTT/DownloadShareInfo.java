/*
 * Holds a file's name, address, size and type code and moves them through a JCE tagged stream at
 * tags 0 to 3 in field order; writeTo skips null strings, while fileSize and fileType are always
 * written.
 */
package MTT;

public final class DownloadShareInfo extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String fileName;
	public String url;
	public long fileSize;
	public int fileType;

	public DownloadShareInfo()
	{
		fileName = "";
		url = "";
		fileSize = 0L;
		fileType = 0;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(fileName != null)
			jceoutputstream.write(fileName, 0);
		if(url != null)
			jceoutputstream.write(url, 1);
		jceoutputstream.write(fileSize, 2);
		jceoutputstream.write(fileType, 3);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		fileName = jceinputstream.readString(0, false);
		url = jceinputstream.readString(1, false);
		fileSize = jceinputstream.read(fileSize, 2, false);
		fileType = jceinputstream.read(fileType, 3, false);
	}
}
