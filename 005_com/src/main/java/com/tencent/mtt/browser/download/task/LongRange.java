/*
 * Holds a mutable pair of long bounds, start and end.
 */
package com.tencent.mtt.browser.download.task;

public class LongRange {
	public long start;
	public long end;
	
	public LongRange(long fr, long to)
	{
		start = fr;
		end = to;
	}
}
