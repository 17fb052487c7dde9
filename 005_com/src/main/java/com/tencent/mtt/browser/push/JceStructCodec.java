/*
 * Converts between byte arrays and JCE structs, with typed wrappers for several stat and report
 * structs. Every typed parse method delegates to decodeStruct, which builds an empty instance of
 * the requested class and fills it from the buffer. decodeStruct and encodeStruct both set UTF-8
 * as the string encoding, so strings written by one read back the same through the other. Neither
 * method throws: on bad input both return null.
 */
package com.tencent.mtt.browser.push;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.STCommonAppInfo;
import MTT.StatMetrics;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.mtt.base.stat.CommStatData;

public class JceStructCodec
{

	public static VideoStatPlayInfo parseVideoStatPlayInfo(byte[] buffer)
	{
		return decodeStruct(VideoStatPlayInfo.class, buffer);
	}

	public static UserBehaviorPV parseUserBehaviorPV(byte[] buffer)
	{
		return decodeStruct(UserBehaviorPV.class, buffer);
	}

	public static CommStatData parseCommStatData(byte[] buffer)
	{
		return decodeStruct(CommStatData.class, buffer);
	}

	public static STCommonAppInfo parseCommonAppInfo(byte[] buffer)
	{
		return decodeStruct(STCommonAppInfo.class, buffer);
	}

	public static ETPV parseEtpv(byte[] buffer)
	{
		return decodeStruct(ETPV.class, buffer);
	}

	public static CommContentPV parseCommContentPV(byte[] buffer)
	{
		return decodeStruct(CommContentPV.class, buffer);
	}

	public static StatMetrics parseStatMetrics(byte[] buffer)
	{
		return decodeStruct(StatMetrics.class, buffer);
	}

	/**
	 * The class must have an accessible no-argument constructor for newInstance. A null or empty
	 * buffer skips decoding and returns null. Any Throwable from building or reading the struct is
	 * caught, so a truncated or malformed buffer also gives null rather than a half-filled struct.
	 */
	public static <T extends JceStruct> T decodeStruct(Class<T> classType, byte[] buffer)
	{
		T req = null;
		if ((buffer != null) && (buffer.length != 0))
		try
		{
			req = classType.newInstance();
			JceInputStream jis = new JceInputStream(buffer);
			jis.setServerEncoding("UTF-8");
			req.readFrom(jis);
		}
		catch (Throwable e)
		{
			req = null;
		}
		return req;
	}

	/**
	 * Returns null for a null struct, and also when writeTo throws an Exception, because data is
	 * only assigned after the whole write succeeds.
	 */
	public static byte[] encodeStruct(JceStruct struct)
	{
		byte[] data = null;
		if (struct == null)
			return null;
		try
		{
			JceOutputStream jos = new JceOutputStream();
			jos.setServerEncoding("UTF-8");
			struct.writeTo(jos);
			data = jos.toByteArray();
		}
		catch (Exception e)
		{
		}
		return data;
	}

}
