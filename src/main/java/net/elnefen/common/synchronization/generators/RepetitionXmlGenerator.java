/*
 * Turns one repetition into a single repetition element whose scheduling and grading figures are
 * all attributes. Tag and attribute names come from shared constants, not literals. Each value
 * passes through setAttribute, so a null value simply leaves its attribute out, and modified is
 * always present through getModified.
 */
package net.elnefen.common.synchronization.generators;

import static net.elnefen.common.synchronization.utils.SynchronizableRepetitionXmlElements.*;

import javax.xml.transform.sax.TransformerHandler;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.SynchronizableRepetition;
import net.elnefen.common.synchronization.utils.SynchronizationDateUtils;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes one repetition as an empty repetition element with everything in attributes; a null
 * last repetition or interval history is left out.
 */
public class RepetitionXmlGenerator extends AbstractSynchronizableXmlGenerator {

    private SynchronizableRepetition repetition;

    public RepetitionXmlGenerator(SynchronizationContext context, SynchronizableRepetition repetition) {
        super(context);
        this.repetition = repetition;
    }

    @Override
    public void generate(TransformerHandler handler) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // Attributes appear in the output in the order they are added here.
        setAttribute(attributes, ATTR_PAGE_NUMBER, repetition.getPageNumber());
        setAttribute(attributes, ATTR_MODIFIED, getModified(repetition.getModified()));
        // The last repetition day is formatted by SynchronizationDateUtils.dateToString, not by
        // getModified, so no client-server offset is taken off it.
        setAttribute(attributes, ATTR_LAST_REP, SynchronizationDateUtils.dateToString(repetition.getLastRepetition()));
        setAttribute(attributes, ATTR_INTERVAL, repetition.getInterval());
        // The dismissed flag is written as true or false through toString.
        setAttribute(attributes, ATTR_DISMISSED, repetition.isDismissed());
        // Numbers are written with toString. For example, a Double factor of 1.5 becomes "1.5" and
        // an int of 7 becomes "7".
        setAttribute(attributes, ATTR_A_FACTOR, repetition.getAFactor());
        setAttribute(attributes, ATTR_U_FACTOR, repetition.getUFactor());
        setAttribute(attributes, ATTR_ESTIMATED_FI, repetition.getEstimatedFi());
        setAttribute(attributes, ATTR_EXPECTED_FI, repetition.getExpectedFi());
        setAttribute(attributes, ATTR_NORM_GRADE, repetition.getNormalizedGrade());
        setAttribute(attributes, ATTR_REP_CAT, repetition.getRepetitionCategory());
        setAttribute(attributes, ATTR_FIRST_GRADE, repetition.getFirstGrade());
        setAttribute(attributes, ATTR_LAST_GRADE, repetition.getLastGrade());
        setAttribute(attributes, ATTR_LAPSES, repetition.getLapses());
        setAttribute(attributes, ATTR_REPETITIONS, repetition.getRepetitions());
        // Whatever getPreviousIntervals returns is written as its toString text. A null value
        // drops the attribute.
        setAttribute(attributes, ATTR_PREVIOUS_INTERVALS, repetition.getPreviousIntervals());
        // The element is opened and closed straight away, so it has no children or text.
        handler.startElement("", "", TAG_REPETITION, attributes);
        handler.endElement("", "", TAG_REPETITION);
    }

    /**
     * Null values produce no attribute. Any other value becomes its toString text.
     */
    private void setAttribute(AttributesImpl attributes, String name, Object value) {
        if (value != null) {
            attributes.addAttribute("", "", name, "", value.toString());
        }
    }
}
