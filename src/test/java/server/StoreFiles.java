package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Test data for the local store server: small V1 course archives with an icon and a description. */
public class StoreFiles {

	/**
	 * Writes store/FOLDER/NAME.smpak (guid NAME, version 1.0.VERSION, ITEMS exercises), NAME.png,
	 * NAME.html and the folder's icon, and returns the archive.
	 */
	public static File course(LocalServer server, String folder, String name, String title, String src, String taught,
			int version, int items) throws IOException {
		File dir = new File(server.dir, "store/" + folder);
		dir.mkdirs();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<course>\n<guid>" + name
				+ "</guid>\n<title>" + title + "</title>\n<created>2015-01-01</created>\n<modified>2015-01-01</modified>\n"
				+ "<language-source>" + src + "</language-source>\n<language-taught>" + taught + "</language-taught>\n"
				+ "<default-items-per-day>30</default-items-per-day>\n<version>1.0." + version + "</version>\n");
		for (int n = 1; n <= items; n++) {
			xml.append("<element id=\"").append(n).append("\" type=\"exercise\" name=\"Page ").append(n).append("\"/>\n");
			files.put(String.format("item%05d.xml", n), bom("<item><question>Question " + n + " v" + version
					+ "</question><answer>Answer " + n + "</answer></item>"));
		}
		files.put("course.xml", bom(xml.append("</course>\n").toString()));
		File archive = new File(dir, name + ".smpak");
		smpak(archive, files);
		write(new File(dir, name + ".html"), ("<p>About " + title + "</p>").getBytes("UTF-8"));
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++) img.setRGB(x, y, (x / 12 + y / 12) % 2 == 0 ? Color.ORANGE.getRGB() : 0x336699);
		ImageIO.write(img, "png", new File(dir, name + ".png"));
		if (!new File(dir, "folder.png").exists()) ImageIO.write(img, "png", new File(dir, "folder.png"));
		return archive;
	}

	/** A locked (not editable) V1 archive: header, the files' data, the names chunk, then the entries chunk (little-endian). */
	static void smpak(File f, Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		StringBuilder names = new StringBuilder();
		ByteBuffer entries = ByteBuffer.allocate(4 + 16 * files.size()).order(ByteOrder.LITTLE_ENDIAN);
		entries.putInt(files.size());
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			entries.putInt(names.length()).putShort((short) e.getKey().length()).putShort((short) 0)
					.putInt(20 + data.size()).putInt(e.getValue().length);
			names.append(e.getKey()).append('|');
			data.write(e.getValue());
		}
		byte[] nb = names.toString().getBytes("UTF-8");
		ByteBuffer head = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
		head.put("-SMArch-".getBytes("US-ASCII")).putShort((short) 0x0101).putShort((short) 1)
				.putInt(20 + data.size() + 4 + nb.length).putInt(20 + data.size());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head.array(), 0, 20);
		data.writeTo(out);
		out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(nb.length).array());
		out.write(nb);
		out.write(entries.array());
		write(f, out.toByteArray());
	}

	public static void write(File f, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
	}

	private static byte[] bom(String s) throws IOException {
		return ("\uFEFF" + s).getBytes("UTF-8");
	}
}
