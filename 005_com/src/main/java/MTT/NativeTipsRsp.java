/*
 * Reply record of int flags and codes mixed with strings for an icon, tips text, a jump address, a
 * text and a button label, carried over a JCE tagged stream at tags 0 to 10 in field order.
 * writeTo always emits the six ints and drops null strings; readFrom takes each tag back, keeping
 * an int's current value when its tag is missing.
 */
package MTT;

public final class NativeTipsRsp extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public int hitFlag;
	public int vipFlag;
	public String icon;
	public int iconType;
	public String tips;
	public int showIconFlag;
	public String jumpUrl;
	public int type;
	public int status;
	public String text;
	public String buttonText;

	public NativeTipsRsp()
	{
		hitFlag = 0;
		vipFlag = 0;
		icon = "";
		iconType = 0;
		tips = "";
		showIconFlag = 0;
		jumpUrl = "";
		type = 0;
		status = 0;
		text = "";
		buttonText = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		jceoutputstream.write(hitFlag, 0);
		jceoutputstream.write(vipFlag, 1);
		if(icon != null)
			jceoutputstream.write(icon, 2);
		jceoutputstream.write(iconType, 3);
		if(tips != null)
			jceoutputstream.write(tips, 4);
		jceoutputstream.write(showIconFlag, 5);
		if(jumpUrl != null)
			jceoutputstream.write(jumpUrl, 6);
		// type and status follow jumpUrl at tags 7 and 8; a new field needs tag 11 or later so
		// that every existing tag keeps its meaning on both sides.
		jceoutputstream.write(type, 7);
		jceoutputstream.write(status, 8);
		if(text != null)
			jceoutputstream.write(text, 9);
		if(buttonText != null)
			jceoutputstream.write(buttonText, 10);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		hitFlag = jceinputstream.read(hitFlag, 0, false);
		vipFlag = jceinputstream.read(vipFlag, 1, false);
		icon = jceinputstream.readString(2, false);
		iconType = jceinputstream.read(iconType, 3, false);
		tips = jceinputstream.readString(4, false);
		showIconFlag = jceinputstream.read(showIconFlag, 5, false);
		jumpUrl = jceinputstream.readString(6, false);
		type = jceinputstream.read(type, 7, false);
		status = jceinputstream.read(status, 8, false);
		text = jceinputstream.readString(9, false);
		buttonText = jceinputstream.readString(10, false);
	}
}
