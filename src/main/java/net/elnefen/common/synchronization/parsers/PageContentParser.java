/*
 * Turns each page-content element into a PageContent. The opening tag creates the object with its
 * modified time, its page number and the course id from getGuid(). Nine child tags switch text
 * capture on, and each closing child tag copies the captured text into the matching field. The
 * object is returned when page-content closes, and every other closing tag yields null.
 */
package net.elnefen.common.synchronization.parsers;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.PageContent;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.Attributes;

public class PageContentParser extends SynchronizationCourseParser {
	private PageContent content;
	private boolean writeContent = false;
	private StringBuilder temp = new StringBuilder();

	public PageContentParser(SynchronizationContext context) {
		super(context);
	}

	@Override
	protected void startElement(String qName, Attributes attributes) {
		if ("page-content".equals(qName)) {
			content = new PageContent();
			// A missing modified attribute leaves the time null, but a missing or non-numeric
			// page-number makes toInt throw.
			content.setModified(dateTime(attributes.getValue("modified")));
			content.setCourseId(getGuid());
			content.setPageNumber(toInt(attributes.getValue("page-number")));
		}
		// Only these tags' text is collected; text between elements, such as indentation
		// whitespace, is dropped because writeContent is false there.
		if ("question".equals(qName) || "answer".equals(qName)
				|| "lesson-title".equals(qName)
				|| "chapter-title".equals(qName)
				|| "question-title".equals(qName)
				|| "question-en".equals(qName) || "answer-en".equals(qName)
				|| "question-title-en".equals(qName) || "speech".equals(qName)) {
			writeContent = true;
		}
	}

	@Override
	protected void content(char[] ch, int start, int length) {
		if (writeContent) {
			temp.append(ch, start, length);
		}
	}

	@Override
	protected Synchronizable endElement(String qName) {
		// Child tags must sit inside a page-content element, since content is created only at its
		// opening tag.
		if ("answer".equals(qName)) {
			content.setAnswer(temp.toString());
		}
		if ("question".equals(qName)) {
			content.setQuestion(temp.toString());
		}
		if ("question-title".equals(qName)) {
			content.setQuestionTitle(temp.toString());
		}
		if ("chapter-title".equals(qName)) {
			content.setChapterTitle(temp.toString());
		}
		if ("lesson-title".equals(qName)) {
			content.setLessonTitle(temp.toString());
		}
		if ("answer-en".equals(qName)) {
			content.setAnswerEN(temp.toString());
		}
		if ("question-en".equals(qName)) {
			content.setQuestionEN(temp.toString());
		}
		if ("question-title-en".equals(qName)) {
			content.setQuestionTitleEN(temp.toString());
		}
		if ("speech".equals(qName)) {
			content.setSpeech(temp.toString());
		}
		// Cleared after every closing tag, including tags with no setter, so one field's text
		// never runs into the next.
		temp.setLength(0);
		writeContent = false;
		// Checked after the reset, so the buffer is empty again before the next page-content
		// begins.
		if ("page-content".equals(qName)) {
			return content;
		}
		return null;
	}
}
