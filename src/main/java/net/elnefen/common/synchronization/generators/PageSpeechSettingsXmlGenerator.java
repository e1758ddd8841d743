/*
 * Writes a single page-speech-setting element as SAX events for one
 * SynchronizablePageSpeechSettings. Page number, modified time and removed flag become attributes,
 * and the setting's value becomes the element text. generate emits start, text and end in that
 * order.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizablePageSpeechSettings;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PageSpeechSettingsXmlGenerator extends AbstractSynchronizableXmlGenerator {
	
	private SynchronizablePageSpeechSettings content;

	public PageSpeechSettingsXmlGenerator(SynchronizationContext context, SynchronizablePageSpeechSettings content) {
		super(context);
		this.content = content;
	}

	@Override
	public void generate(TransformerHandler handler) throws SAXException {
		// The attributes are complete before startElement because SAX delivers them with the start
		// event.
		AttributesImpl attributes = generateAttributesList(content);

		handler.startElement("", "", "page-speech-setting", attributes);
		content(handler, content.getValue());
		handler.endElement("", "", "page-speech-setting");
	}

    /**
     * Every attribute is always added. A null page number turns into the text "null" through
     * concatenation, and removed is written as String.valueOf of getRemoved.
     */
    private AttributesImpl generateAttributesList(SynchronizablePageSpeechSettings content) {
        AttributesImpl pageAttributes = new AttributesImpl();
        pageAttributes.addAttribute("", "", "page-number", "", "" + content.getPageNumber());
        pageAttributes.addAttribute("", "", "modified", "", getModified(content.getModified()));
        pageAttributes.addAttribute("", "", "removed", "", String.valueOf(content.getRemoved()));

        return pageAttributes;
    }

    /**
     * A null value writes no text, leaving an empty page-speech-setting element.
     */
    private void content(TransformerHandler th, String content) throws SAXException {
        if (content != null) {
            char[] arr = content.toCharArray();
            th.characters(arr, 0, arr.length);
        }
    }

}
