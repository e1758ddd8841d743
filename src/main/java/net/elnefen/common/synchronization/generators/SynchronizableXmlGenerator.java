package net.elnefen.common.synchronization.generators;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;

/**
 * Writes one synchronizable as XML events.
 */
public interface SynchronizableXmlGenerator {
    /**
     * Must write balanced start and end events, between startCourse and endCourse.
     */
    void generate(TransformerHandler handler) throws SAXException;
}
