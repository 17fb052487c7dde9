/*
 * Describes one quick-access link: title, URL, icon, type, position, package, flags, ordering,
 * status, time window, source and update time. It is serialized under JCE tags 0 to 22. Unlike
 * most structs here, numbering starts with the string linkTitle at tag 0.
 */
package MTT;

public final class FastLink extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String linkTitle;
	public String linkUrl;
	public String linkIcon;
	public String linkDesc;
	public int linkType;
	public int linkPosition;
	public String linkPkgName;
	public int linkVersion;
	public int linkFlag;
	public String linkExtraUrl;
	public String linkBackupUrl;
	public int linkOrder;
	public int linkCount;
	public String linkTag;
	public int linkStatus;
	public int linkSwitch;
	public int linkRank;
	public String linkCategory;
	public int linkStartTime;
	public int linkEndTime;
	public String linkSource;
	public String linkReserved;
	public long linkUpdateTime;

	/**
	 * Strings start empty and numbers at zero. As a result, a default-built link writes every one
	 * of its 23 tags.
	 */
	public FastLink()
	{
		linkTitle = "";
		linkUrl = "";
		linkIcon = "";
		linkDesc = "";
		linkType = 0;
		linkPosition = 0;
		linkPkgName = "";
		linkVersion = 0;
		linkFlag = 0;
		linkExtraUrl = "";
		linkBackupUrl = "";
		linkOrder = 0;
		linkCount = 0;
		linkTag = "";
		linkStatus = 0;
		linkSwitch = 0;
		linkRank = 0;
		linkCategory = "";
		linkStartTime = 0;
		linkEndTime = 0;
		linkSource = "";
		linkReserved = "";
		linkUpdateTime = 0L;
	}

	/**
	 * Strings are written only when non-null, while ints and the long at tag 22 are always
	 * written. Changing a tag here requires the same change in readFrom.
	 */
	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(linkTitle != null)
			jceoutputstream.write(linkTitle, 0);
		if(linkUrl != null)
			jceoutputstream.write(linkUrl, 1);
		if(linkIcon != null)
			jceoutputstream.write(linkIcon, 2);
		if(linkDesc != null)
			jceoutputstream.write(linkDesc, 3);
		jceoutputstream.write(linkType, 4);
		jceoutputstream.write(linkPosition, 5);
		if(linkPkgName != null)
			jceoutputstream.write(linkPkgName, 6);
		jceoutputstream.write(linkVersion, 7);
		jceoutputstream.write(linkFlag, 8);
		if(linkExtraUrl != null)
			jceoutputstream.write(linkExtraUrl, 9);
		if(linkBackupUrl != null)
			jceoutputstream.write(linkBackupUrl, 10);
		jceoutputstream.write(linkOrder, 11);
		jceoutputstream.write(linkCount, 12);
		if(linkTag != null)
			jceoutputstream.write(linkTag, 13);
		jceoutputstream.write(linkStatus, 14);
		jceoutputstream.write(linkSwitch, 15);
		jceoutputstream.write(linkRank, 16);
		if(linkCategory != null)
			jceoutputstream.write(linkCategory, 17);
		jceoutputstream.write(linkStartTime, 18);
		jceoutputstream.write(linkEndTime, 19);
		if(linkSource != null)
			jceoutputstream.write(linkSource, 20);
		if(linkReserved != null)
			jceoutputstream.write(linkReserved, 21);
		jceoutputstream.write(linkUpdateTime, 22);
	}

	/**
	 * Every tag is optional. A missing numeric tag keeps the field's current value, since that
	 * value is passed as the default. No decode template is needed, because all fields are strings
	 * or primitives.
	 */
	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		linkTitle = jceinputstream.readString(0, false);
		linkUrl = jceinputstream.readString(1, false);
		linkIcon = jceinputstream.readString(2, false);
		linkDesc = jceinputstream.readString(3, false);
		linkType = jceinputstream.read(linkType, 4, false);
		linkPosition = jceinputstream.read(linkPosition, 5, false);
		linkPkgName = jceinputstream.readString(6, false);
		linkVersion = jceinputstream.read(linkVersion, 7, false);
		linkFlag = jceinputstream.read(linkFlag, 8, false);
		linkExtraUrl = jceinputstream.readString(9, false);
		linkBackupUrl = jceinputstream.readString(10, false);
		linkOrder = jceinputstream.read(linkOrder, 11, false);
		linkCount = jceinputstream.read(linkCount, 12, false);
		linkTag = jceinputstream.readString(13, false);
		linkStatus = jceinputstream.read(linkStatus, 14, false);
		linkSwitch = jceinputstream.read(linkSwitch, 15, false);
		linkRank = jceinputstream.read(linkRank, 16, false);
		linkCategory = jceinputstream.readString(17, false);
		linkStartTime = jceinputstream.read(linkStartTime, 18, false);
		linkEndTime = jceinputstream.read(linkEndTime, 19, false);
		linkSource = jceinputstream.readString(20, false);
		linkReserved = jceinputstream.readString(21, false);
		linkUpdateTime = jceinputstream.read(linkUpdateTime, 22, false);
	}
}
