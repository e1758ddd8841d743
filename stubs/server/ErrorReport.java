/*
 * Stand-in for the error-report server (part of LocalServer): POST /android/error_report with the
 * report's form fields and their hash, MD5("REPORT_HASH_SALT" + appver + osver + model + guid +
 * name + email + desc). A well-formed report with a description is kept in error_reports/ in the
 * server folder, one properties file each, and answered "OK <n>"; otherwise the answer is an
 * "ERROR ..." text.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Properties;

public class ErrorReport implements HttpHandler {
	private final File dir;

	ErrorReport(LocalServer server) {
		dir = new File(server.dir, "error_reports");
		server.http.createContext("/android/error_report", this);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = LocalServer.form(ex);
		String hash = md5("REPORT_HASH_SALT" + get(form, "appver") + get(form, "osver") + get(form, "model")
				+ get(form, "guid") + get(form, "name") + get(form, "email") + get(form, "desc"));
		if (!hash.equals(form.get("hash"))) {
			LocalServer.send(ex, 200, "ERROR bad hash");
			return;
		}
		if (get(form, "desc").trim().length() == 0) {
			LocalServer.send(ex, 200, "ERROR no description");
			return;
		}
		dir.mkdirs();
		int n = 1;
		while (new File(dir, n + ".properties").exists()) n++;
		Properties report = new Properties();
		report.putAll(form);
		OutputStream out = new FileOutputStream(new File(dir, n + ".properties"));
		try {
			report.store(out, null);
		} finally {
			out.close();
		}
		LocalServer.send(ex, 200, "OK " + n);
	}

	private static String get(Map<String, String> form, String name) {
		String s = form.get(name);
		return s == null ? "" : s;
	}

	private static String md5(String s) throws IOException {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
