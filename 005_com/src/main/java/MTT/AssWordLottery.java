/*
 * A JCE struct of string a, two string lists redNumbers and blueNumbers at tags 1 and 2, and three
 * strings at tags 3 to 5.
 */
package MTT;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class AssWordLottery extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String a;
	public ArrayList<String> redNumbers;
	public ArrayList<String> blueNumbers;
	public String infoFirst;
	public String infoSecond;
	public String subInfo;

	public AssWordLottery()
	{
		a = "";
		// Unlike the strings, the lists start null, so a fresh instance writes no tag 1 or tag 2
		// until lists are assigned.
		redNumbers = null;
		blueNumbers = null;
		infoFirst = "";
		infoSecond = "";
		subInfo = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(a != null)
			jceoutputstream.write(a, 0);
		if(redNumbers != null)
			jceoutputstream.write(redNumbers, 1);
		if(blueNumbers != null)
			jceoutputstream.write(blueNumbers, 2);
		if(infoFirst != null)
			jceoutputstream.write(infoFirst, 3);
		if(infoSecond != null)
			jceoutputstream.write(infoSecond, 4);
		if(subInfo != null)
			jceoutputstream.write(subInfo, 5);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		a = jceinputstream.readString(0, false);
		// The one-element string list is only a template that tells the stream to read a list of
		// strings; it is built on the first readFrom and then shared, as a static, by all
		// instances.
		if(__cache_redNumbers == null)
		{
			ArrayList<String> list0 = new ArrayList<>();
			list0.add("");
			__cache_redNumbers = list0;
		}
		// The cast is unchecked, which is why the class carries @SuppressWarnings.
		redNumbers = (ArrayList<String>)jceinputstream.read((Object)__cache_redNumbers, 1, false);
		if(__cache_blueNumbers == null)
		{
			ArrayList<String> list0 = new ArrayList<>();
			list0.add("");
			__cache_blueNumbers = list0;
		}
		blueNumbers = (ArrayList<String>)jceinputstream.read((Object)__cache_blueNumbers, 2, false);
		infoFirst = jceinputstream.readString(3, false);
		infoSecond = jceinputstream.readString(4, false);
		subInfo = jceinputstream.readString(5, false);
	}
	static ArrayList<String> __cache_redNumbers;
	static ArrayList<String> __cache_blueNumbers;
}
