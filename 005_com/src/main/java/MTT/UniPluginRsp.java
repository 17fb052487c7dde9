/*
 * A JCE struct that pairs listMd5 at tag 0 with a list of PluginItem at tag 1. A null list is not
 * written.
 */
package MTT;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public final class UniPluginRsp extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public String listMd5;
	public ArrayList<PluginItem> vPluginList;

	public UniPluginRsp()
	{
		listMd5 = "";
		vPluginList = null;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(listMd5 != null)
			jceoutputstream.write(listMd5, 0);
		if(vPluginList != null)
			jceoutputstream.write(vPluginList, 1);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		listMd5 = jceinputstream.readString(0, false);
		// A one-element list holding a fresh PluginItem is built once and shared. It is the
		// template that tells read the element type of the tag 1 list.
		if(__cache_vPluginList == null)
		{
			ArrayList<PluginItem> list0 = new ArrayList<>();
			list0.add(new PluginItem());
			__cache_vPluginList = list0;
		}
		vPluginList = (ArrayList<PluginItem>)jceinputstream.read((Object)__cache_vPluginList, 1, false);
	}
	static ArrayList<PluginItem> __cache_vPluginList;
}
