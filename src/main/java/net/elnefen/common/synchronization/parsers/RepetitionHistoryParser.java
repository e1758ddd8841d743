/*
 * Maps each repetition-history element to an SM17Repetition built only from its attributes;
 * element text is ignored. The object is returned when the same tag closes, and every other
 * closing tag yields null.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SM17Repetition;
import net.elnefen.common.synchronization.model.Synchronizable;
import net.elnefen.common.synchronization.model.SynchronizableSM17Repetition;
import net.elnefen.common.synchronization.utils.SynchronizableRepetitionXmlElements;

import org.xml.sax.Attributes;

public class RepetitionHistoryParser extends SynchronizationCourseParser {

	/**
	 * Declared through the SynchronizableSM17Repetition type, while startElement creates the
	 * concrete SM17Repetition.
	 */
	private SynchronizableSM17Repetition repetition;

	public RepetitionHistoryParser(SynchronizationContext context) {
		super(context);
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		// Each numeric attribute goes through toInt, so a missing or non-numeric one throws
		// NumberFormatException. Only next-repetition-day is named through
		// SynchronizableRepetitionXmlElements; the other names are literals equal to that class's
		// constants.
		if ("repetition-history".equals(qName)) {
			repetition = new SM17Repetition();
			repetition.setPageNumber(toInt(attributes.getValue("page-number")));
			repetition.setNumber(toInt(attributes.getValue("number")));
			repetition.setGrade(toInt(attributes.getValue("grade")));
			repetition.setInterval(toInt(attributes.getValue("interval")));
			repetition.setNextRepetitionDay(toInt(attributes
					.getValue(SynchronizableRepetitionXmlElements.ATTR_NEXT_REPETITION_DAY)));
			// date-time is read as a zone-less "yyyy-MM-dd HH:mm:ss" value with no client/server
			// offset, while modified below is an ISO time shifted by that offset.
			repetition.setDateTime(dateTimeWithoutTimeZone(attributes
					.getValue("date-time")));
			repetition.setSecsToGrade(toInt(attributes
					.getValue("time-to-grade")));
			repetition.setSecsToCheck(toInt(attributes
					.getValue("time-to-check")));
			repetition.setModified(dateTime(attributes.getValue("modified")));
		}
	}

	/**
	 * Left empty because every value is an attribute.
	 */
	@Override
	protected void content(char[] ch, int start, int length) {
	}

	@Override
	protected Synchronizable endElement(String qName) {
		if ("repetition-history".equals(qName)) {
			return repetition;
		}
		return null;
	}
}
