package com.tencent.qimage.cache;

/**
 * A node of LruList holding one key.
 */
public class LruNode
{
  public Object value;
  LruNode prev;
  LruNode next;

  LruNode(Object value)
  {
    this.value = value;
  }

  /** Takes the node out of its list; a node not in a list is left alone. */
  public void unlink()
  {
    if (this.prev != null)
      this.prev.next = this.next;
    if (this.next != null)
      this.next.prev = this.prev;
    this.prev = null;
    this.next = null;
  }
}
