/*
 * Holds a security verdict for a download or site, plus package and download details, in JCE
 * format. It supports equality, cloning and two text dumps. writeTo and readFrom share the tag
 * numbers 0 to 19, and display and displaySimple walk the fields in that same order. Everything
 * except the tag-2 byte array is a string, int or long. Every field is optional when read.
 */
package MTT;

public final class BrokerSecurityResponse extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int securityLevel;
	public String securityType;
	public byte detailDescription[];
	public int securitySubLevel;
	public String siteDesc;
	public String apkUrl;
	public int apkCode;
	public String yybApkUrl;
	public int yybApkSize;
	public String yybApkName;
	public String appPkgName;
	public String appVersion;
	public int pkgType;
	public String originalAppVersion;
	public String marketPkgName;
	public String backupUrl;
	public long pkgSize;
	public int securityFlag;
	public String securityInfoUrl;
	public int pkgSwitch;

	/**
	 * Strings begin empty so they are written. detailDescription begins null, so tag 2 is omitted
	 * until a caller sets it.
	 */
	public BrokerSecurityResponse()
	{
		securityLevel = 0;
		securityType = "";
		detailDescription = null;
		securitySubLevel = 0;
		siteDesc = "";
		apkUrl = "";
		apkCode = 0;
		yybApkUrl = "";
		yybApkSize = 0;
		yybApkName = "";
		appPkgName = "";
		appVersion = "";
		pkgType = 0;
		originalAppVersion = "";
		marketPkgName = "";
		backupUrl = "";
		pkgSize = 0L;
		securityFlag = 0;
		securityInfoUrl = "";
		pkgSwitch = 0;
	}

	/**
	 * Compares all twenty fields through JceUtil.equals and stops at the first mismatch. Because
	 * of the instanceof test, a null argument or an object of another type gives false before any
	 * cast.
	 */
	public boolean equals(Object obj)
	{
		boolean flag;
		if(!(obj instanceof BrokerSecurityResponse))
			return false;
		BrokerSecurityResponse brokersecurityresponse = (BrokerSecurityResponse)obj;
		flag = com.qq.taf.jce.JceUtil.equals(securityLevel, brokersecurityresponse.securityLevel) && com.qq.taf.jce.JceUtil.equals(securityType, brokersecurityresponse.securityType) && com.qq.taf.jce.JceUtil.equals(detailDescription, brokersecurityresponse.detailDescription) && com.qq.taf.jce.JceUtil.equals(securitySubLevel, brokersecurityresponse.securitySubLevel) && com.qq.taf.jce.JceUtil.equals(siteDesc, brokersecurityresponse.siteDesc) && com.qq.taf.jce.JceUtil.equals(apkUrl, brokersecurityresponse.apkUrl) && com.qq.taf.jce.JceUtil.equals(apkCode, brokersecurityresponse.apkCode) && com.qq.taf.jce.JceUtil.equals(yybApkUrl, brokersecurityresponse.yybApkUrl) && com.qq.taf.jce.JceUtil.equals(yybApkSize, brokersecurityresponse.yybApkSize) && com.qq.taf.jce.JceUtil.equals(yybApkName, brokersecurityresponse.yybApkName) && com.qq.taf.jce.JceUtil.equals(appPkgName, brokersecurityresponse.appPkgName) && com.qq.taf.jce.JceUtil.equals(appVersion, brokersecurityresponse.appVersion) && com.qq.taf.jce.JceUtil.equals(pkgType, brokersecurityresponse.pkgType) && com.qq.taf.jce.JceUtil.equals(originalAppVersion, brokersecurityresponse.originalAppVersion) && com.qq.taf.jce.JceUtil.equals(marketPkgName, brokersecurityresponse.marketPkgName) && com.qq.taf.jce.JceUtil.equals(backupUrl, brokersecurityresponse.backupUrl) && com.qq.taf.jce.JceUtil.equals(pkgSize, brokersecurityresponse.pkgSize) && com.qq.taf.jce.JceUtil.equals(securityFlag, brokersecurityresponse.securityFlag) && com.qq.taf.jce.JceUtil.equals(securityInfoUrl, brokersecurityresponse.securityInfoUrl) && com.qq.taf.jce.JceUtil.equals(pkgSwitch, brokersecurityresponse.pkgSwitch);
		return flag;
	}

	/**
	 * Creates an exception and catches it at once, with no effect on the result. It then returns 0
	 * for every instance. Equal objects therefore still share a hash, but all instances fall into
	 * the same bucket of a hash-based collection.
	 */
	public int hashCode()
	{
		int i;
		try
		{
			throw new Exception("Need define key first!");
		}
		catch(Exception exception)
		{
		}
		i = 0;
		return i;
	}

	/**
	 * Delegates to super.clone(). If that throws CloneNotSupportedException, the assert trips when
	 * assertions are enabled; otherwise the method returns null.
	 */
	public Object clone()
	{
		Object obj;
		try
		{
			obj = super.clone();
		}
		catch(CloneNotSupportedException clonenotsupportedexception)
		{
			assert false;
			obj = null;
		}
		return obj;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		// Ints and the long are written unconditionally. Each string and the byte array is written
		// only when non-null, so a null field is read back as absent rather than as an empty
		// value.
		jceoutputstream.write(securityLevel, 0);
		if(securityType != null)
			jceoutputstream.write(securityType, 1);
		if(detailDescription != null)
			jceoutputstream.write(detailDescription, 2);
		jceoutputstream.write(securitySubLevel, 3);
		if(siteDesc != null)
			jceoutputstream.write(siteDesc, 4);
		if(apkUrl != null)
			jceoutputstream.write(apkUrl, 5);
		jceoutputstream.write(apkCode, 6);
		if(yybApkUrl != null)
			jceoutputstream.write(yybApkUrl, 7);
		jceoutputstream.write(yybApkSize, 8);
		if(yybApkName != null)
			jceoutputstream.write(yybApkName, 9);
		if(appPkgName != null)
			jceoutputstream.write(appPkgName, 10);
		if(appVersion != null)
			jceoutputstream.write(appVersion, 11);
		jceoutputstream.write(pkgType, 12);
		if(originalAppVersion != null)
			jceoutputstream.write(originalAppVersion, 13);
		if(marketPkgName != null)
			jceoutputstream.write(marketPkgName, 14);
		if(backupUrl != null)
			jceoutputstream.write(backupUrl, 15);
		jceoutputstream.write(pkgSize, 16);
		jceoutputstream.write(securityFlag, 17);
		if(securityInfoUrl != null)
			jceoutputstream.write(securityInfoUrl, 18);
		jceoutputstream.write(pkgSwitch, 19);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// A missing optional tag leaves a primitive at its previous value, because the current
		// value is passed as the default.
		securityLevel = jceinputstream.read(securityLevel, 0, false);
		securityType = jceinputstream.readString(1, false);
		// This lazily created one-element byte array is a static type template that makes tag 2
		// decode as a byte array. It is built once and reused by every instance.
		if(__cache_vDetailDescription == null)
		{
			__cache_vDetailDescription = (( new byte[] {
				0
			}
			));
		}
		detailDescription = (byte[])jceinputstream.read(__cache_vDetailDescription, 2, false);
		securitySubLevel = jceinputstream.read(securitySubLevel, 3, false);
		siteDesc = jceinputstream.readString(4, false);
		apkUrl = jceinputstream.readString(5, false);
		apkCode = jceinputstream.read(apkCode, 6, false);
		yybApkUrl = jceinputstream.readString(7, false);
		yybApkSize = jceinputstream.read(yybApkSize, 8, false);
		yybApkName = jceinputstream.readString(9, false);
		appPkgName = jceinputstream.readString(10, false);
		appVersion = jceinputstream.readString(11, false);
		pkgType = jceinputstream.read(pkgType, 12, false);
		originalAppVersion = jceinputstream.readString(13, false);
		marketPkgName = jceinputstream.readString(14, false);
		backupUrl = jceinputstream.readString(15, false);
		pkgSize = jceinputstream.read(pkgSize, 16, false);
		securityFlag = jceinputstream.read(securityFlag, 17, false);
		securityInfoUrl = jceinputstream.readString(18, false);
		pkgSwitch = jceinputstream.read(pkgSwitch, 19, false);
	}

	/**
	 * Appends each field with a label to the builder at indent level i. The labels, such as
	 * iSecurityLevel or strSiteDesc, differ from the Java field names, so text output shows those
	 * labels rather than the field names.
	 */
	public void display(StringBuilder stringbuilder, int i)
	{
		com.qq.taf.jce.JceDisplayer jcedisplayer = new com.qq.taf.jce.JceDisplayer(stringbuilder, i);
		jcedisplayer.display(securityLevel, "iSecurityLevel");
		jcedisplayer.display(securityType, "strSecurityType");
		jcedisplayer.display(detailDescription, "vDetailDescription");
		jcedisplayer.display(securitySubLevel, "iSecuritySubLevel");
		jcedisplayer.display(siteDesc, "strSiteDesc");
		jcedisplayer.display(apkUrl, "strApkUrl");
		jcedisplayer.display(apkCode, "iApkCode");
		jcedisplayer.display(yybApkUrl, "strYybApkUrl");
		jcedisplayer.display(yybApkSize, "iYybApkSize");
		jcedisplayer.display(yybApkName, "strYybApkName");
		jcedisplayer.display(appPkgName, "strAppPkgName");
		jcedisplayer.display(appVersion, "strAppVersion");
		jcedisplayer.display(pkgType, "iPkgType");
		jcedisplayer.display(originalAppVersion, "strOriginalAppVersion");
		jcedisplayer.display(marketPkgName, "strMarketPkgName");
		jcedisplayer.display(backupUrl, "strBackupUrl");
		jcedisplayer.display(pkgSize, "iPkgSize");
		jcedisplayer.display(securityFlag, "iSecurityFlag");
		jcedisplayer.display(securityInfoUrl, "sSecurityInfoUrl");
		jcedisplayer.display(pkgSwitch, "iPkgSwitch");
	}

	/**
	 * Writes only the values, in tag order, with no labels. Every call but the last passes true to
	 * request a separator, and the final pkgSwitch passes false, so no separator trails the
	 * output.
	 */
	public void displaySimple(StringBuilder stringbuilder, int i)
	{
		com.qq.taf.jce.JceDisplayer jcedisplayer = new com.qq.taf.jce.JceDisplayer(stringbuilder, i);
		jcedisplayer.displaySimple(securityLevel, true);
		jcedisplayer.displaySimple(securityType, true);
		jcedisplayer.displaySimple(detailDescription, true);
		jcedisplayer.displaySimple(securitySubLevel, true);
		jcedisplayer.displaySimple(siteDesc, true);
		jcedisplayer.displaySimple(apkUrl, true);
		jcedisplayer.displaySimple(apkCode, true);
		jcedisplayer.displaySimple(yybApkUrl, true);
		jcedisplayer.displaySimple(yybApkSize, true);
		jcedisplayer.displaySimple(yybApkName, true);
		jcedisplayer.displaySimple(appPkgName, true);
		jcedisplayer.displaySimple(appVersion, true);
		jcedisplayer.displaySimple(pkgType, true);
		jcedisplayer.displaySimple(originalAppVersion, true);
		jcedisplayer.displaySimple(marketPkgName, true);
		jcedisplayer.displaySimple(backupUrl, true);
		jcedisplayer.displaySimple(pkgSize, true);
		jcedisplayer.displaySimple(securityFlag, true);
		jcedisplayer.displaySimple(securityInfoUrl, true);
		jcedisplayer.displaySimple(pkgSwitch, false);
	}

	/**
	 * Shared decode template for tag 2, filled by readFrom.
	 */
	static byte __cache_vDetailDescription[];
}
