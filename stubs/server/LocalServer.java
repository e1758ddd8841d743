/*
 * Stand-in for the app's servers (store, error reports, CAS sign-in, SOAP sync, migration REST),
 * which can't be had here: one local HTTP server on 127.0.0.1 that answers what the code asks,
 * working on what it holds in its folder. Starting it sets the system property elnefen.server,
 * so every server URL of the app points at it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class LocalServer {
	public final HttpServer http;
	/** The folder with what the server holds (accounts.properties, course archives...). */
	public final File dir;
	/** The CAS part, whose service tickets the other parts check. */
	public final Cas cas;

	public LocalServer(File dir, int port) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		cas = new Cas(this);
		new Rest(this);
		new Soap(this);
		new Store(this);
		new ErrorReport(this);
		http.start();
		System.setProperty("elnefen.server", "http://127.0.0.1:" + http.getAddress().getPort());
	}

	public void stop() {
		http.stop(0);
		System.clearProperty("elnefen.server");
	}

	/** Runs the server by itself: LocalServer DIR [PORT]. */
	public static void main(String[] args) throws IOException {
		LocalServer s = new LocalServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("Serving " + s.dir + " at " + System.getProperty("elnefen.server"));
	}

	// ---------------------------------------------------------------- helpers for the parts

	public static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** The form fields of the query and of a form-encoded body. */
	public static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), map);
		parse(new String(body(ex), "UTF-8"), map);
		return map;
	}

	private static void parse(String s, Map<String, String> map) throws IOException {
		if (s == null) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	public static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	public static void send(HttpExchange ex, int code, String text) throws IOException {
		send(ex, code, "text/plain; charset=UTF-8", text.getBytes("UTF-8"));
	}

	/** The text as XML character data. */
	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
