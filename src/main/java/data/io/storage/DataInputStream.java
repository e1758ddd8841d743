/*
 * Base reader for .smpak course archives: an InputStream bound to one selected entry at a time
 * that can also iterate over entries. createInputStream checks the 8-byte identifier and the
 * format short after it, then returns a V2 reader for format 0x0200, a V1 reader for older
 * formats, or an empty reader when the file does not exist. Subclasses fill in the header fields,
 * the names string and the entry table; seekEntry() moves the file to an entry's data and resets
 * bytesRead, after which read() keeps reads within that entry's dataSize.
 */
package data.io.storage;

import data.Txt;
import data.course.Media;
import data.io.Path;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import pl.elnefen.R;

public abstract class DataInputStream extends InputStream implements Iterable<DataEntry> {
	
	public static final String ARCH_NAME   = "course.smpak";
	public static final String TEMP_NAME   = "course.tmp";
	public static final String DELETED_NAME = "deleted.txt";
	
	protected static final String ARCH_ID   = "-SMArch-";
	
	/**
	 * The high byte is the major and the low byte the minor format number, so getFormat() shows
	 * 0x0101 as "1.1" and 0x0200 as "2.0".
	 */
	protected static final short ARCH_FORMAT_1   = 0x0101;
	protected static final short ARCH_FORMAT_2   = 0x0200;
	
	/**
	 * Bits of the archive flags, tested by isLocked() and isSecured().
	 */
	protected static final short ARCHFLAGS_LOCKED = 0x01;
	protected static final short ARCHFLAGS_SECURED = 0x02;
	
	protected static final String ENTRIES_CHUNK = "EntrChnk";
	protected static final String NAMES_CHUNK   = "NameChnk";
	protected static final String HASH_CHUNK    = "HashChnk";
	protected static final String DATA_CHUNK    = "DataChnk";
	
	protected short flags; // archive flags
	protected long entriesOffset;
	protected long namesOffset;
	
	protected LittleEndianFile file;
	
	protected String names;
	/**
	 * Bytes of the current entry consumed by read(byte[], int, int) since the last seekEntry().
	 */
	protected int bytesRead;
	protected DataEntry entry;
	
	protected String filter;   // current entries filter
	protected ArrayList<String> deleted;

	protected short archFormat;
	protected int _versionMajor;
	protected int _versionMinor;
	protected int _versionSave;
	protected int _productId;

	public boolean isLocked() {
		return (flags & ARCHFLAGS_LOCKED) > 0;
	}
	
	public boolean isSecured() {
		return (flags & ARCHFLAGS_SECURED) > 0;
	}
	
	public int getVersionMajor() {
		return _versionMajor;
	}
	
	public int getVersionMinor() {
		return _versionMinor;
	}
	
	public int getVersionSave() {
		return _versionSave;
	}
	
	public String getVersion() {
		return String.format("%d.%d.%d", _versionMajor, _versionMinor, _versionSave);
	}
	
	public String getFormat() {
		return String.format("%d.%d", archFormat / 0x100, archFormat % 0x100);
	}
	
	public int getProductId() {
		return _productId;
	}
	
	public static DataInputStream createInputStream(String archPath) throws IOException {
		return createInputStream(archPath, null);
	}
	
	/**
	 * customPassword is only passed to the format-2 reader; the opened file is handed over to the
	 * chosen reader, which releases it in disposeArchive().
	 */
	public static DataInputStream createInputStream(String archPath, String customPassword) throws IOException {

		DataInputStream ds = null;
		if (!Path.exists(archPath)) {
			ds = new DataInputStreamNull();
		} else {
			LittleEndianFile file = new LittleEndianFile(archPath, "r");
			byte[] buffer = new byte[8];
			file.read(buffer, 0, buffer.length);
			if (!new String(buffer).equals(ARCH_ID)) 
				throw new EOFException(Txt.get(R.string.error_not_smpak));
	
			short version = file.readShort();
			// A format newer than 0x0200 is rejected, since no reader here handles it.
			if (version > ARCH_FORMAT_2)        // format check
				throw new EOFException(Txt.get(R.string.error_smpak_version));
			
			if (version == ARCH_FORMAT_2) {
				ds = new DataInputStreamV2(file, archPath, version, customPassword);
			} else {
				ds = new DataInputStreamV1(file, archPath, version);
			}
		}
		
		return ds;
	}
	
