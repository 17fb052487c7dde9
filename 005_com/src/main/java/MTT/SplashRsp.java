/*
 * Splash reply: time bounds, show limits, three SplashButtonCtl controls, share texts, display
 * settings, a resource address, a list of SplashButton and raw image bytes, carried over a JCE
 * tagged stream at tags 0 to 15 in field order. writeTo always writes the numbers and skips null
 * objects, strings, the list and the array; readFrom reads each tag back, using static samples
 * shared by all instances to tell the decoder what to build for tags 5, 6, 7, 12 and 15.
 */
package MTT;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class SplashRsp extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public long startTime;
	public long endTime;
	public int maxShowTimes;
	public long timestamp;
	public int interval;
	public SplashButtonCtl skipButtonCtl;
	public SplashButtonCtl shareButtonCtl;
	public SplashButtonCtl downloadButtonCtl;
	public String shareTitle;
	public String shareText;
	public int displayMode;
	public String resourceUrl;
	public ArrayList<SplashButton> buttons;
	public int webMode;
	public int showType;
	public byte[] imageData;

	public SplashRsp()
	{
		startTime = 0L;
		endTime = 0L;
		maxShowTimes = 0;
		timestamp = 0L;
		interval = 0;
		skipButtonCtl = null;
		shareButtonCtl = null;
		downloadButtonCtl = null;
		shareTitle = "";
		shareText = "";
		displayMode = 0;
		resourceUrl = "";
		buttons = null;
		webMode = 0;
		showType = 0;
		imageData = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(startTime, 0);
		jceoutputstream.write(endTime, 1);
		jceoutputstream.write(maxShowTimes, 2);
		jceoutputstream.write(timestamp, 3);
		jceoutputstream.write(interval, 4);
		// The three button controls share one type but have their own tags 5, 6 and 7, so swapping
		// them on either side would mix up the skip, share and download settings.
		if(skipButtonCtl != null)
			jceoutputstream.write(skipButtonCtl, 5);
		if(shareButtonCtl != null)
			jceoutputstream.write(shareButtonCtl, 6);
		if(downloadButtonCtl != null)
			jceoutputstream.write(downloadButtonCtl, 7);
		if(shareTitle != null)
			jceoutputstream.write(shareTitle, 8);
		if(shareText != null)
			jceoutputstream.write(shareText, 9);
		jceoutputstream.write(displayMode, 10);
		if(resourceUrl != null)
			jceoutputstream.write(resourceUrl, 11);
		if(buttons != null)
			jceoutputstream.write(buttons, 12);
		jceoutputstream.write(webMode, 13);
		jceoutputstream.write(showType, 14);
		if(imageData != null)
			jceoutputstream.write(imageData, 15);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		startTime = jceinputstream.read(startTime, 0, false);
		endTime = jceinputstream.read(endTime, 1, false);
		maxShowTimes = jceinputstream.read(maxShowTimes, 2, false);
		timestamp = jceinputstream.read(timestamp, 3, false);
		interval = jceinputstream.read(interval, 4, false);
		// Each control has its own sample, created once on the first read; all three are empty
		// SplashButtonCtl objects that show the decoder which struct type to expect.
		if(__cache_skipButtonCtl == null)
		{
			__cache_skipButtonCtl = new SplashButtonCtl();
		}
		skipButtonCtl = (SplashButtonCtl)jceinputstream.read(__cache_skipButtonCtl, 5, false);
		if(__cache_shareButtonCtl == null)
		{
			__cache_shareButtonCtl = new SplashButtonCtl();
		}
		shareButtonCtl = (SplashButtonCtl)jceinputstream.read(__cache_shareButtonCtl, 6, false);
		if(__cache_downloadButtonCtl == null)
		{
			__cache_downloadButtonCtl = new SplashButtonCtl();
		}
		downloadButtonCtl = (SplashButtonCtl)jceinputstream.read(__cache_downloadButtonCtl, 7, false);
		shareTitle = jceinputstream.readString(8, false);
		shareText = jceinputstream.readString(9, false);
		displayMode = jceinputstream.read(displayMode, 10, false);
		resourceUrl = jceinputstream.readString(11, false);
		// The button sample list holds one empty SplashButton so the decoder knows the element
		// type for tag 12.
		if(__cache_buttons == null)
		{
			ArrayList<SplashButton> list0 = new ArrayList<>();
			list0.add(new SplashButton());
			__cache_buttons = list0;
		}
		buttons = (ArrayList<SplashButton>)jceinputstream.read((Object)__cache_buttons, 12, false);
		webMode = jceinputstream.read(webMode, 13, false);
		showType = jceinputstream.read(showType, 14, false);
		// A one-byte sample marks tag 15 as a byte array; imageData gets the decoded bytes.
		if(__cache_imageData == null)
		{
			__cache_imageData = new byte[] { 0 };
		}
		imageData = (byte[])jceinputstream.read(__cache_imageData, 15, false);
	}
	static SplashButtonCtl __cache_skipButtonCtl;
	static SplashButtonCtl __cache_shareButtonCtl;
	static SplashButtonCtl __cache_downloadButtonCtl;
	static ArrayList<SplashButton> __cache_buttons;
	static byte[] __cache_imageData;
}
