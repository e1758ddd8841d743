/*
 * Builds a LearnedCourseConfig from a learned-course-configuration element's attributes and the
 * text of its exercises-config child. It extends CourseParser but overrides all three callbacks
 * without calling them, and its own writeContent and text fields hide the parent's, so
 * CourseParser's element handling is not used here.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.LearnedCourseConfig;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.Attributes;

public class LearnedCourseConfigParser extends CourseParser {
	
	private LearnedCourseConfig config;
	private boolean writeContent = false;
	private StringBuilder text = new StringBuilder();
	
	public LearnedCourseConfigParser(SynchronizationContext context) {
		super(context);	
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		if ("learned-course-configuration".equals(qName))
		{
			this.config = new LearnedCourseConfig();
			this.config.setPagesPerDay(this.toInt(attributes.getValue("pages-per-day")));
			this.config.setRepetitionsPerDay(this.toInt(attributes.getValue("repetitions-per-day")));
			this.config.setModified(this.dateTime(attributes.getValue("modified")));			
		}

		if ("exercises-config".equals(qName)) {
			text.setLength(0);
			writeContent = true;
		}
		
	}

	@Override
	protected Synchronizable endElement(String qName) {
		if ("learned-course-configuration".equals(qName)) {
			return this.config;			
		}
		
		// Requires config from an earlier learned-course-configuration start. An empty
		// exercises-config gives null rather than an empty string, and the text is cleared only at
		// the next exercises-config start.
		if ("exercises-config".equals(qName)) {
			String pagesCofiguration = null;
			if (text.length() > 0) {		
				pagesCofiguration = text.toString();
			}
			this.config.setPagesConfiguration(pagesCofiguration);
		}
		// Any end tag stops capture, so text that follows the close of a nested child of
		// exercises-config is not collected.
		writeContent = false;
		
		return null;		
	}
	
	@Override
	protected void content(char[] ch, int start, int length) {
		if (writeContent)
		{
			this.text.append(ch, start, length);
		}
	}


}
