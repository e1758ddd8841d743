/*
 * Stand-in for the new service's REST API used by the migration (part of LocalServer): sessions
 * from CAS service tickets, which courses it offers (available.txt in the server dir, one guid a
 * line), access grants, the list of the user's courses with ownership, and the two uploads, whose
 * XML it checks and keeps in uploads/<userId>/<guid>.xml.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

public class Rest implements HttpHandler {
	private final LocalServer server;
	private final Map<String, Integer> userIds = new HashMap<String, Integer>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Per user: the courses with access granted (false) or uploaded as the user's own (true). */
	private final Map<Integer, Map<String, Boolean>> courses = new HashMap<Integer, Map<String, Boolean>>();
	private int next = 1;

	Rest(LocalServer server) {
		this.server = server;
		server.http.createContext("/api/", this);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String[] p = ex.getRequestURI().getPath().split("/");
		if (p.length == 3 && p[2].equals("sessions") && method.equals("POST")) {
			String st = LocalServer.form(ex).get("serviceTicket");
			String user = st == null ? null : server.cas.userOf(st);
			if (user == null) {
				LocalServer.send(ex, 401, "Invalid service ticket");
				return;
			}
			if (!userIds.containsKey(user)) userIds.put(user, userIds.size() + 1);
			String id = "SESSION-" + next++;
			sessions.put(id, userIds.get(user));
			JsonObject json = new JsonObject();
			json.addProperty("id", id);
			json.addProperty("userId", userIds.get(user));
			LocalServer.send(ex, 200, "application/json", json.toString().getBytes("UTF-8"));
			return;
		}
		Integer uid = sessions.get(ex.getRequestHeaders().getFirst("X-Session-Id"));
		if (uid == null) {
			LocalServer.send(ex, 401, "No session");
			return;
		}
		if (p.length == 4 && p[3].equals("availableCourses") && method.equals("POST")) {
			Set<String> offered = available();
			JsonObject json = new JsonObject();
			for (String guid : new Gson().fromJson(new String(LocalServer.body(ex), "UTF-8"), String[].class))
				json.addProperty(guid, offered.contains(guid));
			LocalServer.send(ex, 200, "application/json", json.toString().getBytes("UTF-8"));
			return;
		}
		if (p.length < 6 || !p[2].equals("users")) {
			LocalServer.send(ex, 404, "Not found");
			return;
		}
		if (!p[3].equals(uid.toString())) {
			LocalServer.send(ex, 403, "Another user");
			return;
		}
		Map<String, Boolean> own = courses.get(uid);
		if (own == null) courses.put(uid, own = new HashMap<String, Boolean>());
		boolean put = p.length >= 7 && p[4].equals("courses") && p[6].equals("synchronizables") && method.equals("PUT");
		boolean mine = put && p.length == 9; // .../synchronizables/smnet-apps/migration: a private course
		if (p.length == 8 && p[4].equals("resources") && p[6].equals("accesses") && method.equals("POST")) {
			if (!available().contains(p[5])) {
				LocalServer.send(ex, 404, "No such course");
				return;
			}
			if (!own.containsKey(p[5])) own.put(p[5], false);
			LocalServer.send(ex, 201, "application/json", LocalServer.body(ex));
		} else if (p.length == 6 && p[5].equals("synchronizables-guids") && method.equals("GET")) {
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			StringBuilder xml = new StringBuilder("<synchronizables-guids date=\"" + iso.format(new Date()) + "\">");
			for (Map.Entry<String, Boolean> e : own.entrySet())
				xml.append("<course guid=\"").append(e.getKey()).append("\" owner=\"").append(e.getValue()).append("\"/>");
			LocalServer.send(ex, 200, "application/xml", xml.append("</synchronizables-guids>").toString().getBytes("UTF-8"));
		} else if (put) {
			if (!mine && !own.containsKey(p[5])) {
				LocalServer.send(ex, 403, "No access to the course");
				return;
			}
			byte[] xml = LocalServer.body(ex);
			try {
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
			} catch (Exception e) {
				LocalServer.send(ex, 400, "Not well-formed: " + e.getMessage());
				return;
			}
			File file = new File(server.dir, "uploads/" + uid + "/" + p[5] + ".xml");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), xml);
			if (mine) own.put(p[5], true);
			LocalServer.send(ex, 200, "Saved");
		} else {
			LocalServer.send(ex, 404, "Not found");
		}
	}

	/** The guids of the courses the service offers. */
	private Set<String> available() throws IOException {
		Set<String> set = new HashSet<String>();
		File f = new File(server.dir, "available.txt");
		if (f.exists())
			for (String line : Files.readAllLines(f.toPath()))
				if (line.trim().length() > 0) set.add(line.trim());
		return set;
	}
}
