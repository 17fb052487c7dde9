/*
 * A JCE struct of user and location data at tags 0 to 8 that can also persist itself. load reads a
 * file in the app's files directory into a new UserBase and records that file in the static sFile.
 * save serializes the current instance back to that file with the same encoding. equals compares
 * all nine fields, while hashCode uses only guid.
 */
package MTT;

public final class UserBase extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String imei;
	/**
	 * The only byte-array field. It is null by default, so writeTo leaves it out until it is set,
	 * and it alone feeds hashCode.
	 */
	public byte[] guid;
	public String qua;
	public String sessionId;
	public short lbsCode;
	public short lbsSubCode;
	public String lbsCountry;
	public String lbsProvince;
	public String city;

	public UserBase()
	{
		imei = "";
		guid = null;
		qua = "";
		sessionId = "";
		lbsCode = 0;
		lbsSubCode = 0;
		lbsCountry = "";
		lbsProvince = "";
		city = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(imei != null)
			jceoutputstream.write(imei, 0);
		if(guid != null)
			jceoutputstream.write(guid, 1);
		if(qua != null)
			jceoutputstream.write(qua, 2);
		if(sessionId != null)
			jceoutputstream.write(sessionId, 3);
		jceoutputstream.write(lbsCode, 4);
		jceoutputstream.write(lbsSubCode, 5);
		if(lbsCountry != null)
			jceoutputstream.write(lbsCountry, 6);
		if(lbsProvince != null)
			jceoutputstream.write(lbsProvince, 7);
		if(city != null)
			jceoutputstream.write(city, 8);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		imei = jceinputstream.readString(0, false);
		if(__cache_guid == null)
		{
			// A one-byte array is the shared template that tells read that tag 1 is a byte array.
			__cache_guid = new byte[] { 0 };
		}
		guid = (byte[])jceinputstream.read(__cache_guid, 1, false);
		qua = jceinputstream.readString(2, false);
		sessionId = jceinputstream.readString(3, false);
		lbsCode = jceinputstream.read(lbsCode, 4, false);
		lbsSubCode = jceinputstream.read(lbsSubCode, 5, false);
		lbsCountry = jceinputstream.readString(6, false);
		lbsProvince = jceinputstream.readString(7, false);
		city = jceinputstream.readString(8, false);
	}

	/** The file the last saved copy lives in; set by load. */
	static java.io.File sFile;

	/**
	 * Reads the copy saved by save() from the app's files directory. Answers an empty UserBase
	 * when there is none or it can't be read, so a first start always differs from it.
	 */
	public UserBase load(android.content.Context context)
	{
		// The path is rebuilt on every call and stored in the static field, so a later save on any
		// instance writes to this file.
		sFile = new java.io.File(context.getFilesDir(), "userbase.dat");
		// load does not read into this instance. It fills this fresh object and returns it.
		UserBase saved = new UserBase();
		try
		{
			byte data[] = java.nio.file.Files.readAllBytes(sFile.toPath());
			com.qq.taf.jce.JceInputStream jceinputstream = new com.qq.taf.jce.JceInputStream(data);
			// save sets the same encoding, so strings come back as they were written.
			jceinputstream.setServerEncoding("UTF-8");
			saved.readFrom(jceinputstream);
		}
		catch(Exception exception) { }
		return saved;
	}

	/**
	 * Writes this UserBase over the copy that load read. Does nothing before load.
	 */
	public void save()
	{
		if(sFile == null)
			return;
		try
		{
			com.qq.taf.jce.JceOutputStream jceoutputstream = new com.qq.taf.jce.JceOutputStream();
			jceoutputstream.setServerEncoding("UTF-8");
			writeTo(jceoutputstream);
			// Files.write with no options creates the file or truncates it first, so the old copy
			// is replaced rather than appended to. Any failure is swallowed, and the caller is not
			// told.
			java.nio.file.Files.write(sFile.toPath(), jceoutputstream.toByteArray());
		}
		catch(Exception exception) { }
	}

	/**
	 * All fields must match through JceUtil.equals, the guid bytes included.
	 */
	public boolean equals(Object obj)
	{
		if(!(obj instanceof UserBase))
			return false;
		UserBase userbase = (UserBase)obj;
		return com.qq.taf.jce.JceUtil.equals(imei, userbase.imei) && com.qq.taf.jce.JceUtil.equals(guid, userbase.guid) && com.qq.taf.jce.JceUtil.equals(qua, userbase.qua) && com.qq.taf.jce.JceUtil.equals(sessionId, userbase.sessionId) && com.qq.taf.jce.JceUtil.equals(lbsCode, userbase.lbsCode) && com.qq.taf.jce.JceUtil.equals(lbsSubCode, userbase.lbsSubCode) && com.qq.taf.jce.JceUtil.equals(lbsCountry, userbase.lbsCountry) && com.qq.taf.jce.JceUtil.equals(lbsProvince, userbase.lbsProvince) && com.qq.taf.jce.JceUtil.equals(city, userbase.city);
	}

	/**
	 * Hashes only guid, by content, with null giving 0. Objects that are equal under equals share
	 * a guid and therefore a hash, while objects that differ only in other fields may collide.
	 */
	public int hashCode()
	{
		return java.util.Arrays.hashCode(guid);
	}
	static byte[] __cache_guid;
}
