package com.tencent.mtt.browser.push.content;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for pushed content, root class for all content
 */
public abstract class PContent
{
    public String title;

    public String url;

    private Map<String, String> extras; // all possible extra fields

    public void setUrl(String url){
        this.url = url;
    }

    /**
     * The depth field of the content, default value is 0
     */
    protected int depth = 0;

    /**
     * The start field of the content, default value is 0
     */
    protected int start = 0;

    /**
     * The flags field of the content, default value is 0
     */
    protected int flags = 0;

    /**
     * The level field of the content, default value is 0
     */
    protected int level = 0;

    /**
     * @return The children of the content, if exist, otherwise null. Attention only
     *         PContentGroup will contain a list of child contents
     */
    public List<PContent> getChildren()
    {
        // Every content type that does not override this throws. Only PContentGroup overrides it,
        // so callers must know they hold a group first.
        throw new UnsupportedOperationException("only \"PContent\" supports this operation!");
    }

    /**
     * Add a child content to the list. Attention this method can only be invoked on
     * PContentGroup, invoked on child type will result UnsupportedOperationException
     * 
     * @param content
     *            A new child
     */
    public void addChild(PContent content)
    {
        // Same rule as getChildren: on any non-group content this throws instead of ignoring the
        // child.
        throw new UnsupportedOperationException("only \"PContent\" supports this operation!");
    }

    /**
     * Get the extra field of the content. When a field is not supported by a special
     * content type, method can also be invoked on it, but the return value should be
     * "null" and this must be tolerated in the consumer side
     * 
     * @param name
     *            The name of the extra field
     * @return The corresponding value of the filed name if it exists, otherwise null
     */
    public String getExtra(String name)
    {
        // Returns null both when the name is absent and when no extra has ever been put, because
        // the map is only created by the first putExtra.
        return extras != null ? extras.get(name) : null;
    }

    /**
     * Put a name -> value entry into extra map. Method should be invoked in pair with
     * getExtra() to ensure that both producer and consumer of the content can agreed
     * on the protocol of the extra field name
     * 
     * @param name
     *            The name of extra field
     * @param value
     *            The value of field name
     */
    public void putExtra(String name, String value)
    {
        // The map is created on the first put, so contents that never get extras carry no map. A
        // later put with the same name replaces the earlier value.
        if (extras == null)
        {
            extras = new HashMap<String, String>();
        }

        extras.put(name, value);
    }
}
