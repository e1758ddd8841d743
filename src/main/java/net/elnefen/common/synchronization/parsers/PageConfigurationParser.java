/*
 * Builds one PageConfiguration per learned-page-configuration element. startElement creates it
 * from the tag's attributes, and content buffers text only while inside exercise-config.
 * endElement stores that text and returns the finished object when the outer tag closes. The
 * object and the buffer are shared across these callbacks, so the code relies on them being called
 * in document order.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.PageConfiguration;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.Attributes;

public class PageConfigurationParser extends SynchronizationCourseParser {
	private PageConfiguration configuration;
	private boolean writeContent = false;
	/**
	 * One element's text can arrive over several content calls, so the chunks are appended here
	 * until a closing tag.
	 */
	private StringBuilder text = new StringBuilder();

	public PageConfigurationParser(SynchronizationContext context) {
		super(context);
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		if ("learned-page-configuration".equals(qName)) {
			configuration = new PageConfiguration();
			// page-number must be a valid integer or toInt throws NumberFormatException; a missing
			// removed attribute gives false.
			configuration.setPageNumber(toInt(attributes
					.getValue("page-number")));
			configuration.setModified(dateTime(attributes.getValue("modified")));
			configuration.setRemoved(toBoolean(attributes.getValue("removed")));
		}
		if ("exercise-config".equals(qName)) {
			writeContent = true;
		}
	}

	@Override
	protected Synchronizable endElement(String qName) {
		if ("learned-page-configuration".equals(qName) ){
			return configuration;
		}
		// exercise-config must come after a learned-page-configuration opening tag, because
		// configuration is created only there.
		if ("exercise-config".equals(qName)) {
			configuration.setConfiguration(text.toString());
		}
		// Any other closing tag also clears the buffer and stops capture, so only the text up to
		// the first closing tag after exercise-config opens is kept.
		text.setLength(0);
		writeContent = false;
		return null;
	}

	@Override
	protected void content(char[] ch, int start, int length) {
		if (writeContent) {
			text.append(ch, start, length);
		}
	}

}
