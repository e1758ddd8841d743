/*
 * Stand-in for the CAS sign-in server (part of LocalServer): checks the accounts in
 * accounts.properties (user=password), hands out ticket-granting tickets, service tickets for
 * them, and validates service tickets.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Cas implements HttpHandler {
	private final LocalServer server;
	private final Map<String, String> grants = new HashMap<String, String>();
	private final Map<String, String> tickets = new HashMap<String, String>();
	private int next = 1;

	Cas(LocalServer server) {
		this.server = server;
		server.http.createContext("/v1/tickets", this);
		server.http.createContext("/validate", this);
	}

	/** The user that a service ticket was given to, or null. */
	public synchronized String userOf(String serviceTicket) {
		return tickets.get(serviceTicket);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> form = LocalServer.form(ex);
		if (path.startsWith("/validate")) {
			// The service ticket stays valid after it is checked, and the service field is never
			// read. In CAS, a service ticket is good for a single validation, and only for its own
			// service.
			String user = tickets.get(form.get("ticket"));
			LocalServer.send(ex, 200, user != null ? "yes\n" + user + "\n" : "no\n");
		} else if (path.equals("/v1/tickets") || path.equals("/v1/tickets/")) {
			String user = form.get("username");
			String password = accounts().getProperty(user == null ? "" : user);
			if (password == null || !password.equals(form.get("password"))) {
				LocalServer.send(ex, 400, "Bad credentials");
				return;
			}
			String tgt = "TGT-" + next++;
			grants.put(tgt, user);
			String base = "http://" + ex.getRequestHeaders().getFirst("Host");
			ex.getResponseHeaders().set("Location", base + "/v1/tickets/" + tgt);
			LocalServer.send(ex, 201, "Created");
		} else {
			String user = grants.get(path.substring(path.lastIndexOf('/') + 1));
			if (user == null) {
				LocalServer.send(ex, 404, "Unknown ticket");
				return;
			}
			String st = "ST-" + next++;
			tickets.put(st, user);
			LocalServer.send(ex, 200, st);
		}
	}

	private Properties accounts() throws IOException {
		Properties p = new Properties();
		File f = new File(server.dir, "accounts.properties");
		if (f.exists()) {
			FileInputStream in = new FileInputStream(f);
			p.load(in);
			in.close();
		}
		return p;
	}
}
