/*
 * Enlarging takes a buffer twice the needed size from the pool, copies the written bytes and
 * returns the old array. Both write methods are synchronized so count and buf change together.
 */
package unnamed;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// ByteArrayOutputStream whose buffers are taken from and returned to a ByteArrayPool
public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
	private final ByteArrayPool pool;

	public PooledByteArrayOutputStream(final ByteArrayPool pool, final int size) {
		this.pool = pool;
		// The minimum request is 256 bytes, and the pool may hand back a larger array.
		buf = this.pool.getBuf(Math.max(size, 256));
	}

	@Override
	public void close() throws IOException {
		pool.returnBuf(buf);
		// Clearing buf drops this stream's reference once the array is back in the pool.
		buf = null;
		super.close();
	}

	@Override
	public void finalize() {
		pool.returnBuf(buf);
	}

	private void ensureCapacity(final int minCapacity) {
		// With 300 bytes written and a 256-byte array, writing 100 more requests an 800-byte
		// buffer.
		if (count + minCapacity > buf.length) {
			final byte[] newbuf = pool.getBuf((count + minCapacity) * 2);
			System.arraycopy(buf, 0, newbuf, 0, count);
			pool.returnBuf(buf);
			buf = newbuf;
		}
	}

	@Override
	public synchronized void write(final byte[] buffer, final int offset, final int len) {
		ensureCapacity(len);
		super.write(buffer, offset, len);
	}

	@Override
	public synchronized void write(final int oneByte) {
		ensureCapacity(1);
		super.write(oneByte);
	}
}
