/*
 * Leaf content with no members of its own; child operations throw.
 */
package com.tencent.mtt.browser.push.content;

public class PContentItem extends PContent
{
}
