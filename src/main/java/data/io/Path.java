package data.io;

import data.io.storage.Storage2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * File path helpers; extensions are returned with their leading dot.
 */
public final class Path {

	public static String combine(String dir, String name) {
		// A null or empty folder returns name as is. A trailing slash is not doubled: "a/" and "b"
		// give "a/b".
		if (dir == null || dir.length() == 0)
			return name;
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/** The parent folder, without a trailing separator. */
	public static String getDirectoryName(String path) {
		// Null when the path has no folder part, e.g. "x.png".
		return new File(path).getParent();
	}

	public static String getName(String path) {
		return new File(path).getName();
	}

	public static String getNameWithoutExtension(String path) {
		String name = getName(path);
		// Only the last dot counts: "a.tar.gz" gives "a.tar", and ".nomedia" gives "".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** The extension with its dot (".png"), or "" when there is none. */
	public static String getExtension(String path) {
		String name = getName(path);
		int dot = name.lastIndexOf('.');
		// "a.tar.gz" gives ".gz"; ".nomedia" gives ".nomedia".
		return dot < 0 ? "" : name.substring(dot);
	}

	public static String changeExtension(String path, String ext) {
		int dot = path.lastIndexOf('.');
		// A dot in a folder name is not an extension: "a.b/c" becomes "a.b/c.txt". ext is passed
		// without its dot, unlike what getExtension returns.
		if (dot < path.lastIndexOf('/'))
			dot = -1;
		return (dot < 0 ? path : path.substring(0, dot)) + "." + ext;
	}

	public static void createDirectory(String path) throws IOException {
		File dir = new File(path);
		// An existing folder is accepted; mkdirs also creates missing parent folders.
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cannot create folder " + path);
	}

	/** Deletes the files and subfolders inside the folder; the folder itself stays. */
	public static void deleteFiles(String path) throws IOException {
		File[] files = new File(path).listFiles();
		// A folder that is missing or cannot be listed has nothing to delete.
		if (files == null)
			return;
		for (File f : files) {
			// Subfolders are emptied first because a folder must be empty to be deleted. The first
			// failure stops the walk, leaving the remaining files.
			if (f.isDirectory())
				deleteFiles(f.getPath());
			if (!f.delete())
				throw new IOException("Cannot delete " + f.getPath());
		}
	}

	/** Creates an empty ".nomedia" file in the folder, so media scanners skip it. */
	public static void createNoMediaFile(String path) throws IOException {
		// An existing file is left as it is.
		new File(path, ".nomedia").createNewFile();
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}

	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/** Full paths of the files in the folder whose names start with prefix. */
	public static String[] getFiles(String dir, String prefix) {
		ArrayList<String> list = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().startsWith(prefix))
					list.add(f.getPath());
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/** The file's text (UTF-8), or null when there is no such file. */
	public static String loadFileAsString(String path) throws IOException {
		File file = new File(path);
		// A missing file gives null, not an exception.
		if (!file.exists())
			return null;
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Storage2.copyStream(in, out, new byte[4096]);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
