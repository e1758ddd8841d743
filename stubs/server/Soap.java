/*
 * Stand-in for the learning service's SOAP synchronisation (POST /synchro, part of LocalServer):
 * SOAP 1.1 calls with arguments arg0..n. login2 takes the user name and a CAS service ticket
 * (Cas.userOf) and starts a session (Set-Cookie); getCourses, ValidateCourses, SendReceiveCourses,
 * SendReceivePageContent and SendReceiveItems work on the user's courses, item states and page
 * contents, held in sync/<user>.xml in the server folder in the <synchro><courses> form the app
 * exchanges. Faults are HTTP 500 with faultstring 5 (not logged in) or 7 (login refused); a request
 * it cannot read gets the reason.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Soap implements HttpHandler {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String EMPTY = "<synchro><courses/></synchro>";
	private final LocalServer server;
	private final Map<String, String> sessions = new HashMap<String, String>();
	private int next = 1;

	Soap(LocalServer server) {
		this.server = server;
		server.http.createContext("/synchro", this);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String out;
		int code = 200;
		try {
			Element call = children(parse(LocalServer.body(ex)).getElementsByTagNameNS(ENV, "Body").item(0)).get(0);
			List<String> args = new ArrayList<String>();
			for (Element a : children(call))
				args.add(a.getTextContent());
			String method = call.getLocalName(), answer;
			if (method.equals("login2")) {
				String user = server.cas.userOf(args.get(1));
				if (user == null || !user.equals(args.get(0)))
					throw new Fault("7");
				String session = "SMSESSION=" + next++;
				sessions.put(session, user);
				ex.getResponseHeaders().set("Set-Cookie", session);
				answer = "true";
			} else {
				String cookie = ex.getRequestHeaders().getFirst("Cookie");
				String user = cookie == null ? null : sessions.get(cookie.split(";")[0].trim());
				if (user == null)
					throw new Fault("5");
				File file = new File(server.dir, "sync/" + user + ".xml");
				Document held = parse(file.exists() ? Files.readAllBytes(file.toPath()) : EMPTY.getBytes());
				Document ans = parse(EMPTY.getBytes());
				answer = text(work(method, held, args.isEmpty() ? null : parse(args.get(0).getBytes("UTF-8")), ans));
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), text(held).getBytes("UTF-8"));
			}
			out = "<n:" + method + "Response xmlns:n=\"" + call.getNamespaceURI() + "\"><return>" + LocalServer.escape(answer) + "</return></n:" + method + "Response>";
		} catch (Exception e) {
			code = 500;
			out = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + LocalServer.escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		out = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + out + "</soap:Body></soap:Envelope>";
		LocalServer.send(ex, code, "text/xml; charset=UTF-8", out.getBytes("UTF-8"));
	}

	/** Does a call on the user's courses (held); the answer's courses go into ans. */
	private Document work(String method, Document held, Document in, Document ans) throws Fault {
		if (method.equals("getCourses")) {
			for (Element c : courses(held))
				add(ans, c);
		} else if (method.equals("ValidateCourses")) {
			// the device's courses that the user has here
			for (Element c : courses(in))
				if (find(held, c.getAttribute("guid")) != null)
					add(ans, c);
		} else if (method.equals("SendReceiveCourses")) {
			// courses made on the device are created here; the answer is every course of the user's own
			for (Element c : courses(in))
				if (find(held, c.getAttribute("guid")) == null) {
					Element n = add(held, c);
					n.setAttribute("private", "true");
					n.setAttribute("version", "1");
				}
			for (Element c : courses(held))
				if (c.getAttribute("isEditable").equals("true"))
					add(ans, c);
		} else if (method.equals("SendReceivePageContent")) {
			for (Element rc : courses(in)) {
				Element c = find(held, rc.getAttribute("guid"));
				if (c == null)
					continue;
				Set<String> got = new HashSet<String>();
				for (Element p : children(rc)) {
					Element old = child(c, "content", p.getAttribute("num"));
					if (old != null && old.getAttribute("modified").compareTo(p.getAttribute("modified")) > 0)
						continue;
					if (old != null)
						c.removeChild(old);
					((Element) c.appendChild(held.importNode(p, true))).setTextContent(p.getTextContent().trim());
					got.add(p.getAttribute("num"));
				}
				send(ans, c, "content", "modified", rc.getAttribute("lastSynchro"), got);
			}
		} else if (method.equals("SendReceiveItems")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			for (Element rc : courses(in)) {
				Element c = find(held, rc.getAttribute("guid"));
				if (c == null)
					continue;
				// the course's settings and day counters of the later day win
				if (rc.getAttribute("today").compareTo(c.getAttribute("today")) >= 0)
					for (String a : new String[] { "today", "todayDone", "requestedFI", "itemsPerDay", "lastPageNum" })
						c.setAttribute(a, rc.getAttribute(a));
				// an item's state with more lapses, or as many lapses and more repetitions, wins
				Set<String> got = new HashSet<String>();
				for (Element i : children(rc)) {
					Element old = child(c, "item", i.getAttribute("num"));
					if (old != null && (num(old, "lap") > num(i, "lap") || num(old, "lap") == num(i, "lap") && num(old, "rep") > num(i, "rep")))
						continue;
					if (old != null)
						c.removeChild(old);
					c.appendChild(held.importNode(i, true));
					got.add(i.getAttribute("num"));
				}
				c.setAttribute("lastSynchro", df.format(new Date()));
				send(ans, c, "item", "lastRep", rc.getAttribute("lastSynchro"), got);
			}
		} else
			throw new Fault("Unknown method " + method);
		return ans;
	}

	/** Answers course c with its children of the tag changed since the device's last synchronisation, but for those just got from it. */
	private static void send(Document ans, Element c, String tag, String date, String since, Set<String> got) {
		Element a = add(ans, c);
		for (Element e : children(c))
			if (e.getTagName().equals(tag) && !got.contains(e.getAttribute("num")) && e.getAttribute(date).compareTo(since) >= 0)
				a.appendChild(ans.importNode(e, true));
	}

	/** A copy of course c (without its children) added to the courses of d. */
	private static Element add(Document d, Element c) {
		return (Element) d.getElementsByTagName("courses").item(0).appendChild(d.importNode(c, false));
	}

	private static List<Element> courses(Document d) {
		return children(d.getElementsByTagName("courses").item(0));
	}

	private static Element find(Document d, String guid) {
		for (Element c : courses(d))
			if (c.getAttribute("guid").equals(guid))
				return c;
		return null;
	}

	private static Element child(Element c, String tag, String num) {
		for (Element e : children(c))
			if (e.getTagName().equals(tag) && e.getAttribute("num").equals(num))
				return e;
		return null;
	}

	private static List<Element> children(Node n) {
		List<Element> list = new ArrayList<Element>();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				list.add((Element) c);
		return list;
	}

	private static int num(Element e, String name) {
		String v = e.getAttribute(name);
		return v.length() == 0 ? 0 : Integer.parseInt(v);
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static String text(Document d) throws Exception {
		StringWriter w = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(w));
		return w.toString();
	}

	private static class Fault extends Exception {
		Fault(String code) {
			super(code);
		}
	}
}
