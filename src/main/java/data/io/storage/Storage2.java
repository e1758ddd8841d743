package data.io.storage;

import android.graphics.Bitmap;

import data.MyApp;
import data.Txt;
import data.io.Path;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * A course's files: its patches (course.smdif*, newest first), then its course.smpak, then, for
 * "assets/..." names, the app's own assets. Files handed to the WebView are copied under
 * MyApp.tempDir() and named by their path relative to it.
 */
public class Storage2 {

	/**
	 * Patches are searched before the archive, newest first, so an entry in a patch hides the
	 * archive's entry of the same name.
	 */
	private final SmdifManager patches = new SmdifManager();
	private DataInputStream archive;
	/** names copied to the temp folder from the open archive */
	private final HashSet<String> extracted = new HashSet<String>();

	/**
	 * MyApp.dataDir() must end with a separator, as nothing is added before the guid.
	 */
	public static String getSmpakFilePath(String guid) {
		return MyApp.dataDir() + guid + "/" + DataInputStream.ARCH_NAME;
	}

	/** Deletes the course's folder with its archive, patches and files. */
	public static void deleteCourse(String guid) {
		String dir = Path.getDirectoryName(getSmpakFilePath(guid));
		try {
			// A failure is logged only; the folder is still deleted below.
			Path.deleteFiles(dir);
		} catch (IOException e) {
			Txt.logException(e);
		}
		Path.delete(dir);
	}

	public static void copyStream(InputStream in, OutputStream out, byte[] buffer) throws IOException {
		int n;
		// The buffer must not be empty: a read of 0 bytes ends the copy, as does -1 at the end.
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}

	/** The stream past a leading UTF-8 byte order mark, or from its start when it has none. */
	public static InputStream skipBom(InputStream in) throws IOException {
		in = new BufferedInputStream(in);
		// The three bytes are kept, so reset returns to the start when they are not EF BB BF; a
		// stream shorter than three bytes is returned whole.
		in.mark(3);
		if (in.read() != 0xEF || in.read() != 0xBB || in.read() != 0xBF)
			in.reset();
		return in;
	}

	public void openArchive(String path) throws IOException {
		// Also forgets the names extracted from the previous archive, so getAsTempFile copies them
		// again from the new one.
		closeArchive();
		// Patches are looked for in the archive's own folder.
		patches.open(Path.getDirectoryName(path));
		archive = DataInputStream.createInputStream(path);
	}

	public void closeArchive() {
		patches.close();
		if (archive != null) {
			archive.disposeArchive();
			archive = null;
		}
		extracted.clear();
	}

	/** Stays true for a missing archive, which opens as an empty one. */
	public boolean isOpened() {
		return archive != null;
	}

	public boolean isLocked() {
		return archive != null && archive.isLocked();
	}

	public int getProductId() {
		return archive != null ? archive.getProductId() : 0;
	}

	/** The stream holding name, positioned at its entry, or null. */
	private DataInputStream seek(String name) throws IOException {
		// The first hit wins; patches that failed to open are skipped.
		for (Smdif s : patches)
			if (s.isOpened() && s.dfis().seekEntry(name))
				return s.dfis();
		if (archive != null && archive.seekEntry(name))
			return archive;
		return null;
	}

	private InputStream openAsset(String name) {
		// substring(7) drops the "assets/" prefix, e.g. "assets/a.css" opens "a.css".
		if (!name.startsWith("assets/"))
			return null;
		try {
			return MyApp.context().getAssets().open(name.substring(7));
		} catch (IOException e) {
			return null;
		}
	}

	public boolean fileExists(String name) {
		try {
			if (seek(name) != null)
				return true;
			InputStream in = openAsset(name);
			if (in != null)
				in.close();
			return in != null;
		} catch (IOException e) {
			return false;
		}
	}

