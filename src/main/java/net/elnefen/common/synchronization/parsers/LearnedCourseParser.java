/*
 * Builds a LearnedCourse from a learned-course element's attributes and the text of its opt-rec
 * child, returning the course when learned-course closes.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.LearnedCourse;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.Attributes;

public class LearnedCourseParser extends SynchronizationCourseParser {
	
	private static final String DEFAULT_TREE_NUMBER = "1";
	private LearnedCourse course;
	private StringBuilder hexOptRec;
	
	public LearnedCourseParser(SynchronizationContext context) {
		super(context);
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		if("learned-course".equals(qName)) {
			this.course = new LearnedCourse();
			this.course.setCourseId(this.getGuid());
			this.course.setModified(this.dateTime(attributes.getValue("modified")));
			this.course.setClearDate(dateTime(attributes.getValue("clear-date")));
			this.course.setRevision(toInt(attributes.getValue("revision")));
						
			String value = attributes.getValue("last-page-number");
			Integer numValue = null;
			if (value != null) {
				// new Integer throws NumberFormatException for text that is not a decimal int; a
				// missing attribute leaves the field null instead of zero.
				numValue = new Integer(value);
				this.course.setLastPageNumber(numValue);
			}
			
			value = attributes.getValue("selected-unit-number");
			numValue = null;
			if (value != null) {
				numValue = new Integer(value);
				this.course.setSelectedUnitNumber(numValue);
			}
			
			value = attributes.getValue("tree-number");
			// A missing or "0" tree-number becomes 1, so tree-number="0" stores 1 and
			// tree-number="3" stores 3.
			if (value == null || value.equals("0"))
				value = LearnedCourseParser.DEFAULT_TREE_NUMBER;
			
			this.course.setTreeNumber(toInt(value));						
		}
		
		if ("opt-rec".equals(qName)) {
			// A fresh builder is made at each opt-rec start and is never set back to null, so
			// content() keeps appending any text the caller forwards after the element ends, until
			// the next opt-rec start.
			this.hexOptRec = new StringBuilder();
		}
	}

	@Override
	protected Synchronizable endElement(String qName) {
		if ("opt-rec".equals(qName)) {
			// Requires a course from an earlier learned-course start.
			this.course.setOptRec(this.hexOptRec.toString());
		}		
		
		return "learned-course".equals(qName) ? this.course : null;		
	}
	
	@Override
	protected void content(char[] ch, int start, int length) {
		if (this.hexOptRec != null) {			
			this.hexOptRec.append(ch, start, length);
		}
	}

}
