/*
 * Describes one file stored in an archive: its name, flags, the position and size of its data, and
 * where its own record sits. write() appends the name to a shared names buffer and writes a
 * 16-byte little-endian record, and read() rebuilds an entry from such a record by cutting its
 * name out of the names string by offset and length. Entries sort by name, which the readers'
 * binary searches depend on.
 */
package data.io.storage;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DataEntry implements Comparable<DataEntry> {
	public String name;
	public int nameOffset;
	public short nameLen;
	public short flags;
	public long dataOffset;
	public int dataSize;
	public long entryOffset;
	
	public static final short FLAGS_NONE        = 0;
	public static final short FLAGS_COMPRESSED  = 1;

	public DataEntry(String name) {
		this.name = name;
	}

	public void write(RandomAccessFile file, StringBuilder namesBuffer) throws IOException {
		// The offset is the buffer length before the append, and the '|' separator is not counted
		// in nameLen; e.g. buffer "ab|" and name "cde" give offset 3, length 3 and buffer
		// "ab|cde|".
		nameOffset = namesBuffer.length();
		nameLen = (short)name.length();
		namesBuffer.append(name).append("|");	   
		
		// Records where this entry's record starts before the bytes are written.
		entryOffset = file.getFilePointer();
		write(file);
	}

	/**
	 * The record is 16 bytes: int, short, short, int, int, little-endian as read() reads them.
	 * dataOffset is truncated to 32 bits here, while read() treats it as unsigned.
	 */
	public void write(RandomAccessFile file) throws IOException {
		file.writeInt(Integer.reverseBytes(nameOffset));
		file.writeShort(Short.reverseBytes(nameLen));
		file.writeShort(Short.reverseBytes(flags));
		file.writeInt(Integer.reverseBytes((int)dataOffset));
		file.writeInt(Integer.reverseBytes(dataSize));
	}
	
	public static DataEntry read(LittleEndianFile file, String namesBuffer) throws IOException {
		DataEntry e = new DataEntry("");
		
		e.entryOffset = file.getFilePointer();
		e.nameOffset = file.readInt();
		e.nameLen = file.readShort();
		e.flags = file.readShort();
		e.dataOffset = file.readUnsignedInt();
		e.dataSize = file.readInt();
		
		// Rejects offsets and lengths that point outside the names string, so a damaged record
		// raises EOFException rather than an index error.
		if (e.nameOffset < 0 || e.nameLen < 0 || (long)e.nameOffset + e.nameLen > namesBuffer.length())
			throw new EOFException();
		e.name = namesBuffer.substring(e.nameOffset, e.nameOffset + e.nameLen);
		
		return e;
	}

	@Override
	public int compareTo(DataEntry another) {
		return name.compareTo(another.name);
	}
}
