/*
 * Turns one tree into a single tree element carrying its guid, number, modified time, name,
 * default flag and type. The element has no children, and null fields are left out.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableTree;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes one tree as an empty tree element.
 */
public class TreeXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableTree tree;

    public TreeXmlGenerator(SynchronizationContext context, SynchronizableTree tree) {
        super(context);
        this.tree = tree;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // The guid is written as given. If it is null, the element has no guid attribute.
        setAttribute(attributes, "guid", tree.getGuid());
        setAttribute(attributes, "number", tree.getNumber());
        setAttribute(attributes, "modified", getModified(tree.getModified()));
        setAttribute(attributes, "name", tree.getName());
        // The default flag becomes true or false through toString.
        setAttribute(attributes, "default", tree.isDefault());
        setAttribute(attributes, "type", tree.getType());
        handler.startElement("", "", "tree", attributes);
        handler.endElement("", "", "tree");
    }

    /**
     * Skips null values and writes every other value as its toString text.
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }
}
