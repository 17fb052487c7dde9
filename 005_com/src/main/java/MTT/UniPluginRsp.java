package MTT;

public final class UniPluginRsp extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String listMd5;

	public UniPluginRsp()
	{
		listMd5 = "";
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(listMd5 != null)
			jceoutputstream.write(listMd5, 0);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		listMd5 = jceinputstream.readString(0, false);
	}
}
