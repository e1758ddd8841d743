/*
 * Writes one learned-course-configuration element as SAX events for a SynchronizableCourseConfig.
 * generate opens the element with attributes built from the config, adds an optional
 * exercises-config child, then closes the element. Attributes whose value is null are left out
 * rather than written empty.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableCourseConfig;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CourseConfigXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableCourseConfig config;

    public CourseConfigXmlGenerator(SynchronizationContext context, SynchronizableCourseConfig config) {
        super(context);
        this.config = config;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        handler.startElement("", "", "learned-course-configuration", attributes(handler));
        // When the pages configuration is null, the exercises-config child is omitted entirely
        // rather than written as an empty element.
        if (config.getPagesConfiguration() != null) {
            handler.startElement("", "", "exercises-config", null);
            addTagContent(handler, config.getPagesConfiguration());
            handler.endElement("", "", "exercises-config");
        }
        handler.endElement("", "", "learned-course-configuration");
    }

    private Attributes attributes(TransformerHandler handler) {
        AttributesImpl attributes = new AttributesImpl();
        // The timestamp is formatted by the inherited getModified. If that returns null,
        // setAttribute drops the attribute.
        setAttribute(attributes, "modified", getModified(config.getModified()));
        setAttribute(attributes, "pages-per-day", config.getPagesPerDay());
        setAttribute(attributes, "repetitions-per-day", config.getRepetitionsPerDay());
        return attributes;
    }

    /**
     * Adds an attribute only for a non-null value, using toString. For example, pagesPerDay 20
     * becomes pages-per-day="20", and a null repetitionsPerDay leaves that attribute out.
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }

    /**
     * Sends the whole string as one character-data event, so it is written as element text rather
     * than as markup. Null writes nothing.
     */
    private void addTagContent(TransformerHandler th, String content) throws SAXException {
        if (content != null) {
            char[] arr = content.toCharArray();
            th.characters(arr, 0, arr.length);
        }
    }
}
