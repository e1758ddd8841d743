/*
 * Writes a page-content element as SAX events for one SynchronizablePageContent. Page number and
 * modified time become attributes, and the page's titles, question, answer, English variants and
 * speech become child elements. generate builds the attributes, opens page-content, lets
 * addSubElements write the children in a fixed order, and closes the element.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizablePageContent;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PageContentXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizablePageContent pageContent;

    public PageContentXmlGenerator(SynchronizationContext context, SynchronizablePageContent content) {
        super(context);
        pageContent = content;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl pageAttributes = generateAttributesList(pageContent);
        // The attributes travel with the start event, so they are built first.
        handler.startElement("", "", "page-content", pageAttributes);
        addSubElements(handler);
        handler.endElement("", "", "page-content");
    }

    /**
     * The page number is turned into text by concatenation. For example, page 42 gives
     * page-number="42". Both attributes are always present.
     */
    private AttributesImpl generateAttributesList(SynchronizablePageContent pageContent) {
        AttributesImpl pageAttributes = new AttributesImpl();
        pageAttributes.addAttribute("", "", "page-number", "", "" + pageContent.getPageNumber());
        pageAttributes.addAttribute("", "", "modified", "", getModified(pageContent.getModified()));
        return pageAttributes;
    }

    /**
     * All nine children are always emitted in this order, whether or not the getter returns null.
     * A null field yields an empty element, the same as an empty string.
     */
    private void addSubElements(TransformerHandler handler) throws SAXException {
        handler.startElement("", "", "lesson-title", null);
        content(handler, pageContent.getLessonTitle());
        handler.endElement("", "", "lesson-title");

        handler.startElement("", "", "chapter-title", null);
        content(handler, pageContent.getChapterTitle());
        handler.endElement("", "", "chapter-title");

        handler.startElement("", "", "question-title", null);
        content(handler, pageContent.getQuestionTitle());
        handler.endElement("", "", "question-title");

        handler.startElement("", "", "question", null);
        content(handler, pageContent.getQuestion());
        handler.endElement("", "", "question");

        handler.startElement("", "", "answer", null);
        content(handler, pageContent.getAnswer());
        handler.endElement("", "", "answer");

        // The -en elements carry the English variants of question, answer and question title,
        // taken from the getters with the EN suffix.
        handler.startElement("", "", "question-en", null);
        content(handler, pageContent.getQuestionEN());
        handler.endElement("", "", "question-en");

        handler.startElement("", "", "answer-en", null);
        content(handler, pageContent.getAnswerEN());
        handler.endElement("", "", "answer-en");

        handler.startElement("", "", "question-title-en", null);
        content(handler, pageContent.getQuestionTitleEN());
        handler.endElement("", "", "question-title-en");

        // speech is written last and, like the others, is empty when the getter returns null.
        handler.startElement("", "", "speech", null);
        content(handler, pageContent.getSpeech());
        handler.endElement("", "", "speech");
    }

    /**
     * Passes the full string as one character-data event. Null writes nothing.
     */
    private void content(TransformerHandler th, String content) throws SAXException {
        if (content != null) {
            char[] arr = content.toCharArray();
            th.characters(arr, 0, arr.length);
        }
    }
}
