/*
 * Routes the learning-data stream to six child parsers by element name. Learned-course and opt-rec
 * go to LearnedCourseParser, and learned-page, repetition, drill, learned-course-config and
 * calendar-day each go to their own parser. Start tags are forwarded to the matching parser, and
 * end tags return the object that parser completes, or null. Character data is forwarded only for
 * learned-course and opt-rec, judged by currentElement. Child parsers are created once in the
 * constructor and reused, so each keeps its state across elements of the same stream.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.Attributes;

public class CourseLearnParser extends SynchronizationCourseParser {
	
	/**
	 * Starts empty, so no text is forwarded before the first start tag.
	 */
	private String currentElement = "";
	private LearnedPageParser learnedPageParser;
	private LearnedCourseParser learnedCourseParser;
	private RepetitionParser repetitionParser;
	private DrillParser drillParser;
	private LearnedCourseConfigParser learnedCourseConfigParser;
	private CalendarDayParser calendarDayParser;
		
	public CourseLearnParser(SynchronizationContext context) {
		super(context);	
		
		learnedPageParser = new LearnedPageParser(context);
		learnedCourseParser = new LearnedCourseParser(context);
		repetitionParser = new RepetitionParser(context);
		drillParser = new DrillParser(context);
		learnedCourseConfigParser = new LearnedCourseConfigParser(context);
		calendarDayParser = new CalendarDayParser(context);
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		this.currentElement = qName;
		if ("learned-course".equals(qName) || "opt-rec".equals(qName))
		{
			this.learnedCourseParser.startElement(qName, attributes);
		}
		if ("learned-page".equals(qName))
		{
			this.learnedPageParser.startElement(qName, attributes);	
		}
		if ("repetition".equals(qName))
		{	
			this.repetitionParser.startElement(qName, attributes);
		}	
		if ("drill".equals(qName))
		{	
			this.drillParser.startElement(qName, attributes);
		}
		if ("learned-course-config".equals(qName))
		{	
			this.learnedCourseConfigParser.startElement(qName, attributes);
		}
		if ("calendar-day".equals(qName))
		{	
			this.calendarDayParser.startElement(qName, attributes);
		}
	}

	@Override
	protected Synchronizable endElement(String qName) {
		Synchronizable s = null;
		// Returned early, ahead of the chain below, so currentElement keeps the name from the last
		// start tag for these two elements.
		if ("learned-course".equals(qName) || "opt-rec".equals(qName)) {
			return this.learnedCourseParser.endElement(qName);
		}
		if ("learned-page".equals(qName)) {
			s =  this.learnedPageParser.endElement(qName);
		}
		else if ("repetition".equals(qName)) {
			s = this.repetitionParser.endElement(qName);
		}
		else if ("drill".equals(qName)) {
			s = this.drillParser.endElement(qName);
		}
		else if ("learned-course-config".equals(qName)) {
			s = this.learnedCourseConfigParser.endElement(qName);
		}
		else if ("calendar-day".equals(qName)) {
			s = this.calendarDayParser.endElement(qName);
		}
		else {
			// currentElement is set at every start, and also here, on the end of an unhandled
			// element. Text routing in content() depends on the latest of these.
			this.currentElement = qName;
		}
		// Null for every element without a branch and whenever the chosen child parser completes
		// nothing.
		return s;
	}
	
	@Override
	protected void content(char[] ch, int start, int length) {
		if ("learned-course".equals(currentElement) || "opt-rec".equals(currentElement))		
		{
			this.learnedCourseParser.content(ch, start, length);
		}
	}	
	

}
