/*
 * Wraps an AppDetail at JCE tag 0, and writeTo leaves the tag out when appDetail is null.
 */
package MTT;

public final class AppDetailRsp extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public AppDetail appDetail;

	public AppDetailRsp()
	{
		appDetail = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(appDetail != null)
			jceoutputstream.write(appDetail, 0);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// The static cache instance only tells the stream which type to decode at tag 0; it is
		// built once and reused.
		if(__cache_appDetail == null)
		{
			__cache_appDetail = new AppDetail();
		}
		appDetail = (AppDetail)jceinputstream.read(__cache_appDetail, 0, false);
	}
	static AppDetail __cache_appDetail;
}
