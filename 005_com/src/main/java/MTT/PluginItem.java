/*
 * Describes one plugin entry: package name, title, addresses, version, size, summary and extension
 * strings plus four int settings, moved through a JCE tagged stream at tags 0 to 11 in field
 * order. writeTo and readFrom must keep the same tag for each field.
 */
package MTT;

/** One plugin of the server's plugin list (UniPluginRsp): what the plugin records keep of it. */
public final class PluginItem extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String packageName;
	public String title;
	public String url;
	public String iconUrl;
	public String version;
	public String packageSize;
	public String summary;
	public String ext;
	public int updateType;
	public int zipUpdate;
	public int pos;
	public int type;

	public PluginItem()
	{
		packageName = "";
		title = "";
		url = "";
		iconUrl = "";
		version = "";
		packageSize = "";
		summary = "";
		ext = "";
		updateType = 0;
		zipUpdate = 0;
		pos = 0;
		type = 0;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		// packageName is written with no null check, unlike the other strings, so it is expected
		// to be non-null when writeTo runs.
		jceoutputstream.write(packageName, 0);
		if(title != null)
			jceoutputstream.write(title, 1);
		if(url != null)
			jceoutputstream.write(url, 2);
		if(iconUrl != null)
			jceoutputstream.write(iconUrl, 3);
		if(version != null)
			jceoutputstream.write(version, 4);
		if(packageSize != null)
			jceoutputstream.write(packageSize, 5);
		if(summary != null)
			jceoutputstream.write(summary, 6);
		if(ext != null)
			jceoutputstream.write(ext, 7);
		jceoutputstream.write(updateType, 8);
		jceoutputstream.write(zipUpdate, 9);
		jceoutputstream.write(pos, 10);
		jceoutputstream.write(type, 11);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// Passing true makes tag 0 required, so a stream lacking a package name fails to decode
		// instead of yielding an entry without one.
		packageName = jceinputstream.readString(0, true);
		title = jceinputstream.readString(1, false);
		url = jceinputstream.readString(2, false);
		iconUrl = jceinputstream.readString(3, false);
		version = jceinputstream.readString(4, false);
		packageSize = jceinputstream.readString(5, false);
		summary = jceinputstream.readString(6, false);
		ext = jceinputstream.readString(7, false);
		updateType = jceinputstream.read(updateType, 8, false);
		zipUpdate = jceinputstream.read(zipUpdate, 9, false);
		pos = jceinputstream.read(pos, 10, false);
		type = jceinputstream.read(type, 11, false);
	}
}
