/*
 * Writes a single course-speech-setting element as SAX events for one
 * SynchronizableCourseSpeechSettings. The type, modified and removed values become attributes, and
 * the setting's value becomes the element's text. generate builds the attributes first, then emits
 * start, text and end in that order.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableCourseSpeechSettings;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CourseSpeechSettingsXmlGenerator extends AbstractSynchronizableXmlGenerator {
	
	private SynchronizableCourseSpeechSettings content;

	public CourseSpeechSettingsXmlGenerator(SynchronizationContext context, SynchronizableCourseSpeechSettings content) {
		super(context);
		this.content = content;
	}

	@Override
	public void generate(TransformerHandler handler) throws SAXException {
		// The attributes must be complete before startElement, because SAX passes them together
		// with the start event.
		AttributesImpl attributes = generateAttributesList(content);

		handler.startElement("", "", "course-speech-setting", attributes);
		content(handler, content.getValue());
		handler.endElement("", "", "course-speech-setting");
	}

    /**
     * Unlike the null-skipping helpers in the other generators, every attribute here is always
     * added. A null type turns into the text "null" through string concatenation.
     */
    private AttributesImpl generateAttributesList(SynchronizableCourseSpeechSettings content) {
        AttributesImpl attributes = new AttributesImpl();
        attributes.addAttribute("", "", "type", "", "" + content.getType());
        attributes.addAttribute("", "", "modified", "", getModified(content.getModified()));
        attributes.addAttribute("", "", "removed", "", String.valueOf(content.getRemoved()));

        return attributes;
    }

    /**
     * A null value writes no text, producing an empty course-speech-setting element.
     */
    private void content(TransformerHandler th, String content) throws SAXException {
        if (content != null) {
            char[] arr = content.toCharArray();
            th.characters(arr, 0, arr.length);
        }
    }

}
