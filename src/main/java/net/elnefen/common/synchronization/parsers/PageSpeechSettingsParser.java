/*
 * Reads each page-speech-setting element into a PageSpeechSettings. Modified, removed and page
 * number come from attributes, the course id from getGuid() and the user id from the context. All
 * text between the element's opening and closing tags becomes its value, including the text of any
 * nested elements.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.PageSpeechSettings;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.Attributes;

public class PageSpeechSettingsParser extends SynchronizationCourseParser {
	private PageSpeechSettings content;
	private boolean writeContent = false;
	private SynchronizationContext context;
	private StringBuilder temp;

	public PageSpeechSettingsParser(SynchronizationContext context) {
		super(context);
		this.context = context;
		this.temp = new StringBuilder();
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		if ("page-speech-setting".equals(qName)) {
			content = new PageSpeechSettings();
			content.setModified(dateTime(attributes.getValue("modified")));
			content.setCourseId(getGuid());
			content.setUserId(context.getUserId());
			// Boolean.valueOf gives false for a missing removed or any value other than "true";
			// Integer.valueOf throws NumberFormatException when page-number is missing.
			content.setRemoved(Boolean.valueOf(attributes.getValue("removed")));
			content.setPageNumber(Integer.valueOf(attributes
					.getValue("page-number")));
			// Capture starts at the opening tag itself, unlike the other page parsers, which wait
			// for a child tag.
			writeContent = true;
		}
	}

	@Override
	protected Synchronizable endElement(String qName) {
		// Capture and buffer are reset only here, since no other closing tag is handled.
		if ("page-speech-setting".equals(qName)) {
			content.setValue(temp.toString());
			writeContent = false;
			temp.setLength(0);
			return content;
		}
		return null;
	}

	@Override
	protected void content(char[] ch, int start, int length) {
		if (writeContent) {
			temp.append(ch, start, length);
		}
	}
}
