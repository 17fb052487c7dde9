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
  public LruNode insert(Object value)
  {
    LruNode node = new LruNode(value);
    relink(node);
    return node;
  }

  /** Puts an unlinked node back at the head. */
  public void relink(LruNode node)
  {
    node.prev = this.head;
    node.next = this.head.next;
    this.head.next.prev = node;
    this.head.next = node;
  }

  /** Unlinks and returns the tail node, or null when the list is empty. */
  public LruNode removeLast()
  {
    LruNode node = this.tail.prev;
    if (node == this.head)
      return null;
    node.unlink();
    return node;
  }
}