	/**
	 * Releases the file when the stream is garbage-collected without an explicit disposeArchive()
	 * call.
	 */
	@Override
	protected void finalize() {
		disposeArchive();
	}
	
	/**
	 * Returns product ID if:
	 *  - archive exists
	 *  - archive is a properly formatted *.smpak file
	 *  - archive is secured
	 * 
	 * If return value is < 0 then returned product ID is considered invalid.
	 * 
	 * @param archPath - path to the smpak file.
	 * @throws IOException
	 */
	public static short isArchiveSecured(String archPath) throws IOException {
		
		LittleEndianFile file = null;
		short productId = -1;
		
		try {
			if (!Path.exists(archPath)) return -1;
			
			file = new LittleEndianFile(archPath, "r");
			byte[] buffer = new byte[8];
			file.read(buffer, 0, buffer.length);
			if (!new String(buffer).equals(ARCH_ID)) 
				throw new EOFException(Txt.get(R.string.error_not_smpak));

			short version = file.readShort();
			if (version > ARCH_FORMAT_2)        // format check
				throw new EOFException(Txt.get(R.string.error_smpak_version));
			
			// Format-1 archives keep -1 because their header is not checked for flags, so only a
			// secured format-2 archive yields a product id.
			if (version == ARCH_FORMAT_2) {
				short flags = file.readShort();
				int productIdRaw = file.readShort(); 
				
				if ((flags & DataInputStream.ARCHFLAGS_SECURED) > 0) {
					productId = (short)productIdRaw;
				}
			}
			
		} catch (IOException ex) {
			throw ex;
		} finally {
			// The file is closed on every path, including the EOFExceptions thrown for a bad
			// identifier or version.
			if (file != null) {
				file.close();
			}
		}
				
		return productId;
	}
	
	/**
	 * Errors from Dispose are ignored, and clearing the field makes later calls do nothing.
	 */
	public void disposeArchive() {
		try {
			if (file != null) {
				file.Dispose();
				file = null;
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Returns 0 once the archive is disposed or if the length cannot be read.
	 */
	public long getSize() {
		long size = 0;
		try {
			if (file != null) {
				size = file.length();
			}
		} catch (IOException e) {
		}
		return size;
	}
	@Override
	public int read(byte[] buffer, int offset, int size) throws IOException {
		int validSize = entry.dataSize - bytesRead;
		if (size > validSize) {
			size = validSize;
		}
		if (validSize <= 0) return -1; // the entry's end

		if (entry != null) {
			size = file.read(buffer, offset, size);
			bytesRead += size;
			return size;
		}
		throw new IllegalStateException();
	}
	
	@Override
	public int read() throws IOException {
		return file.read();
	}
	
	public enum SeekOrigin { BEGIN, CURRENT, END };
	
	/**
	 * BEGIN is relative to the current entry's data start, CURRENT to the file pointer, and END is
	 * not supported; the result is the absolute file position.
	 */
	public long seek(long offset, SeekOrigin origin) throws IOException {
		switch (origin) {
		case BEGIN: file.seek(entry.dataOffset + offset); break;
		case CURRENT: file.seek(file.getFilePointer() + offset); break;
		case END: throw new IllegalStateException();
		}
		return file.getFilePointer();
	}
	
	public abstract int getNumEntries();
	public abstract long getFileSize(String entryName) throws FileNotFoundException;
	public abstract long countSize(Media.TYPE type);
	
	public abstract boolean seekEntry(String entryName) throws IOException;
	
	/**
	 * The compressed flag only counts for an entry with data; an empty entry always reports false.
	 */
	public boolean isEntryDeflated() {
		return entry.dataSize > 0 && (entry.flags & DataEntry.FLAGS_COMPRESSED) > 0;
	}
	
	/**
	 * Backslashes become slashes so the filter matches the stored entry names, which the V1
	 * iterator uses as a name prefix.
	 */
	public void setEnumFilter(String fromPath) {
		this.filter = fromPath.replace("\\", "/");
	}
	
	/**
	 * Initializes the deleted entries list as empty; the given path is not read.
	 * @param deletedListPath
	 */
	protected void readDeletedList(String deletedListPath) {
		deleted = new ArrayList<String>();
	}
}
