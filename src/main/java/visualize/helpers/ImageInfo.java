package visualize.helpers;

import android.graphics.BitmapFactory;

import data.MyApp;
import data.io.Path;

/**
 * Reads an image file's size from its header, without decoding the pixels.
 */
public class ImageInfo {

	private final String path;
	private final BitmapFactory.Options options = new BitmapFactory.Options();

	/**
	 * @param path        the image file
	 * @param addTempPath true when path is relative to MyApp.tempDir()
	 */
	public ImageInfo(String path, boolean addTempPath) {
		this.path = (path != null && addTempPath) ? Path.combine(MyApp.tempDir(), path) : path;
	}

	/** Reads the header; false when the file is missing or not an image. */
	public boolean check() {
		if (path == null)
			return false;
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or unreadable file leaves the sizes at zero or below, so this is false.
		return options.outWidth > 0 && options.outHeight > 0;
	}

	/**
	 * Only meaningful after check() returned true.
	 */
	public int getWidth() {
		return options.outWidth;
	}

	public int getHeight() {
		return options.outHeight;
	}

	/** Nothing stays open after check(); kept for the callers' pairing. */
	public void close() {
	}
}
