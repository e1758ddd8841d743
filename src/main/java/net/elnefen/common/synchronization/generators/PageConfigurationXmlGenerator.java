/*
 * Writes a learned-page-configuration element as SAX events for one
 * SynchronizablePageConfiguration. Page number, modified time and removed flag become attributes,
 * and the configuration text goes into an exercise-config child. generate builds the attributes,
 * opens the element, writes the child through addSubElements, then closes the element.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizablePageConfiguration;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PageConfigurationXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizablePageConfiguration configuration;

    public PageConfigurationXmlGenerator(SynchronizationContext context, SynchronizablePageConfiguration configuration) {
        super(context);
        this.configuration = configuration;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl attributes = generateAttributesList(configuration);

        // The child must be written between the start and end events, or it would fall outside
        // learned-page-configuration.
        handler.startElement("", "", "learned-page-configuration", attributes);

        addSubElements(handler);

        handler.endElement("", "", "learned-page-configuration");
    }

    private AttributesImpl generateAttributesList(SynchronizablePageConfiguration config) {
        AttributesImpl attributes = new AttributesImpl();
        // All three attributes are always added. removed holds the String.valueOf of isRemoved,
        // for example "true".
        attributes.addAttribute("", "", "page-number", "", String.valueOf(config.getPageNumber()));
        attributes.addAttribute("", "", "modified", "", getModified(config.getModified()));
        attributes.addAttribute("", "", "removed", "", String.valueOf(config.isRemoved()));

        return attributes;
    }

    /**
     * exercise-config is always written. A null configuration leaves it empty rather than omitting
     * it.
     */
    private void addSubElements(TransformerHandler handler) throws SAXException {
        handler.startElement("", "", "exercise-config", null);
        addTagContent(handler, configuration.getConfiguration());
        handler.endElement("", "", "exercise-config");
    }


    /**
     * Sends the configuration string as a single character event. Null writes nothing.
     */
    private void addTagContent(TransformerHandler th, String content) throws SAXException {
        if (content != null) {
            char[] arr = content.toCharArray();
            th.characters(arr, 0, arr.length);
        }
    }
}
