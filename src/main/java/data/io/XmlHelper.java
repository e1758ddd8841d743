/*
 * Static helpers for XML text: entity escaping and unescaping, regex removal of tags and entities,
 * date formatting and parsing in UTC, and DOM parsing. formatDate and parseDate share one UTC
 * formatter for yyyy-MM-dd. loadXml parses from UTF-8 bytes with external entities resolved to
 * empty input, and returns null after logging through Txt.logException on any failure.
 */
package data.io;

import android.annotation.SuppressLint;

import data.Txt;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import learn.DateInDays;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlHelper {

	public static final String XML_DEFINITION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	public static final String XML_SMNET_NAMESPACE = "http://www.courses.example/net";
	public static final String XML_SMUX_NAMESPACE = "http://www.courses.example/2006/markup";

	/**
	 * Setting UTC keeps the day from shifting with the device time zone: a time late in the UTC
	 * day still formats as that UTC day.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	static {
		// Set UTC as the time zone
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}


	/**
	 * Ampersands are replaced first so the entities added afterwards are not escaped twice; "a<b"
	 * becomes "a&lt;b", and single quotes are left as they are.
	 */
	public static String escapeEntities(String txt) {
		if ( txt != null ) {
			txt = txt.replace("&", "&amp;");
			txt = txt.replace(">", "&gt;");
			txt = txt.replace("<", "&lt;");
			txt = txt.replace("\"", "&quot;");
			// Restores numeric character references such as &#233; that the first step turned into
			// &amp;#.
			txt = txt.replace("&amp;#", "&#");
		}
		return txt;
	}

	public static String unescapeEntities(String txt) {
		if ( txt != null ) {
			// Unescapes &amp; before the others, so "&amp;lt;" becomes "<" rather than "&lt;".
			txt = txt.replace("&amp;", "&");
			txt = txt.replace("&gt;", ">");
			txt = txt.replace("&lt;", "<");
			txt = txt.replace("&quot;", "\"");
		}
		return txt;
	}

	public static String stripHtml(String txt) {
		return stripHtml(txt, "");
	}

	/**
	 * Removes every run from '<' to the next '>', so "a<b>c</b>" becomes "ac"; a null txt throws
	 * NullPointerException in matcher.
	 */
	public static String stripHtml(String txt, String replacement) {
		String strCleanPatern = "<[^>]+>";
		Pattern p = Pattern.compile(strCleanPatern);
		Matcher m = p.matcher(txt);
		return m.replaceAll(replacement);
	}

	public static String removeTAGs(String txt) {
		// Unlike stripHtml, a match cannot span another '<': in "x < y <b>" stripHtml removes "< y
		// <b>" and leaves "x ", while this removes only "<b>" and leaves "x < y ".
		String strCleanPatern = "<[^<]+?>";
		Pattern p = Pattern.compile(strCleanPatern);
		Matcher m = p.matcher(txt);
		return m.replaceAll("");
	}

	public static String stripEntities(String txt) {
		String strCleanPatern = "&[^;]+;";
		Pattern p = Pattern.compile(strCleanPatern);
		Matcher m = p.matcher(txt);
		// Each entity becomes a single space, so "a&amp;b" becomes "a b".
		return m.replaceAll(" ");
	}


	public static String formatDate(Date date) {
		return formatter.format(date);
	}

	/**
	 * Returns null for null or unparsable input; text after a valid leading date is ignored by
	 * parse.
	 */
	public static Date parseDate(String val) {
		Date date = null;
		if ( val != null ) {
			try {
				date = formatter.parse(val);
			}
			catch ( ParseException e ) {
			}
		}
		return date;
	}


	public static String formatXMLDate(int dateInDays) {
		return formatXMLDate(DateInDays.fromDays(dateInDays));
	}

	public static String formatXMLDate(Date date) {
		Calendar c = DateInDays.getCalendarUTC();
		c.setTime(date);
		// Calendar months start at 0, hence the +1; Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	public static String formatXMLDateTime(Date date) {
		Calendar c = DateInDays.getCalendarUTC();
		c.setTime(date);
		// No locale is passed here, so the digits follow the default locale.
		return String.format("%d-%02d-%02d %02d:%02d:%02d",
			c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
			c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}


	public static Document loadXml(String xml, boolean ignoreWhitespace) {
		Document doc = null;
		StringBuilder msg = new StringBuilder();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setIgnoringElementContentWhitespace(ignoreWhitespace);
		try {
			DocumentBuilder parser = dbf.newDocumentBuilder();
			// External entities are never resolved
			parser.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// An empty source makes DTDs and external entities resolve to nothing instead
					// of being fetched.
					return new InputSource(new StringReader(""));
				}
			});
			InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			doc = parser.parse(is);
			is.close();
		}
		catch ( Throwable e ) {
			Txt.logException(e);
			msg.toString();
			doc = null;
		}

		return doc;
	}

	public static Document loadXml(String xml) {
		return loadXml(xml, false);
	}

}
