/*
 * Stand-in for the store's servers (part of LocalServer): catalogue, descriptions, icons and course
 * archives. It holds store/<id> <name>/ folders of course archives (*.smpak, V1); the catalogue
 * lists them with guid, title, languages and version read from each archive's course.xml. Beside an
 * archive: <name>.html (description), <name>.png (icon), <name>.properties (catalogue fields such
 * as price, currency, product-id, subtitle; with no price the course is free); folder.png is a
 * folder's icon. Archives are served with their length; anything missing answers 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class Store implements HttpHandler {
	private final File dir;

	Store(LocalServer server) {
		dir = new File(server.dir, "store");
		server.http.createContext("/android/list", this);
		server.http.createContext("/android/desc", this);
		server.http.createContext("/android/files/", this);
		server.http.createContext("/files/icons/", this);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> form = LocalServer.form(ex);
		List<File> archives = archives();
		File f = null;
		if (path.equals("/android/list")) {
			LocalServer.send(ex, 200, "text/xml; charset=UTF-8", catalogue(archives).getBytes("UTF-8"));
			return;
		} else if (path.equals("/android/desc")) {
			int id = form.containsKey("id") ? Integer.parseInt(form.get("id")) : 0;
			if (id > 0 && id <= archives.size()) f = sibling(archives.get(id - 1), ".html");
		} else if (path.startsWith("/files/icons/folder-")) {
			File folder = folder(path.substring(path.lastIndexOf('-') + 1).replace(".png", ""));
			if (folder != null) f = new File(folder, "folder.png");
		} else {
			f = find(path.substring(path.lastIndexOf('/') + 1));
		}
		if (f == null || !f.isFile()) LocalServer.send(ex, 404, "Not found");
		else LocalServer.send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private String catalogue(List<File> archives) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<store>\n");
		for (File folder : folders()) {
			String id = folder.getName().split(" ", 2)[0];
			sb.append("<folder id=\"").append(id).append("\">");
			tag(sb, "folder-name", folder.getName().substring(id.length()).trim());
			tag(sb, "folder-icon", "folder-" + id + ".png");
			tag(sb, "folder-weight", id);
			sb.append("</folder>\n");
		}
		for (int i = 0; i < archives.size(); i++) {
			File a = archives.get(i);
			String xml = courseXml(a);
			String base = a.getName().replace(".smpak", "");
			String version = field(xml, "version", "0");
			sb.append("<course id=\"").append(i + 1).append("\">");
			tag(sb, "course-folder", a.getParentFile().getName().split(" ", 2)[0]);
			tag(sb, "guid", field(xml, "guid", base));
			tag(sb, "name", field(xml, "title", base));
			tag(sb, "source-lang", field(xml, "language-source", field(xml, "language-of-instruction", "en")));
			tag(sb, "taught-lang", field(xml, "language-taught", "en"));
			tag(sb, "version", version.substring(version.lastIndexOf('.') + 1));
			tag(sb, "size", String.valueOf(a.length()));
			tag(sb, "icon", base + ".png");
			tag(sb, "url", "files/" + a.getName());
			Properties p = new Properties();
			File pf = sibling(a, ".properties");
			if (pf.exists()) {
				InputStream in = new FileInputStream(pf);
				p.load(in);
				in.close();
			}
			String price = p.getProperty("price");
			tag(sb, "free", String.valueOf(price == null));
			if (price != null) {
				String currency = p.getProperty("currency", "");
				sb.append("<price value=\"").append(price).append("\" currency=\"").append(currency).append("\">");
				sb.append(LocalServer.escape((price + " " + currency).trim())).append("</price>");
			}
			for (String key : p.stringPropertyNames())
				if (!key.equals("price") && !key.equals("currency")) tag(sb, key, p.getProperty(key));
			sb.append("</course>\n");
		}
		return sb.append("</store>\n").toString();
	}

	private List<File> folders() {
		File[] list = dir.listFiles();
		List<File> res = new ArrayList<File>();
		if (list != null) {
			Arrays.sort(list);
			for (File f : list) if (f.isDirectory() && f.getName().matches("\\d+( .*)?")) res.add(f);
		}
		return res;
	}

	/** Every archive, folder by folder; a course's id is its place in this list (from 1). */
	private List<File> archives() {
		List<File> res = new ArrayList<File>();
		for (File folder : folders()) {
			File[] list = folder.listFiles();
			Arrays.sort(list);
			for (File f : list) if (f.getName().endsWith(".smpak")) res.add(f);
		}
		return res;
	}

	private File folder(String id) {
		for (File f : folders()) if (f.getName().split(" ", 2)[0].equals(id)) return f;
		return null;
	}

	private File find(String name) {
		for (File folder : folders()) {
			File f = new File(folder, name);
			if (f.isFile()) return f;
		}
		return null;
	}

	private static File sibling(File archive, String ext) {
		return new File(archive.getParentFile(), archive.getName().replace(".smpak", ext));
	}

	/** course.xml of a V1 archive: header "-SMArch-", version, flags, entries and names offsets (LE). */
	private static String courseXml(File archive) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(archive, "r");
		try {
			byte[] head = new byte[20];
			raf.readFully(head);
			ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
			long entries = b.getInt(12) & 0xFFFFFFFFL, names = b.getInt(16) & 0xFFFFFFFFL;
			String all = new String(read(raf, names + 4, leInt(raf, names)), "UTF-8");
			int n = leInt(raf, entries);
			ByteBuffer e = ByteBuffer.wrap(read(raf, entries + 4, n * 16)).order(ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < n; i++) {
				int off = e.getInt(i * 16), len = e.getShort(i * 16 + 4);
				if (!all.substring(off, off + len).equals("course.xml")) continue;
				byte[] data = read(raf, e.getInt(i * 16 + 8) & 0xFFFFFFFFL, e.getInt(i * 16 + 12));
				if ((e.getShort(i * 16 + 6) & 1) != 0) {
					boolean zlib = data.length > 1 && (data[0] & 0x0F) == 8 && (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) % 31 == 0;
					InputStream in = new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(!zlib));
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
					data = out.toByteArray();
				}
				return new String(data, "UTF-8");
			}
			return "";
		} finally {
			raf.close();
		}
	}

	private static int leInt(RandomAccessFile raf, long pos) throws IOException {
		return ByteBuffer.wrap(read(raf, pos, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	private static byte[] read(RandomAccessFile raf, long pos, int len) throws IOException {
		byte[] b = new byte[len];
		raf.seek(pos);
		raf.readFully(b);
		return b;
	}

	private static String field(String xml, String name, String def) {
		Matcher m = Pattern.compile("<" + name + ">\\s*([^<]*?)\\s*</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : def;
	}

	private static void tag(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(LocalServer.escape(value)).append("</").append(name).append('>');
	}
}
