/*
 * Builds a CourseSpeechSettings object for each course-speech-setting element. Its metadata comes
 * from attributes, the course id from getGuid() and the user from the context, and its value from
 * all text collected between the start and end tags.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.CourseSpeechSettings;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.Attributes;

public class CourseSpeechSettingsParser extends SynchronizationCourseParser {
	
	private CourseSpeechSettings content;
	private boolean writeContent = false;
	private SynchronizationContext context;
	private StringBuilder temp;
	
	public CourseSpeechSettingsParser(SynchronizationContext context) {
		super(context);
		
		this.context = context;
		this.temp = new StringBuilder();
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		if ("course-speech-setting".equals(qName))
		{
			this.content = new CourseSpeechSettings();
			this.content.setModified(this.dateTime(attributes.getValue("modified")));					
			this.content.setCourseId(this.getGuid());
			this.content.setUserId(this.context.getUserId());
			// Boolean.valueOf yields true only for "true" in any letter case, so a missing or
			// other removed value gives false.
			this.content.setRemoved(Boolean.valueOf(attributes.getValue("removed")));	
			this.content.setType(attributes.getValue("type"));
			this.writeContent = true;
		}	
	}

	@Override
	protected Synchronizable endElement(String qName) {
		if ("course-speech-setting".equals(qName)) {
			this.content.setValue(temp.toString());
			this.writeContent = false;
			// Clearing here keeps the text of one setting out of the next.
			temp.setLength(0);
			return this.content;			
		}
		return null;		
	}
	
	@Override
	protected void content(char[] ch, int start, int length) {
		if (this.writeContent)
		{
			this.temp.append(ch, start, length);
		}
	}
	

}
