/*
 * Builds one Course from a course element: attributes are read at the start tag, and the text of
 * each listed child element is buffered and copied into the matching field at that child's end
 * tag. writeContent and text are the capture state that startElement switches on, content fills
 * and endElement drains. The course is returned only when the course element closes.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.Course;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.Attributes;

public class CourseParser extends SynchronizationCourseParser {
	
	private Course course;
	/**
	 * True while character data should be collected; a course start or any listed child start
	 * turns it on, and every non-course end turns it off.
	 */
	private boolean writeContent = false;
	private StringBuilder text = new StringBuilder();
	
	public CourseParser(SynchronizationContext context) {
		super(context);
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		if("course".equals(qName)) {
			this.course = new Course();
			this.course.setId(this.getGuid());
			this.course.setModified(this.dateTime(attributes.getValue("modified")));
			this.course.setBaseCourseId(attributes.getValue("base-course-id"));
			this.course.setLanguageSource(attributes.getValue("language-source"));
			this.course.setLanguageTaught(attributes.getValue("language-taught"));
			this.course.setCreateDate(this.date(attributes.getValue("create-date")));
			this.course.setType(attributes.getValue("type"));
			this.course.setVersion(attributes.getValue("version"));
			// Text directly inside course before the first child is collected, but the next listed
			// child start clears it, so it never reaches a field.
			this.writeContent = true;
		}

		if("title".equals(qName)) {
			this.text.setLength(0);
			this.writeContent = true;
		}

		if("title-subtitle".equals(qName)) {
			this.text.setLength(0);
			this.writeContent = true;
		}

		if("title-prefix".equals(qName)) {
			this.text.setLength(0);
			this.writeContent = true;
		}

		if("author".equals(qName)) {
			this.text.setLength(0);
			this.writeContent = true;
		}

		if("rights-owner".equals(qName)) {
			this.text.setLength(0);
			this.writeContent = true;
		}

		if("translator".equals(qName)) {
			this.text.setLength(0);
			this.writeContent = true;
		}

		if("default-exercise-config".equals(qName)) {
			this.text.setLength(0);
			this.writeContent = true;
		}
	}

	@Override
	protected Synchronizable endElement(String qName) {
		if("course".equals(qName)) {
			return this.course;					
		}
		
		// These setters write into the course built at the course start, so each child must appear
		// inside a course element; for example <title>Basics</title> gives setTitle("Basics").
		if("title".equals(qName)) {
			this.course.setTitle(this.text.toString());
		}

		if("title-subtitle".equals(qName)) {
			this.course.setSubtitle(this.text.toString());
		}

		if("title-prefix".equals(qName)) {
			this.course.setTitlePrefix(this.text.toString());
		}

		if("author".equals(qName)) {
			this.course.setAuthor(this.text.toString());
		}

		if("rights-owner".equals(qName)) {
			this.course.setRightsOwner(this.text.toString());
		}

		if("translator".equals(qName)) {
			this.course.setTranslator(this.text.toString());
		}

		if("default-exercise-config".equals(qName)) {
			this.course.setPagesConfiguration(this.text.toString());
		}

		// Runs for every end tag except course, including unlisted ones, so an unlisted element
		// nested inside title also stops capture and discards the text gathered so far.
		this.writeContent = false;
		this.text.setLength(0);
		return null;		
	}
	
	@Override
	protected void content(char[] ch, int start, int length) {
		if (this.writeContent)
		{
			this.text.append(ch, start, length);
		}
	}	
	

}
