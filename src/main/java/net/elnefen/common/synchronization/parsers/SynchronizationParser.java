/*
 * Base SAX handler for synchronization XML. Each parse call opens a new SAX parser with external
 * entity and external DTD loading turned off, then feeds the stream or file back into this
 * handler. Subclasses use the conversion helpers to turn attribute strings into numbers, booleans
 * and dates. They also reach the shared SynchronizationContext for values such as the
 * client/server offset.
 */
package net.elnefen.common.synchronization.parsers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.observers.SynchronizableObserver;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SynchronizationParser extends DefaultHandler {
	/**
	 * Null until setObserver is called; kept protected so subclasses can reach it.
	 */
	protected SynchronizableObserver observer;

	private SynchronizationContext context;
	/**
	 * Both formatters are built once in the constructor and reused by date() and dateTime().
	 */
	private DateTimeFormatter dateFormatter;
	private DateTimeFormatter timeFormatter;

	public SynchronizationParser(SynchronizationContext context) {
		this.context = context;
		dateFormatter = ISODateTimeFormat.dateParser();
		timeFormatter = ISODateTimeFormat.dateTimeNoMillis();
	}

	/**
	 * Keeps only the local date-time that dateParser reads, ignoring any zone in the text, and
	 * takes it as UTC, so the result does not depend on the JVM zone.
	 */
	protected Date date(String date) {
		return dateFormatter.parseLocalDateTime(date)
				.toDateTime(DateTimeZone.UTC).toDate();
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so
	 * integer attributes passed here must be present.
	 */
	protected int toInt(String value) {
		return Integer.parseInt(value);
	}

	/**
	 * Boolean.parseBoolean returns true only for "true" in any letter case; null and every other
	 * value give false.
	 */
	protected boolean toBoolean(String value) {
		return Boolean.parseBoolean(value);
	}

	protected float toFloat(String value) {
		return Float.parseFloat(value);
	}

	protected double toDouble(String value) {
		return Double.parseDouble(value);
	}

	/**
	 * Needs an ISO date-time with an offset and no fraction of a second, then adds
	 * clientServerOffset from the context as milliseconds. For example, an offset of 1500 moves
	 * the time 1.5 seconds later, and -1500 moves it earlier. Null input returns null instead of
	 * throwing.
	 */
	protected Date dateTime(String date) {
		if (date != null) {
			DateTime dateTime = timeFormatter.parseDateTime(date);
			int offset = context.getInt("clientServerOffset");
			return dateTime.plusMillis(offset).toDate();
		}
		return null;
	}

	/**
	 * The pattern carries no zone, so Joda reads the value in the JVM default zone, and no
	 * client/server offset is added; null returns null.
	 */
	protected Date dateTimeWithoutTimeZone(String date) {
		if (date != null) {
			DateTimeFormatter formatter = DateTimeFormat
					.forPattern("yyyy-MM-dd HH:mm:ss");
			DateTime dateTime = formatter.parseDateTime(date);
			return dateTime.toDate();
		}
		return null;
	}

	public void parse(InputStream inputStream)
			throws ParserConfigurationException, SAXException, IOException {
		// The entity features are set on the factory before newSAXParser, so the new parser is
		// created with them.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		disableExternalEntities(factory);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(inputStream, this);
	}

	public void parse(File file) throws ParserConfigurationException,
			SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		disableExternalEntities(factory);
		SAXParser saxParser = factory.newSAXParser();
		saxParser.parse(file, this);
	}

	// Turns off external entity and DTD loading where the parser supports it.
	private static void disableExternalEntities(SAXParserFactory factory) {
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	/**
	 * Each feature is tried on its own, so one unsupported name does not stop the others from
	 * being set.
	 */
	private static void setFeatureIfSupported(SAXParserFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException | SAXException e) {
			// feature not supported by this parser implementation
		}
	}

	public void setObserver(SynchronizableObserver observer) {
		this.observer = observer;
	}

	public SynchronizationContext getContext() {
		return context;
	}
}
