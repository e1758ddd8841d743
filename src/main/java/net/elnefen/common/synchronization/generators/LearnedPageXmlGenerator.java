/*
 * Turns one learned page into a single learned-page element with page number, modified time and
 * date attributes. Nothing is nested inside it.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableLearnedPage;
import net.elnefen.common.synchronization.utils.SynchronizationDateUtils;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes one learned page as an empty learned-page element; date is its last repetition day.
 */
public class LearnedPageXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableLearnedPage learnedPage;

    public LearnedPageXmlGenerator(SynchronizationContext context, SynchronizableLearnedPage learnedPage) {
        super(context);
        this.learnedPage = learnedPage;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // Whatever getPageNumber returns is written as text. A null value leaves the attribute
        // out.
        setAttribute(attributes, "page-number", learnedPage.getPageNumber());
        setAttribute(attributes, "modified", getModified(learnedPage.getModified()));
        // The date goes through SynchronizationDateUtils.dateToString, not getModified, so it is
        // not shifted by the client-server offset applied to modified. A null result omits the
        // attribute.
        setAttribute(attributes, "date", SynchronizationDateUtils.dateToString(learnedPage.getDate()));
        handler.startElement("", "", "learned-page", attributes);
        handler.endElement("", "", "learned-page");
    }

    /**
     * Null values produce no attribute. Other values are written with toString.
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }
}
