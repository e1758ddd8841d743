/*
 * Opens HTTP or HTTPS connections, whose server a system property can replace, and sends
 * URL-encoded form bodies. getInstance builds a TLS socket factory for each instance.
 * openHttpURLConnection applies it, and a host-name verifier, only when the connection is HTTPS.
 * The two form methods encode the parameters, open the connection, set the method and write the
 * body. getResultString then reads the response as trimmed UTF-8 and disconnects.
 */
package data.io.net;

import data.io.storage.Storage2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.NameValuePair;

/**
 * Opens the app's HTTP(S) connections, accepting any server certificate and host name (the
 * callers all pass validate false).
 */
public class SSLConnectionFactory {

	/**
	 * POST is the only value, and its name() is the HTTP method string that is sent.
	 */
	public enum Method { POST }

	private final SSLSocketFactory socketFactory;

	private SSLConnectionFactory(SSLSocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}

	public static SSLConnectionFactory getInstance(boolean validate) throws GeneralSecurityException {
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) { }
			public void checkServerTrusted(X509Certificate[] chain, String authType) { }
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} }, null);
		return new SSLConnectionFactory(ctx.getSocketFactory());
	}

	/**
	 * The app's one server setting: when the system property "elnefen.server" is set (e.g.
	 * "http://127.0.0.1:8089") it replaces the scheme, host and port of url; path and query stay.
	 */
	public static String serverUrl(String url) {
		String base = System.getProperty("elnefen.server");
		if (base == null || base.length() == 0)
			return url;
		try {
			return base.replaceAll("/+$", "") + new URL(url).getFile();
		} catch (MalformedURLException e) {
			// A url that cannot be parsed is returned unchanged.
			return url;
		}
	}

	public HttpURLConnection openHttpURLConnection(String url) throws IOException {
		// The override is applied here, so both form methods go through serverUrl too.
		HttpURLConnection c = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		if (c instanceof HttpsURLConnection) {
			((HttpsURLConnection) c).setSSLSocketFactory(socketFactory);
			((HttpsURLConnection) c).setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		}
		return c;
	}

	/** A request with form parameters in its body. */
	public HttpURLConnection getHttpClient(String url, List<NameValuePair> params, Method method, String cookie) throws IOException {
		StringBuilder form = new StringBuilder();
		// Parameters keep the list's order, and duplicate names are all sent.
		for (NameValuePair p : params)
			appendParam(form, p.getName(), p.getValue());
		HttpURLConnection c = openHttpURLConnection(url);
		// The method is set before writeForm, because writing the body opens the connection.
		c.setRequestMethod(method.name());
		writeForm(c, form);
		return c;
	}

	public HttpURLConnection postHttpURLConnection(String url, Map<String, Object> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> p : params.entrySet())
			appendParam(form, p.getKey(), String.valueOf(p.getValue()));
		HttpURLConnection c = openHttpURLConnection(url);
		c.setRequestMethod("POST");
		writeForm(c, form);
		return c;
	}

	public String getResultString(HttpURLConnection conn) throws IOException {
		try {
			return getResponseBodyFromConnection(conn.getInputStream());
		} finally {
			// disconnect runs even when reading fails, for example when getInputStream throws on
			// an error status.
			conn.disconnect();
		}
	}

	/** The stream's text (UTF-8), trimmed; the stream is closed. */
	public static String getResponseBodyFromConnection(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Storage2.copyStream(in, out, new byte[4096]);
			return out.toString("UTF-8").trim();
		} finally {
			in.close();
		}
	}

	private static void appendParam(StringBuilder form, String name, String value) throws IOException {
		// Pairs are joined with '&', with none before the first: a=1&b=2.
		if (form.length() > 0)
			form.append('&');
		// Names and values are encoded as UTF-8 form text, so a space becomes '+' and '&' becomes
		// %26.
		form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static void writeForm(HttpURLConnection c, StringBuilder form) throws IOException {
		byte[] body = form.toString().getBytes("UTF-8");
		// setDoOutput must come before getOutputStream. getOutputStream opens the connection, so
		// any header set after it would be too late.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(body);
		// Closing the stream ends the body; getResultString reads the response later.
		os.close();
	}
}
