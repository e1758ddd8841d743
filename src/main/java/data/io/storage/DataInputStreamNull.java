/*
 * Empty archive reader that createInputStream returns when the archive path does not exist: it
 * reports no entries and zero sizes, finds no entry by name, and its iterator yields nothing.
 */
package data.io.storage;

import data.course.Media;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

public final class DataInputStreamNull extends DataInputStream {
	
	@Override 
	public int getNumEntries() {
		return 0;
	}
	
	@Override
	public long getFileSize(String fileName) throws FileNotFoundException {
		return 0;
	}
	
	@Override
	public long countSize(Media.TYPE type) {
		return 0;
	}
	
	@Override
	public boolean seekEntry(String entryName) throws IOException {
		return false;
	}
		
	@Override
	public Iterator<DataEntry> iterator() {
		// Clears any selected entry, matching the other readers' iterator().
		entry = null;
		return new DataEntryIterator();
	}
	
	/**
	 * Opens no file, so the inherited file field stays null.
	 */
	protected DataInputStreamNull() {}
	
	private class DataEntryIterator implements Iterator<DataEntry> {
		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public DataEntry next() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();			
		}
	}
}
