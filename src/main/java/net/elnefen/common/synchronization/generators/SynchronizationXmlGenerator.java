/*
 * Builds one synchronization document in memory by sending SAX events to a serializing
 * TransformerHandler that writes UTF-8 bytes into a ByteArrayOutputStream. Callers frame the
 * document with start and end and open each course with startCourse and endCourse. In between,
 * addElement passes each synchronizable to a generator chosen by XmlGeneratorFactory, and that
 * generator writes its own element. The handler and the stream are the shared state, and elements
 * nest only in the order the caller makes the calls.
 */
package net.elnefen.common.synchronization.generators;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import net.elnefen.common.synchronization.SynchronizationContext;
import net.elnefen.common.synchronization.model.Synchronizable;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Builds the synchronization document in memory:
 * &lt;synchronizables&gt;&lt;synchronizable-course guid="..."&gt; elements &lt;/synchronizable-course&gt;&lt;/synchronizables&gt;.
 * Call start, startCourse, addElement for each synchronizable, endCourse and end, in this order.
 */
public class SynchronizationXmlGenerator {

    /**
     * These names are fixed in the written document, so changing one changes the format every
     * reader of it must accept.
     */
    public static final String TAG_ROOT = "synchronizables";
    public static final String TAG_COURSE = "synchronizable-course";
    public static final String ATTR_GUID = "guid";

    private XmlGeneratorFactory factory;
    private TransformerHandler handler;
    /**
     * Created once for each instance and never cleared, so one instance yields one document.
     */
    private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    public SynchronizationXmlGenerator(SynchronizationContext context) throws TransformerConfigurationException {
        factory = new XmlGeneratorFactory(context);
        // The default TransformerFactory is cast to SAXTransformerFactory to get a handler that
        // serializes SAX events through an identity transform. A factory without SAX support would
        // fail this cast.
        handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
        // The encoding is set before any event is sent, so the XML declaration and the bytes
        // written to outputStream agree.
        handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // The result must be set before startDocument, which start calls, so it is set here in the
        // constructor.
        handler.setResult(new StreamResult(outputStream));
    }

    public void start() throws SAXException {
        handler.startDocument();
        // The root element carries no attributes, so an empty AttributesImpl is passed.
        handler.startElement("", "", TAG_ROOT, new AttributesImpl());
    }

    public void startCourse(String guid) throws SAXException {
        AttributesImpl attributes = new AttributesImpl();
        // Each startCourse opens an element that stays open until endCourse. Courses can follow
        // one another under the root but must not overlap.
        attributes.addAttribute("", "", ATTR_GUID, "", guid);
        handler.startElement("", "", TAG_COURSE, attributes);
    }

    /**
     * A synchronizable with no generator is skipped.
     */
    public void addElement(Synchronizable synchronizable) throws SAXException {
        // The factory picks a generator from the synchronizable passed in. Each generator writes
        // whole elements, so the course element is again the open element once generate returns.
        SynchronizableXmlGenerator generator = factory.createGenerator(synchronizable);
        if (generator != null) {
            generator.generate(handler);
        }
    }

    public void endCourse() throws SAXException {
        handler.endElement("", "", TAG_COURSE);
    }

    /**
     * Closes only the root element. Any course still open from startCourse has to be closed with
     * endCourse first, because the handler does not close elements on its own.
     */
    public void end() throws SAXException {
        handler.endElement("", "", TAG_ROOT);
        handler.endDocument();
    }

    /**
     * The UTF-8 document; complete once end has been called.
     */
    public ByteArrayOutputStream getOutputStream() {
        // The live stream is returned, not a copy. Its toByteArray gives the document bytes.
        return outputStream;
    }
}
