/*
 * Holds the result of a channel URL check: a return code, channel identity, timing, status and
 * type. It also holds an optional list of detected URLs. It is read and written through JCE tags 0
 * to 8.
 */
package MTT;

import java.util.ArrayList;

public final class ChannelUrlDetectResp extends com.qq.taf.jce.JceStruct
{

	public int retCode;
	public String channelId;
	public String channelName;
	public long detectTime;
	public String detectUrl;
	public String detectMessage;
	public int detectStatus;
	public int detectType;
	public ArrayList<String> detectUrlList;

	public ChannelUrlDetectResp()
	{
		retCode = 0;
		channelId = "";
		channelName = "";
		detectTime = 0L;
		detectUrl = "";
		detectMessage = "";
		detectStatus = 0;
		detectType = 0;
		// The list starts null, so tag 8 is skipped on write until a caller supplies one.
		detectUrlList = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(retCode, 0);
		if(channelId != null)
			jceoutputstream.write(channelId, 1);
		if(channelName != null)
			jceoutputstream.write(channelName, 2);
		jceoutputstream.write(detectTime, 3);
		if(detectUrl != null)
			jceoutputstream.write(detectUrl, 4);
		if(detectMessage != null)
			jceoutputstream.write(detectMessage, 5);
		jceoutputstream.write(detectStatus, 6);
		jceoutputstream.write(detectType, 7);
		if(detectUrlList != null)
			jceoutputstream.write(detectUrlList, 8);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		retCode = jceinputstream.read(retCode, 0, false);
		channelId = jceinputstream.readString(1, false);
		channelName = jceinputstream.readString(2, false);
		detectTime = jceinputstream.read(detectTime, 3, false);
		detectUrl = jceinputstream.readString(4, false);
		detectMessage = jceinputstream.readString(5, false);
		detectStatus = jceinputstream.read(detectStatus, 6, false);
		detectType = jceinputstream.read(detectType, 7, false);
		// A list holding one empty string is only a template. Its element tells the decoder that
		// tag 8 is a list of strings. It is created on the first read and shared afterwards.
		if(__cache_vDetectUrlList == null)
		{
			__cache_vDetectUrlList = new ArrayList<>();
			__cache_vDetectUrlList.add("");
		}
		detectUrlList = (ArrayList)jceinputstream.read(__cache_vDetectUrlList, 8, false);
	}
	/**
	 * Static template shared by all instances.
	 */
	static ArrayList<String> __cache_vDetectUrlList;
}
