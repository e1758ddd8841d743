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
		attribute(attributes, "tree-number", node.getTreeNumber());
		attribute(attributes, "page-number", node.getPageNumber());
		attribute(attributes, "modified", getModified(node.getModified()));
		attribute(attributes, "depth", node.getDepth());
		attribute(attributes, "lt", node.getLt());
		attribute(attributes, "rt", node.getRt());
		handler.startElement("", "", "tree-node", attributes);
		handler.endElement("", "", "tree-node");
	}
}
