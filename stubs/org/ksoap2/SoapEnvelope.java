// Stand-in for the ksoap2 SOAP envelope (not served): writes a SOAP 1.1 request envelope and reads
// the response body's first element back (a Fault, or the text of the return element).
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER11 = 110;
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	protected SoapObject bodyOut;
	protected Object bodyIn;

	/**
	 * The version is ignored, and the SOAP 1.1 namespace is always used, whereas ksoap2 follows
	 * VER12.
	 */
	public SoapEnvelope(int version) {
	}

	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("soap", ENV);
		xw.startTag(ENV, "Envelope");
		xw.startTag(ENV, "Body");
		if (bodyOut != null)
			bodyOut.write(xw);
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
	}

	/** Expects a namespace-aware parser. */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		bodyIn = null;
		int type;
		while ((type = xp.next()) != XmlPullParser.END_DOCUMENT)
			if (type == XmlPullParser.START_TAG && ENV.equals(xp.getNamespace()) && "Body".equals(xp.getName()))
				break;
		xp.require(XmlPullParser.START_TAG, ENV, "Body");
		if (xp.nextTag() != XmlPullParser.START_TAG)
			return;
		boolean fault = ENV.equals(xp.getNamespace()) && "Fault".equals(xp.getName());
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			boolean faultstring = "faultstring".equals(xp.getName());
			String text = xp.nextText();
			if (!fault || faultstring) {
				bodyIn = fault ? new SoapFault(text) : new SoapPrimitive(text);
				return;
			}
		}
	}
}
