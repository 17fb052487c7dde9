/*
 * Keeps 8192-byte chunks of download data in two ways. Each instance is a first-in, first-out
 * queue of chunks guarded by one lock. The static obtain and recycle share one pool across all
 * instances: obtain hands out a reused chunk reset to an empty range, or a new one.
 */
package com.tencent.mtt.browser.download.task;

import com.tencent.mtt.uifw2.base.ui.support.util.ObjectPool;

import java.util.LinkedList;

public class BufferPool
{
  private volatile LinkedList<Chunk> chunks;
  private Object lock = new Object();
  
  public BufferPool()
  {
    this.chunks = new LinkedList();
  }
  
  public int size()
  {
    synchronized (this.lock)
    {
      return this.chunks.size();
    }
  }
  
  public void addChunk(Chunk chunk)
  {
    synchronized (this.lock)
    {
      this.chunks.addLast(chunk);
    }
  }
  
  public Chunk takeChunk()
  {
    synchronized (this.lock)
    {
      // Returns null on an empty queue rather than waiting, so callers must check the result.
      if (this.chunks.size() > 0)
      {
        return this.chunks.removeFirst();
      }
      return null;
    }
  }
  
  public static class Chunk
  {
    /**
     * Read by each constructor, so a change affects only chunks created afterwards; pooled chunks
     * keep their old length.
     */
    public static int bufferSize = 8192;
    public int bufferLength;
    public int used;
    public int startPos;
    public int endPos;
    public long offset;
    public byte[] data;
    
    /**
     * Clears the range and use count but keeps data, so a reused chunk still holds its last bytes
     * until they are overwritten.
     */
    void reset()
    {
      this.startPos = -1;
      this.endPos = -1;
      this.offset = -1L;
      this.used = 0;
    }
    
    public void setRange(int startPos, int endPos, long offset)
    {
      this.startPos = startPos;
      this.endPos = endPos;
      this.offset = offset;
    }
    
    public Chunk()
    {
      this.bufferLength = bufferSize;
      
      this.used = 0;
      
      this.startPos = -1;
      this.endPos = -1;
      this.offset = -1L;
      
      this.data = new byte[this.bufferLength];
    }
  }
  

  private static ObjectPool<Chunk> pool = null;
  private static int reusedCount = 0;
  private static int obtainCount = 0;
  
  public static synchronized Chunk obtain()
  {
    obtainCount += 1;
    
    if (pool == null)
    {
      pool = new ObjectPool<>(20);
    }
    Chunk buffer = pool.acquire();
    if (buffer != null)
    {
      reusedCount += 1;
      
      buffer.reset();
    }
    else
    {
      if (obtainCount % 200 == 0) {
      }
      buffer = new Chunk();
    }
    return buffer;
  }
  
  public static synchronized void recycle(Chunk buffer) {
    try {
      pool.release(buffer);
    }
    catch (Exception e) {}
  }
}
