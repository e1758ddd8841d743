package data.io;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPullParserHelper {

	/**
	 * Argument xpp must be in Start Element state.
	 * Will return the full inner XML contents up to the closing Tag that was used to start.
	 * Will handle the following cases, for example:
	 * 		<empty>inner xml <tags/>include namespaces</empty>
	 * 		<empty><empty2 /></empty>
	 * 		<not_closed><x0><x1><x2 /></x1></not_closed>
	 */
	public static String readInnerXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
		int eventType = xpp.getEventType();
		if ( eventType != XmlPullParser.START_TAG ) {
			throw new UnsupportedOperationException();
		}
		StringBuilder buf = new StringBuilder();
		String tag = xpp.getName();
		boolean wasEmpty = false;
		int depth = 0;
		String nodeName;

		eventType = xpp.nextToken();
		while ( eventType != XmlPullParser.END_DOCUMENT ) {
			switch ( eventType ) {
				case XmlPullParser.START_TAG:
					nodeName = xpp.getName();
					buf.append(String.format("<%s", nodeName));
					if ( tag.equals(nodeName) ) {
						depth++;
					}
					for ( int i = 0; i < xpp.getAttributeCount(); i++ ) {
						// Attribute values are written back with quotes, '&' and '<' re-encoded.
						buf.append(String.format(" %s=\"%s\"", xpp.getAttributeName(i), escapeAttribute(xpp.getAttributeValue(i))));
					}
					wasEmpty = xpp.isEmptyElementTag();
					// Self-closing tags report a separate END_TAG event; wasEmpty suppresses
					// writing a second closing tag for it.
					buf.append(wasEmpty ? "/>" : ">");
					break;
				case XmlPullParser.TEXT:
				case XmlPullParser.IGNORABLE_WHITESPACE:
					buf.append(xpp.getText());
					break;
				case XmlPullParser.CDSECT:
					buf.append("<![CDATA[");
					buf.append(xpp.getText());
					buf.append("]]>");
					break;
				case XmlPullParser.END_TAG:
					nodeName = xpp.getName();
					// An END_TAG with the starting name ends the read once no nested element
					// of the same name is still open.
					if ( tag.equals(nodeName) ) {
						if ( depth == 0 ) {
							return buf.toString();
						}
						depth--;
					}
					if ( !wasEmpty ) {
						buf.append(String.format("</%s>", xpp.getName()));
					}
					wasEmpty = false;
					break;
				case XmlPullParser.ENTITY_REF:
					// Write the entity reference back as it was
					buf.append("&");
					buf.append(xpp.getName());
					buf.append(";");
					break;
			}
			eventType = xpp.nextToken();
		}

		return buf.toString();
	}

	private static String escapeAttribute(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

}
