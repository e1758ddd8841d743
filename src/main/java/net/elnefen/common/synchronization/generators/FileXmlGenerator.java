/*
 * Turns one file into a single file element with no children. Its only attribute is the modified
 * timestamp.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableFile;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes an empty file element; the model carries nothing but its modified date.
 */
public class FileXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableFile file;

    public FileXmlGenerator(SynchronizationContext context, SynchronizableFile file) {
        super(context);
        this.file = file;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // The modified attribute is always present, because getModified substitutes the current
        // time for a null date.
        setAttribute(attributes, "modified", getModified(file.getModified()));
        handler.startElement("", "", "file", attributes);
        handler.endElement("", "", "file");
    }

    /**
     * Adds an attribute only for a non-null value, using the value's toString as its text.
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }
}
