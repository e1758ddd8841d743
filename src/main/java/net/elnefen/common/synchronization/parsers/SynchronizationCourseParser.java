package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.generators.SynchronizationXmlGenerator;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.Attributes;

/**
 * Base of the per-type parsers: passes the SAX events on by element name and hands every
 * synchronizable that endElement returns to the observer.
 */
public abstract class SynchronizationCourseParser extends SynchronizationParser {

	/**
	 * Set between a course element's opening and closing tags; null outside any course element.
	 */
	private String guid;

	public SynchronizationCourseParser(SynchronizationContext context) {
		super(context);
	}

	protected abstract void startElement(String qName, Attributes attributes);

	/**
	 * @return the synchronizable completed by this closing tag, or null
	 */
	protected abstract Synchronizable endElement(String qName);

	protected abstract void content(char[] ch, int start, int length);

	/**
	 * The guid of the enclosing course element, or the context's guid outside one.
	 */
	protected String getGuid() {
		return guid != null ? guid : getContext().getString(SynchronizationContext.CONTEXT_GUID);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The guid is stored before the subclass sees the tag, so its startElement can already
		// read it through getGuid.
		if (SynchronizationXmlGenerator.TAG_COURSE.equals(qName)) {
			// A course tag without the guid attribute leaves guid null, so getGuid falls back to
			// the context's guid.
			guid = attributes.getValue(SynchronizationXmlGenerator.ATTR_GUID);
		}
		startElement(qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		Synchronizable synchronizable = endElement(qName);
		if (synchronizable != null) {
			observer.notify(synchronizable);
		}
		// Cleared only after the subclass and the observer have handled the closing course tag, so
		// both still see this course's guid.
		if (SynchronizationXmlGenerator.TAG_COURSE.equals(qName)) {
			guid = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node over several calls, so subclasses must append the pieces.
		content(ch, start, length);
	}
}
