package data.io.storage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

/** Writes small course archives for the tests with the code's DataEntry and NameHash writers. */
public class Archives {
	/** A W x H 24-bit BMP picture as text for write(), which stores UTF-8: W and H must keep every byte below 0x80. */
	public static String bmp(int w, int h) throws IOException {
		// 54 header bytes and then 3 bytes per pixel, with no row padding; for example, bmp(2, 2)
		// is 54 + 12 = 66 bytes.
		int size = 54 + w * h * 3;
		// Only the two low bytes of the size are set; 66 gives 66, 0. W and H each take one byte.
		int[] head = {'B', 'M', size, size >> 8, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, w, 0, 0, 0, h, 0, 0, 0, 1, 0, 24, 0};
		byte[] b = new byte[size];
		for (int k = 0; k < head.length; k++)
			b[k] = (byte) head[k];
		for (int k = 54; k < size; k++)
			b[k] = (byte) (k % 3 == 0 ? 0x70 : 0x30);
		// ISO-8859-1 maps each byte to one char and back unchanged.
		return new String(b, "ISO-8859-1");
	}

	/** A V1 archive, or a V2 one with its hash table, holding name, text, name, text, ... stored. */
	public static void write(File f, boolean v2, String... nameText) throws IOException {
		f.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(0);
		raf.write(DataInputStream.ARCH_ID.getBytes("US-ASCII"));
		// RandomAccessFile writes big-endian, and the reversal stores these fields little-endian.
		raf.writeShort(Short.reverseBytes(v2 ? DataInputStream.ARCH_FORMAT_2 : DataInputStream.ARCH_FORMAT_1));
		raf.writeShort(0); // flags
		if (v2)
			raf.write(new byte[14]); // product id, version major, minor, save
		// Reserves the offset slots for entries, names and, in V2, the hash table. They are filled
		// at the end, once known.
		long offsets = raf.getFilePointer();
		raf.write(new byte[v2 ? 12 : 8]);
		ArrayList<DataEntry> entries = new ArrayList<DataEntry>();
		for (int i = 0; i < nameText.length; i += 2) {
			byte[] data = nameText[i + 1].getBytes("UTF-8");
			DataEntry e = new DataEntry(nameText[i]);
			e.dataOffset = raf.getFilePointer();
			e.dataSize = data.length;
			raf.write(data);
			entries.add(e);
		}
		// Offsets are stored as 32-bit values.
		int entriesOff = (int) raf.getFilePointer();
		StringBuilder names = new StringBuilder();
		raf.writeInt(Integer.reverseBytes(entries.size()));
		for (DataEntry e : entries)
			e.write(raf, names);
		int namesOff = (int) raf.getFilePointer();
		byte[] nameBytes = names.toString().getBytes("UTF-8");
		raf.writeInt(Integer.reverseBytes(nameBytes.length));
		raf.write(nameBytes);
		int hashOff = (int) raf.getFilePointer();
		if (v2) {
			ArrayList<NameHash> hashes = new ArrayList<NameHash>();
			for (DataEntry e : entries)
				hashes.add(new NameHash(e));
			// The hash table is written in NameHash's own sort order.
			Collections.sort(hashes);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (NameHash h : hashes)
				h.write(out);
			raf.writeInt(Integer.reverseBytes(hashes.size()));
			raf.write(bytes.toByteArray());
		}
		raf.seek(offsets);
		raf.writeInt(Integer.reverseBytes(entriesOff));
		raf.writeInt(Integer.reverseBytes(namesOff));
		if (v2)
			raf.writeInt(Integer.reverseBytes(hashOff));
		raf.close();
	}
}
