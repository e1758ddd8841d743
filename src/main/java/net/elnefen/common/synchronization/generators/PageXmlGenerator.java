package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizablePage;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes one page as an empty page element; null texts are left out.
 */
public class PageXmlGenerator extends AbstractSynchronizableXmlGenerator {

	private SynchronizablePage page;

	public PageXmlGenerator(SynchronizationContext context, SynchronizablePage page) {
		super(context);
		this.page = page;
	}

	@Override
	public void generate(TransformerHandler handler) throws SAXException {
		AttributesImpl attributes = new AttributesImpl();
		attribute(attributes, "number", page.getNumber());
		attribute(attributes, "modified", getModified(page.getModified()));
		attribute(attributes, "type", page.getType());
		attribute(attributes, "content-type", page.getContentType());
		attribute(attributes, "name", page.getName());
		attribute(attributes, "tag", page.getTag());
		attribute(attributes, "level", page.getLevel());
		attribute(attributes, "keywords", page.getKeywords());
		attribute(attributes, "locked-by", page.getLockedBy());
		attribute(attributes, "disabled", page.isDisabled());
		handler.startElement("", "", "page", attributes);
		handler.endElement("", "", "page");
	}
}
