/*
 * Pairs two FastLink records with an action code. It nests them under JCE tags 0 and 1, with the
 * action at tag 2.
 */
package MTT;

public final class FastLinkAction extends com.qq.taf.jce.JceStruct
	implements Cloneable
{

	public FastLink firstLink;
	public FastLink secondLink;
	public int actionType;

	public FastLinkAction()
	{
		firstLink = null;
		secondLink = null;
		actionType = 0;
	}

	public void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream)
	{
		if(firstLink != null)
			jceoutputstream.write(firstLink, 0);
		if(secondLink != null)
			jceoutputstream.write(secondLink, 1);
		jceoutputstream.write(actionType, 2);
	}

	public void readFrom(com.qq.taf.jce.JceInputStream jceinputstream)
	{
		// Default FastLink instances are lazily created and shared as templates, so the stream
		// decodes tags 0 and 1 as nested FastLink structs.
		if(__cache_firstLink == null)
			__cache_firstLink = new FastLink();
		// When tag 0 is absent, readFrom does not decode a nested struct there.
		firstLink = (FastLink)jceinputstream.read(__cache_firstLink, 0, false);
		if(__cache_secondLink == null)
			__cache_secondLink = new FastLink();
		secondLink = (FastLink)jceinputstream.read(__cache_secondLink, 1, false);
		actionType = jceinputstream.read(actionType, 2, false);
	}
	/**
	 * Static templates for the two nested links, shared by every FastLinkAction.
	 */
	static FastLink __cache_firstLink;
	static FastLink __cache_secondLink;
}
