/*
 * Carries one app's descriptive record: package, version, signature, download and size data. It
 * converts the record to and from the JCE tagged binary format. writeTo emits each field under a
 * fixed tag from 0 to 22, and readFrom reads those same tags back. The two tag lists must stay in
 * step, or values land in the wrong fields. Every tag is optional on read, so a stream from a
 * sender with fewer fields still decodes.
 */
package MTT;

public final class AppBasicInfo extends com.qq.taf.jce.JceStruct implements Cloneable
{

	public int appId;
	public String appName;
	public String appPkgName;
	public String appIconUrl;
	public String appDesc;
	public float appRating;
	public String appVersion;
	public String appVersionName;
	public String appSignature;
	public int appVersionCode;
	public String appDeveloper;
	public String appCategory;
	public String appDownloadUrl;
	public int appSize;
	public int appDownloadCount;
	public int appUpdateTime;
	public String appMd5;
	public boolean appIsFree;
	public String appLanguage;
	public long appFileSize;
	public String appPermissions;
	public String appReserved;
	public byte appExtraData[];

	/**
	 * Strings start as empty strings rather than null, so a fresh object writes every string tag.
	 * appIsFree starts true rather than false. appExtraData starts null, so tag 22 is left out of
	 * the output until a caller sets it.
	 */
	public AppBasicInfo() {
		appId = 0;
		appName = "";
		appPkgName = "";
		appIconUrl = "";
		appDesc = "";
		appRating = 0.0F;
		appVersion = "";
		appVersionName = "";
		appSignature = "";
		appVersionCode = 0;
		appDeveloper = "";
		appCategory = "";
		appDownloadUrl = "";
		appSize = 0;
		appDownloadCount = 0;
		appUpdateTime = 0;
		appMd5 = "";
		appIsFree = true;
		appLanguage = "";
		appFileSize = 0L;
		appPermissions = "";
		appReserved = "";
		appExtraData = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		// Primitive fields are always written. Reference fields are skipped when null, so a reader
		// sees that tag as absent instead of getting an empty value.
		jceoutputstream.write(appId, 0);
		if(appName != null)
			jceoutputstream.write(appName, 1);
		if(appPkgName != null)
			jceoutputstream.write(appPkgName, 2);
		if(appIconUrl != null)
			jceoutputstream.write(appIconUrl, 3);
		if(appDesc != null)
			jceoutputstream.write(appDesc, 4);
		jceoutputstream.write(appRating, 5);
		if(appVersion != null)
			jceoutputstream.write(appVersion, 6);
		if(appVersionName != null)
			jceoutputstream.write(appVersionName, 7);
		if(appSignature != null)
			jceoutputstream.write(appSignature, 8);
		jceoutputstream.write(appVersionCode, 9);
		if(appDeveloper != null)
			jceoutputstream.write(appDeveloper, 10);
		if(appCategory != null)
			jceoutputstream.write(appCategory, 11);
		if(appDownloadUrl != null)
			jceoutputstream.write(appDownloadUrl, 12);
		jceoutputstream.write(appSize, 13);
		jceoutputstream.write(appDownloadCount, 14);
		jceoutputstream.write(appUpdateTime, 15);
		if(appMd5 != null)
			jceoutputstream.write(appMd5, 16);
		jceoutputstream.write(appIsFree, 17);
		if(appLanguage != null)
			jceoutputstream.write(appLanguage, 18);
		jceoutputstream.write(appFileSize, 19);
		if(appPermissions != null)
			jceoutputstream.write(appPermissions, 20);
		if(appReserved != null)
			jceoutputstream.write(appReserved, 21);
		if(appExtraData != null)
			jceoutputstream.write(appExtraData, 22);
	}
	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// Each primitive read passes the field's current value as the default, so a missing tag
		// keeps what the field already held. On a fresh object that is the constructor value, for
		// example 0 for appId.
		appId = jceinputstream.read(appId, 0, false);
		appName = jceinputstream.readString(1, false);
		appPkgName = jceinputstream.readString(2, false);
		appIconUrl = jceinputstream.readString(3, false);
		appDesc = jceinputstream.readString(4, false);
		appRating = jceinputstream.read(appRating, 5, false);
		appVersion = jceinputstream.readString(6, false);
		appVersionName = jceinputstream.readString(7, false);
		appSignature = jceinputstream.readString(8, false);
		appVersionCode = jceinputstream.read(appVersionCode, 9, false);
		appDeveloper = jceinputstream.readString(10, false);
		appCategory = jceinputstream.readString(11, false);
		appDownloadUrl = jceinputstream.readString(12, false);
		appSize = jceinputstream.read(appSize, 13, false);
		appDownloadCount = jceinputstream.read(appDownloadCount, 14, false);
		appUpdateTime = jceinputstream.read(appUpdateTime, 15, false);
		appMd5 = jceinputstream.readString(16, false);
		appIsFree = jceinputstream.read(appIsFree, 17, false);
		appLanguage = jceinputstream.readString(18, false);
		appFileSize = jceinputstream.read(appFileSize, 19, false);
		appPermissions = jceinputstream.readString(20, false);
		appReserved = jceinputstream.readString(21, false);
		// A one-element byte array serves only as a type template that tells the stream to decode
		// tag 22 as a byte array. It is built on the first read and then shared by every instance.
		if(__cache_vAppExtraData == null)
		{
			__cache_vAppExtraData = (( new byte[] {
				0
			}
			));
		}
		appExtraData = (byte[])jceinputstream.read(__cache_vAppExtraData, 22, false);
	}
	static byte __cache_vAppExtraData[];
}
