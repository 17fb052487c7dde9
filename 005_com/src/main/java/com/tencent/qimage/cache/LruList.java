package com.tencent.qimage.cache;

/**
 * Doubly linked list in recency order: the most recently used node at the head, the least at the
 * tail.
 */
public class LruList
{
  private final LruNode head = new LruNode(null);
  private final LruNode tail = new LruNode(null);

  public LruList()
  {
    this.head.next = this.tail;
    this.tail.prev = this.head;
  }

  /** Adds a node for the value at the head. */
  public LruNode insert(Object paramObject)
  {
    LruNode localLruNode = new LruNode(paramObject);
    relink(localLruNode);
    return localLruNode;
  }

  /** Puts an unlinked node back at the head. */
  public void relink(LruNode paramLruNode)
  {
    paramLruNode.prev = this.head;
    paramLruNode.next = this.head.next;
    this.head.next.prev = paramLruNode;
    this.head.next = paramLruNode;
  }

  /** Unlinks and returns the tail node, or null when the list is empty. */
  public LruNode removeLast()
  {
    LruNode localLruNode = this.tail.prev;
    if (localLruNode == this.head)
      return null;
    localLruNode.unlink();
    return localLruNode;
  }
}
