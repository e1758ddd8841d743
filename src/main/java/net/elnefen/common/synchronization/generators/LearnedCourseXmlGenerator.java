/*
 * Writes a learned-course element as SAX events for a SynchronizableLearnedCourse. Progress data
 * become attributes, and an optional opt-rec child carries text. generate builds the attributes,
 * opens the element, adds opt-rec only when present, then closes the element.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableLearnedCourse;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class LearnedCourseXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableLearnedCourse learnedCourse;

    public LearnedCourseXmlGenerator(SynchronizationContext context, SynchronizableLearnedCourse learnedCourse) {
        super(context);
        this.learnedCourse = learnedCourse;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl learnedCourseAttributes = generateAttributesList(learnedCourse);

        handler.startElement("", "", "learned-course", learnedCourseAttributes);

        // opt-rec is written only when its value is non-null. When it is null, the learned-course
        // element has no children.
        if (learnedCourse.getOptRec() != null) {
            handler.startElement("", "", "opt-rec", null);
            addTagContent(handler, learnedCourse.getOptRec());
            handler.endElement("", "", "opt-rec");
        }

        handler.endElement("", "", "learned-course");
    }

    /**
     * tree-number, revision and modified are always present. The other three attributes appear
     * only when their value is non-null.
     */
    private AttributesImpl generateAttributesList(SynchronizableLearnedCourse learnedCourse) {
        AttributesImpl attributes = new AttributesImpl();
        // String.valueOf turns numbers into decimal text. For example, tree number 5 becomes
        // tree-number="5".
        attributes.addAttribute("", "", "tree-number", "", String.valueOf(learnedCourse.getTreeNumber()));
        attributes.addAttribute("", "", "revision", "", String.valueOf(learnedCourse.getRevision()));
        attributes.addAttribute("", "", "modified", "", getModified(learnedCourse.getModified()));
        // clear-date is formatted with the same getModified helper as modified, so both dates use
        // the same text format.
        if (learnedCourse.getClearDate() != null)
            attributes.addAttribute("", "", "clear-date", "", getModified(learnedCourse.getClearDate()));
        if (learnedCourse.getLastPageNumber() != null)
            attributes.addAttribute("", "", "last-page-number", "", String.valueOf(learnedCourse.getLastPageNumber()));
        if (learnedCourse.getSelectedUnitNumber() != null)
            attributes.addAttribute("", "", "selected-unit-number", "", String.valueOf(learnedCourse.getSelectedUnitNumber()));

        return attributes;
    }

    /**
     * Sends the whole string as one character event. Null writes nothing.
     */
    private void addTagContent(TransformerHandler th, String content) throws SAXException {
        if (content != null) {
            char[] arr = content.toCharArray();
            th.characters(arr, 0, arr.length);
        }
    }
}
