/*
 * Wraps a stream and adds up the bytes that reads and skips take from it; counter() returns the
 * running total.
 */
package synchro;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it.
 */
public class InputStreamCounter extends FilterInputStream {

	private long count;

	public InputStreamCounter(InputStream in) {
		super(in);
	}

	public long counter() {
		return count;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		// The -1 returned at end of stream is not counted.
		if (b >= 0)
			count++;
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int size) throws IOException {
		int n = super.read(buffer, offset, size);
		// Only positive results are added, so -1 at the end and 0 leave the count unchanged.
		if (n > 0)
			count += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long k = super.skip(n);
		// The count grows by the bytes actually skipped, not by the number asked for.
		count += k;
		return k;
	}
}
