package server;

import activity.Host;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import data.io.storage.Archives;

/** Test data for the local server: what its folder holds, and the store's small locked V1 course archives. */
public class StoreFiles {
	/** Starts the local server on a free port in the folder, holding the files name, text, name, text, ... */
	public static LocalServer server(File dir, String... nameText) throws Exception {
		// Port 0 lets the system choose a free port. The files are written after the server
		// starts, so they must be read per request.
		LocalServer server = new LocalServer(dir, 0);
		// Names and texts come in pairs. An odd count throws ArrayIndexOutOfBoundsException at the
		// last name.
		for (int i = 0; i < nameText.length; i += 2)
			Host.write(new File(dir, nameText[i]), nameText[i + 1]);
		return server;
	}

	/**
	 * Writes store/FOLDER/NAME.smpak (guid NAME, version 1.0.VERSION, ITEMS exercises), NAME.png,
	 * NAME.html and the folder's icon, and returns the archive.
	 */
	public static File course(LocalServer server, String folder, String name, String title, String src, String taught,
			int version, int items) throws Exception {
		File dir = new File(server.dir, "store/" + folder);
		dir.mkdirs();
		List<String> files = new ArrayList<String>();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<course>\n<guid>" + name
				+ "</guid>\n<title>" + title + "</title>\n<created>2015-01-01</created>\n<modified>2015-01-01</modified>\n"
				+ "<language-source>" + src + "</language-source>\n<language-taught>" + taught + "</language-taught>\n"
				+ "<default-items-per-day>30</default-items-per-day>\n<version>1.0." + version + "</version>\n");
		for (int n = 1; n <= items; n++) {
			xml.append("<element id=\"").append(n).append("\" type=\"exercise\" name=\"Page ").append(n).append("\"/>\n");
			// Item files are numbered from 1 with five digits, so item 12 is item00012.xml.
			files.add(String.format("item%05d.xml", n));
			files.add("\uFEFF<item><question>Question " + n + " v" + version + "</question><answer>Answer " + n + "</answer></item>");
		}
		files.add("course.xml");
		files.add("\uFEFF" + xml.append("</course>\n"));
		File archive = new File(dir, name + ".smpak");
		// The strings after the flag are name, content, name, content, and so on.
		Archives.write(archive, false, files.toArray(new String[0]));
		// locked, as store courses are: not editable
		RandomAccessFile raf = new RandomAccessFile(archive, "rw");
		raf.seek(10);
		// RandomAccessFile writes big-endian, so the bytes are swapped to store 1 little-endian at
		// offset 10.
		raf.writeShort(Short.reverseBytes((short) 1));
		raf.close();
		Host.write(new File(dir, name + ".html"), "<p>About " + title + "</p>");
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++) img.setRGB(x, y, (x / 12 + y / 12) % 2 == 0 ? Color.ORANGE.getRGB() : 0x336699);
		ImageIO.write(img, "png", new File(dir, name + ".png"));
		// Only the first course written into a folder supplies its icon. Later courses leave it as
		// it is.
		if (!new File(dir, "folder.png").exists()) ImageIO.write(img, "png", new File(dir, "folder.png"));
		return archive;
	}
}
