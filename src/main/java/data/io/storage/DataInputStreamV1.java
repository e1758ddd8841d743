/*
 * Reader for format-1 archives. The constructor reads the rest of the header (flags, entries
 * offset, names offset), loads the names string and every entry record, then sorts the entries by
 * name. Name lookups turn backslashes into slashes and binary-search that sorted list, and the
 * iterator walks entries in name order, skipping names in the deleted list and, when a filter is
 * set, yielding only the run of names that start with it.
 */
package data.io.storage;

import data.course.Media;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class DataInputStreamV1 extends DataInputStream {
	
	private final ArrayList<DataEntry> entries;

	// size in bytes of a single stored entry record
	private static final int ENTRY_RECORD_SIZE = 16;

	@Override 
	public int getNumEntries() {
		return entries.size();
	}
	
	@Override
	public long getFileSize(String fileName) {
		// replace windows paths by linux
		fileName = fileName.replace("\\", "/");

		DataEntry e = new DataEntry(fileName);
		int idx = Collections.binarySearch(entries, e);
		// A name not in the archive gives 0 rather than an exception.
		return idx >= 0 ? entries.get(idx).dataSize : 0;
	}
	
	@Override
	public long countSize(Media.TYPE type) {
		long totalSize = 0;
		// Entries that share a data offset are counted once: two entries at offset 500 with 20
		// bytes each add 20 in total.
		ArrayList<Long> visited = new ArrayList<Long>();
		for (DataEntry e : entries) {
			if (!deleted.contains(e.name) && Media.getFileType(e.name) == type && !visited.contains(e.dataOffset)) {
				totalSize += e.dataSize;
				visited.add(e.dataOffset);
			}
		}
		return totalSize;
	}
	
	@Override
	public boolean seekEntry(String fileName) throws IOException {

		// replace windows paths by linux
		fileName = fileName.replace("\\", "/");

		// check in entries
		entry = null;
		entry = new DataEntry(fileName);
		int idx = Collections.binarySearch(entries, entry);

		if (idx >= 0) {
			entry = entries.get(idx);
			// Moves to the entry's data and resets bytesRead, so read() counts from the start of
			// this entry.
			file.seek(entry.dataOffset);
			bytesRead = 0;
			return true;
		}
		return false;		
	}
		
	/**
	 * Iterates over the entries that are not deleted, honouring the current filter.
	 */
	@Override
	public Iterator<DataEntry> iterator() {
		entry = null;
		return new DataEntryIterator();
	}
	
	protected DataInputStreamV1(LittleEndianFile rafile, String pathArchive, short version) throws IOException {

		file = rafile;
		archFormat = version;
		
		flags = file.readShort();
		entriesOffset = file.readUnsignedInt();
		namesOffset = file.readUnsignedInt();

		file.seek(namesOffset);
		int size = file.readInt();
		// The names length must fit in the bytes left after its length field, or EOFException is
		// thrown before anything is allocated.
		if (size < 0 || size > file.length() - file.getFilePointer())
			throw new EOFException();
		names = file.readString(size);

		file.seek(entriesOffset);
		int count = file.readInt();
		// Each record takes 16 bytes, so count*16 must fit in the rest of the file; the long
		// product keeps a large count from overflowing the check.
		if (count < 0 || (long)count * ENTRY_RECORD_SIZE > file.length() - file.getFilePointer())
			throw new EOFException();
		entries = new ArrayList<DataEntry>(count);
		for (int i = 0; i < count; i++) {
			entry = DataEntry.read(file, names);
			entries.add(entry);
		}
		// The sort makes the binary searches in getFileSize, seekEntry and the iterator valid.
		Collections.sort(entries);
		
		readDeletedList(pathArchive);
	}
	
	private class DataEntryIterator implements Iterator<DataEntry> {
		
		int index = 0;
		
		@Override
		public boolean hasNext() {
			
			if (filter != null && filter.length() > 0) {
				if (index <= 0) {
					entry = new DataEntry(filter);
					index = Collections.binarySearch(entries, entry);
					if (index < 0) {
						// binarySearch returns -(insertion point)-1 on a miss, and flipping all
						// bits gives the insertion point back: e.g. -4 becomes 3.
						index = index ^ 0xFFFFFFFF;
						if (index == entries.size()) {
							return false;
						}
					}
				}
				
				for (int i = index; i < entries.size(); i++) {
					entry = entries.get(i);
					if (!deleted.contains(entry.name)) {
						if (entry.name.startsWith(filter)) {
							index = i + 1;
							return true;
						}
						// Because entries are sorted, the first non-deleted name without the
						// prefix ends the run, so iteration stops there.
						return false;
					}
				}
								
			} else {
				for (int i = index; i < entries.size(); i++) {
					DataEntry e = entries.get(i);
					if (!deleted.contains(e.name)) {
						entry = e;
						index = i + 1;
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public DataEntry next() {
			// Returns the entry that hasNext() found, so hasNext() must be called before each
			// next(), as a for-each loop does.
			return entry;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();			
		}
	}
}
