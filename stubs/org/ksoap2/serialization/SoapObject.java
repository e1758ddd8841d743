// Stand-in for the ksoap2 SoapObject (not served): a method call with its named arguments in order.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value) {
		// A repeated name replaces the earlier value here, whereas ksoap2 keeps every added
		// property.
		properties.put(name, value);
	}

	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("n0", namespace);
		xw.startTag(namespace, name);
		for (Map.Entry<String, Object> p : properties.entrySet()) {
			xw.startTag("", p.getKey());
			if (p.getValue() != null)
				xw.text(p.getValue().toString());
			xw.endTag("", p.getKey());
		}
		xw.endTag(namespace, name);
	}
}
