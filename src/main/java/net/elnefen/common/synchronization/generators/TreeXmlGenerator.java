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
		attribute(attributes, "guid", tree.getGuid());
		attribute(attributes, "number", tree.getNumber());
		attribute(attributes, "modified", getModified(tree.getModified()));
		attribute(attributes, "name", tree.getName());
		attribute(attributes, "default", tree.isDefault());
		attribute(attributes, "type", tree.getType());
		handler.startElement("", "", "tree", attributes);
		handler.endElement("", "", "tree");
	}
}
