/*
 * A ByteArrayOutputStream whose backing arrays come from a Volley ByteArrayPool and go back to it
 * when they are replaced, on close, or on finalize.
 */
package com.iqiyi.gamesdk.utils.network.toolbox;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream{
  private final ByteArrayPool pool;
  
  public PooledByteArrayOutputStream(ByteArrayPool pool, int size){
    this.pool=pool;
    // The first buffer is at least 256 bytes, even for a smaller requested size.
    buf = this.pool.getBuf(Math.max(size, 256));
  }
  
  @Override
  public void close() throws IOException{
    pool.returnBuf(buf);
    buf = null;
    super.close();
  }

  @Override
  public void finalize(){
    pool.returnBuf(buf);
  }
  
  private void ensureCapacity(int extra) {
    if (count + extra > buf.length) {
      // Grows to twice the needed size. Example: count 200 plus 100 extra against a 256-byte
      // buffer requests 600. The old buffer goes back to the pool after its bytes are copied.
      byte[] newbuf = pool.getBuf((count + extra) * 2);
      System.arraycopy(buf, 0, newbuf, 0, count);
      pool.returnBuf(buf);
      buf = newbuf;
    }
  }
  
  @Override
  public synchronized void write(byte[] buffer, int offset, int len){
    ensureCapacity(len);
    super.write(buffer, offset, len);
  }
  
  @Override
  public synchronized void write(int oneByte){
    ensureCapacity(1);
    super.write(oneByte);
  }
}
