/*
 * A JCE struct of forty-nine fields at tags 0 to 48: six ints, two longs and forty-one strings.
 * writeTo emits every int and long unconditionally, and each string only when it is non-null.
 * readFrom reads the same tags in ascending order. No field is a nested struct, list or array, so
 * the class keeps no static templates. Because every string starts as "", a default instance
 * writes all forty-nine tags.
 */
package MTT;

public final class UpgradeRsp extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	/**
	 * An int at tag 0 that is always written, so even an empty response carries a result of 0.
	 */
	public int result;
	public String downloadUrl;
	public int upgradeType;
	public String newUrl;
	public String extraUrl;
	public String extraNewUrl;
	public int a;
	public int b;
	public String c;
	public String d;
	public String e;
	public String f;
	public String h;
	public String i;
	public String l;
	public String q;
	public String r;
	public String s;
	public String t;
	/**
	 * A separate int from upgradeType: this one sits at tag 19 and upgradeType at tag 2. Both are
	 * always written.
	 */
	public int updateType;
	public String updateText;
	public String diffMd5;
	public String patchInfo;
	public String targetMd5;
	public String fileName;
	/**
	 * A long at tag 25, written even when it is 0, so tag 25 is present in every stream this class
	 * writes.
	 */
	public long apkSize;
	public String featureText;
	public String releaseTime;
	public String appName;
	public String patchId;
	public String alternateUrl;
	public String themeId;
	public String themeVersion;
	public String replacementUrl;
	public String alternateReplacementUrl;
	public int upgradeMethod;
	public String versionText;
	public String patchUrl;
	public String apkUrl;
	/**
	 * Like apkSize, a long that is always written, here at tag 39.
	 */
	public long patchSize;
	public String patchMd5;
	public String apkMd5;
	public String incrPackageUrl;
	public String fullPackageUrl;
	public String title;
	public String description;
	/**
	 * Unlike apkSize and patchSize, this size is a string and is written only when non-null.
	 * Changing its Java type would change how tag 46 is encoded.
	 */
	public String fullPackageSize;
	public String incrPackageSize;
	public String incrPackageMd5;

	/**
	 * Every string starts as "", so writeTo emits all forty-nine tags unless a caller sets some
	 * string to null.
	 */
	public UpgradeRsp()
	{
		result = 0;
		downloadUrl = "";
		upgradeType = 0;
		newUrl = "";
		extraUrl = "";
		extraNewUrl = "";
		a = 0;
		b = 0;
		c = "";
		d = "";
		e = "";
		f = "";
		h = "";
		i = "";
		l = "";
		q = "";
		r = "";
		s = "";
		t = "";
		updateType = 0;
		updateText = "";
		diffMd5 = "";
		patchInfo = "";
		targetMd5 = "";
		fileName = "";
		apkSize = 0L;
		featureText = "";
		releaseTime = "";
		appName = "";
		patchId = "";
		alternateUrl = "";
		themeId = "";
		themeVersion = "";
		replacementUrl = "";
		alternateReplacementUrl = "";
		upgradeMethod = 0;
		versionText = "";
		patchUrl = "";
		apkUrl = "";
		patchSize = 0L;
		patchMd5 = "";
		apkMd5 = "";
		incrPackageUrl = "";
		fullPackageUrl = "";
		title = "";
		description = "";
		fullPackageSize = "";
		incrPackageSize = "";
		incrPackageMd5 = "";
	}

	/**
	 * Tags must stay in step with readFrom. A new field should take the next free tag, 49, rather
	 * than shift the tags after it; otherwise streams written before the change would be read into
	 * the wrong fields.
	 */
	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(result, 0);
		if(downloadUrl != null)
			jceoutputstream.write(downloadUrl, 1);
		jceoutputstream.write(upgradeType, 2);
		if(newUrl != null)
			jceoutputstream.write(newUrl, 3);
		if(extraUrl != null)
			jceoutputstream.write(extraUrl, 4);
		if(extraNewUrl != null)
			jceoutputstream.write(extraNewUrl, 5);
		jceoutputstream.write(a, 6);
		jceoutputstream.write(b, 7);
		if(c != null)
			jceoutputstream.write(c, 8);
		if(d != null)
			jceoutputstream.write(d, 9);
		if(e != null)
			jceoutputstream.write(e, 10);
		if(f != null)
			jceoutputstream.write(f, 11);
		if(h != null)
			jceoutputstream.write(h, 12);
		if(i != null)
			jceoutputstream.write(i, 13);
		if(l != null)
			jceoutputstream.write(l, 14);
		if(q != null)
			jceoutputstream.write(q, 15);
		if(r != null)
			jceoutputstream.write(r, 16);
		if(s != null)
			jceoutputstream.write(s, 17);
		if(t != null)
			jceoutputstream.write(t, 18);
		jceoutputstream.write(updateType, 19);
		if(updateText != null)
			jceoutputstream.write(updateText, 20);
		if(diffMd5 != null)
			jceoutputstream.write(diffMd5, 21);
		if(patchInfo != null)
			jceoutputstream.write(patchInfo, 22);
		if(targetMd5 != null)
			jceoutputstream.write(targetMd5, 23);
		if(fileName != null)
			jceoutputstream.write(fileName, 24);
		jceoutputstream.write(apkSize, 25);
		if(featureText != null)
			jceoutputstream.write(featureText, 26);
		if(releaseTime != null)
			jceoutputstream.write(releaseTime, 27);
		if(appName != null)
			jceoutputstream.write(appName, 28);
		if(patchId != null)
			jceoutputstream.write(patchId, 29);
		if(alternateUrl != null)
			jceoutputstream.write(alternateUrl, 30);
		if(themeId != null)
			jceoutputstream.write(themeId, 31);
		if(themeVersion != null)
			jceoutputstream.write(themeVersion, 32);
		if(replacementUrl != null)
			jceoutputstream.write(replacementUrl, 33);
		if(alternateReplacementUrl != null)
			jceoutputstream.write(alternateReplacementUrl, 34);
		jceoutputstream.write(upgradeMethod, 35);
		if(versionText != null)
			jceoutputstream.write(versionText, 36);
		if(patchUrl != null)
			jceoutputstream.write(patchUrl, 37);
		if(apkUrl != null)
			jceoutputstream.write(apkUrl, 38);
		// patchSize follows apkUrl here and in readFrom. It is the tag, not this position, that
		// pairs it with the read.
		jceoutputstream.write(patchSize, 39);
		if(patchMd5 != null)
			jceoutputstream.write(patchMd5, 40);
		if(apkMd5 != null)
			jceoutputstream.write(apkMd5, 41);
		if(incrPackageUrl != null)
			jceoutputstream.write(incrPackageUrl, 42);
		if(fullPackageUrl != null)
			jceoutputstream.write(fullPackageUrl, 43);
		if(title != null)
			jceoutputstream.write(title, 44);
		if(description != null)
			jceoutputstream.write(description, 45);
		if(fullPackageSize != null)
			jceoutputstream.write(fullPackageSize, 46);
		if(incrPackageSize != null)
			jceoutputstream.write(incrPackageSize, 47);
		if(incrPackageMd5 != null)
			jceoutputstream.write(incrPackageMd5, 48);
	}

	/**
	 * Every read is made with the required flag false. Primitives pass their current value in as
	 * the default, and strings go through readString.
	 */
	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		result = jceinputstream.read(result, 0, false);
		downloadUrl = jceinputstream.readString(1, false);
		upgradeType = jceinputstream.read(upgradeType, 2, false);
		newUrl = jceinputstream.readString(3, false);
		extraUrl = jceinputstream.readString(4, false);
		extraNewUrl = jceinputstream.readString(5, false);
		a = jceinputstream.read(a, 6, false);
		b = jceinputstream.read(b, 7, false);
		c = jceinputstream.readString(8, false);
		d = jceinputstream.readString(9, false);
		e = jceinputstream.readString(10, false);
		f = jceinputstream.readString(11, false);
		h = jceinputstream.readString(12, false);
		i = jceinputstream.readString(13, false);
		l = jceinputstream.readString(14, false);
		q = jceinputstream.readString(15, false);
		r = jceinputstream.readString(16, false);
		s = jceinputstream.readString(17, false);
		t = jceinputstream.readString(18, false);
		updateType = jceinputstream.read(updateType, 19, false);
		updateText = jceinputstream.readString(20, false);
		diffMd5 = jceinputstream.readString(21, false);
		patchInfo = jceinputstream.readString(22, false);
		targetMd5 = jceinputstream.readString(23, false);
		fileName = jceinputstream.readString(24, false);
		apkSize = jceinputstream.read(apkSize, 25, false);
		featureText = jceinputstream.readString(26, false);
		releaseTime = jceinputstream.readString(27, false);
		appName = jceinputstream.readString(28, false);
		patchId = jceinputstream.readString(29, false);
		alternateUrl = jceinputstream.readString(30, false);
		themeId = jceinputstream.readString(31, false);
		themeVersion = jceinputstream.readString(32, false);
		replacementUrl = jceinputstream.readString(33, false);
		alternateReplacementUrl = jceinputstream.readString(34, false);
		upgradeMethod = jceinputstream.read(upgradeMethod, 35, false);
		versionText = jceinputstream.readString(36, false);
		patchUrl = jceinputstream.readString(37, false);
		apkUrl = jceinputstream.readString(38, false);
		patchSize = jceinputstream.read(patchSize, 39, false);
		patchMd5 = jceinputstream.readString(40, false);
		apkMd5 = jceinputstream.readString(41, false);
		incrPackageUrl = jceinputstream.readString(42, false);
		fullPackageUrl = jceinputstream.readString(43, false);
		title = jceinputstream.readString(44, false);
		description = jceinputstream.readString(45, false);
		// fullPackageSize and incrPackageSize come back as strings, so any numeric use has to
		// parse them.
		fullPackageSize = jceinputstream.readString(46, false);
		incrPackageSize = jceinputstream.readString(47, false);
		incrPackageMd5 = jceinputstream.readString(48, false);
	}
}
