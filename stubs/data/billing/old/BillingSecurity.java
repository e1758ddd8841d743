// Stand-in for the app's billing key holder: no key is kept here, only a placeholder.
package data.billing.old;

public class BillingSecurity {
	public static String base64EncodedPublicKey() {
		return "NO_KEY";
	}
}
