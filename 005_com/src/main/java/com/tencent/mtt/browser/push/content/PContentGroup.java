package com.tencent.mtt.browser.push.content;

import java.util.ArrayList;
import java.util.List;

/**
 * Content type of Group, a group contains a list of child contents.
 */
public class PContentGroup extends PContent
{

    private List<PContent> children; // child contents for this group

    @Override
    public void addChild(PContent content)
    {
        // Null children are silently dropped. The list is created on the first non-null child and
        // keeps insertion order.
        if (content != null)
        {
            if (children == null)
            {
                children = new ArrayList<PContent>();
               
            }
            children.add(content);
        }
    }

    @Override
    public List<PContent> getChildren()
    {
        // Returns null, not an empty list, until a child has been added. Otherwise it returns the
        // group's own list.
        return children;
    }
}
