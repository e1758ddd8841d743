/*
 * Reads a version-2 archive. The constructor parses the header, loads the name table and the table
 * of 32-byte hash records, and undoes the password mask when the archive is secured. Lookups hash
 * the slash-normalized name and binary-search those records. seekEntry and the iterator both
 * overwrite the inherited entry field, so a lookup replaces whatever entry an iteration left
 * there.
 */
package data.io.storage;

import data.course.Media;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class DataInputStreamV2 extends DataInputStream {
	private final int numEntries;
	private final byte[] hashTab;
	private final long hashOffset;

	protected DataInputStreamV2(LittleEndianFile raf, String path, short ver, String password) throws IOException {
		file = raf;
		archFormat = ver;
		flags = file.readShort();
		_productId = file.readShort();
		_versionMajor = file.readInt();
		_versionMinor = file.readInt();
		_versionSave = file.readInt();
		
		entriesOffset = file.readUnsignedInt();
		namesOffset = file.readUnsignedInt();	// смещение файла имен в файле данных
		hashOffset = file.readUnsignedInt();	// смещение хеш таблицы в файле данных

		file.seek(namesOffset);	// таблица имен
		int len = file.readInt();
		names = file.readString(len);

		file.seek(hashOffset);	// хеш таблица
		numEntries = file.readInt();
		// Caps the count so the multiplication below cannot overflow int; with 32-byte records the
		// limit is 67108863 entries.
		if (numEntries < 0 || numEntries > Integer.MAX_VALUE / NameHash.length)
			throw new IOException("Invalid number of entries: " + numEntries);
		hashTab = new byte[numEntries * NameHash.length];
		file.read(hashTab);
		if (isSecured()) {
			// the hash table is XOR-ed with the password
			if (password != null && password.length() > 0) {
				byte[] pwd = password.getBytes();
				int j = 0;
				// The password bytes repeat across the whole table; with a 3-byte password, table
				// byte 3 is XOR-ed with password byte 0 again.
				for (int i = 0; i < hashTab.length; i++) {
					hashTab[i] ^= pwd[j++];
					if (j >= pwd.length) j = 0;
				}
			} else throw new UnsupportedOperationException("Course is encrypted. Password required!");
		}
		readDeletedList(path);	// игнорируем удаленные файлы
	}

	@Override
	public int getNumEntries() {
		return numEntries;
	}

	@Override
	public long getFileSize(String name) throws FileNotFoundException {
		DataEntry e = searchHashTab(name);
		// A missing name and a deleted name both report size 0 rather than failing.
		return e != null && !deleted.contains(e.name) ? e.dataSize : 0;
	}

	@Override
	public long countSize(Media.TYPE type) {
		long len = 0;
		ArrayList<Long> offsets = new ArrayList<Long>();
		for (int offset = 0; offset < hashTab.length; offset += NameHash.length) {
			DataEntry e = NameHash.getEntry(hashTab, offset, names);
			if (!deleted.contains(e.name) && Media.getFileType(e.name) == type) {
				// Records that share one data offset are counted once; two names pointing at
				// offset 500 with size 10 add 10, not 20.
				if (!offsets.contains(e.dataOffset)) {
					len += e.dataSize;
					offsets.add(e.dataOffset);
				}
			}
		}
		return len;
	}

	@Override
	public boolean seekEntry(String name) throws IOException {
		boolean found = false;
		entry = searchHashTab(name);
		if (entry != null) {
			// Deleted entries are still found here, unlike in getFileSize and the iterator.
			file.seek(entry.dataOffset);
			bytesRead = 0;
			found = true;
		}
		return found;
	}

	private DataEntry searchHashTab(String fileName) throws FileNotFoundException {
		// Backslashes become slashes before hashing, so "img\a.png" and "img/a.png" give the same
		// hash.
		String normalized = fileName.replace("\\", "/");
		int start = 0, end = numEntries, p = -1;
		byte[] h = NameHash.computeHash(normalized);
		while (start != end) {
			int pos = p;
			p = start + (end - start) / 2;
			// Halving can stall when start and end are adjacent, leaving p unchanged; the repeat
			// is treated as not found. For example, with start=4 and end=5, p stays 4.
			if (pos == p)
				break;
			int offset = p * NameHash.length;
			int res = NameHash.compareHash(h, 0, hashTab, offset);
			if (res > 0) {
				start = p;
			} else if (res < 0) {
				end = p;
			} else {
				DataEntry e = NameHash.getEntry(hashTab, offset, names);
				// Equal hashes with different names are reported as FileNotFoundException, not as
				// a miss.
				if (!e.name.equals(normalized)) {
					throw new FileNotFoundException(normalized);
				}
				return e;
			}
		}
		return null;
	}

	@Override
	public Iterator<DataEntry> iterator() {
		entry = null;
		return new DataEntryIterator();
	}

	private class DataEntryIterator implements Iterator<DataEntry> {
		int pos = 0;

		@Override
		public boolean hasNext() {
			// hasNext does the searching and stores the result in entry; next only returns it, so
			// hasNext must run before every next.
			entry = null;
			try {
				if (filter != null && filter.length() > 0) {
					boolean found = false;
					int end;
					String name;
					do {
						pos = names.indexOf(filter, pos);
						if (pos >= 0) {
							end = names.indexOf("|", pos);
							if (end < 0) end = names.length();
							name = names.substring(pos, end);
							pos++;
							// the match must start a name: at the beginning or right after '|'
							if (pos <= 1 || names.charAt(pos - 2) == '|') {
								entry = searchHashTab(name);
								found = entry != null && !deleted.contains(entry.name)
										&& entry.name.startsWith(filter);
							}
						}
					} while (pos >= 0 && !found);
					return found;
				} else {
					// pos here is a byte offset into hashTab and is moved past the returned
					// record, so the next call resumes after it.
					for (int i = pos; i < hashTab.length; i += NameHash.length) {
						entry = NameHash.getEntry(hashTab, i, names);
						if (!deleted.contains(entry.name)) {
							pos = i + NameHash.length;
							return true;
						}
					}
					return false;
				}
			} catch (FileNotFoundException e) {
			}
            // Reached when a hash collision throws inside the filtered search; iteration then
            // simply ends.
            return false;
		}

		@Override
		public DataEntry next() {
			return entry;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
