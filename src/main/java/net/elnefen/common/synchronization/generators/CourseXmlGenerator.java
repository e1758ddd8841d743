/*
 * Writes a course element as SAX events for a SynchronizableCourse. Descriptive and version data
 * go into attributes, and titles, credits and the default exercise configuration go into child
 * elements. generate opens the course element with the result of attributes, writes seven text
 * children in a fixed order, then closes it. Null attribute values are omitted, while null child
 * text still leaves an empty child element.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableCourse;
import net.elnefen.common.synchronization.utils.SynchronizationDateUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CourseXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableCourse course;

    public CourseXmlGenerator(SynchronizationContext context, SynchronizableCourse course) {
        super(context);
        this.course = course;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        // The attribute list is built before the start event because SAX attaches attributes to
        // startElement.
        handler.startElement("", "", "course", attributes(handler));

        // All seven children are always emitted, in this order, even when their getter returns
        // null. A reader can therefore rely on each child element being present but cannot tell a
        // null value from an empty string.
        handler.startElement("", "", "title", null);
        addTagContent(handler, course.getTitle());
        handler.endElement("", "", "title");

        handler.startElement("", "", "title-subtitle", null);
        addTagContent(handler, course.getSubtitle());
        handler.endElement("", "", "title-subtitle");

        handler.startElement("", "", "title-prefix", null);
        addTagContent(handler, course.getTitlePrefix());
        handler.endElement("", "", "title-prefix");

        handler.startElement("", "", "author", null);
        addTagContent(handler, course.getAuthor());
        handler.endElement("", "", "author");

        handler.startElement("", "", "rights-owner", null);
        addTagContent(handler, course.getRightsOwner());
        handler.endElement("", "", "rights-owner");

        handler.startElement("", "", "translator", null);
        addTagContent(handler, course.getTranslator());
        handler.endElement("", "", "translator");

        // The course's pages configuration is written as raw text under default-exercise-config.
        handler.startElement("", "", "default-exercise-config", null);
        addTagContent(handler, course.getPagesConfiguration());
        handler.endElement("", "", "default-exercise-config");

        handler.endElement("", "", "course");
    }

    /**
     * Two date helpers are used. create-date goes through SynchronizationDateUtils.dateToString,
     * while modified uses the inherited getModified, so the two attributes may be formatted
     * differently. Each attribute is skipped when its value, or its formatted date, is null.
     */
    private Attributes attributes(TransformerHandler handler) {
        AttributesImpl attributes = new AttributesImpl();
        setAttribute(attributes, "base-course-id", course.getBaseCourseId());
        setAttribute(attributes, "create-date", SynchronizationDateUtils.dateToString(course.getCreateDate()));
        setAttribute(attributes, "language-source", course.getLanguageSource());
        setAttribute(attributes, "language-taught", course.getLanguageTaught());
        setAttribute(attributes, "modified", getModified(course.getModified()));
        setAttribute(attributes, "type", course.getType());
        setAttribute(attributes, "version", course.getVersion());
        return attributes;
    }

    /**
     * Adds an attribute only when the value is non-null, using toString. For example, a version of
     * 3 becomes version="3".
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }

    /**
     * Emits the string as one character event. Null emits nothing, leaving the surrounding element
     * empty.
     */
    private void addTagContent(TransformerHandler th, String content) throws SAXException {
        if (content != null) {
            char[] arr = content.toCharArray();
            th.characters(arr, 0, arr.length);
        }
    }
}
