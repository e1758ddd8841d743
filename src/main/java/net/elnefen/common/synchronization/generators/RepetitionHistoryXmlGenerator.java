/*
 * Writes one empty repetition-history element as SAX events for a SynchronizableSM17Repetition.
 * All of the repetition's data are carried as attributes. generate builds the attribute list and
 * emits a start event immediately followed by its end event, so the element has no content.
 */
package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableSM17Repetition;
import net.elnefen.common.synchronization.utils.SynchronizableRepetitionXmlElements;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class RepetitionHistoryXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableSM17Repetition repetition;

    public RepetitionHistoryXmlGenerator(SynchronizationContext context, SynchronizableSM17Repetition repetition) {
        super(context);
        this.repetition = repetition;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl repetitionAttributes = generateAttributesList(repetition);
        // The start event is followed directly by the end event, so everything a reader needs must
        // be in these attributes.
        handler.startElement("", "", "repetition-history", repetitionAttributes);
        handler.endElement("", "", "repetition-history");
    }

    /**
     * All nine attributes are always added, numbers through String.valueOf. For example, grade 4
     * and interval 12 become grade="4" interval="12".
     */
    private AttributesImpl generateAttributesList(SynchronizableSM17Repetition repetition) {
        AttributesImpl repetitionAttributes = new AttributesImpl();
        repetitionAttributes.addAttribute("", "", "number", "", String.valueOf(repetition.getNumber()));
        repetitionAttributes.addAttribute("", "", "page-number", "", String.valueOf(repetition.getPageNumber()));
        repetitionAttributes.addAttribute("", "", "modified", "", getModified(repetition.getModified()));
        repetitionAttributes.addAttribute("", "", "grade", "", String.valueOf(repetition.getGrade()));
        repetitionAttributes.addAttribute("", "", "interval", "", String.valueOf(repetition.getInterval()));
        // date-time is formatted by the inherited getDateWithoutOffset, whereas modified uses
        // getModified, so the two timestamps may differ in format.
        repetitionAttributes.addAttribute("", "", "date-time", "", getDateWithoutOffset(repetition.getDateTime()));
        // The time-to-check and time-to-grade attribute names carry the values of getSecsToCheck
        // and getSecsToGrade.
        repetitionAttributes.addAttribute("", "", "time-to-check", "", String.valueOf(repetition.getSecsToCheck()));
        repetitionAttributes.addAttribute("", "", "time-to-grade", "", String.valueOf(repetition.getSecsToGrade()));
        // This attribute name comes from the shared SynchronizableRepetitionXmlElements constant
        // rather than a literal, so code using the same constant reads the same name.
        repetitionAttributes.addAttribute("", "", SynchronizableRepetitionXmlElements.ATTR_NEXT_REPETITION_DAY, "", String.valueOf(repetition.getNextRepetitionDay()));
        return repetitionAttributes;
    }

}
