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
		attribute(attributes, ATTR_PAGE_NUMBER, repetition.getPageNumber());
		attribute(attributes, ATTR_MODIFIED, getModified(repetition.getModified()));
		attribute(attributes, ATTR_LAST_REP, SynchronizationDateUtils.dateToString(repetition.getLastRepetition()));
		attribute(attributes, ATTR_INTERVAL, repetition.getInterval());
		attribute(attributes, ATTR_DISMISSED, repetition.isDismissed());
		attribute(attributes, ATTR_A_FACTOR, repetition.getAFactor());
		attribute(attributes, ATTR_U_FACTOR, repetition.getUFactor());
		attribute(attributes, ATTR_ESTIMATED_FI, repetition.getEstimatedFi());
		attribute(attributes, ATTR_EXPECTED_FI, repetition.getExpectedFi());
		attribute(attributes, ATTR_NORM_GRADE, repetition.getNormalizedGrade());
		attribute(attributes, ATTR_REP_CAT, repetition.getRepetitionCategory());
		attribute(attributes, ATTR_FIRST_GRADE, repetition.getFirstGrade());
		attribute(attributes, ATTR_LAST_GRADE, repetition.getLastGrade());
		attribute(attributes, ATTR_LAPSES, repetition.getLapses());
		attribute(attributes, ATTR_REPETITIONS, repetition.getRepetitions());
		attribute(attributes, ATTR_PREVIOUS_INTERVALS, repetition.getPreviousIntervals());
		handler.startElement("", "", TAG_REPETITION, attributes);
		handler.endElement("", "", TAG_REPETITION);
	}
}
