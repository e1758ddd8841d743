/*
 * Turns one tree node into a single tree-node element whose attributes are its tree number, page
 * number, modified time, depth and lt/rt bounds. The element has no children.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableTreeNode;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes one tree node as an empty tree-node element with its nested-set bounds.
 */
public class TreeNodeXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableTreeNode node;

    public TreeNodeXmlGenerator(SynchronizationContext context, SynchronizableTreeNode node) {
        super(context);
        this.node = node;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // Tree number and page number are written as text. A null value omits the attribute.
        setAttribute(attributes, "tree-number", node.getTreeNumber());
        setAttribute(attributes, "page-number", node.getPageNumber());
        setAttribute(attributes, "modified", getModified(node.getModified()));
        setAttribute(attributes, "depth", node.getDepth());
        // The lt and rt values are written exactly as held, through toString. This class does not
        // check their relation to each other or to depth.
        setAttribute(attributes, "lt", node.getLt());
        setAttribute(attributes, "rt", node.getRt());
        handler.startElement("", "", "tree-node", attributes);
        handler.endElement("", "", "tree-node");
    }

    /**
     * Adds an attribute only for non-null values, with the toString text as its value.
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }
}
