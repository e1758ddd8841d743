/*
 * Turns one note into a single note element with no children. Its only attribute is the modified
 * timestamp.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableNote;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes an empty note element; the model carries nothing but its modified date.
 */
public class NoteXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableNote note;

    public NoteXmlGenerator(SynchronizationContext context, SynchronizableNote note) {
        super(context);
        this.note = note;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // The attribute is always written, since getModified uses the current time when the note's
        // modified date is null.
        setAttribute(attributes, "modified", getModified(note.getModified()));
        handler.startElement("", "", "note", attributes);
        handler.endElement("", "", "note");
    }

    /**
     * Adds an attribute only when the value is non-null, taking its text from toString.
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }
}
