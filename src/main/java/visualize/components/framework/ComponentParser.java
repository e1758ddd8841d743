/*
 * Parses an HTML-like fragment by wrapping it in a synthetic element root and walking it with a
 * pull parser. Each tag ComponentFactory recognises becomes a component, which is added to the
 * used list and passed to onParseComponent. That method does nothing here, so subclasses decide
 * what a component writes. When a builder is given, other tags, text, comments and entity
 * references are copied into it. Parse or I/O errors are logged and end the walk, keeping whatever
 * was collected so far.
 */
package visualize.components.framework;

import data.StringBuilderEx;
import data.Txt;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Component Parsing Helper.
 *
 */
public class ComponentParser {
    private final XmlPullParserFactory xppFactory;
    private final UsedComponentList _usedComponents;


    /**
     * Default constructor
     * @throws XmlPullParserException
     */
    public ComponentParser() throws XmlPullParserException {
        xppFactory = XmlPullParserFactory.newInstance();
        // With namespaces off, prefixed names such as "a:b" come back from getName unchanged.
        xppFactory.setNamespaceAware(false);
        // Grows across every parseRender call on this instance; the code here never clears it.
        _usedComponents = new UsedComponentList();
    }


    /**
     * Return parsed components
     * @return used components
     */
    public UsedComponentList usedComponents() {
        return _usedComponents;
    }

    /**
     * Parse XML-fragment to internal structures
     *
     * @param fragment XML fragment
     * @param res      data.StringBuilderEx || Null when parsing only; String otherwise
     */
    public void parseRender(String fragment, StringBuilderEx res) {
        try {
            String tag;
            boolean wasEmpty = false;

            StringBuilderEx str = new StringBuilderEx();
            str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // The single root lets a fragment such as "x <radio/> y", with bare text and several
            // top-level tags, parse as one document; the root's own tags are skipped below.
            str.append("<element>").append(fragment).append("</element>");
            String s = str.toString();

            XmlPullParser xpp = xppFactory.newPullParser();
            xpp.setInput(new StringReader(s));

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = xpp.getName();
                        // A self-closing tag such as <br/> still produces an END_TAG event, so
                        // this flag is what stops a second, closing tag from being written.
                        wasEmpty = xpp.isEmptyElementTag();

                        if (!tag.equals("element")) {
                            AnyComponent comp = ComponentFactory.create(xpp);
                            if (comp != null) {
                                _usedComponents.add(comp);
                                onParseComponent(tag, comp, res);
                            }
                            else if (res != null) {
                                // Attributes are written again in parser order with double quotes,
                                // so <b class='x'> comes out as <b class="x">.
                                res.appendFormat("<%s", tag);
                                for (int i = 0; i < xpp.getAttributeCount(); i++)
                                    res.appendFormat(" %s=\"%s\"", xpp.getAttributeName(i), xpp.getAttributeValue(i));
                                wasEmpty = xpp.isEmptyElementTag();
                                res.append(wasEmpty ? "/>" : ">");
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        tag = xpp.getName();
                        if (!tag.equals("element") && res != null) {
                            // Empty elements were already closed with "/>", so only other elements
                            // get a closing tag; the flag is then reset for the next element.
                            if (!wasEmpty)
                                res.appendFormat("</%s>", xpp.getName());
                            wasEmpty = false;
                        }
                        break;

                    // Because the loop uses nextToken, entity references arrive unresolved, so
                    // "&amp;" is written back as "&amp;", not "&".
                    case XmlPullParser.ENTITY_REF:
                        if (res != null) {
                            res.append("&");
                            res.append(xpp.getName());
                            res.append(";");
                        }
                        break;

                    case XmlPullParser.TEXT:
                    // For a comment, getText gives only its content, so it is appended without the
                    // comment delimiters.
                    case XmlPullParser.COMMENT:
                        if (res != null)
                            res.append(xpp.getText());
                        break;
                }
                // Tokens that no case above handles, such as CDATA sections or processing
                // instructions, are skipped and never reach the output.
                eventType = xpp.nextToken();
            }

        } catch (XmlPullParserException ex) {
            // Only the error is logged; the builder and the used-component list keep whatever was
            // added before the failure.
            Txt.logException(ex);
        } catch (IOException ex) {
            Txt.logException(ex);
        }
    }

    /**
     * Process component, received on parse level
     *
     * @param tag  XML-tag name
     * @param comp Instantiated component
     * @param res  data.StringBuilderEx || Null when parsing only; String otherwise
     */
    protected void onParseComponent(String tag, AnyComponent comp, StringBuilderEx res) {
    }
};
