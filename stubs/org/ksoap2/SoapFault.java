// Stand-in for the ksoap2 SoapFault (not served): a SOAP 1.1 Fault from the response.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public String faultstring;

	public SoapFault(String faultstring) {
		super(faultstring);
		this.faultstring = faultstring;
	}
}
