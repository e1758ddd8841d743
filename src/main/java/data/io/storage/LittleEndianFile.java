/*
 * Wraps a RandomAccessFile and reads multi-byte numbers low byte first, the reverse of
 * RandomAccessFile's own readShort and readInt. The other calls pass straight through.
 */
package data.io.storage;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile read in little-endian order (the archives' byte order).
 */
public class LittleEndianFile {

	private final RandomAccessFile file;

	public LittleEndianFile(String path, String mode) throws IOException {
		file = new RandomAccessFile(path, mode);
	}

	public int read() throws IOException {
		return file.read();
	}

	public int read(byte[] buffer) throws IOException {
		return file.read(buffer);
	}

	public int read(byte[] buffer, int offset, int size) throws IOException {
		return file.read(buffer, offset, size);
	}

	public short readShort() throws IOException {
		int b0 = file.read(), b1 = file.read();
		// read returns -1 at end of file, so a negative result means fewer than two bytes were
		// left.
		if ((b0 | b1) < 0)
			throw new EOFException();
		// Bytes 0x34 then 0x12 give 0x1234.
		return (short) (b0 | (b1 << 8));
	}

	public int readInt() throws IOException {
		// Values of 2^31 and above wrap to negative: bytes FF FF FF FF give -1.
		return (int) readUnsignedInt();
	}

	public long readUnsignedInt() throws IOException {
		byte[] b = new byte[4];
		// readFully throws EOFException when fewer than four bytes remain.
		file.readFully(b);
		// Masking with 0xFFL stops each byte's sign extension: bytes 01 00 00 80 give 0x80000001,
		// which is 2147483649.
		return (b[0] & 0xFFL) | ((b[1] & 0xFFL) << 8) | ((b[2] & 0xFFL) << 16) | ((b[3] & 0xFFL) << 24);
	}

	/** Reads byteLen bytes as UTF-8 text. */
	public String readString(int byteLen) throws IOException {
		byte[] b = new byte[byteLen];
		file.readFully(b);
		// byteLen counts bytes, not characters. A UTF-8 sequence cut off at the end decodes to a
		// replacement character.
		return new String(b, "UTF-8");
	}

	public void seek(long pos) throws IOException {
		file.seek(pos);
	}

	public long getFilePointer() throws IOException {
		return file.getFilePointer();
	}

	public long length() throws IOException {
		return file.length();
	}

	public void close() throws IOException {
		file.close();
	}

	public void Dispose() throws IOException {
		close();
	}
}
