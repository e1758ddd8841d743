// Stand-in for the ksoap2 SoapPrimitive (not served): a returned text value.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