	/** The file's content, inflated when stored deflated; null when there is no such file. */
	public InputStream getAsStream(String name) throws IOException {
		DataInputStream ds = seek(name);
		if (ds == null)
			return openAsset(name);
		// The entry is read whole into memory, dataSize bytes.
		byte[] data = new byte[ds.entry.dataSize];
		int n = 0, r;
		// read may return fewer bytes than asked, so it loops; a short entry throws rather than
		// returning cut data.
		while (n < data.length && (r = ds.read(data, n, data.length - n)) > 0)
			n += r;
		if (n < data.length)
			throw new EOFException(name);
		InputStream in = new ByteArrayInputStream(data);
		// E.g. bytes 78 9C make 0x789C = 30876 = 31 × 996 with method 8, so zlib; anything else
		// inflates with nowrap true.
		if (ds.isEntryDeflated()) {
			// a zlib header (0x78..) or else raw deflate
			boolean zlib = data.length > 1 && (data[0] & 0x0F) == 8 && (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) % 31 == 0;
			in = new InflaterInputStream(in, new Inflater(!zlib));
		}
		return in;
	}

	public byte[] getAsBytes(String name) throws IOException {
		InputStream in = getAsStream(name);
		if (in == null)
			throw new FileNotFoundException(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in, out, new byte[8192]);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public String getAsString(String name) throws IOException {
		// A leading byte order mark stays in the string; skipBom is not applied here.
		return new String(getAsBytes(name), "UTF-8");
	}

	/** Names of the files starting with prefix; with recursive false, none in deeper folders. */
	public String[] listFiles(String prefix, boolean recursive) {
		ArrayList<String> list = new ArrayList<String>();
		// Same order as seek, so a name in several streams is listed once. Assets are never
		// listed.
		ArrayList<DataInputStream> streams = new ArrayList<DataInputStream>();
		for (Smdif s : patches)
			if (s.isOpened())
				streams.add(s.dfis());
		if (archive != null)
			streams.add(archive);
		for (DataInputStream ds : streams) {
			// The filter set here limits the iteration that follows.
			ds.setEnumFilter(prefix);
			for (DataEntry e : ds) {
				// E.g. prefix "img/" keeps "img/a.png" but, without recursive, drops
				// "img/x/b.png".
				if (!list.contains(e.name) && (recursive || e.name.indexOf('/', prefix.length()) < 0))
					list.add(e.name);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/** Copies the file to the temp folder; its path there relative to the folder, or null. */
	public String getAsTempFile(String name) {
		if (Txt.isEmpty(name))
			return null;
		// A name is remembered only after a successful copy and is not copied again while this
		// archive stays open.
		if (extracted.contains(name) || copyToTemp(name, name)) {
			extracted.add(name);
			return name;
		}
		return null;
	}

	/** As getAsTempFile, kept per course (guid) for the app's run. */
	public String getAsCachedFile(String guid, String name) {
		String res = isCached(guid, name);
		// A file already at guid/name under tempDir is returned without reading the archive.
		if (res == null && copyToTemp(name, guid + "/" + name))
			res = guid + "/" + name;
		return res;
	}

	public String isCached(String guid, String name) {
		String res = guid + "/" + name;
		return Path.exists(Path.combine(MyApp.tempDir(), res)) ? res : null;
	}

	public String writeBitmapToCacheFile(Bitmap bmp, String guid, String name) {
		String res = guid + "/" + name;
		try {
			// Returns null after logging on any write failure.
			OutputStream out = createTempFile(res);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return res;
		} catch (IOException e) {
			Txt.logException(e);
			return null;
		}
	}

	private OutputStream createTempFile(String relPath) throws IOException {
		String dest = Path.combine(MyApp.tempDir(), relPath);
		// Parent folders are made first, e.g. for guid/sub/name.
		Path.createDirectory(Path.getDirectoryName(dest));
		return new FileOutputStream(dest);
	}

	private boolean copyToTemp(String name, String relPath) {
		try {
			InputStream in = getAsStream(name);
			if (in == null)
				return false;
			try {
				OutputStream out = createTempFile(relPath);
				try {
					copyStream(in, out, new byte[8192]);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			Txt.logException(e);
			return false;
		}
	}
}
