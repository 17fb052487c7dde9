/*
 * Seven strings at JCE tags 0 to 6: a, b, temperature, two info strings and two subInfo strings.
 * temperature is held as text, not as a number.
 */
package MTT;

public final class AssWordWeather extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String a;
	public String b;
	public String temperature;
	public String infoFirst;
	public String infoSecond;
	public String subInfoFirst;
	public String subInfoSecond;

	public AssWordWeather()
	{
		a = "";
		b = "";
		temperature = "";
		infoFirst = "";
		infoSecond = "";
		subInfoFirst = "";
		subInfoSecond = "";
	}

	/**
	 * Each string is written only when it is non-null, and the tags go out in ascending order.
	 */
	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(a != null)
			jceoutputstream.write(a, 0);
		if(b != null)
			jceoutputstream.write(b, 1);
		if(temperature != null)
			jceoutputstream.write(temperature, 2);
		if(infoFirst != null)
			jceoutputstream.write(infoFirst, 3);
		if(infoSecond != null)
			jceoutputstream.write(infoSecond, 4);
		if(subInfoFirst != null)
			jceoutputstream.write(subInfoFirst, 5);
		if(subInfoSecond != null)
			jceoutputstream.write(subInfoSecond, 6);
	}

	/**
	 * Each tag is read with the require flag false, in the same order that writeTo writes them.
	 */
	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		a = jceinputstream.readString(0, false);
		b = jceinputstream.readString(1, false);
		temperature = jceinputstream.readString(2, false);
		infoFirst = jceinputstream.readString(3, false);
		infoSecond = jceinputstream.readString(4, false);
		subInfoFirst = jceinputstream.readString(5, false);
		subInfoSecond = jceinputstream.readString(6, false);
	}
}
