/*
 * Splits the course add-ons stream between two child parsers: note and note-content events go to a
 * NoteParser, file events to a FileParser. Each end tag returns whatever object that child parser
 * completes, or null. Character data reaches only the NoteParser, and only while the latest start
 * tag was note or note-content.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.Attributes;

public class CourseAddonsParser extends SynchronizationCourseParser {
	
	private String currentElement = "";
	private NoteParser noteParser;
	private FileParser fileParser;
		
	public CourseAddonsParser(SynchronizationContext context) {
		super(context);	
		
		noteParser = new NoteParser(context);
		fileParser = new FileParser(context);
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		if ("note".equals(qName) || "note-content".equals(qName))
		{
			this.noteParser.startElement(qName, attributes);
		}
		if ("file".equals(qName))
		{
			this.fileParser.startElement(qName, attributes);	
		}
		// Set after delegating and never reset on an end tag, so text following a closed
		// note-content, up to the next start tag, is still passed to the NoteParser.
		currentElement = qName;			
	}

	@Override
	protected Synchronizable endElement(String qName) {
		if ("note".equals(qName) || "note-content".equals(qName)) {
			return this.noteParser.endElement(qName);			
		}			
		if ("file".equals(qName)) {
			return this.fileParser.endElement(qName);
		}		
		return null;
	}
	
	@Override
	protected void content(char[] ch, int start, int length) {
		if ("note".equals(currentElement) || "note-content".equals(currentElement))		
		{
			this.noteParser.content(ch, start, length);
		}
	}	
	

}
