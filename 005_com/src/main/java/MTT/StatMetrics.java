/*
 * Sixteen positional values of mixed type (strings, longs, ints and booleans), each bound to tag
 * n-1 for the nth field, moved through a JCE tagged stream by writeTo and readFrom. A second
 * constructor fills all sixteen at once in tag order. Numbers and booleans are always written;
 * strings only when non-null.
 */
package MTT;

public final class StatMetrics extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String firstMetric;
	public long secondMetric;
	public long thirdMetric;
	public int fourthMetric;
	public String fifthMetric;
	public boolean sixthMetric;
	public int seventhMetric;
	public String eighthMetric;
	public boolean ninthMetric;
	public int tenthMetric;
	public int eleventhMetric;
	public int twelfthMetric;
	public String thirteenthMetric;
	public String fourteenthMetric;
	public String fifteenthMetric;
	public String sixteenthMetric;

	public StatMetrics()
	{
		// The no-argument constructor starts strings empty rather than null, so a fresh object
		// writes every tag from 0 to 15.
		firstMetric = "";
		secondMetric = 0L;
		thirdMetric = 0L;
		fourthMetric = 0;
		fifthMetric = "";
		sixthMetric = false;
		seventhMetric = 0;
		eighthMetric = "";
		ninthMetric = false;
		tenthMetric = 0;
		eleventhMetric = 0;
		twelfthMetric = 0;
		thirteenthMetric = "";
		fourteenthMetric = "";
		fifteenthMetric = "";
		sixteenthMetric = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		// Tags run 0 to 15 in field order: firstMetric is tag 0 and sixteenthMetric tag 15, so
		// each tag is one less than the ordinal in the field's name.
		if(firstMetric != null)
			jceoutputstream.write(firstMetric, 0);
		jceoutputstream.write(secondMetric, 1);
		jceoutputstream.write(thirdMetric, 2);
		jceoutputstream.write(fourthMetric, 3);
		if(fifthMetric != null)
			jceoutputstream.write(fifthMetric, 4);
		// Booleans are written like the numbers, with no null check, since a primitive cannot be
		// null.
		jceoutputstream.write(sixthMetric, 5);
		jceoutputstream.write(seventhMetric, 6);
		if(eighthMetric != null)
			jceoutputstream.write(eighthMetric, 7);
		jceoutputstream.write(ninthMetric, 8);
		jceoutputstream.write(tenthMetric, 9);
		jceoutputstream.write(eleventhMetric, 10);
		jceoutputstream.write(twelfthMetric, 11);
		if(thirteenthMetric != null)
			jceoutputstream.write(thirteenthMetric, 12);
		if(fourteenthMetric != null)
			jceoutputstream.write(fourteenthMetric, 13);
		if(fifteenthMetric != null)
			jceoutputstream.write(fifteenthMetric, 14);
		if(sixteenthMetric != null)
			jceoutputstream.write(sixteenthMetric, 15);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// All reads pass false, so a missing tag is not an error: numeric and boolean fields keep
		// the value passed in, which after the no-argument constructor is 0 or false.
		firstMetric = jceinputstream.readString(0, false);
		secondMetric = jceinputstream.read(secondMetric, 1, false);
		thirdMetric = jceinputstream.read(thirdMetric, 2, false);
		fourthMetric = jceinputstream.read(fourthMetric, 3, false);
		fifthMetric = jceinputstream.readString(4, false);
		sixthMetric = jceinputstream.read(sixthMetric, 5, false);
		seventhMetric = jceinputstream.read(seventhMetric, 6, false);
		eighthMetric = jceinputstream.readString(7, false);
		ninthMetric = jceinputstream.read(ninthMetric, 8, false);
		tenthMetric = jceinputstream.read(tenthMetric, 9, false);
		eleventhMetric = jceinputstream.read(eleventhMetric, 10, false);
		twelfthMetric = jceinputstream.read(twelfthMetric, 11, false);
		thirteenthMetric = jceinputstream.readString(12, false);
		fourteenthMetric = jceinputstream.readString(13, false);
		fifteenthMetric = jceinputstream.readString(14, false);
		sixteenthMetric = jceinputstream.readString(15, false);
	}

	/**
	 * All sixteen metrics in tag order.
	 */
	public StatMetrics(String firstMetric, long secondMetric, long thirdMetric, int fourthMetric, String fifthMetric, boolean sixthMetric, int seventhMetric, String eighthMetric, boolean ninthMetric, int tenthMetric, int eleventhMetric, int twelfthMetric, String thirteenthMetric, String fourteenthMetric, String fifteenthMetric, String sixteenthMetric)
	{
		// Values are stored as given, with no checks; a null string passed here is left out later
		// by writeTo, and the eleventh parameter lands in eleventhMetric at tag 10.
		this.firstMetric = firstMetric;
		this.secondMetric = secondMetric;
		this.thirdMetric = thirdMetric;
		this.fourthMetric = fourthMetric;
		this.fifthMetric = fifthMetric;
		this.sixthMetric = sixthMetric;
		this.seventhMetric = seventhMetric;
		this.eighthMetric = eighthMetric;
		this.ninthMetric = ninthMetric;
		this.tenthMetric = tenthMetric;
		this.eleventhMetric = eleventhMetric;
		this.twelfthMetric = twelfthMetric;
		this.thirteenthMetric = thirteenthMetric;
		this.fourteenthMetric = fourteenthMetric;
		this.fifteenthMetric = fifteenthMetric;
		this.sixteenthMetric = sixteenthMetric;
	}
}
