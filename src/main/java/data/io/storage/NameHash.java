/*
 * Defines the 32-byte index record of an archive: a 16-byte MD5 of the name, then name offset,
 * name length, flags, data offset and data size, all little-endian. Records are ordered by
 * unsigned hash bytes, which is what the binary search in DataInputStreamV2 relies on.
 */
package data.io.storage;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;

public class NameHash implements Comparable<NameHash> {
	private final static int nameOffsetPos = 16;
	private final static int nameSizePos = 20;
	private final static int flagsPos = 22;
	private final static int dataOffsetPos = 24;
	private final static int dataSizePos = 28;
	private final static int endPos = 32;
	public final static int length = 32;

	/**
	 * One digest instance is created lazily and reused by every call; reset() runs before each
	 * digest.
	 */
	private static MessageDigest md5;

	public DataEntry e;
	public byte[] hash;

	public NameHash(DataEntry entry) {
		e = entry;
		hash = computeHash(e.name);
	}

	public static byte[] computeHash(String data) {
		byte[] digest = null;
		try {
			if (md5 == null)
				md5 = MessageDigest.getInstance("MD5");
			byte[] buf = data.getBytes("UTF8");
			md5.reset();
			digest = md5.digest(buf);
		} catch (Exception e) {
		}
		// Stays null if any exception is thrown while hashing.
		return digest;
	}

	public void write(DataOutputStream os) throws IOException {
		// little-endian, as getEntry reads it
		os.write(hash);
		// DataOutputStream writes big-endian, so each field is byte-reversed to match the
		// little-endian layout getEntry reads.
		os.writeInt(Integer.reverseBytes(e.nameOffset));
		os.writeShort(Short.reverseBytes(e.nameLen));
		os.writeShort(Short.reverseBytes(e.flags));
		os.writeInt(Integer.reverseBytes((int)e.dataOffset));
		os.writeInt(Integer.reverseBytes(e.dataSize));
	}

	public static DataEntry getEntry(byte[] hash, int offset, String nameBuf) {
		ByteBuffer buf = ByteBuffer.wrap(hash);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		DataEntry e = new DataEntry("");
		e.nameOffset = buf.getInt(offset + nameOffsetPos);
		e.nameLen = buf.getShort(offset + nameSizePos);
		e.flags = buf.getShort(offset + flagsPos);
		e.dataOffset = buf.getInt(offset + dataOffsetPos);
		e.dataSize = buf.getInt(offset + dataSizePos);
		e.name = nameBuf.substring(e.nameOffset, e.nameOffset + e.nameLen);
		return e;
	}

	public static String getName(ByteBuffer buf, int offset, String nameBuf) {
		int nameOffset = buf.getInt(offset + nameOffsetPos);
		short nameLen = buf.getShort(offset + nameSizePos);
		return nameBuf.substring(nameOffset, nameOffset + nameLen);
	}

	@Override
	public int compareTo(NameHash other) {
		return compareHash(hash, 0, other.hash, 0);
	}

	public static int compareHash(byte[] buf1, int offset1, byte[] buf2, int offset2) {
		// Bytes are compared unsigned: 0x80 against 0x7F gives 128-127=1, while a signed
		// comparison would put 0x80 first.
		for (int i = 0; i < 16; ++i) {
			if (buf1[offset1 + i] != buf2[offset2 + i])
				return compareBytes(buf1[offset1 + i], buf2[offset2 + i]);
		}
		// Reached only when all 16 bytes are equal, so this returns 0.
		return compareBytes(buf1[offset1], buf2[offset2]);
	}

	private static int compareBytes(byte b1, byte b2) {
		return (b1 & 0xFF) - (b2 & 0xFF);
	}
}
